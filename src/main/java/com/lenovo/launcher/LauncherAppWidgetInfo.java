package com.lenovo.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.ContentValues;

import java.util.ArrayList;

/**
 * An app widget on the desktop. Without a bound provider (the app is not installed yet) it is a
 * placeholder whose subItemType tells its kind and whose views follow its download state through
 * RecommendListener.
 */
public class LauncherAppWidgetInfo extends ItemInfo {

	public interface RecommendListener {
		void onRecommendStatusChanged();

		/**
		 * False once the view has left the window; the listener is then dropped.
		 */
		boolean isActive();
	}

	/**
	 * Identifier for this widget when talking with AppWidgetManager.
	 */
	public int appWidgetId = NO_ID;

	public ComponentName providerName;

	/**
	 * The widget's label (the provider's, or the default layout's title for a placeholder).
	 */
	public String label;

	/**
	 * Non-zero when the widget's configure activity must run before it is shown.
	 */
	public int needConfig;

	/**
	 * View that holds this widget after it's been created; not saved.
	 */
	public AppWidgetHostView hostView = null;

	private final ArrayList<RecommendListener> mRecommendListeners = new ArrayList<RecommendListener>();

	public LauncherAppWidgetInfo(int appWidgetId, ComponentName providerName) {
		itemType = LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
		this.appWidgetId = appWidgetId;
		this.providerName = providerName;
		// The widget's size is not known until it is bound.
		spanX = -1;
		spanY = -1;
	}

	/**
	 * A placeholder widget: the app of its provider is not installed.
	 */
	public boolean isRecommend() {
		return subItemType != 0;
	}

	public void addRecommendListener(RecommendListener listener) {
		synchronized (mRecommendListeners) {
			if (listener != null && !mRecommendListeners.contains(listener)) {
				mRecommendListeners.add(listener);
			}
		}
	}

	public void removeRecommendListener(RecommendListener listener) {
		synchronized (mRecommendListeners) {
			mRecommendListeners.remove(listener);
		}
	}

	public void notifyRecommendStatusChange() {
		ArrayList<RecommendListener> active = new ArrayList<RecommendListener>();
		synchronized (mRecommendListeners) {
			for (int i = mRecommendListeners.size() - 1; i >= 0; i--) {
				RecommendListener l = mRecommendListeners.get(i);
				if (l.isActive()) {
					active.add(0, l);
				} else {
					mRecommendListeners.remove(i);
				}
			}
		}
		for (RecommendListener l : active) {
			l.onRecommendStatusChanged();
		}
	}

	@Override
	public void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		values.put(LauncherSettings.Favorites.APPWIDGET_ID, appWidgetId);
		if (providerName != null) {
			values.put(LauncherSettings.Favorites.APPWIDGET_PROVIDER, providerName.flattenToString());
		}
		values.put(LauncherSettings.Favorites.NEED_CONFIG_WIDGET, needConfig);
		values.put(LauncherSettings.BaseLauncherColumns.TITLE, label);
	}

	@Override
	public String toString() {
		return "AppWidget(id=" + Integer.toString(appWidgetId) + " provider=" + providerName
				+ " screen=" + screenId + " cellX=" + cellX + " cellY=" + cellY + " spanX=" + spanX
				+ " spanY=" + spanY + ")";
	}
}
