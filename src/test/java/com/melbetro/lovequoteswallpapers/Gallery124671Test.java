/*
 * Drives the gallery screen under Robolectric and checks, through the views, intents, dialogs and
 * shadows it leaves, each path a photo takes: thumbnail loading, opening full size, sharing
 * through FileAssetProvider and setting as wallpaper. Each test starts from a freshly set up
 * activity. The gallery's private static wallpaperEnabled flag is saved before and written back
 * after every test, because several tests switch it on by reflection. Photos arrive from a
 * background thread through the main looper, so tests poll with awaitPhotos or run idle before
 * asserting. Photos are compared by the pixel at (5, 5) or byte for byte against the assets.
 */
package com.melbetro.lovequoteswallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Gallery124671Test {
    private static final String PHOTO_DIR = "Gallery124671/gallery_0/";
    private static final String[] PHOTOS = {"love_red.jpg", "love_pink.jpg", "love_purple.jpg"};

    private Application app;
    private ActivityController<Gallery124671> controller;
    private Gallery124671 activity;
    private boolean licensedWallpaper;

    @Before
    public void startApp() throws Exception {
        // The flag is static, so a value set in one test would leak into the next without this
        // save and the restore in restoreLicence; getBoolean(null) reads a static field.
        licensedWallpaper = wallpaperEnabled().getBoolean(null);
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so the grid and its
        // thumbnail loads exist before any test body runs.
        controller = Robolectric.buildActivity(Gallery124671.class).setup();
        activity = controller.get();
    }

    @After
    public void restoreLicence() throws Exception {
        wallpaperEnabled().setBoolean(null, licensedWallpaper);
    }

    @Test
    public void launchShowsTitleAndOneLoadedThumbnailPerPhoto() throws Exception {
        assertEquals(app.getString(R.string.Gallery124671_activity_title), activity.getTitle());
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        assertEquals(PHOTOS.length, recycler.getAdapter().getItemCount());
        assertEquals(1, recycler.getItemDecorationCount());
        ImageView[] thumbnails = thumbnails();
        // A null tag shows that the callback set the very photo the view waited for, since
        // ImageLoadCallback clears the tag only on a match.
        awaitPhotos(thumbnails);
        for (int i = 0; i < PHOTOS.length; i++) {
            ImageView thumbnail = thumbnails[i];
            assertNull(thumbnail.getTag());
            assertEquals(colourOf(PHOTOS[i]), colourOf(thumbnail));
        }
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
    public void columnsRoundUpSoThatTilesFillTheWidth() {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        assertEquals(6, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        ImageView thumbnail = recycler.getChildAt(0).findViewById(R.id.thumbnail);
        assertEquals(320, thumbnail.getLayoutParams().width);
    }

    @Test
    public void aLoadedPhotoSkipsAViewThatNowWaitsForAnother() throws Exception {
        ImageView view = new ImageView(activity);
        BitmapDrawable photo = new BitmapDrawable(app.getResources(),
                BitmapFactory.decodeStream(app.getAssets().open(PHOTO_DIR + PHOTOS[0])));
        // The view now waits for photo 1, so a callback carrying photo 0's path must leave it
        // untouched; the callback for photo 1 sets the drawable and clears the tag.
        view.setTag(PHOTO_DIR + PHOTOS[1]);
        new ImageLoadCallback(view, PHOTO_DIR + PHOTOS[0]).imageLoaded(photo);
        assertNull(view.getDrawable());
        new ImageLoadCallback(view, PHOTO_DIR + PHOTOS[1]).imageLoaded(photo);
        assertEquals(photo, view.getDrawable());
        assertNull(view.getTag());
    }

    @Test
    public void tapOpensThatPhoto() throws Exception {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Child 1 is the second thumbnail; clicking it must start the content screen with 1 in the
        // "index_position" extra.
        recycler.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery124671_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index_position", -1));

        // The content screen is built from the very intent the gallery started, so both sides must
        // agree on the extra's name and meaning.
        Gallery124671_Content content =
                Robolectric.buildActivity(Gallery124671_Content.class, started).setup().get();
        // The content screen's only view is a bare ImageView, so it is the single child of
        // android.R.id.content.
        ImageView photo = (ImageView) ((ViewGroup) content.findViewById(android.R.id.content)).getChildAt(0);
        awaitPhotos(photo);
        assertEquals(colourOf(PHOTOS[1]), colourOf(photo));
    }

    @Test
    public void longPressOffersShareAndOnlyWhereLicensedWallpaper() throws Exception {
        // With the flag off, the menu holds only the share item.
        AlertDialog menu = longPress(2);
        assertEquals(app.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle());
        ListAdapter items = menu.getListView().getAdapter();
        assertEquals(1, items.getCount());
        assertMenuItem(items.getItem(0), 3, 2, R.string.photo_context_menu_share);
        menu.dismiss();

        // With the flag on, the wallpaper item appears ahead of share.
        wallpaperEnabled().setBoolean(null, true);
        items = longPress(2).getListView().getAdapter();
        assertEquals(2, items.getCount());
        // Both items carry the long-pressed position 2 as their item id; the group tells the
        // actions apart: 1 for wallpaper, 3 for share.
        assertMenuItem(items.getItem(0), 1, 2, R.string.photo_context_menu_wallpaper);
        assertMenuItem(items.getItem(1), 3, 2, R.string.photo_context_menu_share);
    }

    @Test
    public void shareSendsAStreamThatTheAppServes() throws Exception {
        choose(longPress(1), R.string.photo_context_menu_share);
        Intent send = assertChooser(R.string.share_using);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri is the provider's authority followed by the asset path; FileAssetProvider
        // drops the path's leading slash to open that asset.
        assertEquals("content://com.melbetro.lovequoteswallpapers.provider.FileAssetProvider/"
                + PHOTO_DIR + PHOTOS[1], stream.toString());
        // Reading through the content resolver must return the asset's exact bytes, proving the
        // provider serves what the Uri names.
        assertArrayEquals(asset(PHOTOS[1]), read(app.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void setAsWallpaperExportsThePhotoAndAttachesIt() throws Exception {
        wallpaperEnabled().setBoolean(null, true);
        // With the permission already granted, choosing wallpaper exports at once instead of
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Love Quotes Wallpaper!");

        choose(longPress(1), R.string.photo_context_menu_wallpaper);
        File exported = new File(dir, "wallpaper.jpg");
        // The first export lands as wallpaper.jpg in that folder and must equal the asset byte for
        // byte.
        assertArrayEquals(asset(PHOTOS[1]), read(new FileInputStream(exported)));
        // The export must be announced to the media scanner as the first broadcast, carrying the
        // exported file's path.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(exported.getPath(), scan.getData().getPath());
        Intent attach = assertAttachChooser();
        // The attach intent points at a row of the MediaStore images table, not at the file
        // itself.
        assertTrue(attach.getData().toString().startsWith(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

        choose(longPress(2), R.string.photo_context_menu_wallpaper);
        // With wallpaper.jpg already there, the next export is named wallpaper1.jpg rather than
        // overwriting it.
        assertArrayEquals(asset(PHOTOS[2]), read(new FileInputStream(new File(dir, "wallpaper1.jpg"))));

        // A file stands where the folder should be: the export fails, and says so
        for (File file : dir.listFiles()) file.delete();
        // The folder can be deleted only once the loop has emptied it; createNewFile then leaves a
        // plain file at the folder's path.
        assertTrue(dir.delete() && dir.createNewFile());
        // Clearing earlier starts lets the null check below see only what this failed attempt
        // started.
        shadowOf(activity).clearNextStartedActivities();
        choose(longPress(0), R.string.photo_context_menu_wallpaper);
        assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void attachUsesTheMediaRowThatIsAlreadyThere() throws Exception {
        wallpaperEnabled().setBoolean(null, true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The cursor claims a row for any query on the external images table, with 42 in every
        // column, so the attach Uri must be that table's Uri with /42 appended.
        shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new BaseCursor() {
                    @Override public boolean moveToFirst() { return true; }
                    @Override public int getColumnIndex(String column) { return 0; }
                    @Override public int getInt(int column) { return 42; }
                });
        choose(longPress(0), R.string.photo_context_menu_wallpaper);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/42",
                assertAttachChooser().getData().toString());
    }

    @Test
    public void withoutPermissionItIsRequestedAndOnlyAGrantSetsTheWallpaper() throws Exception {
        wallpaperEnabled().setBoolean(null, true);
        // Without a grant, choosing wallpaper requests WRITE_EXTERNAL_STORAGE with request code 2.
        choose(longPress(2), R.string.photo_context_menu_wallpaper);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity).clearNextStartedActivities();

        // A denied result must start nothing.
        activity.onRequestPermissionsResult(2, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The grant goes into the shadow first, so the permission reads as held when the granted
        // result arrives; that result must lead to the attach chooser.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(2, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertAttachChooser();
    }

    @Test
    public void rationaleRequestsThePermissionFromItsPositiveButtonOnly() throws Exception {
        wallpaperEnabled().setBoolean(null, true);
        // With a rationale due, the activity shows an explanation dialog instead of requesting at
        // once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        choose(longPress(0), R.string.photo_context_menu_wallpaper);
        android.support.v7.app.AlertDialog rationale =
                (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // The negative button must request nothing; idle runs any work the click posted.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Only the positive button requests, again with code 2.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void whereNoAppTakesThePhotoItIsSetDirectlyAndToldOnce() throws Exception {
        wallpaperEnabled().setBoolean(null, true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes starting an intent that no app resolves throw; nothing
        // resolves the attach intent here, so the activity has to set the wallpaper itself.
        shadowOf(app).checkActivities(true);
        // Thumbnails are loaded first, so photo 2 is already in memory when the wallpaper is
        // chosen.
        awaitPhotos(thumbnails());
        AlertDialog menu = longPress(2);
        // The asset reference count is taken just before choosing and must be equal afterwards, so
        // any asset stream opened for the wallpaper has to be closed again.
        int openAssets = openAssets();
        choose(menu, R.string.photo_context_menu_wallpaper);
        assertEquals(openAssets, openAssets());
        assertEquals(colourOf(PHOTOS[2]), shadowOf(WallpaperManager.getInstance(app))
                .getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(5, 5));

        // The first ACTION_WALLPAPER_CHANGED broadcast shows the success toast; a second shows
        // none, so the toast is shown once per set.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());

        // Destroying the activity must unregister its wallpaper-change receiver.
        controller.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_WALLPAPER_CHANGED)));
    }

    private static Field wallpaperEnabled() throws Exception {
        Field field = Gallery124671.class.getDeclaredField("wallpaperEnabled");
        field.setAccessible(true);
        return field;
    }

    /** Counts the activity's asset references; each asset stream holds one until it is closed */
    private int openAssets() throws Exception {
        Field refs = AssetManager.class.getDeclaredField("mNumRefs");
        refs.setAccessible(true);
        return refs.getInt(activity.getAssets());
    }

    private ImageView[] thumbnails() {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        ImageView[] thumbnails = new ImageView[PHOTOS.length];
        for (int i = 0; i < PHOTOS.length; i++) {
            // Child i stands for photo i, because the freshly laid-out grid has not scrolled.
            thumbnails[i] = recycler.getChildAt(i).findViewById(R.id.thumbnail);
        }
        return thumbnails;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until every view shows a photo that ImageLoader read in the background */
    private static void awaitPhotos(ImageView... views) throws InterruptedException {
        // Up to 200 passes 10 ms apart, about 2 s in all; it returns without failing, leaving the
        // caller's assertions to report a photo that never came.
        for (int tries = 0; tries < 200; tries++) {
            // Each pass first runs posted main-looper work, which is where loaded photos are
            // delivered.
            idle();
            boolean loaded = true;
            for (ImageView view : views) loaded &= view.getDrawable() != null;
            if (loaded) return;
            Thread.sleep(10);
        }
    }

    private AlertDialog longPress(int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        recycler.getChildAt(position).performLongClick();
        idle();
        // The long press is expected to show an AlertDialog listing the photo's menu items.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void choose(AlertDialog menu, int titleId) {
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by title, so the test does not depend on their order;
            // performItemClick runs the dialog's item handler, and the idle below runs whatever it
            // posts.
            if (app.getString(titleId).equals(((MenuItem) items.getItem(i)).getTitle().toString())) {
                menu.getListView().performItemClick(null, i, i);
            }
        }
        idle();
    }

    private void assertMenuItem(Object item, int group, int position, int titleId) {
        MenuItem menuItem = (MenuItem) item;
        assertEquals(group, menuItem.getGroupId());
        assertEquals(position, menuItem.getItemId());
        assertEquals(app.getString(titleId), menuItem.getTitle().toString());
    }

    /** Returns the intent inside the chooser that the activity started, titled <code>titleId</code> */
    private Intent assertChooser(int titleId) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(titleId), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real intent in EXTRA_INTENT; callers check that inner intent.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private Intent assertAttachChooser() {
        Intent attach = assertChooser(R.string.set_as_chooser_title);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The attach intent must carry action ATTACH_DATA and the wildcard image type.
        assertEquals("image/*", attach.getType());
        return attach;
    }

    private int colourOf(String photo) throws IOException {
        // The pixel at (5, 5) of the decoded asset stands for the photo's colour in every
        // comparison.
        return BitmapFactory.decodeStream(app.getAssets().open(PHOTO_DIR + photo)).getPixel(5, 5);
    }

    private static int colourOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5);
    }

    private byte[] asset(String photo) throws IOException {
        return read(app.getAssets().open(PHOTO_DIR + photo));
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads in 4 KB chunks until read returns -1; the try-with-resources closes the stream
            // even when a read fails.
            for (int n; (n = stream.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
