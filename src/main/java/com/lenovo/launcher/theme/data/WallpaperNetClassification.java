/*
 * Network wallpaper entry for a classification: clicking it opens the classification screen
 * instead of the wallpaper preview.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WallpaperNetClassification extends WallpaperNet {

    public WallpaperNetClassification(String mIdentity) {
        super(mIdentity);
    }
    
    @Override
    public void onContentClick(Context context, Manager.ContentType contentType) {
        Intent intent = new Intent("com.lenovo.launcher.action.NET_WALLPAPER_CLASSIFICATION_PHONE");
        // The screen receives the item's "id" info value and its name under the keys id and nm.
        Bundle bundle = new Bundle();
        bundle.putString("id", getInfo("id"));
        bundle.putString("nm", mName);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
