package com.lenovo.launcher;

import android.content.Intent;

/**
 * An item that starts an intent and can carry a tip on its icon: mNewAdd tells which tip
 * (0 none, 1 a number of unread messages, 4 a newly installed app) and mNewString its text.
 */
public abstract class ShowStringInfo extends ItemInfo {
	public static final int TIP_NONE = 0;
	public static final int TIP_NUMBER = 1;
	public static final int TIP_NEW = 4;

	/**
	 * The intent used to start the application.
	 */
	public Intent intent;

	public int mNewAdd = TIP_NONE;
	public String mNewString;

	public ShowStringInfo() {
	}

	public ShowStringInfo(ShowStringInfo info) {
		super(info);
		intent = info.intent == null ? null : new Intent(info.intent);
		mNewAdd = info.mNewAdd;
		mNewString = info.mNewString;
	}

	@Override
	protected Intent getIntent() {
		return intent;
	}
}
