package com.lenovo.launcher.networksdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lenovo.launcher.networksdk.LogUtil;
import com.lenovo.launcher.networksdk.MD5Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The disk cache of ImageLoader: one PNG file a key in the cache directory, named by the MD5 of
 * the key. The files present when the cache opens are taken in (oldest first) and the least
 * recently used are deleted once the total passes the size given to openCache.
 */
public class DiskLruCache {
	private static final String TAG = DiskLruCache.class.getSimpleName();
	private static final String CACHE_FILENAME_PREFIX = "cache_";
	private static final int IO_BUFFER_SIZE = 8 * 1024;

	private final File mCacheDir;
	private final long mMaxCacheByteSize;
	private long mCacheByteSize = 0;
	/** file path to its length, in access order. */
	private final Map<String, Long> mLinkedHashMap =
			Collections.synchronizedMap(new LinkedHashMap<String, Long>(32, 0.75f, true));

	private DiskLruCache(File cacheDir, long maxByteSize) {
		mCacheDir = cacheDir;
		mMaxCacheByteSize = maxByteSize;
		File[] files = cacheDir.listFiles();
		if (files != null) {
			java.util.Arrays.sort(files, new java.util.Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return Long.compare(a.lastModified(), b.lastModified());
				}
			});
			for (File f : files) {
				if (f.isFile() && f.getName().startsWith(CACHE_FILENAME_PREFIX)) {
					put(f.getAbsolutePath(), f.length());
				}
			}
		}
		flushCache();
	}

	/**
	 * The cache directory: subdir of the app's external cache dir when external storage is mounted,
	 * of its internal cache dir otherwise.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File base = null;
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			base = context.getExternalCacheDir();
		}
		if (base == null) {
			base = context.getCacheDir();
		}
		return new File(base, uniqueName);
	}

	/**
	 * Opens (creating the directory if needed) the cache in cacheDir holding at most maxByteSize
	 * bytes. Never null: when the directory cannot be made or written the cache stores nothing and
	 * every get misses, so ImageLoader just downloads again.
	 */
	public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize) {
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			LogUtil.e(TAG, "cannot create cache dir " + cacheDir);
		}
		return new DiskLruCache(cacheDir, maxByteSize);
	}

	/** Writes the bitmap for key unless that key is already stored. */
	public void put(String key, Bitmap data) {
		if (key == null || data == null) {
			return;
		}
		synchronized (mLinkedHashMap) {
			String file = createFilePath(key);
			if (mLinkedHashMap.get(file) == null) {
				if (writeBitmapToFile(data, file)) {
					put(file, new File(file).length());
					flushCache();
				}
			}
		}
	}

	/** The bitmap stored for key, or null when none is stored or it cannot be decoded. */
	public Bitmap get(String key) {
		if (key == null) {
			return null;
		}
		synchronized (mLinkedHashMap) {
			String file = createFilePath(key);
			if (mLinkedHashMap.get(file) != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(file);
				if (bitmap != null) {
					return bitmap;
				}
				// unreadable: forget it
				remove(file);
			} else if (new File(file).exists()) {
				// written by another instance over the same directory
				put(file, new File(file).length());
				return BitmapFactory.decodeFile(file);
			}
		}
		return null;
	}

	private void put(String file, long length) {
		Long old = mLinkedHashMap.put(file, length);
		if (old != null) {
			mCacheByteSize -= old;
		}
		mCacheByteSize += length;
	}

	private void remove(String file) {
		Long old = mLinkedHashMap.remove(file);
		if (old != null) {
			mCacheByteSize -= old;
		}
		new File(file).delete();
	}

	/** Deletes the least recently used files until the total fits. */
	private void flushCache() {
		synchronized (mLinkedHashMap) {
			Iterator<Map.Entry<String, Long>> it = mLinkedHashMap.entrySet().iterator();
			while (mCacheByteSize > mMaxCacheByteSize && it.hasNext()) {
				Map.Entry<String, Long> eldest = it.next();
				it.remove();
				mCacheByteSize -= eldest.getValue();
				new File(eldest.getKey()).delete();
				LogUtil.d(TAG, "flushCache - removed " + eldest.getKey());
			}
		}
	}

	private String createFilePath(String key) {
		return mCacheDir.getAbsolutePath() + File.separator + CACHE_FILENAME_PREFIX + MD5Util.md5To16(key);
	}

	private boolean writeBitmapToFile(Bitmap bitmap, String file) {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file), IO_BUFFER_SIZE);
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			LogUtil.e(TAG, "writeBitmapToFile " + file, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}
}
