package com.lenovo.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.os.Parcelable;

/**
 * A widget picked from the widget list, not placed yet.
 */
public class PendingAddWidgetInfo extends PendingAddItemInfo {
	AppWidgetProviderInfo info;
	int previewImage;
	int icon;

	/**
	 * Data for the configure activity, given with its mime type.
	 */
	String mimeType;
	Parcelable configurationData;

	public PendingAddWidgetInfo(AppWidgetProviderInfo i, String dataMimeType, Parcelable data) {
		itemType = LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
		this.info = i;
		componentName = i.provider;
		previewImage = i.previewImage;
		icon = i.icon;
		if (dataMimeType != null && data != null) {
			mimeType = dataMimeType;
			configurationData = data;
		}
	}

	@Override
	public String toString() {
		return "Widget: " + componentName.toShortString();
	}
}
