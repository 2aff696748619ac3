/*
 * Shows one gallery photo in a bare ImageView scaled to fit. The "index_position" extra (0 if
 * absent) picks a file name, and the shared ImageLoader either returns the photo from its cache or
 * hands it to ImageLoadCallback later.
 */
package com.melbetro.lovequoteswallpapers;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows one photo of the gallery full size: the one at the "index_position" extra. */
public class Gallery124671_Content extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView photo = new ImageView(this);
        photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(photo);

        int position = getIntent().getIntExtra("index_position", 0);
        String[] photoFiles = getResources().getStringArray(R.array.Gallery124671_photo_files);
        String photoPath = "Gallery124671/gallery_0/" + photoFiles[position];
        // The tag is set before loading so that the callback's path check can match; a cache hit
        // clears the tag at once, since nothing is awaited.
        photo.setTag(photoPath);
        BitmapDrawable drawable = ImageLoader.getInstance(this)
                .loadDrawable(photoPath, new ImageLoadCallback(photo, photoPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
    }
}
