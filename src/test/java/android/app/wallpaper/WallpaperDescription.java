package android.app.wallpaper;

/**
 * Test support: an empty class of API 36, which Robolectric 4.18.1's wallpaper shadow names and
 * android-all 35 lacks; without it WallpaperManager can't load under Robolectric at SDK 35.
 */
public final class WallpaperDescription {
}
