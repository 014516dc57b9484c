/*
 * Writes bitmaps as PNG files to the root of external storage on a background thread. A
 * process-wide singleton lazily starts one HandlerThread on the first extract call, or again after
 * that thread has quit, and posts each bitmap as message 1. The handler names the file after the
 * current time in milliseconds and writes nothing if that file already exists.
 * destoryHandlerThread stops the looper, and the next extract builds a new thread and handler.
 */
package com.lenovo.launcher.customizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class PrintPicTool {
	
	private final String TAG = "PrintPicTool";
	private static PrintPicTool instance;
	private final Context mContext;
	private HandlerThread mHandlerThread;
	private ExtractHandler mExtractHandler;
	
	private PrintPicTool(Context context) {
		// Holding the application context keeps the singleton from retaining whichever activity
		// first asked for it.
		mContext = context.getApplicationContext();
	}
	
	public synchronized static PrintPicTool getInstance(Context context) {
		if (instance == null) {
			instance = new PrintPicTool(context);
		}
		return instance;
	}
	
	public void extract(Bitmap bm) {
		// A quit thread is no longer alive, so this check rebuilds both the thread and its handler
		// instead of posting to a dead looper.
		if (mHandlerThread == null || !mHandlerThread.isAlive()) {
			Log.i(TAG, "extract start");
			mHandlerThread = new HandlerThread(TAG);
			mHandlerThread.start();
			mExtractHandler = new ExtractHandler(mHandlerThread.getLooper());
		}
		Message msg = mExtractHandler.obtainMessage(1);
		msg.obj = bm;
		mExtractHandler.sendMessage(msg);
	}
	
	private class ExtractHandler extends Handler {
		
		public ExtractHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				
				Bitmap bm = (Bitmap) msg.obj;
				File path = Environment.getExternalStorageDirectory();
				Log.i(TAG, "handleMessage");
				// Two bitmaps handled in the same millisecond get the same name, and the second is
				// then skipped by the exists check in storeImageToSDCARD.
				storeImageToSDCARD(bm, System.currentTimeMillis()+"", path.getAbsolutePath());
				break;
			default:
				
				break;
			}
		};
	}
	
	public void destoryHandlerThread() {
		if (mHandlerThread != null && mHandlerThread.isAlive())
			mHandlerThread.quit();
	};
	
	private void storeImageToSDCARD(Bitmap colorImage, String imageName, String path) {

		File file = new File(path);
		Log.i("DebugDragview", "file path:" + path);
	
		if (!file.exists()) {
			file.mkdir();
		}
		
		File imagefile = new File(file, imageName + ".png");
		// An existing file is left untouched and nothing is logged, so a name clash drops the new
		// image silently.
		if(!imagefile.exists()) {
			FileOutputStream fos = null;
			try {
				imagefile.createNewFile();
				fos = new FileOutputStream(imagefile);
				colorImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
		
				Log.i(TAG, "pic is ok");
			} catch (Exception e2) {
				e2.printStackTrace();
				Log.i(TAG, "pic is error");
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e3) {
						e3.printStackTrace();
					}
				}
			}
		}
	}
}
