/*
 * Receives callbacks from the IWXAPI SDK when another app returns to this one, and reports the
 * outcome to the user. onCreate builds and registers the API object, then passes the launching
 * intent to it. onNewIntent passes later intents to the same object. The SDK then calls onReq or
 * onResp on this activity.
 */
package com.lenovo.launcher.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.launcher.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
    
	IWXAPI mapi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mapi=WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		mapi.registerApp("YOUR_WECHAT_APP_ID");
		// handleIntent parses the intent and calls back onReq or onResp on this object, so mapi
		// must be assigned before this line.
		mapi.handleIntent(getIntent(), this);
		}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reuses the mapi built in onCreate, because a delivered new intent does not run onCreate
		// again.
		mapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
	    // Holds a string resource id rather than text, so Toast.makeText uses its resource-id
	    // overload and resolves the message itself.
	    int result = 0;
		
		switch(resp.errCode){
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
     	// Any errCode other than the three handled above, such as a failed send, shows the generic
     	// unknown message.
     	default:
	        result = R.string.errcode_unknown;
	        break;
		}
		Log.d("WXEntryActivity","code:"+resp.errCode+"--"+result);
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		// Closes the activity right after the toast is queued; the toast is still shown after
		// finish.
		finish();
	}	
	
}
