package com.lenovo.lsf.account;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.util.AnalyticsDataHelper;

/**
 * Changes the password of the signed-in account (extra "account"): the old password, the new one
 * twice. The new one must be 4 to 20 characters, as at registration, and differ from the old one.
 * The server's answer (0 = changed) closes the screen or shows its error.
 */
public class ChangePasswordActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ChangePasswordActivity";
	static final int MIN_PASSWORD = 4;
	static final int MAX_PASSWORD = 20;

	private String mAccountName;
	private EditText mOldPassword;
	private EditText mNewPassword;
	private EditText mConfirmPassword;
	private TextView mError;
	private Button mChangeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsDataHelper.initAnalyticsTracker(this);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(PsLoginActivity.getIdentifier(this, "layout", "change_password"));
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, PsLoginActivity.getIdentifier(this, "layout", "title"));
		mAccountName = getIntent().getStringExtra("account");

		TextView title = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "title_text"));
		if (title != null) {
			title.setText(PsLoginActivity.getIdentifier(this, "string", "change_password_title"));
			title.setOnClickListener(this);
		}
		View back = findViewById(PsLoginActivity.getIdentifier(this, "id", "title_back"));
		if (back != null) {
			back.setOnClickListener(this);
		}
		TextView account = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "change_account"));
		account.setText(mAccountName);
		mOldPassword = (EditText) findViewById(PsLoginActivity.getIdentifier(this, "id", "change_old_password"));
		mNewPassword = (EditText) findViewById(PsLoginActivity.getIdentifier(this, "id", "change_new_password"));
		mConfirmPassword = (EditText) findViewById(PsLoginActivity.getIdentifier(this, "id", "change_confirm_password"));
		mError = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "change_error"));
		mChangeButton = (Button) findViewById(PsLoginActivity.getIdentifier(this, "id", "change_button"));
		mChangeButton.setOnClickListener(this);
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
		int id = v.getId();
		if (id == mChangeButton.getId()) {
			submit();
		} else {
			onBackPressed();
		}
	}

	/** Checks the form; the string name of the first problem, or null when it can be sent. */
	static String check(String oldPwd, String newPwd, String confirm) {
		if (oldPwd.length() == 0) {
			return "change_password_error_old";
		}
		if (newPwd.length() < MIN_PASSWORD || newPwd.length() > MAX_PASSWORD) {
			return "change_password_error_length";
		}
		if (!newPwd.equals(confirm)) {
			return "change_password_error_confirm";
		}
		if (newPwd.equals(oldPwd)) {
			return "change_password_error_same";
		}
		return null;
	}

	private void submit() {
		final String oldPwd = mOldPassword.getText().toString();
		final String newPwd = mNewPassword.getText().toString();
		String problem = check(oldPwd, newPwd, mConfirmPassword.getText().toString());
		if (problem != null) {
			showError(getString(PsLoginActivity.getIdentifier(this, "string", problem)));
			return;
		}
		mError.setVisibility(View.GONE);
		mChangeButton.setEnabled(false);
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return LenovoIDSdkInnerService.setPasswdInfo(ChangePasswordActivity.this, oldPwd, newPwd, mAccountName);
			}

			@Override
			protected void onPostExecute(Integer code) {
				mChangeButton.setEnabled(true);
				if (code == 0) {
					AnalyticsDataHelper.trackEvent("lenovoid_account", "change_password_s", null, 1, new ParamMap());
					Toast.makeText(ChangePasswordActivity.this,
							PsLoginActivity.getIdentifier(ChangePasswordActivity.this, "string", "change_password_done"),
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					AnalyticsDataHelper.trackEvent("lenovoid_account", "change_password_f", String.valueOf(code), 0, new ParamMap());
					showError(PsErrorInfo.getErrorString(ChangePasswordActivity.this, String.valueOf(code)));
				}
			}
		}.execute();
	}

	private void showError(String message) {
		mError.setText(message);
		mError.setVisibility(View.VISIBLE);
	}
}
