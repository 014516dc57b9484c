/*
 * Represents a theme listed by the server, whose previews are loaded from server URLs through
 * Picasso. When it is linked to a local theme it reports that theme's state and passes apply to
 * it; otherwise applying broadcasts the res.zip path expected in the download folder for its
 * resource id.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lenovo.launcher.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class ThemeNet extends Theme {

    /**
     * Null means no local theme is linked.
     */
    private Theme mAssociatedTheme;

    public ThemeNet(String identity) {
        super(identity);
    }

    public void setAssociatedTheme(Theme theme) {
        mAssociatedTheme = theme;
    }

    @Override
    public ThemeState getThemeState() {
         if (mAssociatedTheme == null)
             return ThemeState.NORMAL;

        ThemeState state = mAssociatedTheme.getThemeState();
        // A linked local theme in the NORMAL state reads as DOWNLOADED here; APPLIED and UPDATE
        // pass through, and any other state reads as NORMAL.
        switch (state){
            case NORMAL:
                state = ThemeState.DOWNLOADED;
                break;
            case APPLIED:
                state = ThemeState.APPLIED;
                break;
            case UPDATE:
                state = ThemeState.UPDATE;
                break;
            default:
                state = ThemeState.NORMAL;
                break;
        }

        return state;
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
    public Bitmap getBitmap(Context context, int mode, int position) {
        try {
            // Blocks while Picasso downloads and decodes, so it must run off the main thread;
            // failures return null.
            return Picasso.with(context).load(ContentLoadNet.serverUrl(getPreView(mode, position))).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return null;
    }

    @Override
    public Bitmap getBitmap(Context context, int mode, int position, int previewWidth, int previewHeight) {
        return getBitmap(context, mode, position);
    }

    @Override
    public void bindImageToView(int mode, int position, ImageView view, int width, int height) {
        Picasso.with(view.getContext()).load(ContentLoadNet.serverUrl(getPreView(mode, position)))
                .placeholder(R.drawable.theme_default_background).centerInside().fit().into(view);
    }

    @Override
    public void apply(Context context) {
        if (mAssociatedTheme != null) {
            mAssociatedTheme.apply(context);
        } else {
            final Intent sendBrodIntent = new Intent();
            sendBrodIntent.setAction("action_themecenter_themechange_lelauncher");
            sendBrodIntent.putExtra("ThemeType", "zip");
            // Both extras are built from the download path plus the resId info, giving the
            // download path, then the resId, then /content/launcher/content/res.zip; the identity
            // is that resId folder itself.
            sendBrodIntent.putExtra("ThemePath",Constants.getThemeDownloadPath(context,null)+getInfo("resId")+"/content/launcher/content/res.zip");
            sendBrodIntent.putExtra("ThemeIdentity", Constants.getThemeDownloadPath(context,null)+getInfo("resId")+"/");
            context.sendBroadcast(sendBrodIntent);
        }
    }

}
