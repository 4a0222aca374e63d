// Small replacement of xUtils' HttpUtils: real HTTP over HttpURLConnection, answers on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public class HttpUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Requests url and hands its body, as UTF-8 text, to onSuccess. */
    public void send(final HttpRequest.HttpMethod method, final String url, RequestCallBack<String> callBack) {
        start(callBack, () -> {
            HttpURLConnection c = open(url, method.name());
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return out.toString("UTF-8");
            } finally {
                c.disconnect();
            }
        });
    }

    /**
     * Saves url's body to target and hands the file to onSuccess. autoResume and autoRename are
     * accepted as the callers pass them; the file is always written whole under the name given.
     */
    public void download(final String url, final String target, boolean autoResume, boolean autoRename,
                         RequestCallBack<File> callBack) {
        start(callBack, () -> {
            File file = new File(target);
            HttpURLConnection c = open(url, "GET");
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            } finally {
                c.disconnect();
            }
            return file;
        });
    }

    private static <T> void start(final RequestCallBack<T> callBack, final Callable<T> work) {
        MAIN.post(callBack::onStart);
        // Each request gets a new thread here, where xUtils runs requests on a shared pool of
        // three threads.
        new Thread(() -> {
            try {
                final ResponseInfo<T> info = new ResponseInfo<>(work.call());
                MAIN.post(() -> callBack.onSuccess(info));
            } catch (Exception e) {
                final HttpException error = e instanceof HttpException
                        ? (HttpException) e : new HttpException(String.valueOf(e), e);
                MAIN.post(() -> callBack.onFailure(error, error.getMessage()));
            }
        }).start();
    }

    private static HttpURLConnection open(String url, String method) throws IOException, HttpException {
        // A failed connection is not retried here, unlike xUtils, which retries failed connections
        // by default.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(15000);
        c.setReadTimeout(15000);
        int code = c.getResponseCode();
        if (code / 100 != 2) {
            c.disconnect();
            throw new HttpException("HTTP " + code + " " + url, null);
        }
        return c;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
    }
}
