/*
 * Base for theme items. It tracks downloaded, applied and update status as bit flags in mFlag,
 * reports a single ThemeState by priority, and on click opens the theme detail screen with the
 * theme's identity and content type.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.Intent;

public abstract class Theme extends Content {
	public enum ThemeState {
		NORMAL, DOWNLOADED, APPLIED, UPDATE
	}

	/**
	 * The flags combine, so a theme that is both downloaded and applied has mFlag 6.
	 */
	private static final int DOWNLOADED = 2; // To bit1
	private static final int APPLIED = 4; // To bit2
	private static final int UPDATE = 8; // To bit3
	private int mFlag = 0;

	public Theme(String identity) {
		super(identity);
	}

	/**
	 * NORMAL has no bit, so adding or removing it changes nothing, and a null state is ignored.
	 */
	public void addThemeMask(ThemeState state) {
		if (null != state) {
			switch (state) {
			case DOWNLOADED:
				this.mFlag |= DOWNLOADED;
				break;
			case APPLIED:
				this.mFlag |= APPLIED;
				break;
			case UPDATE:
				this.mFlag |= UPDATE;
				break;
			}
		}
	}

	public void removeThemeMask(ThemeState state) {
		if (null != state) {
			switch (state) {
			case DOWNLOADED:
				this.mFlag &= ~DOWNLOADED;
				break;
			case APPLIED:
				this.mFlag &= ~APPLIED;
				break;
			case UPDATE:
				this.mFlag &= ~UPDATE;
				break;
			}
		}
	}

	public void resetThemeMask() {
		this.mFlag = 0;
	}

	/**
	 * Priority is UPDATE, then APPLIED, then DOWNLOADED. So mFlag 6 gives APPLIED and 14 gives
	 * UPDATE.
	 */
	public ThemeState getThemeState() {
		ThemeState state = ThemeState.NORMAL;
		if ((mFlag & UPDATE) == UPDATE)
			state = ThemeState.UPDATE;
		else if ((mFlag & APPLIED) == APPLIED)
			state = ThemeState.APPLIED;
		else if ((mFlag & DOWNLOADED) == DOWNLOADED)
			state = ThemeState.DOWNLOADED;

		return state;
	}
	
	@Override
	public void onContentClick(Context context, Manager.ContentType contentType) {
		// The detail screen is found by this action string. The identity goes under the key
		// "EXTRA_INDENTITY", spelled as it stands.
		Intent intent = new Intent("com.lenovo.launcher.action.THEME_DETAIL_PHONE");
		intent.putExtra("EXTRA_INDENTITY", mIdentity);
		intent.putExtra("EXTRA_CONTENT_TYPE", contentType);
		context.startActivity(intent);
	}
}
