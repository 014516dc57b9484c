/*
 * Downloads one URL on an AsyncTask background thread to a file under the external storage
 * directory, named after the URL's last path segment. The resulting path or a failure is reported
 * on the UI thread through OnFileDownloaded. Only the latest request is tracked: down cancels the
 * previous task, clears its callback and starts a new one. A file that already exists is returned
 * without any network access. A new download is kept only if its size equals the Content-Length,
 * and ifPictureDownloaded looks up the same path without downloading.
 */
package com.lenovo.launcher.search2.util;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 提供简单的文件下载.
 */
public class SimpleFileDownloader extends AsyncTask<String, Void, String> {
	/**
	 * The same folder is used by doInBackground and by ifPictureDownloaded, so both agree on where
	 * a URL's file lives.
	 */
	private static final String DOWNLOAD_PATH = "/find/beauty/";
    private static final int TIME_OUT = 3000;
    /**
     * Holds the one task started last by down; a later down replaces it.
     */
    private static SimpleFileDownloader mDownloader;
    private OnFileDownloaded mOnFileDownloaded; // 下载完毕之后回调.
    
    private SimpleFileDownloader() {
    	
    }
    
    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    }
    
    @Override
    protected final String doInBackground(String... params) {
    	if (isCancelled()) {  // 是否被取消.
    		return null;
    	}
    	InputStream is = null;
    	HttpURLConnection conn = null;
    	final String path = Environment.getExternalStorageDirectory().getPath() + DOWNLOAD_PATH + genSavedName(params[0]);  //params[0] is url.
    	final File img = new File(path);
        // An existing file counts as a finished download, and its path is returned below without
        // checking it.
        if (!img.exists()) {
            try {
            	if (!img.getParentFile().exists()) {  // 目录不存在.
            		img.getParentFile().mkdirs();
            	}
                final URL url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(TIME_OUT);
                conn.setReadTimeout(TIME_OUT);
                // Requests an uncompressed body so the byte count written to disk can match the
                // Content-Length check below.
                conn.setRequestProperty("Accept-Encoding", "identity");  // 如果有压缩信息等，将导致copyToFile时文件大小不一致，无法正确拷贝.
                is = conn.getInputStream();
                // Checked only after the stream is open; returning here still runs the finally
                // block, which closes the stream and the connection.
                if (!checkExternalWritable()) {
                    return null;
                }
                LogUtil.d(getClass(), "Download wallpaper file to " + path);
                FileUtils.copyToFile(is, img);
                // When the server sends no length, getContentLength is -1, so even a complete file
                // mismatches and is deleted.
                if (conn.getContentLength() != img.length()) {
                	LogUtil.e(getClass(), "Download file size mismatched: file length " 
                			+ conn.getContentLength() + " downloaded " + img.length());
                	img.delete();
                	return null;
                }
                return path;
            } catch (IOException e) {
            	LogUtil.e(getClass(), "IO Exception, can not download file!");
            } catch (IllegalStateException e) {
            	LogUtil.e(getClass(), "IllegalStateException" + e.getMessage() + " can not download file");
            } finally {
            	if (is != null) {
            		try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
            	}
            	if (conn != null) {
            		conn.disconnect();
            	}
            }
            // Reached only after a caught exception, so onPostExecute reports onFailed.
            return null;
        } 
        return path;
    }
    
    private boolean checkExternalWritable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    private static String genSavedName(String str) {
    	final String[] strs = str.split("/");
    	return strs[strs.length - 1];
    }
    
    /**
     * Return downloaded file path.<br>
     * Set OnFileDownload callback for this downloader first.
     */
    @Override
    protected void onPostExecute(String resultPath) {
    	// A null path means failure; with no callback set, nothing is reported either way.
    	if (resultPath != null && mOnFileDownloaded != null) {
    		mOnFileDownloaded.onSucceed(resultPath);
    	} else if (mOnFileDownloaded != null) {
    		mOnFileDownloaded.onFailed();
    	}
    }
    
    /**
     * 给予url地址，下载文件到指定路径.
     * @param url
     * @param onFileDownloaded
     */
    public static void down(String url, OnFileDownloaded onFileDownloaded) {
    	// A cancelled AsyncTask gets onCancelled instead of onPostExecute; clearing the callback
    	// also makes sure the replaced task can never report through it.
    	if (mDownloader != null) {
    		mDownloader.cancel(true);
    		mDownloader.mOnFileDownloaded = null;
    	}
    	mDownloader = new SimpleFileDownloader();
    	mDownloader.mOnFileDownloaded = onFileDownloaded;
    	// With a null url the previous download is still cancelled and the new task is stored but
    	// never started, so neither callback fires.
    	if (url != null) {
	    	mDownloader.execute(url);
    	}
    }
    
    /**
     * 给定图片url,校验图片是否已经缓存.
     * @param url
     * @return 已缓存图片位置. null - 未缓存.
     */
    public static String ifPictureDownloaded(String url) {
    	// Builds the path exactly as doInBackground does; only existence is tested, not
    	// completeness.
    	final String path = Environment.getExternalStorageDirectory().getPath() + DOWNLOAD_PATH + genSavedName(url);
    	final File img = new File(path);
        if (!img.exists()) {
            return null;
        }
        return path;
    }
    
    /**
     * 文件下载结果回调.
     */
    public interface OnFileDownloaded {
    	/**
    	 * 文件下载成功回调.
    	 * @param resultPath: 文件地址.
    	 */
        void onSucceed(final String resultPath);
        
        /**
         * 文件下载失败回调.
         */
        void onFailed();
    }
}
