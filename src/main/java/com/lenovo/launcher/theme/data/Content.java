package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One item of a theme or wallpaper list (local or online). The identity is the key the loaders
 * keep it under; the info map carries loader-specific values (resId, pkgId, versionCode, name, ...).
 * Previews are kept in two lists, one for portrait and one for landscape.
 */
public abstract class Content {
	protected String mIdentity;
	protected String mName;
	protected List<String> mPreviewListPort = new ArrayList<String>();
	protected List<String> mPreviewListLand = new ArrayList<String>();
	private final Map<String, String> mInfo = new HashMap<String, String>();
	private boolean mCanDelete = false;

	public Content(String identity) {
		mIdentity = identity;
	}

	public String getIdentity() {
		return mIdentity;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getInfo(String key) {
		synchronized (mInfo) {
			return mInfo.get(key);
		}
	}

	public void setInfo(String key, String value) {
		synchronized (mInfo) {
			mInfo.put(key, value);
		}
	}

	public boolean canDelete() {
		return mCanDelete;
	}

	public void setCanDelete(boolean canDelete) {
		mCanDelete = canDelete;
	}

	/**
	 * Configuration.ORIENTATION_LANDSCAPE adds to the landscape list, anything else to the portrait
	 * list.
	 */
	public void setPreViewList(int orientation, String path) {
		if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			mPreviewListLand.add(path);
		} else {
			mPreviewListPort.add(path);
		}
	}

	public int getPreviewSize(int orientation) {
		return previewList(orientation).size();
	}

	public String getPreView(int orientation, int index) {
		List<String> list = previewList(orientation);
		if (index < 0 || index >= list.size()) {
			return null;
		}
		return list.get(index);
	}

	/**
	 * The landscape list serves only an explicit landscape request and only when it holds
	 * previews; otherwise the portrait list is used.
	 */
	private List<String> previewList(int orientation) {
		if (Configuration.ORIENTATION_LANDSCAPE == orientation && !mPreviewListLand.isEmpty()) {
			return mPreviewListLand;
		}
		return mPreviewListPort;
	}

	public abstract boolean init(Context context);

	public abstract void apply(Context context);

	public abstract boolean delete(Context context);

	public abstract Bitmap getBitmap(Context context, int orientation, int index);

	public abstract Bitmap getBitmap(Context context, int orientation, int index, int width, int height);

	public abstract void bindImageToView(int orientation, int index, ImageView imageView, int width, int height);

	public abstract void onContentClick(Context context, Manager.ContentType contentType);

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + mIdentity + "]";
	}
}
