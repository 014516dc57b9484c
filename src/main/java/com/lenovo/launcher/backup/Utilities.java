package com.lenovo.launcher.backup;

import android.os.Environment;
import android.util.Log;

import com.lenovo.launcher.customui.SettingsValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the profile code.
 */
public class Utilities {
	private static final String TAG = "backup.Utilities";
	private static final int BUFFER_SIZE = 8192;

	private Utilities() {
	}

	public static Utilities newInstance() {
		return new Utilities();
	}

	/** Makes the directory (and its parents); true when it exists afterwards. */
	public boolean ensureDir(String path) {
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir.isDirectory();
	}

	/**
	 * Makes the parent directories of path; when isDir, path itself too. True when they exist
	 * afterwards.
	 */
	public boolean ensureParentsPaths(String path, boolean isDir) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		if (isDir) {
			return ensureDir(file.getPath());
		}
		File parent = file.getParentFile();
		return parent == null || ensureDir(parent.getPath());
	}

	/** name without suffix when it ends with it ("prefs.xml", ".xml" gives "prefs"); else name. */
	public String deSuffix(String name, String suffix) {
		if (name != null && suffix != null && name.endsWith(suffix)) {
			return name.substring(0, name.length() - suffix.length());
		}
		return name;
	}

	/** Copies src over dst (made with its parents); true when all bytes were written. */
	public boolean copyFile(String src, String dst) {
		File in = new File(src);
		if (!in.isFile()) {
			return false;
		}
		ensureParentsPaths(dst, false);
		File tmp = new File(dst + ".tmp");
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(in);
			os = new FileOutputStream(tmp);
			copy(is, os);
			os.close();
			os = null;
			File out = new File(dst);
			if (out.exists() && !out.delete()) {
				return false;
			}
			return tmp.renameTo(out);
		} catch (IOException e) {
			Log.w(TAG, "copy " + src + " -> " + dst + " failed", e);
			tmp.delete();
			return false;
		} finally {
			close(is);
			close(os);
		}
	}

	static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[BUFFER_SIZE];
		int n;
		while ((n = is.read(buf)) != -1) {
			os.write(buf, 0, n);
		}
	}

	static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}

	/** Deletes a file or a directory with everything in it. */
	static boolean deleteRecursively(File file) {
		if (file == null || !file.exists()) {
			return true;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		return file.delete();
	}

	/**
	 * True when the shared storage that holds the backups is there to write: mounted, or its
	 * backup folder can be made and written.
	 */
	public static boolean isSdcardAvalible() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		File dir = new File(SettingsValue.DIR_PARENT_OF_STORAGE_BACKUP_FILE);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir.isDirectory() && dir.canWrite();
	}
}
