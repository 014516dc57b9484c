/*
 * Acts as a redirect screen. It reads the account name, rid and source from the launching intent
 * and tags analytics with the user id for that account. On resume it forwards to the account
 * screen when an account name was passed, or to the login screen otherwise, and then closes
 * itself.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.util.AnalyticsDataHelper;

public class PsUserSettingActivity extends Activity {
	private String rid = null;
    private String source = null;
    
    private String mAccountname = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AnalyticsDataHelper.initAnalyticsTracker(this);
		Intent intent = getIntent();
		
		mAccountname= intent.getStringExtra("account");
		AnalyticsTracker.getInstance().setUserId(
                LenovoIDSdkInnerManager.getUserId(this, mAccountname));
		
		rid = intent.getStringExtra("rid");
		source = intent.getStringExtra("source");
	
		ToolUtil.setSource(source);
	}
	
	@Override
	protected void onResume() {
		AnalyticsTracker.getInstance().trackResume(this);
		// A null account extra is the only thing that picks the login path. Both paths pass rid on
		// and call finish, so this activity does not stay behind the screen it opens.
		if (mAccountname != null) {
			Intent intent = new Intent(PsUserSettingActivity.this, MyAccountActivity.class);
			intent.putExtra("rid", rid);
			intent.putExtra("account", mAccountname);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(PsUserSettingActivity.this, PsLoginActivity.class);
			intent.putExtra("rid", rid);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		AnalyticsTracker.getInstance().trackPause(this);
		super.onPause();
	}
}
