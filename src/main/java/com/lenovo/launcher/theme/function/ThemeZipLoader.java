/*
 * Reads theme packages stored as zip archives: it checks whether a named entry exists, extracts
 * the whole archive or chosen entries into a folder, and decodes an image entry into a Bitmap or
 * Drawable. Each public method opens its own ZipFile from the path it is given and closes it
 * before returning, so calls share no state beyond the log tag. Most failures are reported by
 * printing the stack trace and returning false, null or nothing rather than by throwing.
 */
package com.lenovo.launcher.theme.function;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lenovo.launcher.customui.SettingsValue;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ThemeZipLoader {
	private final String TAG = "ThemeZipLoader";
	
	/**
	 * A null path returns false at once; any other path is wrapped in a File and checked by the
	 * overload below.
	 */
	public boolean isContentFileExist(String file, String contentFile) {
		if (file == null) {
			if (SettingsValue.THEME_LOG_DEBUG) Log.e(TAG, "file is null");
			return false;
		}
		File zipFile = new File(file);
		return isContentFileExist(zipFile, contentFile);
	}
	
	/**
	 * The archive is opened only to look up the entry by its exact name; nothing is read from it.
	 * An IOException while opening leaves zipEntry null, so an unreadable archive also yields
	 * false.
	 */
	public boolean isContentFileExist(File file, String contentFile) {
		if (file == null || !file.exists() || !file.isFile() || contentFile == null) {
			if (SettingsValue.THEME_LOG_DEBUG) Log.e(TAG, "file: " + file);
			if (SettingsValue.THEME_LOG_DEBUG) Log.e(TAG, "contentFile: " + contentFile);
			return false;
		}
		ZipFile zipFile = null;
		ZipEntry zipEntry = null;
		try {
			zipFile = new ZipFile(file);
			zipEntry = zipFile.getEntry(contentFile);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
				}
			}
		}
		return zipEntry != null;
	}
	
	/**
	 * Deletes children before their folder so the folder is empty when its own delete runs; a null
	 * listFiles result is treated like an empty folder. Delete results are not checked.
	 */
	private void deleteFile(File file) {
		if (file.exists()) { 
			if (file.isFile()) { 
				file.delete(); 
			} else if (file.isDirectory()) { 
				File files[] = file.listFiles(); 
				if (files == null || files.length == 0) {
					file.delete();
				} else {
					for (int i = 0; i < files.length; i++) { 
						deleteFile(files[i]); 
					} 
					file.delete();
				} 
			} 
		} 
	}
	
	/**
	 * Empties the target folder, then extracts every entry into it. It returns false only when the
	 * folder cannot be created or the archive cannot be opened; entries that fail later are
	 * skipped and the result is still true. Output paths are built as targetPath + name, so
	 * targetPath needs a trailing separator, e.g. "/t/" + "icons/a.png".
	 */
	public boolean unZip(String file, String targetPath) {
		if (file == null || targetPath == null) return false;
		File targetFile = new File(targetPath);
		if (!targetFile.exists()) {
			boolean success = targetFile.mkdirs();
			if (!success) {
				if (SettingsValue.THEME_LOG_DEBUG) Log.e(TAG, "Can not create theme folder: " + targetFile.getAbsolutePath());
				return false;
			}
		} else {
			// An existing plain file at the target path is replaced by a folder; an existing
			// folder is wiped so no stale files from an earlier theme remain.
			if (!targetFile.isDirectory()) {
				targetFile.delete();
				targetFile.mkdirs();
			} else {
				deleteFile(targetFile);
				targetFile.mkdirs();
			}
		}
		
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(file);
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		
		byte[] buffer = new byte[2048];
		Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
		ZipEntry zipEntry = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		InputStream in = null;
		while (enumeration.hasMoreElements()) {
			zipEntry = enumeration.nextElement();
			String name = zipEntry.getName().trim();
			// Skip entries that would resolve outside the target folder
			try {
				// Example: with target "/t/", entry "../x" resolves to "/x" and is skipped. The
				// prefix ends in a separator so that "/t2/x" does not pass as lying inside "/t".
				String targetCanonical = new File(targetPath).getCanonicalPath();
				String entryCanonical = new File(targetPath + name).getCanonicalPath();
				String targetPrefix = targetCanonical.endsWith(File.separator) ? targetCanonical : targetCanonical + File.separator;
				if (!entryCanonical.equals(targetCanonical) && !entryCanonical.startsWith(targetPrefix)) {
					continue;
				}
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}
			if (zipEntry.isDirectory()) {
				File folder = new File(targetPath + name);
				if (!folder.exists()) folder.mkdir();
			} else {
				// Entries at the archive root have no slash (index -1), so no parent folder is
				// created for them.
				int index = name.lastIndexOf("/");
				if (index > 0) {
					String path = name.substring(0, index);
					File parentFile = new File(targetPath + path);
					if (!parentFile.exists()) {
						parentFile.mkdirs();
					}
					if (SettingsValue.THEME_LOG_DEBUG) Log.d(TAG, "UnZip theme parent path: " + parentFile.getAbsolutePath());
				}
				
				try {
					in = zipFile.getInputStream(zipEntry);
				} catch (IOException e) {
					e.printStackTrace();
					continue;
				}
				if (SettingsValue.THEME_LOG_DEBUG) Log.d(TAG, "UnZip theme file: " + name);
				try {
					fos = new FileOutputStream(targetPath + name);
					bos = new BufferedOutputStream(fos, buffer.length);
					int len = 0;
					// read returns -1 at the end of the entry; every chunk before that, including
					// short ones, is written out.
					while ((len = in.read(buffer)) > -1) {
						bos.write(buffer, 0, len);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Closing the buffered stream first flushes its last bytes to fos before the
					// file and the entry stream are closed.
					if (bos != null) {
						try {
							bos.close();
						} catch (IOException e) {
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
		if (SettingsValue.THEME_LOG_DEBUG) Log.d(TAG, "UnZip file finish");
		
		if (zipFile != null) {
			try {
				zipFile.close();
			} catch (IOException e) {
			}
		}
		return true;
	}
	
	public void unZipFiles(String file, String contentFile, String targetPath) {
		unZipFiles(file, new String[]{contentFile}, targetPath);
	}
	
	public void unZipFiles(String file, String[] contentFiles, String targetPath) {
		unZipFiles(file, Arrays.asList(contentFiles), targetPath);
	}
	
	/**
	 * Extracts only the listed entries, keeping their archive paths under targetPath. Names
	 * missing from the archive are skipped silently. Unlike unZip, an existing folder is not
	 * wiped, so other files stay and same-named ones are overwritten. A failed mkdirs is only
	 * logged, and extraction still proceeds.
	 */
	public void unZipFiles(String file, List<String> contentFiles, String targetPath) {
		if (file == null || contentFiles == null || contentFiles.isEmpty() || targetPath == null) {
			if (SettingsValue.THEME_LOG_DEBUG) Log.e(TAG, "" + file);
			if (SettingsValue.THEME_LOG_DEBUG) Log.e(TAG, "" + contentFiles);
			if (SettingsValue.THEME_LOG_DEBUG) Log.e(TAG, "" + targetPath);
			return;
		}
		File targetFile = new File(targetPath);
		if (!targetFile.exists()) {
			boolean success = targetFile.mkdirs();
			if (!success) {
				if (SettingsValue.THEME_LOG_DEBUG) Log.e(TAG, "Can not create theme folder: " + targetFile.getAbsolutePath());
			}
		} else {
			if (!targetFile.isDirectory()) {
				targetFile.delete();
				targetFile.mkdirs();
			}
		}
		if (SettingsValue.THEME_LOG_DEBUG) Log.d(TAG, "Theme zip file: " + file);
		
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(file);
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		String path = targetPath;
		// Callers may pass the folder with or without a trailing slash; e.g. "/data/theme" and
		// "res/a.png" give "/data/theme/res/a.png".
		if (!path.endsWith("/")) path = path + "/";
		if (SettingsValue.THEME_LOG_DEBUG) Log.d(TAG, "UnZip theme path: " + path);
		
		byte[] buffer = new byte[2048];
		ZipEntry zipEntry = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		InputStream in = null;
		for (String contentFile : contentFiles) {
			zipEntry = zipFile.getEntry(contentFile);
			if (zipEntry != null) {
				if (zipEntry.isDirectory()) {
					File unZipFolder = new File(path + contentFile);
					if (!unZipFolder.exists()) {
						unZipFolder.mkdirs();
					}
					if (SettingsValue.THEME_LOG_DEBUG) Log.d(TAG, "Mkdirs: " + path + contentFile);
				} else {
					int index = zipEntry.getName().lastIndexOf("/");
					// Entries at the archive root have no parent folder
					String parentZipPath = index > 0 ? zipEntry.getName().substring(0, index) : "";
					// For a root entry parentZipPath is empty, so parentFile is the target folder
					// itself.
					File parentFile = new File(path + parentZipPath);
					if (!parentFile.exists()) {
						parentFile.mkdirs();
					}
					
					try {
						in = zipFile.getInputStream(zipEntry);
					} catch (IOException e) {
						e.printStackTrace();
						continue;
					}
					if (SettingsValue.THEME_LOG_DEBUG) {
						Log.d(TAG, "UnZip theme file: " + zipEntry.getName());
						Log.d(TAG, "UnZip theme parent path: " + parentFile.getAbsolutePath());
					}
					try {
						fos = new FileOutputStream(path + contentFile);
						bos = new BufferedOutputStream(fos, buffer.length);
						int len = 0;
						while ((len = in.read(buffer)) > -1) {
							bos.write(buffer, 0, len);
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (bos != null) {
							try {
								bos.close();
							} catch (IOException e) {
							}
						}
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
							}
						}
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}
		}
		if (SettingsValue.THEME_LOG_DEBUG) Log.d(TAG, "UnZip file finish");
		if (zipFile != null) {
			try {
				zipFile.close();
			} catch (IOException e) {
			}
		}
	}

    /**
     * The bitmap may be null when the entry is missing, is a folder or cannot be decoded.
     */
    public Drawable loadDrawable(String file, String contentFile) {
        return new BitmapDrawable(null, loadBitmap(file, contentFile, -1, -1));
    }
    
    public Drawable loadDrawable(String file, String contentFile, int targetWidth, int targetHeight) {
        return new BitmapDrawable(null, loadBitmap(file, contentFile, targetWidth, targetHeight));
    }

    /**
     * Width and height of -1 turn subsampling off, so the image decodes at full size.
     */
    public Bitmap loadBitmap(String file, String contentFile) {
    	return loadBitmap(file, contentFile, -1, -1);
    }
    
    /**
     * Decodes in two passes: the first reads only the image bounds, the second decodes the pixels
     * with a sample size derived from them. The entry stream is reopened because the first pass
     * consumed it.
     */
    public Bitmap loadBitmap(String file, String contentFile, int targetWidth, int targetHeight) {
		Bitmap bmp = null;
		ZipFile zipFile = null;
		ZipEntry zipEntry = null;
		try {
			zipFile = new ZipFile(file);
			zipEntry = zipFile.getEntry(contentFile);
			if (zipEntry != null && !zipEntry.isDirectory()) {
				InputStream in = zipFile.getInputStream(zipEntry);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, opts);
				in.close();
				opts.inJustDecodeBounds = false;
				if (targetWidth > 0 && targetHeight > 0) {
					// Integer division takes the smaller ratio so neither side shrinks below its
					// target; e.g. 400x300 toward 100x100 gives scaleX 4, scaleY 3, so
					// inSampleSize is 3. An image smaller than the target gives 0, which
					// BitmapFactory treats like 1.
					int scaleX = opts.outWidth / targetWidth;
					int scaleY = opts.outHeight / targetHeight;
					opts.inSampleSize = scaleX >= scaleY ? scaleY : scaleX;
					if (SettingsValue.THEME_LOG_DEBUG) Log.d(TAG, "scale: " + opts.inSampleSize);
				}
				in = zipFile.getInputStream(zipEntry);
				// Returns null when the entry bytes are not a decodable image.
				bmp = BitmapFactory.decodeStream(in, null, opts);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
				}
			}
		}
		return bmp;
	}
}
