package com.melbetro.lovequoteswallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/** Sets a loaded photo on the image view that waits for it. */
public class ImageLoadCallback {
    private final ImageView imageView;
    /** Asset path of the photo that is loaded */
    private final String path;

    /**
     * @param imageView view to show the photo in
     * @param path asset path of the photo; the view's tag holds it while the view waits for it
     */
    public ImageLoadCallback(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    /** Called on the main thread when the photo is loaded. The photo is set only while the view's
     * tag still holds its path, as a recycled view may wait for another photo by then.
     *
     * @param drawable the loaded photo, or <code>null</code> if it could not be read
     */
    public void imageLoaded(BitmapDrawable drawable) {
        if (drawable != null && path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
