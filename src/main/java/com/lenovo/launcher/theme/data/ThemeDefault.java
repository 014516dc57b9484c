/*
 * Describes the built-in theme, whose previews are bundled drawables loaded through Picasso and
 * which can never be deleted. Applying it runs on a new thread that removes the files under the
 * app's themefolder/res directory and then broadcasts the theme change, so the launcher is
 * notified only after the removal.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lenovo.launcher.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

public class ThemeDefault extends ThemeLocal {

    private final String mPkgName;
    public static final String THEME_PACKAGE_CATEGORY = "android.intent.category.THEMESKIN";

    /**
     * Both preview arrays hold one entry, so any position other than 0 goes out of bounds.
     */
    private final int[] PREVIEW_RES_PORT = new int[] {
            R.drawable.theme_default_preview1_suit,
    };

    private final int[] PREVIEW_RES_LAND = new int[] {
            R.drawable.theme_default_preview1_suit,
    };

    public ThemeDefault(String packageName, String name){
        super(packageName);
        mPkgName = packageName;
        mName = name;
    }
    
    @Override
    public boolean init(Context context) {
        return true;
    }
    
    @Override
    public boolean delete(Context context) {
        return false;
    }

    @Override
    public Bitmap getBitmap(Context context, int mode, int position, int previewWidth, int previewHeight) {
        return null;
    }

    @Override
    public void apply(Context context) {
        // The recursive delete touches storage, so it runs off the caller's thread, and the
        // broadcast follows it on that same thread.
        new Thread() {
            public void run() {
               /**
                * When the system's default resources are used, delete the themefolder/res folder.
                */
                File resFolder = new File(context.getFilesDir().getAbsolutePath() + "/themefolder/res");
                deleteFile(resFolder);
                final Intent changeIntent = new Intent();
                changeIntent.setAction("action_themecenter_themechange_launcher");
                changeIntent.putExtra("theme_packagename", mPkgName);
                changeIntent.putExtra("ThemeIdentity", mIdentity);
                context.sendBroadcast(changeIntent);
            }
        }.start();
    }

    @Override
    public int getPreviewSize(int mode) {
        // Returns 1 for either orientation with the current arrays.
        return (Configuration.ORIENTATION_PORTRAIT == mode) ? PREVIEW_RES_PORT.length : PREVIEW_RES_LAND.length;
    }

    @Override
    public Bitmap getBitmap(Context context, int mode, int position) {

        int[] preResource = Configuration.ORIENTATION_PORTRAIT == mode ? PREVIEW_RES_PORT : PREVIEW_RES_LAND;

        try {
            // Picasso's get blocks until the image is decoded, so this must be called off the main
            // thread; a load failure returns null.
            return Picasso.with(context).load(preResource[position]).get();
        } catch (IOException e) {
            e.printStackTrace();
        }

       return null;
    }

    @Override
    public void bindImageToView(int mode, int position, ImageView view, int width, int height) {
        int[] preResource = Configuration.ORIENTATION_PORTRAIT == mode ? PREVIEW_RES_PORT : PREVIEW_RES_LAND;

        // Loads asynchronously, showing the default background until the drawable is scaled to fit
        // inside the view.
        Picasso.with(view.getContext()).load(preResource[position])
                .placeholder(R.drawable.theme_default_background).centerInside().fit().into(view);
    }
    
    /**
     * Deletes the files under a folder first, then the folder itself.
     */
    private void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[]files = file.listFiles();
                // listFiles returns null when the directory cannot be read; the directory delete
                // is still attempted.
                if (files == null){
                    file.delete();
                    return ;
                }
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }
}
