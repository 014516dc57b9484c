/*
 * Represents a theme still packed in a zip archive at mPath: init reads meta.json from inside the
 * archive for the name and fills the preview lists with the fixed candidate entry names. Previews
 * are decoded from the archive on demand. Applying extracts the inner res.zip to external storage
 * before broadcasting its path to the launcher.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.theme.function.JsonParser;
import com.lenovo.launcher.theme.function.ThemeZipLoader;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeZip extends ThemeLocal {
    private final String TAG = "ZipTheme";

    private final ThemeZipLoader mThemeLoader;
    private final String mPath;
    private final JsonParser mJsonParser;

    public ThemeZip(String zipPath){
        super(zipPath);
        mPath = zipPath;
        mThemeLoader = new ThemeZipLoader();
        mJsonParser = new JsonParser();
    }

    @Override
    public boolean init(Context context) {
        Map<String, String> result = new HashMap<String, String>();
        mJsonParser.parser(new File(mPath), "meta.json", result);
        // An empty result map fails init.
        if (result.size() < 1) {
            return false;
        }

        mName = result.get("resource_name");
        // Entry names are taken as they are, without checking the archive, so a preview position
        // may name an entry that is absent.
        mPreviewListPort = Arrays.asList(Constants.THEME_ZIP_PREVIEW_PORTRAIT);
        mPreviewListLand = Arrays.asList(Constants.THEME_ZIP_PREVIEW_LANDSCAPE);

        return true;
    }

    @Override
    public Bitmap getBitmap(Context context, int mode, int position) {
        return getBitmap(context, mode, position, -1, -1);
    }

    @Override
    public Bitmap getBitmap(Context context, int mode, int position, int previewWidth, int previewHeight) {
        return null;
    }

    public String getDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        String density;
        // Only high, extra-high and extra-extra-high densities get their own folder name; any
        // other value, such as 160 or 640, falls back to hdpi.
        switch(dm.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                density = "hdpi";
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                density = "xhdpi";
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
                density = "xxhdpi";
                break;

            default:
                density = "hdpi";
        }
        
        if (SettingsValue.THEME_LOG_DEBUG)Log.d(TAG, "Density: " + density);
        
        return density;
    }

    @Override
    public void apply(Context context) {

        // Extraction happens on the calling thread and must finish before the broadcast points the
        // launcher at the copy in external storage.
        mThemeLoader.unZipFiles(mPath, "content/launcher/content/res.zip", Constants.getExternalStoragePath());
        
        final Intent sendBrodIntent = new Intent();
        sendBrodIntent.setAction("action_themecenter_themechange_lelauncher");
        sendBrodIntent.putExtra("ThemeType", "zip");
        sendBrodIntent.putExtra("ThemePath", Constants.getExternalStoragePath()+"/content/launcher/content/res.zip");
        context.sendBroadcast(sendBrodIntent);
    }
    
    @Override
    public boolean delete(Context context) {
        
        boolean result = false;
        File file = new File(mPath);
        if (file.exists()) {
           // Returns false when the archive is already gone or the delete fails.
           result =  file.delete();
        }
        
        return result;
    }

    @Override
    public void bindImageToView(int mode, int position, ImageView view, int previewWidth, int previewHeight) {
        List<String> previewList = (Configuration.ORIENTATION_PORTRAIT == mode) ? mPreviewListPort : mPreviewListLand;
        // Reads the entry from the archive on the calling thread, passing the requested preview
        // size to the loader.
        Drawable d = mThemeLoader.loadDrawable(mPath, previewList.get(position), previewWidth, previewHeight);
        view.setImageDrawable(d);
    }

}
