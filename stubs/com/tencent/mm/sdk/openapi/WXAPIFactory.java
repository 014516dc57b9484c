/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the WeChat open SDK (not served). The
 * API it makes hands a request to the WeChat app (com.tencent.mm) when that app is installed and
 * reports false otherwise; handleIntent reads the answer WeChat puts in the extras of the intent
 * that starts <package>.wxapi.WXEntryActivity.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	private static final String TAG = "WXAPIFactory";
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApiImpl(context, appId);
	}

	private static class WXApiImpl implements IWXAPI {
		private final Context mContext;
		private String mAppId;

		WXApiImpl(Context context, String appId) {
			mContext = context;
			mAppId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			mAppId = appId;
			return isWXAppInstalled();
		}

		private boolean isWXAppInstalled() {
			try {
				mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean sendReq(BaseReq req) {
			Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
			if (req == null || intent == null) {
				Log.w(TAG, "WeChat is not installed, request dropped");
				return false;
			}
			Bundle bundle = new Bundle();
			req.toBundle(bundle);
			bundle.putString("_mmessage_appPackage", mContext.getPackageName());
			bundle.putString("_mmessage_appId", mAppId);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || intent.getExtras() == null
					|| !intent.hasExtra("_wxapi_baseresp_errcode")) {
				return false;
			}
			handler.onResp(new SendMessageToWX.Resp(intent.getExtras()));
			return true;
		}
	}
}
