/*
 * Represents a theme already unpacked into a directory: init reads content/launcher/meta.json for
 * the name, resource id and version, and records the preview image files that exist. Applying
 * broadcasts the path of the theme's res.zip, first to the weather receiver and then to the
 * launcher. Deleting removes the matching download manager record and its downloaded file, then
 * the whole unpacked directory. Previews are bound straight from these files with Picasso.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.lenovo.launcher.R;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.theme.downloads.DownloadManager;
import com.lenovo.launcher.theme.function.JsonParser;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeFile extends ThemeLocal {

    private final String TAG = "ThemeFile";
    private final String THEME_RES_PATH = "content/launcher/content/res.zip";
    private final String THEME_INFO_FILE = "content/launcher/meta.json";

    /**
     * Used as a directory prefix joined without a separator, so it must end with one, as in /x/
     * followed by content/launcher/meta.json.
     */
    private final String mPath;

    public ThemeFile(String path){
        super(path);
        mPath = path;
    }

    @Override
    public boolean init(Context context) {
        InputStream is = null;
        
        try {
            is = new FileInputStream(mPath + THEME_INFO_FILE);
            
            Map<String, String> resItem = new HashMap<String, String>();
            JsonParser parser = new JsonParser();
            // Fills resItem with the meta.json keys; keys that are absent read back as null.
            parser.parser(is,resItem);
   
            mName = resItem.get("resource_name");
            setInfo("resId", resItem.get("resource_id"));
            setInfo("versionCode", resItem.get("resource_version"));
        } catch (FileNotFoundException e) {
            // Only a missing meta.json fails init, and preview discovery below is then skipped.
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ignore) {
            }
        }
     
        // get preview images
        for (String fileName : Constants.THEME_ZIP_PREVIEW_PORTRAIT) {
            if (isFileExist(mPath + fileName)) {
                mPreviewListPort.add(mPath + fileName);
            }
        }

        for (String fileName : Constants.THEME_ZIP_PREVIEW_LANDSCAPE) {
            if (isFileExist(mPath + fileName)) {
                mPreviewListLand.add(mPath + fileName);
            }
        }

       return true;
    }

    @Override
    public Bitmap getBitmap(Context context, int mode, int position) {
        
        // Delegates with -1 sizes; the sized overload returns null, so no bitmap is produced for
        // this theme type.
        return getBitmap(context,mode,position,-1,-1);
    }

    @Override
    public Bitmap getBitmap(Context context, int mode, int position, int previewWidth, int previewHeight) {
        return null;
    }

    @Override
    public void apply(Context context) {
        
        String resPath = mPath + THEME_RES_PATH;
        // The weather broadcast goes out before the launcher change, and both carry the same
        // res.zip path.
        Intent weatherIntent = new Intent("com.lenovo.themecenter.action.do.weather");
        weatherIntent.putExtra("ThemePath", resPath);
        context.sendBroadcast(weatherIntent);
        
        final Intent changeIntent = new Intent();
        changeIntent.setAction("action_themecenter_themechange_lelauncher");
        changeIntent.putExtra("ThemeType", "zip");
        changeIntent.putExtra("ThemePath", resPath);
        changeIntent.putExtra("ThemeIdentity", mIdentity);
        context.sendBroadcast(changeIntent);
    }
    
    @Override
    public boolean delete(Context context) {
        String path = null;
        DownloadManager downloadManager = DownloadManager.getInstance(context);
        // Only downloads in the unzipped state are searched.
        DownloadManager.Query query = new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_UNZIPPED);
        Cursor cursor = downloadManager.query(query);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String name = cursor.getString(cursor.getColumnIndex("title"));
                if (SettingsValue.THEME_LOG_DEBUG)Log.i(TAG, "name: " + name);
                // A download matches when its title equals the theme name; the first match's
                // record is removed, its local file path is kept for deletion, and the loop stops.
                if (mName.equals(name)) {
                    path = cursor.getString(cursor.getColumnIndex("local_filename"));
                    if (SettingsValue.THEME_LOG_DEBUG)Log.i(TAG, "path: " + path);
                    downloadManager.remove(cursor.getLong(cursor.getColumnIndex("_id")));
                    break;
                }
                cursor.moveToNext();
            }
        } finally {
            // The cursor is closed even if a column lookup throws.
            cursor.close();
        }
        
        if (path != null) {
            File downloadFile = new File(path);
            deleteFile(downloadFile);
        }
        
        // The unpacked directory is removed whether or not a download record was found, and true
        // is returned in every case.
        File file = new File(mPath);
        deleteFile(file);
        
        return true;
    }
    
    @Override
    public void bindImageToView(int mode, int position, ImageView view, int width, int height) {
    	
        List<String> previewList = (Configuration.ORIENTATION_PORTRAIT == mode) ? mPreviewListPort : mPreviewListLand;
        // An out-of-range position or an empty list leaves the view unchanged instead of throwing.
        if (previewList.isEmpty() || position >= previewList.size() ) {
            return;
        }

         // Decodes the file asynchronously, showing the default background and fitting the image
         // inside the view.
         Picasso.with(view.getContext()).load(new File(previewList.get(position)))
              .placeholder(R.drawable.theme_default_background).centerInside().fit().into(view);
    }
    
    private Bitmap getBitmap(String filePath, int width, int height) {

        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            BitmapFactory.Options opts = new BitmapFactory.Options();

            opts.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(fis, null, opts);

            fis.close();

            // Calculate the sample size from the decoded bounds; it does not
            // guarantee the exact size.

            if (width > 0 || height > 0) {
                int scale = 1;
                int wScale = opts.outWidth / width;
                int hScale = opts.outHeight / height;

                if (wScale >= hScale) {
                    scale = hScale;
                } else {
                    scale = wScale;
                }

                opts.inSampleSize = scale;

                if (SettingsValue.THEME_LOG_DEBUG) Log.i(TAG, "scale: " + opts.inSampleSize);
            }

            opts.inJustDecodeBounds = false;
            fis = new FileInputStream(filePath);
            bitmap = BitmapFactory.decodeStream(fis, null, opts);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignore) {
                }
            }
        }

        return bitmap;
    }
    
    private void deleteFile(File file){

        // Null or missing paths are ignored, which lets delete pass a download path that no longer
        // exists.
        if ((file == null) || !file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[]files = file.listFiles();
            // Empty or unreadable directories are removed directly; otherwise the children are
            // deleted first, so the directory is empty when its own delete runs.
            if (files == null || files.length == 0){
                file.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
            file.delete();
        }
    }

    private boolean isFileExist(String path) {

        File file = new File(path);

        return file.exists();
    }
}
