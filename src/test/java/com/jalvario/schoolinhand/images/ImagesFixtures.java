package com.jalvario.schoolinhand.images;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.jalvario.schoolinhand.TestSupport;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import server.StubServer;

/** Image files made by the tests, and album photos put on the stub server the way the app uploads them. */
final class ImagesFixtures {

    private ImagesFixtures() {
    }

    /** A small PNG of one colour. */
    static File png(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Uploads file under key as u1's album photo taken at insertTime; answers the server's row. */
    static JSONObject albumPhoto(StubServer server, File file, String key, String insertTime) throws Exception {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("x:userId", "u1");
        fields.put("x:content", "说明" + key);
        fields.put("x:shootingTime", insertTime);
        final ResponseInfo[] done = new ResponseInfo[1];
        new UploadManager().put(file, key, server.issueToken("homepic", key),
                (k, info, response) -> done[0] = info, new UploadOptions(fields, null, false, null, null));
        TestSupport.waitUntil(() -> done[0] != null);
        JSONObject row = server.find("favorites", "url", key);
        row.put("insertTime", insertTime);
        return row;
    }

    static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    /** Lets the screens' 2.5 s refresh and load-more delays pass. */
    static void after2500ms() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    }
}
