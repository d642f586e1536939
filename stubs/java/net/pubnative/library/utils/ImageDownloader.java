/*
 * Replacement for PubNative's image downloader (not served by any registry): downloads and decodes
 * an image off the main thread and answers its listener on the main thread.
 */
package net.pubnative.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageDownloader {

    public interface Listener {
        void onImageLoad(String imageUrl, Bitmap bitmap);

        void onImageFailed(String imageUrl, Exception exception);
    }

    public void load(final String imageUrl, final Listener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try (InputStream in = new URL(imageUrl).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) {
                        error = new IOException("Not an image: " + imageUrl);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Exception failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.onImageLoad(imageUrl, result);
                        } else {
                            listener.onImageFailed(imageUrl, failure);
                        }
                    }
                });
            }
        }).start();
    }
}
