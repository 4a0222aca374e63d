// Small replacement of xUtils' BitmapUtils: loads an http(s) address or a local file into an ImageView.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);
    /** Longest side of a loaded bitmap; larger pictures are sampled down. */
    private static final int MAX_SIDE = 1024;
    /** The uri each view was last given (read and written on the main thread only). */
    private static final Map<ImageView, String> LATEST = new WeakHashMap<>();

    public BitmapUtils(Context context) {
    }

    /** Reads uri off the main thread and sets it on the view, unless the view was given another uri since. */
    public void display(final ImageView view, final String uri) {
        LATEST.put(view, uri);
        if (uri == null || uri.length() == 0) {
            return;
        }
        LOADER.execute(() -> {
            final Bitmap bitmap = load(uri);
            MAIN.post(() -> {
                if (bitmap != null && uri.equals(LATEST.get(view))) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
    }

    private static Bitmap load(String uri) {
        try (InputStream in = uri.startsWith("http://") || uri.startsWith("https://")
                ? new URL(uri).openStream()
                : new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            byte[] data = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            return null;
        }
    }
}
