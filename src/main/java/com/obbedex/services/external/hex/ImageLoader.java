/*
 * Looks in the memory cache first and, on a hit, sets the bitmap at once on the calling thread.
 * Otherwise a pool thread loads the image and caches it in memory if asked. load reads a disk file
 * named by the URL's MD5 when disk caching is on and the file exists; otherwise it downloads the
 * image and, with disk caching on, writes it. The bitmap is then set on the view through the main
 * thread. The memory cache is static and shared by all instances; failures are only logged and
 * leave the view unchanged.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from URLs: downloaded off the main thread, kept in memory and on disk as the
 * options say, and set on the view on the main thread.
 */
public class ImageLoader {
    /**
     * sizeOf is not overridden, so 32 counts entries: at most 32 bitmaps, with the least recently
     * used dropped.
     */
    private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<>(32);
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final File diskDir;

    public ImageLoader(Context context) {
        diskDir = new File(context.getCacheDir(), "mumu_images");
    }

    public void displayImage(String url, ImageView imageView, DisplayOptions options) {
        // Read whatever the options say, so a bitmap cached by an earlier call with memory caching
        // on is reused.
        Bitmap cached = MEMORY_CACHE.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        EXECUTOR.execute(() -> {
            try {
                Bitmap bitmap = load(url, options);
                // Bytes that do not decode give null: the view is left alone and nothing goes into
                // memory.
                if (bitmap == null) {
                    return;
                }
                if (options.cacheInMemory) {
                    MEMORY_CACHE.put(url, bitmap);
                }
                mainHandler.post(() -> imageView.setImageBitmap(bitmap));
            } catch (Exception exception) {
                ExceptionLogger.log(exception);
            }
        });
    }

    private Bitmap load(String url, DisplayOptions options) throws Exception {
        // toString(16) drops leading zeros, so some names are shorter than 32 characters, but the
        // same URL always maps to the same file.
        String name = new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16);
        File file = new File(diskDir, name);
        // A cached file is used with no expiry check.
        if (options.cacheOnDisk && file.exists()) {
            return BitmapFactory.decodeFile(file.getPath());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An error status makes getInputStream throw, which ends in ExceptionLogger.
        try (InputStream in = connection.getInputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        byte[] data = out.toByteArray();
        if (options.cacheOnDisk) {
            // The result is ignored; if the folder cannot be made, FileOutputStream throws and the
            // image is not shown.
            diskDir.mkdirs();
            try (FileOutputStream fileOut = new FileOutputStream(file)) {
                fileOut.write(data);
            }
        }
        // Decoded from the downloaded bytes, not read back from the file.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Both flags default to false, which means no caching at all.
     */
    public static class DisplayOptions {
        boolean cacheInMemory;
        boolean cacheOnDisk;

        public DisplayOptions setCacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public DisplayOptions setCacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }
    }
}
