package com.lenovo.lsf.account;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.account.PsLoginActivity.ThirdPartyLoginConstants;
import com.lenovo.lsf.util.AnalyticsDataHelper;

/**
 * After a third-party sign-in (QQ, Sina) whose account is not yet tied to an account here: the user
 * ties it to an existing account (name and password, "bind") or makes a new account with that
 * name and password ("register"). The server then signs the account in; this screen gets the
 * realm's ticket (extra "rid") and returns RESULT_OK with it under "st".
 */
public class AccountBindingActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "AccountBindingActivity";
	static final int REGIST_BIND = 0;
	static final int REGIST_NEW = 1;

	private EditText mAccount;
	private EditText mPassword;
	private TextView mError;
	private Button mBindButton;
	private Button mRegisterButton;
	private String mRid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsDataHelper.initAnalyticsTracker(this);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(PsLoginActivity.getIdentifier(this, "layout", "binding"));
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, PsLoginActivity.getIdentifier(this, "layout", "title"));
		Intent intent = getIntent();
		mRid = intent.getStringExtra("rid");

		TextView title = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "title_text"));
		if (title != null) {
			title.setText(PsLoginActivity.getIdentifier(this, "string", "bind_title"));
			title.setOnClickListener(this);
		}
		View back = findViewById(PsLoginActivity.getIdentifier(this, "id", "title_back"));
		if (back != null) {
			back.setOnClickListener(this);
		}
		String screenName = intent.getStringExtra(ThirdPartyLoginConstants.REVEAL_SCREENNAME);
		if (screenName == null) {
			screenName = intent.getStringExtra(ThirdPartyLoginConstants.SCREENNAME);
		}
		TextView third = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "bind_third_name"));
		third.setText(getString(PsLoginActivity.getIdentifier(this, "string", "bind_third_name"),
				screenName == null ? "" : screenName));
		mAccount = (EditText) findViewById(PsLoginActivity.getIdentifier(this, "id", "bind_account"));
		String email = intent.getStringExtra(ThirdPartyLoginConstants.EMAIL);
		if (email != null && email.length() > 0) {
			mAccount.setText(email);
		}
		mPassword = (EditText) findViewById(PsLoginActivity.getIdentifier(this, "id", "bind_password"));
		mError = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "bind_error"));
		mBindButton = (Button) findViewById(PsLoginActivity.getIdentifier(this, "id", "bind_button"));
		mRegisterButton = (Button) findViewById(PsLoginActivity.getIdentifier(this, "id", "bind_register_button"));
		mBindButton.setOnClickListener(this);
		mRegisterButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance().trackResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsTracker.getInstance().trackPause(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mBindButton) {
			submit(REGIST_BIND);
		} else if (v == mRegisterButton) {
			submit(REGIST_NEW);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void submit(final int regist) {
		final String name = mAccount.getText().toString().trim();
		final String password = mPassword.getText().toString();
		if (!ToolUtil.checkUserName(name)) {
			showError(getString(PsLoginActivity.getIdentifier(this, "string", "lenovouser_register_error1")));
			return;
		}
		if (password.length() < ChangePasswordActivity.MIN_PASSWORD || password.length() > ChangePasswordActivity.MAX_PASSWORD) {
			showError(getString(PsLoginActivity.getIdentifier(this, "string", "lenovouser_register_error3")));
			return;
		}
		mError.setVisibility(View.GONE);
		setButtonsEnabled(false);
		final Intent in = getIntent();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = LenovoIDSdkInnerService.bindingThirdPartyAccount(AccountBindingActivity.this, name,
						password, in.getStringExtra(ThirdPartyLoginConstants.APPKEY),
						in.getStringExtra(ThirdPartyLoginConstants.ACCESSTOKEN),
						in.getStringExtra(ThirdPartyLoginConstants.REFRESHTOKEN),
						in.getStringExtra(ThirdPartyLoginConstants.OAUTHVERSION),
						in.getStringExtra(ThirdPartyLoginConstants.NAME),
						in.getStringExtra(ThirdPartyLoginConstants.THIRDDESC), false, regist);
				if (result.regionMatches(true, 0, "USS", 0, 3)) {
					return result;
				}
				// "tgt:username": the account is signed in, now the realm's ticket
				String username = result.substring(result.indexOf(':') + 1);
				LenovoIDSdkInnerDataCatche.setCommenData(AccountBindingActivity.this,
						LenovoIDSdkInnerDataCatche.CONF_USSUSERNAME, username);
				if (mRid == null) {
					return "";
				}
				return LenovoIDSdkInnerService.getStData(AccountBindingActivity.this, mRid, username);
			}

			@Override
			protected void onPostExecute(String st) {
				setButtonsEnabled(true);
				if (st.regionMatches(true, 0, "USS", 0, 3)) {
					AnalyticsDataHelper.trackEvent("lenovoid_login", "bind_third_f", st, 0, new ParamMap());
					String code = st.length() > 5 ? st.substring(5) : st;
					int hash = code.indexOf('#');
					showError(PsErrorInfo.getErrorString(AccountBindingActivity.this,
							hash >= 0 ? code.substring(0, hash) : code));
					return;
				}
				AnalyticsDataHelper.trackEvent("lenovoid_login", "bind_third_s", null, 1, new ParamMap());
				Intent data = new Intent();
				data.putExtra("st", st.length() == 0 ? null : st);
				setResult(RESULT_OK, data);
				finish();
			}
		}.execute();
	}

	private void setButtonsEnabled(boolean enabled) {
		mBindButton.setEnabled(enabled);
		mRegisterButton.setEnabled(enabled);
	}

	private void showError(String message) {
		mError.setText(message);
		mError.setVisibility(View.VISIBLE);
	}
}
