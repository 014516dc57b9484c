/*
 * Unpacks downloaded theme archives on a single background thread, one queued message per archive.
 * extract() starts the thread when needed and posts the archive path with its download id. The
 * handler reads meta.json from inside the archive to get resource_id, then unzips into a folder
 * named after that id under the theme download path. It then deletes the archive, broadcasts
 * completion and notifies DownloadManager, in that order.
 */
package com.lenovo.launcher.theme.function;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.theme.data.Constants;
import com.lenovo.launcher.theme.downloads.DownloadManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ThemeExtractor {
    private final String TAG = "ThemeExtractor";

    private final Context mContext;
    
    private static ThemeExtractor sThemeExtractor = null;
    
    private ThemeExtractor(Context context) {
        // Keeps the application context so the long-lived singleton does not hold onto an
        // activity.
        mContext = context.getApplicationContext();
    }
    
    public static synchronized ThemeExtractor getInstance(Context context) {
        if(sThemeExtractor == null) {
            sThemeExtractor = new ThemeExtractor(context);
        }
        return sThemeExtractor;
    }
    
    public void extract(String filePath, long downloadId) {
        // The thread is created again if it was never started or has died, and a fresh handler is
        // bound to its new looper.
        if ((mHandlerThread == null) || (!mHandlerThread.isAlive())) {
            if(SettingsValue.THEME_LOG_DEBUG) Log.i(TAG, "extract start");
            mHandlerThread = new HandlerThread(TAG);
            mHandlerThread.start();
            mExtractHandler = new ExtractHandler(mHandlerThread.getLooper());
        }

        // Only a message still waiting in the queue with the same path object counts as a
        // duplicate; one already being handled is no longer in the queue.
        if (mExtractHandler.hasMessages(MSG_EXTRACT, filePath)) {
            if(SettingsValue.THEME_LOG_DEBUG) Log.i(TAG, "Extract " + filePath + " still running, return");
            return;
        }
        
        Message msg = mExtractHandler.obtainMessage(MSG_EXTRACT);
        msg.obj = filePath;
        Bundle b = new Bundle();
        // The download id travels in the data bundle because obj already carries the path.
        b.putLong("extra_download_id", downloadId);
        msg.setData(b);
        mExtractHandler.sendMessage(msg);
    }

    private final int MSG_EXTRACT = 0;
    private HandlerThread mHandlerThread;
    private ExtractHandler mExtractHandler;
    private class ExtractHandler extends Handler {
        public ExtractHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MSG_EXTRACT:
                String filePath = (String) msg.obj;
                if(SettingsValue.THEME_LOG_DEBUG) Log.i(TAG, "Extract " + filePath);
                Map<String, String> map = new HashMap<String, String>();
                JsonParser parser = new JsonParser();
                // If meta.json is missing or lacks resource_id, id stays null and nothing more
                // happens: the archive is kept and no broadcast is sent.
                parser.parser(new File(filePath), "meta.json", map);
                String id = map.get("resource_id");
                
                if(id != null) {
                    // For example, an id of "42" gives the theme download path followed by "42/".
                    String targetPath = Constants.getThemeDownloadPath(mContext, null) + id + "/";
                    ThemeZipLoader zipLoader = new ThemeZipLoader();
                    // When unzipping fails, the archive is kept and no broadcast or notification
                    // follows.
                    if (!zipLoader.unZip(filePath, targetPath)) {
                        if(SettingsValue.THEME_LOG_DEBUG) Log.i(TAG, "Extract failed " + filePath);
                        break;
                    }
                    if(SettingsValue.THEME_LOG_DEBUG) Log.i(TAG, "Extract finish " + filePath);
                    // The archive is deleted only after a successful extraction.
                    new File(filePath).delete();
                    
                    long downloadId = msg.getData().getLong("extra_download_id");
                    
                    Intent intent = new Intent("com.lenovo.launcher.action.THEME_UPZIP_COMPLETE");
                    intent.putExtra("extra_download_id", downloadId);
                    // Receivers get the extracted folder under the key "EXTRA_INDENTITY", spelled
                    // exactly as written here.
                    intent.putExtra("EXTRA_INDENTITY", targetPath);    
                    mContext.sendBroadcast(intent);
                    
                    // DownloadManager is told that unzipping is finished only after the broadcast
                    // has been sent.
                    DownloadManager.getInstance(mContext).unzipDone(downloadId);
                }
                break;
            }
        }
    };
}
