package com.lenovo.senior.utilities;

import android.content.Context;

import java.util.Locale;

/**
 * Locale checks shared by the launcher's lists (which entries and icons to show for Chinese).
 */
public class Utilities {

	/** True when the UI language is Chinese as used in mainland China (zh-CN, simplified). */
	public static boolean isZh_CN(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale == null) {
			locale = Locale.getDefault();
		}
		return "zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry());
	}

	/** True when the UI language is not Chinese (the search key then shows its English face). */
	public static boolean isNotCn(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale == null) {
			locale = Locale.getDefault();
		}
		return !"zh".equals(locale.getLanguage());
	}
}
