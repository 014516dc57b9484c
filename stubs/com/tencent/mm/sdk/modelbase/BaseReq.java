/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseReq of the WeChat open SDK (not served): a request
 * sent to the WeChat app.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt("_wxapi_command_type", getType());
		bundle.putString("_wxapi_basereq_transaction", transaction);
	}
}
