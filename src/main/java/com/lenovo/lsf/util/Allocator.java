/*
 * Static helpers for external storage: a mounted-and-writable check, a free-space figure in
 * megabytes, and two routines that copy a bundled file into a directory. One routine copies an
 * asset by name; the other copies the raw resource named lsf. Both copy routines follow the same
 * steps: create the directory, create the target file, stream in 1 KB chunks, flush, then close
 * both streams in finally. Failures are logged, not thrown, so callers get no signal that a copy
 * failed.
 */
package com.lenovo.lsf.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Allocator {

	/**
	 * True only when the storage state is mounted and the storage root reports writable; a card
	 * mounted read-only gives false.
	 */
	public static boolean isSDCardAvailable() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		File directory = Environment.getExternalStorageDirectory();

		return (sdCardExist && directory.canWrite());

	}

	/**
	 * Returns free space in whole megabytes, or -1 when storage isn't mounted or its path is
	 * /mnt/emmc, so callers must treat -1 as unknown rather than as zero.
	 */
	public static long getAvailableExternalMemorySize() {
		long size = -1;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Log.i("LenovoID_upgrade", "got a sd card");
			File path = Environment.getExternalStorageDirectory();
			// /mnt/emmc is not measured; size stays -1
			if(path.toString().equals("/mnt/emmc")){
				
			}else{
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();

			// Bytes are divided down to megabytes with integer division, for example 1,000,000
			// blocks of 4096 bytes is 4,096,000,000 bytes, which becomes 4,000,000 KB and then
			// 3906 MB.
			size = (availableBlocks * blockSize) / 1024 / 1024;
			}
		} else {
			Log.i("LenovoID_upgrade", "no sd card ");
		}

		return size;

	}

	/**
	 * The target path is plain string concatenation, so location must end with a separator. mkdir
	 * creates only the last directory level, so the parent of location must already exist or the
	 * stream open below fails. An existing file is overwritten.
	 */
	public static void copyAssetToStorage(Context context, String location,
			String fileName) {

		InputStream in = null;
		OutputStream out = null;
		try {
			File dir = new File(location);

			if (!new File(location).exists()) {
				dir.mkdir();
			}

			File file = new File(location + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}

			in = context.getAssets().open(fileName);

			out = new FileOutputStream(file);

			byte[] bt = new byte[1024];

			int n = 0;

			// read returns -1 at end of stream; the > 0 test also ends the loop on a zero-length
			// read.
			while ((n = in.read(bt)) > 0) {

				out.write(bt, 0, n);
			}

			out.flush();
			Log.i("LenovoID_upgrade", "Copy asset success!!");
		} catch (IOException e) {
			Log.i("LenovoID_upgrade", "Write asset failed " + e.getMessage());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}

	public static void copyRawToStorage(Context context, String location,
			String fileName) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File dir = new File(location);

			if (!new File(location).exists()) {
				dir.mkdir();
			}

			File file = new File(location + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}

			// The resource is looked up by the fixed name lsf; fileName only names the target. A
			// missing resource gives id 0, and openRawResource then throws
			// Resources.NotFoundException, a RuntimeException that the catch below logs.
			int apkFileID = context.getResources().getIdentifier("lsf",
					"raw", context.getPackageName());

			in = context.getResources().openRawResource(apkFileID);

			out = new FileOutputStream(file);

			byte[] bt = new byte[1024];

			int n = 0;

			while ((n = in.read(bt)) > 0) {
				out.write(bt, 0, n);
			}

			out.flush();
			Log.i("LenovoID_upgrade", "Copy Raw success!!");
		} catch (IOException | RuntimeException e) {
			Log.i("LenovoID_upgrade", "Write Raw failed " + e.getMessage());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}
}
