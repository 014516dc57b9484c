package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.Intent;

import com.lenovo.launcher.theme.NetThemeClassificationActivity;

/**
 * A store banner (album); a click lists the album's themes.
 */
public class ThemeNetClassification extends ThemeNet {

	public ThemeNetClassification(String identity) {
		super(identity);
	}

	@Override
	public void onContentClick(Context context, Manager.ContentType contentType) {
		Intent intent = new Intent(context, NetThemeClassificationActivity.class);
		// ContentLoadThemeNetAlbum.init reads "bannerId", the activity's title comes from "name".
		intent.putExtra("bannerId", getInfo("bannerId"));
		intent.putExtra("name", mName);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
