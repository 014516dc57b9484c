/*
 * Builds the local wallpaper list from two folders: the system folder of preset wallpapers and the
 * folder of applied or saved wallpapers. onLoadContent fills mContentMap from both folders in that
 * order. The loader also listens on the EventBus for EventWallpaperSaved and adds each newly saved
 * file, then notifies observers. The constructor registers with the bus and exit unregisters, so
 * exit must be called for the loader to stop receiving events.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.res.Configuration;

import com.lenovo.launcher.theme.event.EventWallpaperSaved;
import com.lenovo.launcher.theme.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

public class ContentLoadWallpaperLocal extends ContentLoad {
	private final String TAG = "ContentLoadWallpaperLocal";

	private static final String CUSTOMED_WALLPAPER_DIR = "/system/etc/localwallpaper/";
	private static final String CUSTOMED_WALLPAPER_PREVIEW_SUFFIC = "_small.jpg";
	private static final String CUSTOMED_WALLPAPER_SUFFIC = ".jpg";
	/**
	 * This field belongs to this class and is set to 100, but nothing in this file reads it.
	 */
	protected int mAppendedSize;

	public ContentLoadWallpaperLocal(Context context,
			Manager.ContentType contentType) {
		super(context, contentType);
		mAppendedSize = 100;
		EventBus.getDefault().register(this);
	}

	@Override
	public void onLoadContent() {
		loadSysWallpapers();
		loadAppliedWallpaper();
	}

	@Override
	public void exit() {
		super.exit();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * A saved wallpaper is deletable and named after its file name without the extension, so
	 * "/x/sunset.jpg" becomes "sunset". It is keyed by content.mIdentity, and the map holds one
	 * entry per identity.
	 */
	public void onEvent(EventWallpaperSaved event) {
		String path = event.getPath();
		WallpaperFile content = new WallpaperFile(path);
		content.setPreViewList(Configuration.ORIENTATION_PORTRAIT, path);
		content.setPreViewList(Configuration.ORIENTATION_PORTRAIT, path);
		content.mWallpaperPath = path;
		content.setCanDelete(true);
		content.setInfo("name", createName(path));

		mContentMap.put(content.mIdentity, content);
		notifyDataSetChanged();
	}

	/**
	 * Each preset comes as a pair, "<id>_small.jpg" and "<id>.jpg", and only the small files drive
	 * the loop. So "sea_small.jpg" gives identity "sea" with the full image at "…/sea.jpg". A full
	 * image with no small partner is not listed.
	 */
	private void loadSysWallpapers() {
		String identity;
		File customedDir = new File(CUSTOMED_WALLPAPER_DIR);

		if (customedDir.exists() && customedDir.isDirectory()) {
			File[] files = customedDir.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.getName().contains(
							CUSTOMED_WALLPAPER_PREVIEW_SUFFIC)) {
						identity = f.getName().replace(
								CUSTOMED_WALLPAPER_PREVIEW_SUFFIC, "");
						WallpaperFile content = new WallpaperFile(identity);
						content.setPreViewList(Configuration.ORIENTATION_PORTRAIT,
								CUSTOMED_WALLPAPER_DIR + identity
										+ CUSTOMED_WALLPAPER_SUFFIC);
						// The small image is added second, after the full image, and both are
						// added under portrait.
						content.setPreViewList(Configuration.ORIENTATION_PORTRAIT,
								CUSTOMED_WALLPAPER_DIR + identity
										+ CUSTOMED_WALLPAPER_PREVIEW_SUFFIC);
						content.mWallpaperPath = CUSTOMED_WALLPAPER_DIR
								+ identity + CUSTOMED_WALLPAPER_SUFFIC;
						content.setInfo("name", identity);
						mContentMap.put(content.mIdentity, content);
					}
				}
			}
		} else {
			LogUtil.LOGE(TAG, "Customed wallpapers not exist!");
		}
	}

	private void loadAppliedWallpaper() {
		String dirCheckPath = Constants.getAppliedWallpaperPath();
		File dirCheck = new File(dirCheckPath);
		// When the folder is missing it is created and nothing is listed on this pass.
		if (!dirCheck.exists())
			dirCheck.mkdirs();
		else {
			String image;
			String[] filenames = dirCheck.list();
			if (filenames == null)
				return;
			for (String filename : filenames) {
				// The path is built by plain concatenation, so getAppliedWallpaperPath has to end
				// with a separator.
				if (isImageFile((image = dirCheckPath + filename))) {
					WallpaperFile content = new WallpaperFile(image);
					content.setPreViewList(Configuration.ORIENTATION_PORTRAIT, image);
					content.setPreViewList(Configuration.ORIENTATION_PORTRAIT, image);
					content.mWallpaperPath = image;
					content.setCanDelete(true);
					content.setInfo("name", createName(image));
					mContentMap.put(content.mIdentity, content);
				}
			}
		}
	}

	private String createName(String path) {
		// The path must have a "." after its last "/". For "/a.b/c", the end index falls below the
		// start index and substring throws.
		return path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
	}

	/**
	 * The extension check ignores case. A name with no extension gives null, which matches none of
	 * the four.
	 */
	private boolean isImageFile(String filePath) {
		boolean isImage = false;
		String fileExt = getFileNameExt(filePath);

		if ("jpg".equalsIgnoreCase(fileExt)
				|| "jpeg".equalsIgnoreCase(fileExt)
				|| "png".equalsIgnoreCase(fileExt)
				|| "bmp".equalsIgnoreCase(fileExt)
				) {
			isImage = true;
		}
		return isImage;
	}

	private String getFileNameExt(String filePath) {
		filePath = filePath.toLowerCase();
		int beginIndex = filePath.lastIndexOf('.');
		int length = filePath.length();
		String extName = null;

		// A leading dot (index 0) or a trailing dot gives no extension. Because the whole path is
		// checked, "/a.b/file" yields "b/file", which is not treated as an image.
		if (beginIndex > 0 && beginIndex < length - 1) {
			extName = filePath.substring(beginIndex + 1, length);
		}
		return extName;
	}
}
