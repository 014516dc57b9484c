/*
 * Runs the forgotten-password screen: the user enters an account name and a captcha code, the code
 * checks them locally, and then it sends a reset request on a worker thread. onCreate builds the
 * views and a keyboard listener, and onResume loads a captcha image. onClick validates the input
 * and calls startForgetPasswd, whose thread either opens ForgetResultActivity or posts an error
 * back to the UI thread. VerifyId is shared by the captcha threads and the request thread.
 * mDeadFlag, set in onDestroy, stops the request thread from acting on a result after the screen
 * is destroyed.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.account.view.AlertDialogBuilder;
import com.lenovo.lsf.account.view.KeyboardLayout;
import com.lenovo.lsf.util.AnalyticsDataHelper;

import java.util.UUID;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {
	private final String TAG = "ForgetPasswordActivity";
	/**
	 * Used as msg.what for MyHandler; the keyboard listener posts it 100 ms after the keyboard
	 * shows, so the scroll happens once the layout has resized.
	 */
	private final int MSG_WAIT_FOR_SOFT_KEYBOARD = 1;
	private LinearLayout ErrorLinearLayout;
	private EditText AccountEdit;
	private EditText VerifyCodeEdit;
	private ImageButton ChangeButton;
	private Button ResetButton;
	private ImageView VerifyImage;
	private TextView mError;
	/**
	 * Written on the UI thread in onDestroy and read by the request thread before it dismisses the
	 * dialog or reacts to the result.
	 */
	private boolean mDeadFlag = false;
	private ProgressDialog mForgetDialog;
	/**
	 * VerifyId holds the captcha id of the latest refresh; startForgetPasswd sends whatever id it
	 * holds when the request thread reads it.
	 */
	private String VerifyId, VerifyCode;
	private KeyboardLayout forgetLayout;
	private ScrollView forgetScrollView;

	/**
	 * Starts at -1 and is set at the end of onCreate. The keyboard listener compares against it so
	 * that a keyboard change that comes with a rotation does not scroll.
	 */
	private int oldOrientation = -1;
	private static final int DIALOG_FAILURE = 1;
	private MyHandler mHandler;
	/**
	 * Cached top offset of the content view; 0 means it has not been measured yet, so MyHandler
	 * measures it again.
	 */
	private int topHeight = 0;
	private ImageButton mTitleBack;
	private TextView mTitleText;
	/**
	 * Taken from the "isBinding" extra; it decides whether the result screen replaces this one or
	 * reports back through onActivityResult.
	 */
	private boolean isBinding = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(PsLoginActivity.getIdentifier(this, "layout",
				"forget"));
		// The custom title layout can be set only after the content view exists; it supplies the
		// title_back and title_text views.
		getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE,
				PsLoginActivity.getIdentifier(this, "layout",
						"title"));
		initTitle();
		// Created on the UI thread, so the delayed scroll message runs there.
		mHandler = new MyHandler();
		Intent intent = getIntent();
		initViews();
		// The listener acts only when the orientation matches the previous callback. Callbacks
		// that arrive before onCreate ends compare against -1 and are skipped.
		forgetLayout
				.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
					public void onKeyBoardStateChange(int state) {
						Configuration newConfiguration = getResources()
								.getConfiguration();
						int newOrientation = newConfiguration.orientation;
						if (oldOrientation == newOrientation) {
							switch (state) {

							// soft keyboard shown: scroll once it has settled
							case KeyboardLayout.KEYBOARD_STATE_SHOW:
								mHandler.sendEmptyMessageDelayed(
										MSG_WAIT_FOR_SOFT_KEYBOARD, 100L);
								break;
							}
						}
						oldOrientation = newOrientation;
					}
				});
		// Prefills the account name and puts the cursor at its end; for example, "abc" selects
		// position 3.
		String username = intent.getStringExtra("username");
		if(username != null){
			AccountEdit.setText(username);
			AccountEdit.setSelection(username.length());
		}
		isBinding = intent.getBooleanExtra("isBinding", false);
		Configuration config = getResources().getConfiguration();
		oldOrientation = config.orientation;
	}

	/**
	 * Wires the title bar's back button and text to onClick, which handles either one as a back
	 * press.
	 */
	private void initTitle() {
		mTitleBack = (ImageButton) findViewById(PsLoginActivity.getIdentifier(this, "id",
				"title_back"));
		mTitleText = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id",
				"title_text"));
		mTitleText.setOnClickListener(this);
		mTitleBack.setOnClickListener(this);

	}

	/**
	 * Each view is found by resource name through PsLoginActivity.getIdentifier. The error text is
	 * taken out of its container at once, so no message shows until showErrorMessage adds it back.
	 */
	private void initViews() {
		mTitleBack = (ImageButton) findViewById(PsLoginActivity.getIdentifier(this, "id",
				"title_back"));
		mTitleBack.setOnClickListener(this);
		mTitleText = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id",
				"title_text"));
		mTitleText.setOnClickListener(this);
		forgetLayout = (KeyboardLayout) findViewById(PsLoginActivity.getIdentifier(this, "id",
				"forget_keyboardLayout"));

		forgetScrollView = (ScrollView) findViewById(PsLoginActivity.getIdentifier(this, "id",
				"forget_scrollview"));

		ErrorLinearLayout = (LinearLayout) findViewById(PsLoginActivity.getIdentifier(this,
				"id", "forget_layout_error"));
		mError = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id",
				"forget_text_error"));
		hideErrorMessage();

		AccountEdit = (EditText) findViewById(PsLoginActivity.getIdentifier(this, "id",
				"forget_edit_account"));
		VerifyCodeEdit = (EditText) findViewById(PsLoginActivity.getIdentifier(this, "id",
				"forget_edit_verifycode"));
		ChangeButton = (ImageButton) findViewById(PsLoginActivity.getIdentifier(this, "id",
				"forget_button_changeanother"));
		ResetButton = (Button) findViewById(PsLoginActivity.getIdentifier(this, "id",
				"forget_button_reset"));
		VerifyImage = (ImageView) findViewById(PsLoginActivity.getIdentifier(this, "id",
				"forget_image_verify"));

		ChangeButton.setOnClickListener(this);
		ResetButton.setOnClickListener(this);
	}

	/**
	 * Reads how far the content view sits from the top of its parent and caches that value in
	 * topHeight for the scroll calculation.
	 */
	private int getTopHeight() {
		View view = getWindow().findViewById(android.R.id.content);
		topHeight = view.getTop();
		return topHeight;
	}

	/**
	 * Scrolls the form so the account field stays visible above the soft keyboard.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_WAIT_FOR_SOFT_KEYBOARD:
				// The offset is measured lazily because it is only known after layout; while it
				// reads 0, every message measures it again.
				if (topHeight <= 0) {
					topHeight = getTopHeight();
				}
				int[] loc = new int[] { -1, -1 };
				AccountEdit.getLocationOnScreen(loc);
				// Scrolls by the account field's screen y minus the top offset, the error area's
				// height and a 10 px margin. For example, y 400, top 100 and error height 50
				// scroll by 240.
				forgetScrollView.scrollBy(0, loc[1] - topHeight
						- ErrorLinearLayout.getHeight() - 10);
				break;
			}
		}
	}

	/**
	 * errorId is a string resource id. The view is removed before it is added, because addView
	 * throws if the child already has a parent.
	 */
	private void showErrorMessage(int errorId) {
		ErrorLinearLayout.removeView(mError);
		mError.setText(errorId);
		ErrorLinearLayout.addView(mError);
	}

	private void hideErrorMessage() {
		ErrorLinearLayout.removeView(mError);
	}

	/**
	 * Loads a new captcha image in the background under a fresh id.
	 */
	private void refreshVerifyImage() {
		new Thread() {
			@Override
			public void run() {
				// Each refresh makes a new id: the 32 hex characters of a UUID without dashes, cut
				// to the first 20. The reset request sends whatever VerifyId holds at that moment;
				// an image that a later refresh has overtaken is not shown.
				final String newId = UUID.randomUUID().toString().replaceAll("-", "")
						.substring(0, 20);
				// Set before the download starts, so a refresh started later overwrites it, and
				// the result check below drops this image.
				VerifyId = newId;
				final Drawable pic = PsCaptServerToolkit.captGetImage(
						ForgetPasswordActivity.this, newId);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!newId.equals(VerifyId)) {
							return;
						}
						if (pic != null) {
							VerifyImage.setImageDrawable(pic);
							VerifyImage.invalidate();
							// Only the image-load error is cleared, so a validation message stays
							// on screen after a new image arrives.
							String errorString = mError.getText().toString();
							String tmeerror = getResources()
									.getString(
											PsLoginActivity
													.getIdentifier(
															ForgetPasswordActivity.this,
															"string",
															"lenovouser_register_error6"));
							if (errorString.equals(tmeerror)) {
								hideErrorMessage();
							}
						} else {
							showErrorMessage(PsLoginActivity.getIdentifier(
									ForgetPasswordActivity.this, "string",
									"lenovouser_register_error6"));
						}
						// Turns the spinner off after either outcome; a superseded refresh returns
						// early and leaves it on for the newer refresh.
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View view) {
		// Resource ids are resolved at runtime, so the view id is matched with an if-chain rather
		// than a switch.
		int id = view.getId();
		if (id == PsLoginActivity.getIdentifier(this, "id", "forget_button_changeanother")) {
			setProgressBarIndeterminateVisibility(true);
			refreshVerifyImage();
		} else if (id == PsLoginActivity.getIdentifier(this, "id", "forget_button_reset")) {
			// The checks run in order: an empty name, then a name that fails
			// ToolUtil.checkUserName, then a trimmed captcha that is not exactly 5 characters
			// long. The first failure shows its message and moves focus.
			String username = AccountEdit.getText().toString().trim();
			if (username.length() == 0) {
				showErrorMessage(PsLoginActivity.getIdentifier(this, "string",
						"username_not_null"));
				AccountEdit.requestFocus();
			} else if (!ToolUtil.checkUserName(username)) {
				showErrorMessage(PsLoginActivity.getIdentifier(this, "string",
						"lenovouser_register_error1"));
				AccountEdit.requestFocus();
			} else if (VerifyCodeEdit.getText().toString().trim().length() != 5) {
				if(VerifyCodeEdit.getText().toString().trim().length() == 0){
					showErrorMessage(PsLoginActivity.getIdentifier(this, "string",
					"forgetfail_string_empty_verify_code"));
				}else{
					showErrorMessage(PsLoginActivity.getIdentifier(this, "string",
					"lenovouser_forget_error1"));
				}
				VerifyCodeEdit.setText("");
				VerifyCodeEdit.requestFocus();
				setProgressBarIndeterminateVisibility(true);
				refreshVerifyImage();
			} else {
				// The event is tracked only after every local check has passed.
				AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "clk_find_pwd",
						username, 0, new ParamMap());
				startForgetPasswd();
			}
		} else if (id == PsLoginActivity.getIdentifier(this, "id", "title_back")
				|| id == PsLoginActivity
						.getIdentifier(this, "id", "title_text")) {
			onBackPressed();
		}
	}

	/**
	 * Shows a progress dialog and then runs the blocking reset call on a new thread; every UI
	 * change from that thread's failure path is posted through runOnUiThread.
	 */
	private void startForgetPasswd() {
		final ProgressDialog dialog = new ProgressDialog(this);
		String msg = getResources().getString(
				PsLoginActivity.getIdentifier(this, "string",
						"lenovouser_forget_progess"));
		// The dialog is kept in mForgetDialog so that onDestroy can dismiss it if the screen goes
		// away mid-request.
		PsLoginActivity.showDialog(this, dialog, msg);
		mForgetDialog = dialog;
		new Thread() {
			@Override
			public void run() {
				final String username = AccountEdit.getText().toString().trim();
				final String verifycode = VerifyCodeEdit.getText().toString().trim();
				// Blocking call that sends the name, the current VerifyId and the code; a return
				// of 0 means success.
				final int ret = LenovoIDSdkInnerService.forgetPassword(
						ForgetPasswordActivity.this, username, VerifyId,
						verifycode);
				// After onDestroy has set the flag, the result is dropped without any UI work.
				if (!mDeadFlag) {
					dialog.dismiss();
					// forget success
					if (ret == 0) {
						AnalyticsDataHelper.trackEvent("lenovoid_findPwd",
								"clk_find_pwd_r_s", username, 0, new ParamMap());
						Intent intent = new Intent(ForgetPasswordActivity.this,
								ForgetResultActivity.class);
						intent.putExtra("find", true);
						intent.putExtra("username", username);
						intent.putExtra("isBinding", isBinding);
						// Without binding, this screen finishes and the result screen takes its
						// place. With binding, it waits for the result, which onActivityResult
						// forwards before finishing.
						if (!isBinding) {
							finish();
							startActivity(intent);
						} else {
							startActivityForResult(intent, 0);
						}
					} else { // forget failure
						AnalyticsDataHelper.trackEvent("lenovoid_findPwd",
								"clk_find_pwd_r_f", username, 0, new ParamMap());

						// The label is built by concatenation: ret 140 gives "error_USS-0140", and
						// ret -1 gives "error_USS-0-1".
						AnalyticsDataHelper.trackEvent("lenovoid_"
								+ "clk_find_pwd_r_f", "error_USS-0" + ret,
								username, 0, new ParamMap());

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideErrorMessage();
								// Codes 140, 100, 103, 135, 151 and 111 each map to an inline
								// string resource; any other code opens the DIALOG_FAILURE dialog.
								if (ret == 140) {
									showErrorMessage(PsLoginActivity
											.getIdentifier(
													ForgetPasswordActivity.this,
													"string",
													"lenovouser_forget_error1"));
									VerifyCodeEdit.requestFocus();
								} else if (ret == 100) {
									showErrorMessage(PsLoginActivity
											.getIdentifier(
													ForgetPasswordActivity.this,
													"string",
													"lenovouser_login_error7"));
									AccountEdit.requestFocus();
								} else if (ret == 103 || ret == 135) {
									showErrorMessage(PsLoginActivity
											.getIdentifier(
													ForgetPasswordActivity.this,
													"string",
													"lenovouser_forget_error3"));
									AccountEdit.requestFocus();
								} else if (ret == 151) {
									showErrorMessage(PsLoginActivity
											.getIdentifier(
													ForgetPasswordActivity.this,
													"string",
													"forget_password_error"));
								} else if (ret == 111) {
									showErrorMessage(PsLoginActivity
											.getIdentifier(
													ForgetPasswordActivity.this,
													"string",
													"lenovouser_login_error8"));
								} else {
									showDialog(DIALOG_FAILURE);
								}
								// For any code except -1, onResume is called directly. It loads a
								// new captcha, which replaces VerifyId, and records a resume with
								// AnalyticsTracker.
								if (ret != -1) {
									onResume();
								}
							}
						});
					}
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result screen's data is passed on only with RESULT_OK, but this screen finishes
		// whatever comes back.
		if (RESULT_OK == resultCode) {
			setResult(resultCode, data);
		}
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The failure dialog, shown through showDialog, has one OK button with no listener, so
		// pressing it only closes the dialog.
		if (id == DIALOG_FAILURE) {
			String msg = getString(PsLoginActivity.getIdentifier(this, "string",
					"lenovouser_forget_failure"));
			return new AlertDialogBuilder(this)
					.setTitle(PsLoginActivity.getIdentifier(this, "string",
							"lenovouser_forget_failuret"))
					.setMessage(msg)
					.setPositiveButton(
							PsLoginActivity.getIdentifier(this, "string",
									"lenovouser_btn_ok"), null).create();
		}
		return super.onCreateDialog(id);
	}




	@Override
	protected void onResume() {
		// Every resume fetches a new captcha under a new id, so a code typed for an earlier image
		// no longer matches.
		setProgressBarIndeterminateVisibility(true);
		refreshVerifyImage();
		AnalyticsTracker.getInstance().trackResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		AnalyticsTracker.getInstance().trackPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The flag is set before the dialog is dismissed, so a request thread that finishes
		// afterwards skips all of its UI work.
		mDeadFlag = true;
		if (mForgetDialog != null && mForgetDialog.isShowing()) {
			mForgetDialog.dismiss();
		}
		super.onDestroy();
	}
}
