package com.melbetro.lovequoteswallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Shows a thumbnail index of all the photos. Optionally supports setting photo as wallpaper and
 * sharing photo. */
public class Gallery124671 extends AndromoActivity implements ItemClickListener {

    /** Activity theme */
    int themeId = -1;
    /** Request code used by permission request */
    int permissionRequestCode;


    /** Whether photos may be set as wallpaper */
    private static boolean wallpaperEnabled = !LicenseChecker.isRestricted();
    /** Whether photos may be shared */
    private static boolean shareEnabled = true;


    /** Holds the position of the photo currently pending action */
    private int pendingPosition;
    private int lastIndex = -1;


    /** True if broadcast to be received is of setting a wallpaper */
    private boolean wallpaperPending = false;
    /** Broadcast receiver for determining wallpaper changes */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();


    /** Adapter used to bind recycler view to thumbnail index */
    Gallery124671.PhotoIndexAdapter adapter;
    /** Recycler view that displays the thumbnail grid */
    protected RecyclerView recyclerView;
    /** Layout manager used by recycler view */
    protected RecyclerView.LayoutManager layoutManager;
    /** Layout type used by layout manager to display thumbnail index: 0 for list, 1 for grid */
    private int layoutType = 1;


    /** Calculated thumbnail size */
    private int thumbnailSize = 0;
    /** Calculated number of columns for grid */
    private int columnCount = 0;


    /**
     * This is static, so one helper is shared by every instance of this activity.
     */
    private static AndromoActivity.InterstitialHelper interstitialAd = new AndromoActivity.InterstitialHelper();


    @Override
    protected final boolean shouldShowInterstitial() {
        return interstitialAd.shouldShow(this, "none");
    }

    /** Loads details about each photo and exports from assets to external storage.
     *
     * @param position position of photo in index to load details for
     * @param isWallpaper <code>true</code> if this photo should be exported for use as wallpaper,
     * <code>false</code> otherwise
     * @return Uri of exported photo on external storage, or <code>null</code> if it could not be
     * exported */
    private Uri exportPhotoToPictures(int position, boolean isWallpaper) {
        Uri photoUri;
        File photoFile;
        Uri photoFileUri;
        String photoFilename;
        String photoFileExt;
        String photoFilePath = getPhotoAssetPath(position);

        if (photoFilePath != "") {
            // Get photo file external storage details
            photoUri = Uri.parse(photoFilePath);
            if (photoUri == null) {
                return null;
            }
            photoFilename = photoUri.getLastPathSegment();
            // This expects the asset name to contain a dot, and the extension keeps the dot, so
            // "rose.jpg" gives ".jpg".
            photoFileExt = photoFilename.substring(photoFilename.lastIndexOf("."));

            if (isWallpaper) {
                if (photoFilename != null && ! "".equals(photoFilename)) {
                    photoFileExt = photoFilename.substring(photoFilename.lastIndexOf("."));
                    // Every wallpaper export shares the root name "wallpaper". Repeated exports
                    // therefore become wallpaper.jpg, wallpaper1.jpg and so on through
                    // buildUniqueFileUri.
                    photoFilename = "wallpaper";
                } else {
                    photoFilename = "wallpaper";
                    photoFileExt = ".jpg";
                }
            } else {
                if (photoFilename == null || "".equals(photoFilename)) {
                    photoFilename = "image";
                    photoFileExt = ".jpg";
                }
            }

            // Determine photo export location
            File photoExportDir;
            // getExternalStoragePublicDirectory exists from API 8. Older releases build the same
            // Pictures/Love Quotes Wallpaper! path by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                photoExportDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), File.separator + "Love Quotes Wallpaper!");
            else {
                photoExportDir = new File(Environment.getExternalStorageDirectory() + File.separator +
                        "Pictures" + File.separator + "Love Quotes Wallpaper!");
            }

            // Create export directory if one doesn't already exist
            if (!photoExportDir.exists()) {
                // mkdirs also creates any missing parent directories.
                photoExportDir.mkdirs();
            }

            // Save photo to public pictures location
            String filename = photoExportDir.getAbsolutePath();
            if (filename != null) {
                filename = buildUniqueFileUri(filename, photoFilename, photoFileExt);
                photoFileUri = Uri.parse(filename);
                if (photoFileUri != null) {
                    photoFile = new File(photoFileUri.getPath());
                } else {
                    photoFile = null;
                }
            } else {
                photoFileUri = null;
                photoFile = null;
            }

            if (photoFile != null) {
                try {
                    // Copy photo asset to external storage location
                    AssetFileDescriptor photoFd = getResources().getAssets().openFd(photoFilePath);
                    copyAssetToFile(photoFd, photoFile);
                    // Ask the media scanner to pick up the exported photo
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoFileUri);
                    sendBroadcast(mediaScanIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    photoFileUri = null;
                }
            }
            return photoFileUri;
        } else {
            return null;
        }
    }

    /** Helper method for finding Uri for the given file location so we can notify the gallery and
     * media scanner(s) that a file was added or changed. Query the gallery to see if image already
     * exists and returns the Uri if it does, inserts a row if it doesn't.
     *
     * @param context context used to access the content resolver
     * @param image image file to look up
     * @return content Uri of the image, or <code>null</code> if it is not known and does not exist
     */
    private static Uri findOrInsertMediaUri(Context context, File image) {
        Uri contentUri = null;
        String absoluteImagePath = image.getAbsolutePath();
        ContentResolver cr = context.getContentResolver();
        // Look up the image in the media content provider
        Cursor cursor = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[] {absoluteImagePath}, null);
        // Only the first match is used if several rows share the same DATA path.
        if (cursor != null && cursor.moveToFirst()) {
            // Found the image, return the content Uri for it
            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(imageId));
        } else if (image.exists()) {
            // Image file exists, but media content provider doesn't know about it, add it
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, absoluteImagePath);
            // When the file exists but isn't indexed yet, a new row is inserted and its Uri
            // returned. If the file doesn't exist, the result stays null.
            contentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return contentUri;
    }

    /** Builds a unique URI for a new file at the specific path based on root name and
     * extension.
     *
     * @param path directory to create file in
     * @param rootName name of file to create
     * @param extension extension to append to file name
     * @return file URI as a string
     */
    private static String buildUniqueFileUri(String path, String rootName, String extension) {
        // Append extension to file rootName in order to complete the filename
        String name = rootName + extension;
        File file = new File(path, name);
        int suffix = 0;

        // Generate a new incremental filename to ensure unique
        while (file.exists()) {
            suffix++;
            name = rootName + suffix + extension;
            file = new File(path, name);
        }
        // Rebuilt from the same path, separator and name as the last File checked.
        return "file://" + path + File.separator + name;
    }

    /** Helper method for copying assets to files on external storage.
     *
     * @param fd asset file descriptor to copy
     * @param outputFile file to copy asset to
     * @throws IOException if reading the asset or writing the file fails
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File outputFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));

            int len;
            // read returns -1 at end of stream. Each chunk is written using only its actual
            // length, so short reads are handled.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException error) {
            error.printStackTrace();
            // Errors are logged and then rethrown, so callers still see the failure.
            throw error;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException error) {
                error.printStackTrace();
                // Failures while closing are also logged and rethrown.
                throw error;
            }
        }
    }

    /** Generates asset path for a photo that is named in the format that is used for assets.
     *
     * @param position position of photo in index list to retrieve details for
     * @return asset path
     */
    private String getPhotoAssetPath(int position) {
        String assetDir = "Gallery124671/";
        String photoDir = "gallery_0" + "/";
        String photoFile;
        String photoFilePath;

        String[] photoFiles = getResources().getStringArray(R.array.Gallery124671_photo_files);
        // The position indexes R.array.Gallery124671_photo_files. The adapter lists
        // R.array.Gallery124671_photo_index_files, so the two arrays are relied on to line up by
        // position.
        if (photoFiles[position] != "") {
            photoFile = photoFiles[position];
            photoFilePath = assetDir + photoDir + photoFile;
        } else {
            photoFilePath = "";
        }

        return photoFilePath;
    }

    /** Attempts to set photo as wallpaper.
     *
     * @param position position of photo in index to set as wallpaper
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            // Below Gingerbread, and unless attaching is preferred, the asset is streamed straight
            // into WallpaperManager. Otherwise the photo is exported and handed to an
            // ACTION_ATTACH_DATA chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                    && !WallpaperSupport.isAttachPreferred()) {
                String photoAssetPath = getPhotoAssetPath(position);

                if (photoAssetPath != "") {
                    try {
                        // The flag is set before setStream so that the ACTION_WALLPAPER_CHANGED
                        // broadcast it triggers shows the success toast. It is cleared on failure
                        // so a later, unrelated wallpaper change stays silent.
                        wallpaperPending = true;
                        InputStream photo = getResources().getAssets().open(photoAssetPath);

                        try {
                            WallpaperManager.getInstance(this).setStream(photo);
                        } finally {
                            photo.close();
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Attach photo instead of setting wallpaper
                attachAsWallpaper(position);
            }
        }
    }

    /** Exports and attaches the photo at the specified position as a new intent to show attach
     * selection.
     *
     * @param position position of photo in index to attach
     */
    private void attachAsWallpaper(int position) {
        if (wallpaperEnabled) {
            String photoAssetPath = getPhotoAssetPath(position);

            if (photoAssetPath != "") {
                // Copy the photo to external storage and return the path Uri to use
                Uri photoUri = exportPhotoToPictures(position, wallpaperEnabled);
                if (photoUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                Uri addedImageUri = findOrInsertMediaUri(this, new File(photoUri.getPath()));
                if (addedImageUri != null) {
                    // Create intent for sending new attach intent
                    Intent attachToIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    attachToIntent.setDataAndType(addedImageUri, "image/*");
                    attachToIntent.putExtra("mimeType", "image/*");
                    // These flags let the chosen app read and write the media content Uri.
                    attachToIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    Intent attachToChooserIntent = Intent.createChooser(attachToIntent,
                            getString(R.string.set_as_chooser_title));
                    attachToChooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        startActivity(attachToChooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // No activity can handle attach data
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.showFallback(this);
                            return;
                        }

                        try {
                            // Try to set wallpaper as a fallback
                            if (photoAssetPath != "") {
                                try {
                                    wallpaperPending = true;
                                    InputStream photo = getResources().getAssets().open(photoAssetPath);

                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                    try {
                                        wallpaperManager.setStream(photo);
                                    } finally {
                                        photo.close();
                                    }
                                } catch (IOException ioe) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException npe) {
                            // Failed to set as wallpaper
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        try {
            // The content activity is looked up by name. If the class is absent, the click does
            // nothing.
            Class<?> cls = Class.forName("com.melbetro.lovequoteswallpapers.Gallery124671_Content");
            Intent contentIntent = new Intent(this, cls);
            // CLEAR_TOP reuses an existing instance of the content activity in the task instead of
            // stacking a new one.
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The clicked position is passed under the "index_position" extra.
            contentIntent.putExtra("index_position", position);
            ActivityStarter.start(this, contentIntent);
        } catch (ClassNotFoundException e) {}
    }

    @Override
    protected final boolean shouldShowAds() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /** Returns the screen name of this activity */
    @Override
    protected final String getScreenName() {
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery124671_activity_title);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void loadBannerAd() {
        super.loadBannerAd();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int menuPosition = item.getItemId();
        // The item id carries the adapter position and the group id carries the action (1 sets the
        // wallpaper, 3 shares), as added in onCreateContextMenu. An id of NO_POSITION is what
        // getAdapterPosition gives when the holder has no position, so it goes to super.
        if (menuPosition == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        } else {
            switch(item.getGroupId()) {
                case 1: // Set as wallpaper
                    if (wallpaperEnabled) {
                        // The position is stored because the permission result arrives later in
                        // onRequestPermissionsResult. Request code 2 must stay equal to the case
                        // handled there.
                        permissionRequestCode = 2;
                        pendingPosition = menuPosition;
                        // Check for permission
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an explanation; the permission is requested again from the dialog.
                                String message = getString(R.string.file_save_permission_request);
                                // One listener serves both dialog buttons, and only
                                // BUTTON_POSITIVE goes on to request the permission.
                                DialogInterface.OnClickListener buttonListener =
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                                    ActivityCompat.requestPermissions(Gallery124671.this,
                                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            permissionRequestCode);
                                                }
                                            }
                                        };
                                new AlertDialog.Builder(this).setMessage(message)
                                        .setPositiveButton(android.R.string.ok, buttonListener)
                                        .setNegativeButton(android.R.string.cancel, buttonListener).create().show();

                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        } else {
                            // Permission has already been granted
                            setAsWallpaper(pendingPosition);
                        }
                    }
                    return true;
                case 3: // Share photo
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String photoAssetPath = getPhotoAssetPath(menuPosition);

                            if (photoAssetPath != "") {
                                // The asset path is appended to the FileAssetProvider authority,
                                // so sharing sends a content Uri and does not export a file. The
                                // type is always image/jpeg, whatever the extension.
                                Uri contentUri = Uri.parse(
                                        "content://com.melbetro.lovequoteswallpapers.provider.FileAssetProvider/"
                                                .concat(photoAssetPath));
                                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null) startActivity(shareIntent);
                    }
                    return true;
                // Group 2 is consumed without any action.
                case 2:
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listen for wallpaper changes
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver is registered here and unregistered in onDestroy. These two calls must stay
        // paired, because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        registerReceiver(wallpaperReceiver, intentFilter);

        // Load theme resource(s)
        if (themeId == -1) {
            themeId = ThemeResolver.resolveTheme(this);
        }
        setupLayout();

        // Configure recycler view
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Determine thumbnail size for grid
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = windowManager.getDefaultDisplay().getWidth();
            int screenHeight = windowManager.getDefaultDisplay().getHeight();
            // Worked example: a 1920x1080 landscape screen gives min(640, 360) = 360, and 1920 /
            // 360 = 5 columns with a remainder.
            thumbnailSize = Math.min(screenWidth / 3, screenHeight / 3);
            columnCount = screenWidth / thumbnailSize;
            // The column count is rounded up when the width doesn't divide evenly, so 5.33 becomes
            // 6 columns and the tiles shrink rather than leave a gap.
            if (columnCount < (double) screenWidth / thumbnailSize) {
                columnCount++;
            }
            // The size is recomputed from the final column count, so columnCount * thumbnailSize
            // never exceeds screenWidth. In the example above, 1920 / 6 gives 320-pixel tiles.
            thumbnailSize = screenWidth / columnCount;

            recyclerView.setHasFixedSize(true);

            switch(layoutType) {
                case 0: // list
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1: // grid
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new Gallery124671.PhotoIndexAdapter(
                    this,
                    thumbnailSize,
                    this);

            if (layoutType == 1) {
                // Spacing is added only for the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, proceed
                    setAsWallpaper(pendingPosition);
                }
                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /** Adapter used to bind recycler view to index and handle menu options. */
    public final static class PhotoIndexAdapter
            extends RecyclerView.Adapter {
        /** Array resource listing the photo index files */
        int photoIndexFilesResId = R.array.Gallery124671_photo_index_files;
        /** List of photo names, loaded from <code>photoIndexFilesResId</code> */
        String[] photoFiles;
        /** Provides access to application resources */
        Resources resources;

        /** Layout inflater for the adapter's context */
        private final LayoutInflater inflater;
        /** Loads the thumbnails */
        private ImageLoader imageLoader = null;
        /** The current thumbnail size for the current screen layout */
        private int thumbnailSize;
        /** Handles single clicks on index items */
        private ItemClickListener itemClickListener;

        public PhotoIndexAdapter(Context context, int thumbnailSize,
                                 ItemClickListener itemClickListener) {
            inflater = LayoutInflater.from(context);
            // ImageLoader.getInstance is given a context, and the result is reused for all
            // thumbnails in this adapter.
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoIndexFilesResId);

            this.thumbnailSize = thumbnailSize;
            this.itemClickListener = itemClickListener;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(view, thumbnailSize, itemClickListener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) holder;
            if (thumbnailViewHolder != null && thumbnailViewHolder.thumbnail != null) {
                String thumbnailPath = "Gallery124671/gallery_0" + "/" + photoFiles[position];
                ImageLoadCallback callback = new ImageLoadCallback(
                        thumbnailViewHolder.thumbnail, thumbnailPath);
                // The tag holds the path this view is waiting on. When the loader returns a
                // drawable at once, it is set immediately and the tag cleared.
                thumbnailViewHolder.thumbnail.setTag(thumbnailPath);
                BitmapDrawable thumbnailDrawable = imageLoader.loadDrawable(thumbnailPath, callback);
                if (thumbnailDrawable != null) {
                    thumbnailViewHolder.thumbnail.setImageDrawable(thumbnailDrawable);
                    thumbnailViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final int getItemCount() {
            // The item count comes from the index array, and onBindViewHolder reads the same
            // array.
            return photoFiles.length;
        }

        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            private ItemClickListener clickListener;
            ImageView thumbnail = null;

            public ThumbnailViewHolder(View view, int thumbSize, ItemClickListener listener) {
                super(view);
                this.clickListener = listener;
                view.setOnClickListener(this);
                // The context menu is attached only when at least one action is available.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            @Override
            public final void onClick(View v) {
                // getAdapterPosition can be -1 while the holder has no position, and that value is
                // passed through unchanged.
                if (clickListener != null) clickListener.onItemClick(getAdapterPosition());
            }

            /** Menu options available for a selected photo */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                                                  ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // The adapter position becomes the item id, and the group id selects the
                    // action handled in onContextItemSelected.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /** Receives broadcasts of changed wallpapers */
    final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The toast is shown only for changes this activity started. The flag is then cleared,
            // so the next change made elsewhere is silent.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).
                        show();

                wallpaperPending = false;
            }
        }
    }
}
