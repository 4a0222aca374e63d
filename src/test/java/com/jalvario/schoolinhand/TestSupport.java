package com.jalvario.schoolinhand;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.jalvario.schoolinhand.domain.AppUser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/** Shared by the tests: the stub server on a free port with the app pointed at it, and waiting on the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stub server with the data file the README names and points the app and the upload client at it. */
    public static StubServer startServer() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        StubServer server = new StubServer(0, json);
        server.start();
        App.serverUrl = "http://127.0.0.1:" + server.port();
        System.setProperty("qiniu.upload.url", App.serverUrl + "/upload");
        return server;
    }

    /** Caches a user of the data file as the logged-in user, as LoginActivity does. */
    public static AppUser logIn(StubServer server, String uuid) {
        AppUser user = JSON.parseObject(server.find("users", "uuid", uuid).toJSONString(), AppUser.class);
        AppContext.saveAppUser(user);
        return user;
    }

    /** Runs the main looper until the condition holds (answers from the server arrive there). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until every request of the queue has been answered to its listener. */
    public static void waitForAnswers(RequestQueue queue) throws InterruptedException {
        Set<?> current = ReflectionHelpers.getField(queue, "mCurrentRequests");
        waitUntil(current::isEmpty);
    }
}
