/*
 * Local file wallpaper: mWallpaperPath names the full image, which loadWallpaper decodes,
 * optionally downsampled, and delete removes. Previews come from the inherited preview list and
 * are loaded through Picasso, either synchronously as bitmaps or asynchronously into an ImageView.
 * A failed decode is printed and yields a null bitmap.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.lenovo.launcher.R;
import com.lenovo.launcher.customui.SettingsValue;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WallpaperFile extends WallpaperLocal {

    private final String TAG = "FileWallpaper";
    protected String mWallpaperPath;
    protected String mWallpaperPreviewPath;

    public WallpaperFile(String mIdentity) {
        super(mIdentity);
    }

    @Override
    public Bitmap loadWallpaper(Context context) {
        // Passing -1 for both sizes skips downsampling, so the image is decoded at full
        // resolution.
        return loadWallpaper(context, -1, -1);
    }

    @Override
    public Bitmap getBitmap(Context context,int orientation,int index) {
        Bitmap bitmap = null;
        try {
            // Picasso's get() blocks the calling thread; an IOException leaves bitmap null.
            bitmap = Picasso.with(context).load(new File(getPreView(orientation,index))).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * The requested size is ignored; the preview is returned at its decoded size.
     */
    @Override
    public Bitmap getBitmap(Context context,int orientation,int index,int width,int height) {
        return getBitmap(context,orientation,index);
    }

    @Override
    public Bitmap loadWallpaper(Context context,int width,int height) {
        return getBitmap(mWallpaperPath,width,height);
    }

    private Bitmap getBitmap(String path,int width,int height) {
        FileInputStream is = null;
        Bitmap ret = null;
        try {
            is = new FileInputStream(path);
            // prevent java.lang.OutOfMemoryError
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into outWidth and outHeight without
            // allocating pixels; the stream is then reopened because this pass has consumed it.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            options.inJustDecodeBounds = false;
            if (width > 0 && height > 0) {
                // The smaller ratio keeps both sides at least the requested size: a 2160x3840
                // image asked for 1080x1920 gives min(2, 2) = 2, and an image smaller than
                // requested gives 0, which BitmapFactory treats as 1.
                options.inSampleSize = Math.min(options.outWidth / width, options.outHeight / height);
                if (SettingsValue.THEME_LOG_DEBUG) Log.d(TAG, "scale: " + options.inSampleSize);
            }
            is = new FileInputStream(path);
            ret = BitmapFactory.decodeStream(is, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return ret;
    }

    public String getWallpaperPath() {
        return mWallpaperPath;
    }
    
    @Override
    public void apply(Context context) {
    }
    
    @Override
    public boolean delete(Context context) {
        // Deletes only the full wallpaper file; returns false when it is absent or cannot be
        // removed.
        return new File(mWallpaperPath).delete();
    }

    @Override
    public void bindImageToView(int orientation,int index,ImageView imageView,int width,int height) {
        // width and height are unused; fit() sizes the image to the view's own bounds.
        Picasso
        .with(imageView.getContext())
        .load(new File(getPreView(orientation,index)))
        .centerInside()
        .placeholder(R.drawable.theme_default_background)
        .fit()
        .into(imageView);
    }
}
