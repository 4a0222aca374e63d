// Small replacement of the Qiniu client's UploadManager: a real multipart/form-data POST to the upload address.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public final class UploadManager {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Posts fields "token", "key", each "x:" param and the file (field "file") to the address in
     * the system property qiniu.upload.url; the JSON answer and the outcome go to handler.complete
     * on the main thread.
     */
    public void put(final File file, final String key, final String token,
                    final UpCompletionHandler handler, final UploadOptions options) {
        // Every file goes up in one form POST here, while the Qiniu client switches to a chunked,
        // resumable upload for files above its size threshold.
        new Thread(() -> {
            ResponseInfo info;
            JSONObject response = null;
            try {
                HttpURLConnection c = post(file, key, token, options);
                try {
                    int code = c.getResponseCode();
                    InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
                    String body = in == null ? "" : read(in);
                    if (body.trim().startsWith("{")) {
                        response = new JSONObject(body);
                    }
                    String error = code == 200 ? null
                            : response != null && response.has("error") ? response.optString("error") : "HTTP " + code;
                    info = new ResponseInfo(code, error);
                } finally {
                    c.disconnect();
                }
            } catch (Exception e) {
                // Every failure gives -1 here, while the Qiniu client gives separate negative
                // codes for timeouts, unknown hosts and lost connections.
                info = new ResponseInfo(-1, String.valueOf(e));
            }
            final ResponseInfo result = info;
            final JSONObject answer = response;
            MAIN.post(() -> handler.complete(key, result, answer));
        }).start();
    }

    private static HttpURLConnection post(File file, String key, String token, UploadOptions options)
            throws IOException {
        String boundary = "----upload" + UUID.randomUUID().toString().replace("-", "");
        String url = System.getProperty("qiniu.upload.url", "http://127.0.0.1:8090/upload");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setConnectTimeout(15000);
        c.setReadTimeout(60000);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (InputStream in = new FileInputStream(file); OutputStream out = c.getOutputStream()) {
            // A null token just leaves the field out here, while the Qiniu client rejects a
            // missing or empty token without sending anything.
            field(out, boundary, "token", token);
            field(out, boundary, "key", key);
            if (options != null && options.params != null) {
                for (Map.Entry<String, String> e : options.params.entrySet()) {
                    if (e.getKey().startsWith("x:")) {
                        field(out, boundary, e.getKey(), e.getValue());
                    }
                }
            }
            String type = options != null && options.mimeType != null ? options.mimeType : "application/octet-stream";
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: " + type + "\r\n\r\n");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            write(out, "\r\n--" + boundary + "--\r\n");
        }
        return c;
    }

    /** One text field; a null value is left out. */
    private static void field(OutputStream out, String boundary, String name, String value) throws IOException {
        if (value != null) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                    + value + "\r\n");
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = stream.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
