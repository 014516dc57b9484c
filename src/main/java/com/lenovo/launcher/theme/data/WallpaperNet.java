/*
 * Network wallpaper whose identity is the image location handed to Picasso. It reports itself
 * storable, and every loader, sized or not, returns the image at its downloaded size, blocking
 * until Picasso delivers it or returning null after an IOException.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lenovo.launcher.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class WallpaperNet extends Wallpaper {

    public WallpaperNet(String identity) {
        super(identity);
    }

    @Override
    public Bitmap loadWallpaper(Context context) {
        Bitmap bitmap = null;
        try {
            // mIdentity itself is loaded here, not an entry from the preview list.
            bitmap = Picasso.with(context).load(mIdentity).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public boolean canStore() {
        return true;
    }

    @Override
    public void bindImageToView(int orientation,int index,ImageView imageView,int width,int height) {
        // Loads the preview asynchronously, showing the default theme background until it arrives;
        // width and height are unused.
        Picasso
        .with(imageView.getContext())
        .load(getPreView(orientation,index))
        .placeholder(R.drawable.theme_default_background)
        .centerInside()
        .fit()
        .into(imageView);
    }

    @Override
    public Bitmap getBitmap(Context context,int orientation,int index) {
        Bitmap bitmap = null;
        try {
            bitmap = Picasso.with(context).load(getPreView(orientation,index)).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public Bitmap getBitmap(Context context,int orientation,int index,int width,int height) {
        return getBitmap(context, orientation, index);
    }

    @Override
    public Bitmap loadWallpaper(Context context,int width,int height) {
        return loadWallpaper(context);
    }
}
