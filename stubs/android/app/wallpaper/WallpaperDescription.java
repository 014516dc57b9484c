/*
 * Stand-in for android.app.wallpaper.WallpaperDescription (an Android 16 class, absent from the
 * SDK 35 android-all jar the app runs on under Robolectric). Robolectric 4.18's
 * ShadowWallpaperManager names it in method signatures; without it WallpaperManager cannot be
 * initialised there ("Could not initialize class android.app.WallpaperManager"), so nothing could
 * set or read the wallpaper. On a device the platform's own class is used.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
