/*
 * Downloads a wallpaper image to a folder on external storage, named by a hash of its URL, and
 * applies it as the system wallpaper off the main thread. The static set method keeps the latest
 * task in a static field: a request for the same URL while that task runs is ignored, and any
 * other request cancels it. doInBackground reuses an existing file instead of downloading, checks
 * the downloaded size and that the image decodes, then streams it to WallpaperManager.
 * onPostExecute reports the result to the listener on the main thread; a cancelled task only
 * clears its running flag.
 */
package com.lenovo.launcher.search2.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.FileUtils;

import com.lenovo.launcher.Reaper;
import com.lenovo.launcher.WallpaperCropActivity;
import com.lenovo.launcher.search2.bean.WallpaperContainer.Wallpaper;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.ServerAddress;
import com.lenovo.launcher.search2.util.SerialExecutors;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WallpaperSetter extends AsyncTask<Wallpaper, Integer, Boolean> {
    private static final String TAG = "WallpaperSetter";
    /**
     * Milliseconds, used as both the connect and the read timeout.
     */
    private static final int TIME_OUT = 3000;
    /**
     * Appended to the external storage root, followed by the hashed file name.
     */
    private static final String DOWNLOAD_PATH = "/find/wallpaper/";

    /**
     * Latest task started by set, kept so that a repeated request can be detected and an older one
     * cancelled.
     */
    private static WallpaperSetter sWallpaperSetter = null;

    private Context mContext;
    private Wallpaper mWallpaper;
    private OnWallpaperSetterListener mListener;
    /**
     * Set in onPreExecute and cleared in onPostExecute or onCancelled, so a finished task with the
     * same URL no longer blocks a new request.
     */
    private boolean mIsRunning;
    private boolean mRandomPick = false;

    public static void set(Context context, Wallpaper wallpaper, boolean isRandomPick, OnWallpaperSetterListener listener) {
        if (context == null || wallpaper == null) {
            LogUtil.e(TAG, "Error: can not set wallpaper");
            return;
        }

        if (sWallpaperSetter != null) {
            // Only the URL is compared, so a repeat request after the earlier task has finished
            // starts a new task, which then finds the cached file.
            if (sWallpaperSetter.mWallpaper.url.equals(wallpaper.url)
                    && sWallpaperSetter.isRunning()) {
                LogUtil.d(TAG, "Already setting this wallpaper");
                return;
            } else {
                // A cancelled task does not get onPostExecute, so its listener is never told of
                // the result.
                sWallpaperSetter.cancel(true);
            }
        }
        sWallpaperSetter = new WallpaperSetter(context, wallpaper, isRandomPick, listener);
        sWallpaperSetter.executeOnExecutor(SerialExecutors.sWallpaperSettingExecutor, wallpaper);
    }

    private WallpaperSetter(Context context, Wallpaper wallpaper, boolean isRandomPick, OnWallpaperSetterListener listener) {
        mContext = context;
        mWallpaper = wallpaper;
        mRandomPick = isRandomPick;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mIsRunning = true;
    }

    @Override
    protected Boolean doInBackground(Wallpaper... params) {
        InputStream stream = null;
        boolean needToClean = false;
        boolean result = true;
        // A task cancelled before it starts returns false without touching the network or the file
        // system.
        if (isCancelled()) {
            return false;
        } else {
            Wallpaper wallpaper = params[0];
            String actionid = mRandomPick ? "Find_Wallpaper_Download_Random" : "Find_Wallpaper_Download";
            Reaper.processReaper(mContext, "Find", actionid, String.valueOf(wallpaper.title), -1);
            // The folder and file name depend only on the URL, so the same wallpaper always maps
            // to the same file and a second request skips the download.
            String path = Environment.getExternalStorageDirectory().getPath() + DOWNLOAD_PATH + genMd5FileName(wallpaper.url);
            File file = new File(path);
            try {
                if (!file.exists()) {
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    // The connection goes to the address built by ServerAddress.of, while the file
                    // name is hashed from the unmapped wallpaper.url.
                    URL url = new URL(ServerAddress.of(wallpaper.url));
                    HttpURLConnection finalConn = (HttpURLConnection) url.openConnection();
                    finalConn.setConnectTimeout(TIME_OUT);
                    finalConn.setReadTimeout(TIME_OUT);
                    // Asking for an uncompressed body lets getContentLength be compared with the
                    // bytes written to disk.
                    finalConn.setRequestProperty("Accept-Encoding", "identity");
                    finalConn.setUseCaches(false);
                    stream = finalConn.getInputStream();
                    // If storage is not mounted writable, nothing is written, the file stays
                    // absent, and the readable check below returns false.
                    if (checkExternalWritable()) {
                        LogUtil.d(getClass(), "Download wallpaper file to " + path);
                        FileUtils.copyToFile(stream, file);
                        int len = finalConn.getContentLength();
                        // For example, a header of 524288 with only 500000 bytes copied deletes
                        // the file and fails. A response with no length reports -1 and counts as a
                        // mismatch.
                        if (len != file.length()) {
                            LogUtil.e(getClass(), "Download file size error: file length " + len + " downloaded " + file.length());
                            file.delete();
                            return false;
                        }
                        // Registers the new file as a JPEG with the media scanner.
                        MediaScannerConnection.scanFile(mContext, new String[] { path }, new String[] { "image/jpeg" }, null);
                    }
                }
                WallpaperManager manager = WallpaperManager.getInstance(mContext);
                WallpaperCropActivity.resetSuggestWallpaperDimension(manager);

                if (checkExternalReadable() && file.exists()) {
                    // A cached file that will not decode is deleted, so the next attempt downloads
                    // it again.
                    if (validatePicture(file.getPath())) {
                        LogUtil.d(getClass(), "Set wallpaper from downloaded file");
                        InputStream wallpaperStream = new FileInputStream(file);
                        try {
                            manager.setStream(wallpaperStream);
                        } finally {
                            wallpaperStream.close();
                        }
                    } else {
                        file.delete();
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (MalformedURLException e) {
                LogUtil.e(getClass(), "URL error: Can not create URL from: " + wallpaper.url);
                needToClean = true;
                result = false;
            } catch (SocketTimeoutException e) {
                LogUtil.e(getClass(), "Timeout error: Can not connect/read data from: "
                        + wallpaper.url);
                needToClean = true;
                result = false;
            } catch (IOException e) {
                LogUtil.e(getClass(), "IO error: Can not get stream from: " + wallpaper.url);
                needToClean = true;
                result = false;
            } catch (IllegalStateException e) {
                LogUtil.e(getClass(), "Illegal state error: http error, url " + wallpaper.url);
                needToClean = true;
                result = false;
            } finally {
                // This also runs after the early returns, so the network stream is closed on every
                // path that opened it.
                if (needToClean && file.exists()) {
                    file.delete();
                }
                if (null != stream) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return result;
    }

    /**
     * inJustDecodeBounds reads only the header; a failed decode leaves the width or height at -1
     * or the MIME type null, and the file is then rejected.
     */
    private boolean validatePicture(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth < 0 || options.outHeight < 0 || options.outMimeType == null) {
            LogUtil.e(getClass(), "Wallpaper width: " + options.outWidth + " height: " + options.outHeight + " mimeType: "
                    + options.outMimeType);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The 16-byte digest becomes a non-negative base-10 string of up to 39 digits, with leading
     * zeros dropped.
     */
    private String genMd5FileName(String url) {
        String md5 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(url.getBytes());
            md5 = new BigInteger(1, digest.digest()).toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(getClass(), "No MD5 algorithm: Can not gen md5 filename");
        }
        return md5;
    }

    private boolean checkExternalWritable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Read-only media is enough for setting an already cached wallpaper.
     */
    private boolean checkExternalReadable() {
        return (checkExternalWritable() || Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED_READ_ONLY));
    }

    /**
     * Runs on the main thread after doInBackground returns, so listener callbacks can touch views.
     */
    @Override
    protected void onPostExecute(Boolean success) {
        if (mListener != null) {
            if (success) {
                mListener.onSuccess();
            } else {
                mListener.onFail();
            }
        }
        mIsRunning = false;
    }

    @Override
    protected void onCancelled() {
        mIsRunning = false;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Implemented by callers of set; exactly one of the two methods is called per task that is not
     * cancelled.
     */
    public interface OnWallpaperSetterListener {
        public void onSuccess();

        public void onFail();
    }
}
