package com.lenovo.launcher.search2.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Shares a card snapshot through the system share sheet.
 */
public class ShareUtil {
	/** The PNG that ShareView writes before sharing (one file, replaced on every share). */
	public static final String SNAPSHOT_PATH = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "find" + File.separator + "share_snapshot.png";

	private ShareUtil() {
	}

	public static void sharePageWithSystem(Context context, Uri uri) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/png");
		send.putExtra(Intent.EXTRA_STREAM, uri);
		send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Intent chooser = Intent.createChooser(send, null);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			LogUtil.e("ShareUtil", "no activity to share with: " + e.getMessage());
		}
	}
}
