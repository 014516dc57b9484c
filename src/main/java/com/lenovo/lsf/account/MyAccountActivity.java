/*
 * Shows the signed-in account's settings screen: on each resume it fetches the user's status in
 * the background and switches rows between a loading state, an unverified notice, an
 * add-login-name row and a remove-alias row. Row clicks open server pages in WebViewActivity
 * through startShowInWeb, which builds the address from the server URL saved by that fetch and the
 * cached TGT ticket. Logout runs through a managed confirmation dialog, a worker thread that waits
 * on the service's isLogoutting flag, and a MyHandler timeout that can clear that flag. mDeadFlag
 * and the static isLogoutTimeout are the state shared between the UI thread and the logout worker.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.account.model.BindAccountInfo;
import com.lenovo.lsf.account.model.UserInfo;
import com.lenovo.lsf.account.view.AlertDialogBuilder;
import com.lenovo.lsf.util.AnalyticsDataHelper;
import com.lenovo.lsf.util.PsDeviceInfo;

/**
 * 我的帐号设置Activity
 */
public class MyAccountActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    private final String TAG = "AccountSettingActivity";

    /**
     * Menu view toggled by the MENU key, back, pause and touches; every toggle helper treats null
     * as hidden and then does nothing.
     */
    private TextView mMenu;
    private LinearLayout mBottomLayout;
    private TextView mBottomText;
    private TextView mBottomNetSettingText;
    private ImageView mAccountImageView;
    private TextView mAccountText;
    private Button mLogout;
    private RelativeLayout mAccountStatusGetingLayout;
    private TextView mAccountStatusGetting;
    private ImageView mAccountStatusGetitngIcon;
    private RelativeLayout mAccountStatusLayout;
    private TextView mAccountStatus;
    private RelativeLayout mBindNameLayout;
    private TextView mBindAccountDescription;
    private RelativeLayout mDeleteBindLayout;
    private TextView mDeleteBindAccount;
    private RelativeLayout mBindThirdLayout;
    private RelativeLayout mMoreLayout;

    private ImageButton mTitleBack;
    private TextView mTitleText;

    private ImageView mBindImageView;

    /**
     * Account from the "account" extra; it keys the TGT lookup, the user-info fetch and logout,
     * and a null value makes onResume close the screen.
     */
    private String mAccountName;
    /**
     * Set in onDestroy and read by the logout worker after logout returns, so a destroyed screen
     * skips dismissing, toasting and finishing.
     */
    private boolean mDeadFlag = false;

    /**
     * Relative paths appended to urlServer by startShowInWeb; the bind and delete paths also get
     * one extra encoded query parameter.
     */
    private static final String VERIFY_ACCOUNT_URL = "wsdk/verifyaccount.jhtml";
    private static final String BIND_USERNAME_URL = "wsdk/addalias.jhtml";
    private static final String DELETE_BIND_USERNAME_URL = "wsdk/todelalias.jhtml";
    private static final String BIND_THIRD_ACCOUNTS_URL = "wsdk/ssostatus.jhtml";

    /**
     * When true, onResume schedules MSG_FINSH so the screen closes itself 1500 ms later.
     */
    private boolean isFinish;

    /**
     * Static so the timeout message and the logout worker see one value; reset to false at the
     * start of each logout.
     */
    private static boolean isLogoutTimeout = false;
    /**
     * DIALOG_LOGOUT is a dialog id and MSG_LOGOUT_TIMEOUT a Handler message code, so both being 1
     * does not clash.
     */
    private static final int DIALOG_LOGOUT = 1;
    private static final int MSG_LOGOUT_TIMEOUT = 1;//登出超时标志

    /**
     * Default base address, replaced by the server query in getUserInfo's background step; links
     * opened before that completes use this default.
     */
    private String urlServer = "https://uss.lenovomm.com/";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, which otherwise
        // throws, and the title layout can only be set after the content.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(PsLoginActivity.getIdentifier(this, "layout", "account_setting"));
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, PsLoginActivity.getIdentifier(this, "layout", "title"));

        Intent intent = getIntent();
        mAccountName = intent.getStringExtra("account");

        isFinish = intent.getBooleanExtra("isFinish", false);

        initViews();
    }

    /**
     * Binds each view by resource name through PsLoginActivity.getIdentifier and routes clickable
     * rows to onClick; no network work happens here, so rows keep their layout defaults until
     * getUserInfo runs.
     */
    void initViews() {
        mTitleBack = (ImageButton) findViewById(PsLoginActivity.getIdentifier(this, "id", "title_back"));
        mTitleBack.setOnClickListener(this);
        mTitleText = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "title_text"));
        mTitleText.setOnClickListener(this);

        mAccountImageView = (ImageView) findViewById(PsLoginActivity.getIdentifier(this, "id", "account_icon"));

        mAccountText = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "account"));
        mAccountText.setText(mAccountName);

        mLogout = (Button) findViewById(PsLoginActivity.getIdentifier(this, "id", "logout_button"));
        mLogout.setOnClickListener(this);

        mAccountStatusGetingLayout = (RelativeLayout) findViewById(PsLoginActivity.getIdentifier(this, "id", "account_status_layout_getting"));
        mAccountStatusGetting = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "account_status_getting"));
        mAccountStatusGetitngIcon = (ImageView) findViewById(PsLoginActivity.getIdentifier(this, "id", "account_status_geting_icon"));

        mAccountStatusLayout = (RelativeLayout) findViewById(PsLoginActivity.getIdentifier(this, "id", "account_status_layout"));
        mAccountStatusLayout.setOnClickListener(this);
        mAccountStatus = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "account_status"));

        mBindNameLayout = (RelativeLayout) findViewById(PsLoginActivity.getIdentifier(this, "id", "bind_account_layout"));
        mBindNameLayout.setOnClickListener(this);
        mBindAccountDescription = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "bind_account_description"));

        String otherLoginName;
        if (mAccountName != null && mAccountName.contains("@")) {
            otherLoginName = getString(PsLoginActivity.getIdentifier(this, "string", "add_another_login_name_phonenum"));
        } else {
            otherLoginName = getString(PsLoginActivity.getIdentifier(this, "string", "add_another_login_name_mail"));
        }

        // The chosen text is inserted as the format argument of the description string.
        mBindAccountDescription.setText(getResources().getString(
                PsLoginActivity.getIdentifier(this, "string", "add_another_login_name_description"), otherLoginName));

        mBindImageView = (ImageView) findViewById(PsLoginActivity.getIdentifier(this, "id", "bind_icon"));

        mDeleteBindLayout = (RelativeLayout) findViewById(PsLoginActivity.getIdentifier(this, "id", "delete_account_layout"));
        mDeleteBindLayout.setOnClickListener(this);
        mDeleteBindAccount = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "delete_account_text"));

        mBindThirdLayout = (RelativeLayout) findViewById(PsLoginActivity.getIdentifier(this, "id", "bind_third_layout"));
        // The third-party binding row starts hidden and getUserInfo leaves its visibility
        // unchanged.
        mBindThirdLayout.setVisibility(View.GONE);
        mBindThirdLayout.setOnClickListener(this);

        mMoreLayout = (RelativeLayout) findViewById(PsLoginActivity.getIdentifier(this, "id", "more_layout"));
        mMoreLayout.setOnClickListener(this);

        mBottomLayout = (LinearLayout) findViewById(PsLoginActivity.getIdentifier(this, "id", "bottom_layout"));
        mBottomText = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "bottom_text"));
        mBottomNetSettingText = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "bottom_network_setting"));
        mBottomNetSettingText.setOnClickListener(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        // MENU is always consumed and toggles the menu view; every other key keeps the default
        // behaviour.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                consumed = true;
                processLogoutMenu();
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
        return consumed;
    }

    // 处理登出菜单
    private void processLogoutMenu() {
        // Flips visibility; with mMenu null, isLogoutButtonShow is false and showLogout does
        // nothing.
        if (isLogoutButtonShow()) {
            showLogout(View.GONE);
        } else {
            showLogout(View.VISIBLE);
        }
    }

    // 显示/隐藏登出按钮
    private void showLogout(int visible) {
        if (mMenu != null) {
            mMenu.setVisibility(visible);
        }
    }

    // 登出按钮是否显示
    private boolean isLogoutButtonShow() {
        return (mMenu != null && mMenu.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Resource ids are resolved by name on each click and compared in order; a view matching
        // none of them is ignored.
        int vId = v.getId();
        if (vId == PsLoginActivity.getIdentifier(this, "id", "logout_button")) {
            showDialog(DIALOG_LOGOUT);
        } else if (vId == PsLoginActivity.getIdentifier(this, "id", "bind_account_layout")) {
            // The four web rows differ only in the path passed; startShowInWeb adds the ticket and
            // any per-path parameter.
            startShowInWeb(BIND_USERNAME_URL);
        } else if (vId == PsLoginActivity.getIdentifier(this, "id", "delete_account_layout")) {
            startShowInWeb(DELETE_BIND_USERNAME_URL);
        } else if (vId == PsLoginActivity.getIdentifier(this, "id", "bind_third_layout")) {
            startShowInWeb(BIND_THIRD_ACCOUNTS_URL);
        } else if (vId == PsLoginActivity.getIdentifier(this, "id", "account_status_layout")) {
            startShowInWeb(VERIFY_ACCOUNT_URL);
        } else if (vId == PsLoginActivity.getIdentifier(this, "id", "more_layout")) {
            // The "more" row opens ChangePasswordActivity for the same account.
            Intent intent = new Intent(this, ChangePasswordActivity.class);
            intent.putExtra("account", mAccountName);
            startActivity(intent);
        } else if (vId == PsLoginActivity.getIdentifier(this, "id", "bottom_network_setting")) {
            // The link under the offline notice opens the system settings screen.
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            startActivity(intent);
        } else if (vId == PsLoginActivity.getIdentifier(this, "id", "title_back") || vId == PsLoginActivity.getIdentifier(this, "id", "title_text")) {
            // Back arrow and title text both go through onBackPressed, so an open menu is closed
            // first.
            onBackPressed();
        }
    }


    /**
     * Runs on every onResume, so returning from a web page or the password screen refetches the
     * status. The offline bar is only a hint: the fetch runs whether or not a network is
     * connected.
     */
    private void getUserInfo() {
        if (isConnect(this)) {
            mBottomLayout.setVisibility(View.GONE);
        } else {
            mBottomLayout.setVisibility(View.VISIBLE);
        }

        new AsyncTask<Void, Void, UserInfo>() {

            @Override
            protected void onPreExecute() {
                Log.i("yisong","onPreExecute");
                // Puts the screen into its loading state: the progress row visible and the status,
                // bind and delete rows hidden until onPostExecute picks one.
                mAccountStatusGetingLayout.setVisibility(View.VISIBLE);
                mAccountStatusGetting.setText(PsLoginActivity.getIdentifier(MyAccountActivity.this, "string", "account_info_getting"));
                mAccountStatusGetitngIcon.setImageResource(PsLoginActivity.getIdentifier(MyAccountActivity.this, "drawable",
                        "account_setting_verified"));

                mAccountStatusLayout.setVisibility(View.GONE);
                mBindNameLayout.setVisibility(View.GONE);
                mDeleteBindLayout.setVisibility(View.GONE);
            }

            @Override
            protected UserInfo doInBackground(Void... params) {
                Log.i("yisong","doInBackground");
                // Stores the queried base address in urlServer, which later startShowInWeb calls
                // use.
                urlServer = PsServerInfo.queryServerUrl(MyAccountActivity.this, "uss");
                Log.i("yisong","LenovoIDSdkInnerService.getUserInfoByTgt");
                return LenovoIDSdkInnerService.getUserInfoByTgt(MyAccountActivity.this, mAccountName);
            }

            @Override
            protected void onPostExecute(UserInfo userInfo) {
                Log.i("yisong","onPostExecute");
                // A null result leaves the progress row visible with error text and the
                // not-verified icon; the other rows stay hidden from onPreExecute.
                if (userInfo == null) {
                    Log.i("yisong","onPostExecute userInfo == null");
                    mAccountStatusGetting.setText(PsLoginActivity.getIdentifier(MyAccountActivity.this, "string", "account_info_getting_error"));
                    mAccountStatusGetitngIcon.setImageResource(PsLoginActivity.getIdentifier(MyAccountActivity.this, "drawable",
                            "account_setting_not_verified"));
                } else {
                    Log.i("yisong","onPostExecute userInfo != null");
                    boolean verify = userInfo.isVerified();
                    Log.d(TAG, " getUserInfo ====== " + userInfo);
                    // Verified: the progress and status rows are hidden and exactly one of the
                    // bind or delete rows is shown.
                    if (verify) {
                        Log.d(TAG, " getUserInfo : case 1");
                        mAccountStatusGetingLayout.setVisibility(View.GONE);
                        mAccountImageView.setImageResource(PsLoginActivity.getIdentifier(MyAccountActivity.this, "drawable",
                                "account_setting_verified"));
                        mAccountStatusLayout.setVisibility(View.GONE);

                        BindAccountInfo bindAccountInfo = userInfo.getBindAccount();
                        Log.d(TAG, " bindAccountInfo == " + bindAccountInfo);
                        if (bindAccountInfo != null) {
                            mBindNameLayout.setClickable(true);
                            String bindName = bindAccountInfo.getBindName();
                            Log.d(TAG, " bindName == " + bindName);
                            // A bound alias goes into mDeleteBindAccount, whose text
                            // startShowInWeb later sends as aliasname; with no alias the add row
                            // is shown instead.
                            if (bindName != null) {
                                mDeleteBindAccount.setText(bindName);
                                mBindNameLayout.setVisibility(View.GONE);
                                mDeleteBindLayout.setVisibility(View.VISIBLE);
                            } else {
                                mBindNameLayout.setVisibility(View.VISIBLE);
                                mDeleteBindLayout.setVisibility(View.GONE);
                            }
                        } else {
                            mBindNameLayout.setVisibility(View.VISIBLE);
                            mDeleteBindLayout.setVisibility(View.GONE);
                            Log.d(TAG, " getUserInfo : case 2");
                        }
                    } else {
                        Log.d(TAG, " getUserInfo : case 3");
                        // Unverified: only the status row is shown, with the not-verified text,
                        // and clicking it opens the verify page; the delete row stays hidden from
                        // onPreExecute.
                        mAccountImageView.setImageResource(PsLoginActivity.getIdentifier(MyAccountActivity.this, "drawable",
                                "account_setting_not_verified"));
                        mAccountStatus.setText(PsLoginActivity.getIdentifier(MyAccountActivity.this, "string", "account_not_verified"));
                        mAccountStatus.setTextColor(0xffee3124);
                        mAccountStatusLayout.setVisibility(View.VISIBLE);
                        mAccountStatusGetingLayout.setVisibility(View.GONE);
                        mBindNameLayout.setVisibility(View.GONE);
                    }
                }
            }
        }.execute();
    }


    /**
     * Builds the logout confirmation; dialogs opened through showDialog are created once per id
     * and then reused, and any other id falls through to the default.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        if (id == DIALOG_LOGOUT) {
            return new AlertDialogBuilder(this).setCancelable(true)
                    .setTitle(PsLoginActivity.getIdentifier(this, "string", "lenovouser_userinfo_text16"))
                    .setMessage(PsLoginActivity.getIdentifier(this, "string", "lenovouser_userinfo_text17"))
                    .setPositiveButton(PsLoginActivity.getIdentifier(this, "string", "lenovouser_btn_ok"), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AnalyticsDataHelper.trackEvent("lenovoid_logout", "clk_logout", null, 0, new ParamMap());

                            String message = getResources().getString(
                                    PsLoginActivity.getIdentifier(MyAccountActivity.this, "string", "lenovouser_userinfo_logouting"));
                            final ProgressDialog progress = new ProgressDialog(MyAccountActivity.this);
                            PsLoginActivity.showDialog(MyAccountActivity.this, progress, message);
                            final Toast toast = Toast.makeText(MyAccountActivity.this, "", Toast.LENGTH_LONG);

                            // Created here on the UI thread, so the timeout is handled on the main
                            // thread; after 120 * 1000 ms = 120 s it clears isLogoutting.
                            final Handler handler = new MyHandler();
                            // Reset before arming so a previous logout's timeout does not count
                            // for this one.
                            isLogoutTimeout = false;
                            handler.sendEmptyMessageDelayed(MSG_LOGOUT_TIMEOUT, 120 * 1000);

                            new Thread() {
                                public void run() {
                                    Log.d(TAG, "HHHHHHHH Logount mAccountName == " + mAccountName);

                                    // Logout runs off the UI thread; if the activity was destroyed
                                    // meanwhile, mDeadFlag makes the worker stop without touching
                                    // the UI.
                                    LenovoIDSdkInnerService.logout(MyAccountActivity.this, mAccountName);
                                    if (!mDeadFlag) {
                                        // 等待登出完成或超时
                                        boolean running = LenovoIDSdkInnerService.isLogoutting;
                                        // Spins until isLogoutting reads false, either because
                                        // logout finished or because the timeout message forced it
                                        // false.
                                        while (running) {
                                            running = LenovoIDSdkInnerService.isLogoutting;
                                        }
                                        // After a normal finish the pending timeout is removed;
                                        // after a timeout that message was already handled.
                                        if (!isLogoutTimeout) {
                                            handler.removeMessages(MSG_LOGOUT_TIMEOUT);
                                        }
                                        // Then the progress dialog closes, success is tracked, the
                                        // logged-out toast is shown and the screen finishes.
                                        progress.dismiss();
                                        AnalyticsDataHelper.trackEvent("lenovoid_logout", "clk_logout_r_s", null, 1, new ParamMap());

                                        toast.setText(getResources().getString(
                                                PsLoginActivity.getIdentifier(MyAccountActivity.this, "string", "lenovouser_userinfo_logouts")));
                                        toast.show();
                                        finish();
                                    }
                                }
                            }.start();
                        }
                    }).setNegativeButton(PsLoginActivity.getIdentifier(this, "string", "lenovouser_btn_cancel"), null).create();
        }

        return super.onCreateDialog(id);
    }

    /**
     * 打开网页处理
     */
    private void startShowInWeb(String url) {
        // The ticket is the TGT cached under "TgtData" for this account.
        String tgt = LenovoIDSdkInnerDataCatche.getUserData(this, "TgtData", mAccountName);

        // Builds urlServer + path + query; e.g. BIND_USERNAME_URL gives urlServer followed by
        // wsdk/addalias.jhtml?ticket=... plus the device language, id, source and app version.
        String requestUrl = urlServer + url
                + "?ticket=" + tgt
                + "&lenovoid.lang=" + PsDeviceInfo.getLanguage(this)
                + "&lenovoid.deviceid=" + PsDeviceInfo.getDeviceId(this)
                + "&lenovoid.source=" + PsDeviceInfo.getSource(this)
                + "&lenovoid.version=" + PsDeviceInfo.getAppVersion(this);

        // Only the bind and delete pages get the extra value, URL-encoded; e.g. an alias "a b@c"
        // is sent as aliasname=a+b%40c.
        if (BIND_USERNAME_URL.equals(url)) {
            requestUrl = requestUrl + "&username=" + encodeQueryValue(String.valueOf(mAccountName));
        } else if (DELETE_BIND_USERNAME_URL.equals(url)) {
            requestUrl = requestUrl + "&aliasname=" + encodeQueryValue(mDeleteBindAccount.getText().toString());
        }

        // Logs only the base address and path, leaving out the query that carries the ticket.
        Log.i(TAG, " Request URL = " + urlServer + url);

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", requestUrl);
        startActivity(intent);
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the raw-value fallback is not
     * expected to run.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * 检查网络是否打开
     *
     * @return boolean
     */
    public static boolean isConnect(Context context) {
        // Returns true as soon as any reported network is CONNECTED; a missing service, a null
        // list or any exception gives false.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.v("error", e.toString());
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without an account there is nothing to show, so the screen closes without tracking or
        // fetching.
        if (mAccountName == null) {
            finish();
        } else {
            AnalyticsTracker.getInstance().trackResume(this);

            // Each resume with isFinish set queues another close 1500 ms later, while the status
            // fetch still starts.
            if (isFinish) {
                new MyHandler().sendEmptyMessageDelayed(MSG_FINSH, 1500);
            }
            getUserInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // An open menu absorbs the first back press; the next one leaves the screen.
        if (isLogoutButtonShow()) {
            showLogout(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        AnalyticsTracker.getInstance().trackPause(this);
        // Hides the menu on pause so it is closed when the screen returns.
        if (isLogoutButtonShow()) {
            showLogout(View.GONE);
        }
        super.onPause();
    }

    private static final int MSG_FINSH = 2;// 延时关闭页面

    /**
     * Handles both delayed messages on the thread that created it. The timeout case forces
     * isLogoutting false, which ends the logout worker's wait, and sets isLogoutTimeout so the
     * worker does not try to remove the already handled message.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_LOGOUT_TIMEOUT:
                    Log.w(TAG, "  logout time out ");
                    LenovoIDSdkInnerService.isLogoutting = false;
                    isLogoutTimeout = true;
                    AnalyticsDataHelper.trackEvent("lenovoid_logout", "clk_logout_r_timeout", null, 1, null);
                    break;
                case MSG_FINSH:
                    // MSG_FINSH closes the screen for the isFinish flow.
                    finish();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so a logout worker still running sees it once logout returns.
        mDeadFlag = true;
        super.onDestroy();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch on any view except mMenu closes an open menu; returning false lets the view
        // handle the touch normally.
        if (!v.equals(mMenu)) {
            if (isLogoutButtonShow()) {
                showLogout(View.GONE);
            }
        }
        return false;
    }

}
