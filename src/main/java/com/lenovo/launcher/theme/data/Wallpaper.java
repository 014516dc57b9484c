/*
 * Base for wallpaper content: subclasses supply bitmap loading, while this class keeps one
 * portrait preview list, reports itself as neither storable nor deletable, reports init as
 * successful, and opens the phone wallpaper preview screen on click, passing its identity and
 * content type.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public abstract class Wallpaper extends Content {

    public Wallpaper(String identity) {
        super(identity);
    }

    public boolean canStore() {
        return false;
    }
    
    public abstract Bitmap loadWallpaper(Context context, int width, int height);

    public abstract Bitmap loadWallpaper(Context context);

    /**
     * Every path goes into the portrait list whatever the orientation, so both orientations share
     * one list.
     */
    @Override
    public void setPreViewList(int orientation,String path) {
        this.mPreviewListPort.add(path);
    }

    /**
     * Reports one preview regardless of orientation or how many paths were added.
     */
    @Override
    public int getPreviewSize(int orientation) {
        return 1;
    }

    @Override
    public String getPreView(int orientation,int index) {
        return mPreviewListPort.get(index);
    }

    @Override
    public boolean init(Context context) {
        return true;
    }
    
    @Override
    public void apply(Context context) {
    }
    
    @Override
    public boolean delete(Context context) {
        return false;
    }

    @Override
    public void onContentClick(Context context, Manager.ContentType contentType) {
        Intent intent = new Intent("com.lenovo.launcher.action.WALLPAPER_PREVIEW_PHONE");
        intent.putExtra("EXTRA_INDENTITY", mIdentity);
        intent.putExtra("EXTRA_CONTENT_TYPE", contentType);
        context.startActivity(intent);
    }
}
