/*
 * Static helpers for wallpaper work. They set a bitmap as the desktop or lock-screen wallpaper,
 * scale bitmaps, and hold cropped bitmaps in process-wide static fields so screens can pass them
 * along. They also read the status bar height and write wallpapers to storage. Lock-screen calls
 * wrap the system WallpaperManager in WallpaperManagerEx, then send an
 * ACTION_LOCKSCREEN_WALLPAPER_CHANGED broadcast. storeWallpaper allows one background writer per
 * directory through a shared table; each writer removes its own entry when done and posts
 * EventWallpaperSaved on success.
 */
package com.lenovo.launcher.theme;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.theme.event.EventWallpaperSaved;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Hashtable;

public class WallpaperUtils {
    
    private static final String TAG = "WallpaperUtils";
            
    private WallpaperUtils() {        
    }
    
    @SuppressWarnings("deprecation")
    public static void selectLockScreenWallpaper(Activity activityWallpaper, Bitmap bitmapWallpaper){
        // First the bitmap is sent as a JPEG stream at quality 90. If any exception is thrown, the
        // raw bitmap is handed to setLockScreenBitmap instead. If compress only returns false,
        // nothing is set and no broadcast is sent.
        try {
            WallpaperManagerEx wallpaperManager = new WallpaperManagerEx();
            WallpaperManager realWallpaperManager = WallpaperManager.getInstance(activityWallpaper);

            wallpaperManager.setRealObject(realWallpaperManager);

            ByteArrayOutputStream tmpOut = new ByteArrayOutputStream(2048);
            boolean compressStatus = bitmapWallpaper.compress(Bitmap.CompressFormat.JPEG, DEFAULT_COMPRESS_QUALITY, tmpOut);
            if (compressStatus) {
                byte[] outByteArray = tmpOut.toByteArray();
                wallpaperManager.setLockScreenStream(new ByteArrayInputStream(outByteArray));
                Intent intent = new Intent("ACTION_LOCKSCREEN_WALLPAPER_CHANGED");
                activityWallpaper.sendBroadcast(intent);                   
            }
        }catch(Exception e_1) {
            Log.e(TAG, "Using setLockScreenStream error");
            try {
                // The fallback builds a fresh wrapper and sends no broadcast, even when it
                // succeeds.
                WallpaperManagerEx wallpaperManager = new WallpaperManagerEx();
                WallpaperManager realWallpaperManager = WallpaperManager.getInstance(activityWallpaper);

                wallpaperManager.setRealObject(realWallpaperManager);
                wallpaperManager.setLockScreenBitmap(bitmapWallpaper);                   
            }catch(Exception e) {
                Log.e(TAG, "Using setLockScreenBitmap error");
                Log.e(TAG, "Can not set lock screen wallpaper");
            }
        }
    }
    
    /**
     * Sends the uncompressed pixels in the bitmap's own config layout, with no width or height in
     * the stream. A 1080 x 1920 ARGB_8888 bitmap gives 1080 * 1920 * 4 = 8,294,400 bytes.
     */
    public static void setLockScreenStreamByteFile(Activity activityWallpaper, Bitmap bitmapWallpaper) {
        try {            
            WallpaperManagerEx wallpaperManager = new WallpaperManagerEx();
            WallpaperManager realWallpaperManager = WallpaperManager.getInstance(activityWallpaper);

            wallpaperManager.setRealObject(realWallpaperManager);

            // The buffer is sized to exactly getByteCount, because copyPixelsToBuffer throws if
            // the buffer has fewer bytes than the pixels need.
            final byte[] ba = new byte[bitmapWallpaper.getByteCount()];
            final ByteBuffer bb = ByteBuffer.wrap(ba);            
            bitmapWallpaper.copyPixelsToBuffer(bb);

            wallpaperManager.setLockScreenStreamByteFile(new ByteArrayInputStream(bb.array()));
            final Intent intent = new Intent("ACTION_LOCKSCREEN_WALLPAPER_CHANGED");
            activityWallpaper.sendBroadcast(intent);                   
        }catch(Exception e_1) {
            Log.e(TAG, "Using setLockScreenStreamByteFile error");
        }
    }
    
    /**
     * Works the same way as setLockScreenStreamByteFile but passes the raw pixels to the
     * horizontal lock-screen method. Failures are only logged.
     */
    public static void setHorizontalLockScreenWallpaper(Activity activityWallpaper, Bitmap bitmapWallpaper) {
        try {            
            WallpaperManagerEx wallpaperManager = new WallpaperManagerEx();
            WallpaperManager realWallpaperManager = WallpaperManager.getInstance(activityWallpaper);

            wallpaperManager.setRealObject(realWallpaperManager);

            final byte[] ba = new byte[bitmapWallpaper.getByteCount()];
            final ByteBuffer bb = ByteBuffer.wrap(ba);            
            bitmapWallpaper.copyPixelsToBuffer(bb);

            wallpaperManager.setHorizontalLockScreenStreamByteFile(new ByteArrayInputStream(bb.array()));
            final Intent intent = new Intent("ACTION_LOCKSCREEN_WALLPAPER_CHANGED");
            activityWallpaper.sendBroadcast(intent);                   
        }catch(Exception e_1) {
            Log.e(TAG, "Using setHorizontalLockScreenStreamByteFile error");
        }
    }
    
	public static  Bitmap zoomBitmapAll(Bitmap bitmap,int w,int h){  

        int width = bitmap.getWidth();  

        int height = bitmap.getHeight();  

        Matrix matrix = new Matrix();  

        // The two axes are scaled independently, so the aspect ratio is not kept: 1000 x 500
        // scaled to 500 x 500 uses 0.5 and 1.0. Filtering is on for smoother output.
        float scaleWidht = ((float) w / width);  

        float scaleHeight = ((float) h / height);  

        matrix.postScale(scaleWidht, scaleHeight);  

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);  

    } 
    
    public static void setDesktopWallpaper(Activity activityWallpaper, Bitmap bitmapWallpaper) {
        WallpaperManager wpm = WallpaperManager.getInstance(activityWallpaper);
        
        ByteArrayOutputStream tmpOut = new ByteArrayOutputStream(2048);
        
        // One device model, matched exactly by Build.MODEL, gets the bitmap directly through
        // setBitmap; every other device goes through JPEG compression and a stream.
        if(Build.MODEL.equals("HUAWEI GRA-UL10")){
        	try {
				wpm.setBitmap(bitmapWallpaper);
			} catch (IOException e) {
				Log.w(TAG, "cannot set bitmap to wallpaper", e);
			}
        }
        else{
            boolean compressStatus = bitmapWallpaper.compress(Bitmap.CompressFormat.JPEG, DEFAULT_COMPRESS_QUALITY, tmpOut);
            if (compressStatus) {
                if (wpm != null) {
                    try {                                          
                        final byte[] outByteArray = tmpOut.toByteArray();                        
                        // clear() restores the system default wallpaper first, so if setStream
                        // then throws, the default wallpaper remains.
                        wpm.clear();
                        wpm.setStream(new ByteArrayInputStream(outByteArray));
                    } catch (IOException e) {
                        Log.w(TAG, "cannot write stream to wallpaper", e);
                    }                   
                }
            } else {
                if (SettingsValue.THEME_LOG_DEBUG)
                    Log.w(TAG, "cannot compress bitmap");
            }        
        }
    }

    /**
     * These static references keep their bitmaps alive until they are replaced with another value
     * or null, and they are shared by every caller in the process.
     */
    private static Bitmap mDesktopCroppedBitmap;
    private static Bitmap mLockScreencroppedBitmap;
    private static Bitmap mCropBitmap;
    
    public static Bitmap getDesktopCroppedBitmap() {
        return mDesktopCroppedBitmap;
    }

    public static void setDesktopCroppedBitmap(Bitmap desktopCroppedBitmap) {
        WallpaperUtils.mDesktopCroppedBitmap = desktopCroppedBitmap;
    }
    
    public static Bitmap getLockScreencroppedBitmap() {
        return mLockScreencroppedBitmap;
    }
    public static Bitmap getCropBitmap() {
        return mCropBitmap;
    }

    public static void setLockScreencroppedBitmap(Bitmap lockScreencroppedBitmap) {
        WallpaperUtils.mLockScreencroppedBitmap = lockScreencroppedBitmap;
    }
    
    public static void setCroppedBitmap(Bitmap cropBitmap) {
        WallpaperUtils.mCropBitmap = cropBitmap;
    }
    
    public static boolean isFHD() {
        // This is a substring match on the model name, so any model whose name contains the marker
        // counts as FHD.
        if (Build.MODEL.contains("B8080")){
            return true;
        } else {
            return false;
        }
    }
    
    public static int getBarHeight(Context context) {
        int sbar = 38;// 默认为38，貌似大部分是这样的
        try {
            // Reflection reads the resource id of the platform's internal status_bar_height
            // dimension, and getDimensionPixelSize turns it into pixels for the current density.
            // Any failure keeps the 38-pixel fallback.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(obj).toString());
            sbar = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e1) {
            e1.printStackTrace();
        } 
        if (SettingsValue.THEME_LOG_DEBUG)
            Debug.R5.echo("[DEBUG] getBarHeight return " + sbar);
        return sbar;
    }
    
    /**
     * Writes a debug copy to a single fixed file on external storage, replacing it on every call.
     * Write errors are swallowed without any log.
     */
    public static void writeBitmapToFileSystem(Bitmap b) {
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/debugs/";
        File f = new File(dirPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        // save in <external storage>/debugs/bitmap-5.png
        String destPath = f.getAbsolutePath() + "/bitmap-5.png";
        File oldFile = new File(destPath);
        if (oldFile.exists()) {
            oldFile.delete();
        }
        File outFile = new File(destPath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outFile.getAbsolutePath());
            // For PNG the quality argument has no effect; the output is lossless.
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    } 

    /**
     * The key is the directory path, not the full file path, so while a save to a directory is
     * running, any other save to that directory is refused whatever its file name.
     */
    private static final Hashtable<String, StoreThread> mStoreThreads = new Hashtable<>();

    public static boolean storeWallpaper(Bitmap bitmap, String path, String name) {
        boolean stored = false;

        if (bitmap != null && path != null && name != null) {
            if (mStoreThreads.containsKey(path)) {
                if (SettingsValue.THEME_LOG_DEBUG) {
                    Log.e(TAG, "store wallpaper is still running, path: " + path);
                }
            } else {
                StoreThread thread = new StoreThread(bitmap, path, name);
                mStoreThreads.put(path, thread);
                // true only means a writer thread was started. Whether the file was saved is
                // reported later through EventWallpaperSaved.
                thread.start();

                stored = true;
            }
        }
        return stored;
    }

    private static final int DEFAULT_COMPRESS_QUALITY = 90;

    /**
     * The thread owns the bitmap it is given and recycles it after writing, so callers must not
     * use that bitmap after calling storeWallpaper.
     */
    private static class StoreThread extends Thread {

        private final Bitmap mBitmap;
        private final String mPath;
        private final String mName;
        
        public StoreThread(Bitmap bitmap, String path, String name) {
            mBitmap = bitmap;
            mPath = path;
            mName = name;
        }

        @Override
        public void run() {
            File file = new File(mPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The path and name are joined with no separator, so path must end with one:
            // "/sdcard/wp/" + "a.jpg" works, but "/sdcard/wp" + "a.jpg" writes a file named
            // wpa.jpg in /sdcard.
            File wallpaperFile = new File(mPath + mName);
            if (wallpaperFile.exists()) {
                wallpaperFile.delete();
            }
            FileOutputStream out = null;
            boolean saved = false;
            try {
                out = new FileOutputStream(wallpaperFile.getAbsolutePath());
                // Stored files use JPEG quality 100, not the DEFAULT_COMPRESS_QUALITY of 90 used
                // when setting wallpapers.
                saved = mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // A failed close marks the save as failed, since buffered data may not
                        // have reached the file.
                        saved = false;
                        e.printStackTrace();
                    }
                }
                // This runs in finally, so the bitmap is recycled and the path is released even
                // if the write failed. EventWallpaperSaved is posted only when the write succeeded.
                mBitmap.recycle();

                // Removing the entry lets the next storeWallpaper call for this directory start a
                // new thread.
                mStoreThreads.remove(mPath);
                if (saved) {
                    EventBus.getDefault().post(new EventWallpaperSaved(mPath + mName));
                }
            }
        }
    }
}
