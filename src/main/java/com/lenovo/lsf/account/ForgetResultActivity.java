/*
 * Shows the outcome of a password-reset request, using the "find", "username" and "isBinding"
 * extras sent by ForgetPasswordActivity. It swaps in a failure or a success layout, and the
 * success layout picks mailbox or phone wording by checking whether the account contains "@". The
 * check button opens a web mail address or the messaging app. The login button either returns the
 * account as the result, in binding mode, or opens PsLoginActivity with the account prefilled.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

public class ForgetResultActivity extends Activity implements View.OnClickListener {

	private String account;
	private ImageButton mTitleBack;
	private TextView mTitleText;
	private boolean isBinding = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// A first layout is set so the custom title can be installed; initViews then swaps the
		// content for the fail or success layout, after it has found the title views.
		setContentView(PsLoginActivity.getIdentifier(this, "layout", "change"));
		getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE,
				PsLoginActivity.getIdentifier(this, "layout",
						"title"));
		
		initViews();
	}
	
	@Override
	protected void onResume() {
		AnalyticsTracker.getInstance().trackResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		AnalyticsTracker.getInstance().trackPause(this);
		super.onPause();
	}
	
	private void initViews(){
		mTitleBack = (ImageButton) findViewById(PsLoginActivity.getIdentifier(this, "id",
				"title_back"));
		mTitleBack.setOnClickListener(this);
		mTitleText = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id",
				"title_text"));
		mTitleText.setOnClickListener(this);
		Intent intent = getIntent();
		// The "find" extra defaults to false, so a missing extra shows the failure layout.
		boolean isFind = intent.getBooleanExtra("find", false);
		if (!isFind) {
			account = intent.getStringExtra("username");
			setContentView(PsLoginActivity.getIdentifier(this, "layout",
					"forgetfail"));
			createFailView();
		} else {
			account = intent.getStringExtra("username");
			setContentView(PsLoginActivity.getIdentifier(this, "layout",
					"forgetsuccess"));
			createSuccessView();
		}
		// Read after the layout is built; only onClick uses it.
		isBinding = intent.getBooleanExtra("isBinding", false);
	}
 
	private void createFailView() {
	}

	private void createSuccessView() {
		TextView detailText = (TextView) findViewById(PsLoginActivity
				.getIdentifier(this, "id", "forgetsuccess_string_detail"));
		TextView accountText = (TextView) findViewById(PsLoginActivity
				.getIdentifier(this, "id", "forgetsuccess_text_account"));
		Button checkButton = (Button) findViewById(PsLoginActivity.getIdentifier(
				this, "id", "forgetsuccess_button_check"));
		Button loginButton = (Button) findViewById(PsLoginActivity.getIdentifier(
				this, "id", "forgetsuccess_button_login"));

		// The "@" check picks which string fills the detail format's single argument, and the same
		// check below picks the check button's label.
		if (account.contains("@")) {
			detailText.setText(getResources()
					.getString(
							PsLoginActivity.getIdentifier(this, "string",
									"forgetsuccess_string_detail"),
							getString(PsLoginActivity.getIdentifier(this,
									"string", "forgetsuccess_string_mailbox"))));
		} else {
			detailText.setText(getResources()
					.getString(
							PsLoginActivity.getIdentifier(this, "string",
									"forgetsuccess_string_detail"),
							getString(PsLoginActivity.getIdentifier(this,
									"string", "forgetsuccess_string_phone"))));
		}

		accountText.setText(account);
		if (account.contains("@")) {
			checkButton.setText(PsLoginActivity.getIdentifier(this, "string",
					"forgetsuccess_string_checkmail"));
		} else {
			checkButton.setText(PsLoginActivity.getIdentifier(this, "string",
					"forgetsuccess_string_checksms"));
		}

		checkButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == PsLoginActivity.getIdentifier(this, "id", "forgetsuccess_button_check")) {
			if (account.contains("@")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String[] addressParts = account.split("@");
					Uri uri = Uri.parse("http://mail." + addressParts[1]);
					intent.setData(uri);
					startActivity(intent);
				} catch (Exception e) {
					// Also catches the case where no app can open the address.
					Toast.makeText(
							this,
							PsLoginActivity.getIdentifier(this, "string",
									"open_browser_error"), Toast.LENGTH_LONG)
							.show();
				}

			} else {
				try {
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.setData(Uri.parse("content://mms-sms/"));
					startActivity(i);
				} catch (Exception e) {
					Toast.makeText(this,
							PsLoginActivity.getIdentifier(this, "string",
									"open_sms_error"), Toast.LENGTH_LONG).show();
				}
			}

		} else if (viewId == PsLoginActivity.getIdentifier(this, "id", "forgetsuccess_button_login")) {
			// In binding mode the account goes back as RESULT_OK, which ForgetPasswordActivity
			// passes on. The "" + account concatenation turns a null account into "null".
			if (isBinding) {
				Intent data = new Intent();
				data.putExtra("username", "" + account);
				setResult(RESULT_OK, data);
				finish();
			} else {
				// Otherwise the login screen opens with the account and the fromFindPassword flag
				// set; this activity stays open.
				Intent intent = new Intent(this, PsLoginActivity.class);
				intent.putExtra("username", "" + account);
				intent.putExtra("fromFindPassword", true);
				startActivity(intent);
			}
		} else if (viewId == PsLoginActivity.getIdentifier(this, "id", "title_back")
				|| viewId == PsLoginActivity.getIdentifier(this, "id", "title_text")) {
			onBackPressed();
		}
	}

}
