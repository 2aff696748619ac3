// Test host shim: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class, which
// SDK 35 lacks, so without it no WallpaperManager call can run under Robolectric.
package android.app.wallpaper;

public final class WallpaperDescription {
}
