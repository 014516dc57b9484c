/*
 * Stand-in for com.tencent.tauth.Tencent of the QQ open SDK (not served). A share goes to the QQ
 * app (com.tencent.mobileqq) as an ACTION_SEND of its title, summary and link when that app is
 * installed, and the listener hears onComplete when QQ answers RESULT_OK through
 * onActivityResult (onCancel otherwise); without QQ the listener hears onError at once.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
	public static final int REQUEST_QQ_SHARE = 10103;
	public static final int REQUEST_QZONE_SHARE = 10104;
	public static final int ERROR_QQ_NOT_INSTALLED = -6;

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	private final String mAppId;
	private final Context mContext;
	private IUiListener mPending;
	private int mPendingRequest;

	private Tencent(String appId, Context context) {
		mAppId = appId;
		mContext = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener, REQUEST_QQ_SHARE);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener, REQUEST_QZONE_SHARE);
	}

	/** Hands QQ's answer to the listener of the pending share; false when it was not one. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPending == null || requestCode != mPendingRequest) {
			return false;
		}
		IUiListener listener = mPending;
		mPending = null;
		if (resultCode == Activity.RESULT_OK) {
			listener.onComplete(data == null ? "ok" : data.toUri(0));
		} else {
			listener.onCancel();
		}
		return true;
	}

	private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
		if (!isQQInstalled()) {
			if (listener != null) {
				listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", "appId " + mAppId));
			}
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(QQ_PACKAGE);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
		intent.putExtra(Intent.EXTRA_TEXT, params.getString("summary") + " " + params.getString("targetUrl"));
		mPending = listener;
		mPendingRequest = requestCode;
		activity.startActivityForResult(intent, requestCode);
	}

	private boolean isQQInstalled() {
		try {
			mContext.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
