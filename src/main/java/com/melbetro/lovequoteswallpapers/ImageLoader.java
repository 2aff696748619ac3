package com.melbetro.lovequoteswallpapers;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads photos from assets off the main thread and keeps the recently loaded ones in memory. */
public final class ImageLoader {
    /** The loader shared by the whole app */
    private static ImageLoader instance;

    private final AssetManager assets;
    private final Resources resources;
    /** Loaded drawables by asset path, limited to an eighth of the heap in bytes */
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String path, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount();
                }
            };
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        assets = context.getAssets();
        resources = context.getResources();
    }

    /** Returns the loader shared by the app.
     *
     * @param context any context of the app
     * @return the shared loader
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /** Returns the photo at <code>assetPath</code> if it is already loaded. Otherwise reads it in
     * the background, hands it to <code>callback</code> on the main thread and returns null.
     *
     * @param assetPath path of the photo in assets
     * @param callback receives the photo once it is loaded
     * @return the loaded photo, or <code>null</code> if it is still to be read
     */
    public BitmapDrawable loadDrawable(final String assetPath, final ImageLoadCallback callback) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BitmapDrawable drawable = null;
                try (InputStream in = assets.open(assetPath)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(resources, bitmap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final BitmapDrawable loaded = drawable;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            cache.put(assetPath, loaded);
                        }
                        callback.imageLoaded(loaded);
                    }
                });
            }
        });
        return null;
    }
}
