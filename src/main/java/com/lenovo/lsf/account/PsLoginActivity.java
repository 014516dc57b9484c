/*
 * Drives the account sign-in screen, a two-page ViewPager holding a login form and a registration
 * form. Both pages are inflated for portrait and for landscape, but onCreate wires only the set
 * that matches the current orientation. Most actions work the same way: a password login, a
 * registration, the SMS-based one-key login, a third-party callback or a verification resend shows
 * a ProgressDialog, runs the network call on a worker thread, and gets back to the UI thread
 * through runOnUiThread or a MyHandler message. Fields such as username, password, processDialog
 * and oneKeyInfo carry state between the UI thread, the workers and the handler cases. mDeadFlag
 * is set in onDestroy and cleared in onResume, and late workers check it to skip UI work. A
 * successful password or one-key login either ends in finishLogin, which reports to the static
 * mResponse and callback set before launch, or, when there is no rid, opens MyAccountActivity.
 */
package com.lenovo.lsf.account;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.account.model.LoginResultInfo;
import com.lenovo.lsf.account.sdac.ReflectUtils;
import com.lenovo.lsf.account.view.AlertDialogBuilder;
import com.lenovo.lsf.account.view.KeyboardLayout;
import com.lenovo.lsf.util.AnalyticsDataHelper;
import com.lenovo.lsf.util.AppUtils;
import com.lenovo.lsf.util.DES;
import com.lenovo.lsf.util.PsDeviceInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class PsLoginActivity extends Activity implements View.OnClickListener {
    /**
     * Holds the keys of the name=value pairs that parseCallBackData reads from a third-party login
     * callback. It also holds the extra names under which startBindingActivity copies those values
     * onto the binding Intent.
     */
    public interface ThirdPartyLoginConstants {

        /**
         * 返回码：错误信息
         */
        public static final String ERRORS = "errors";

        /**
         * 返回码：用户名
         */
        public static final String UN = "un";

        /**
         * 返回码：令牌值
         */
        public static final String LPSUTGT = "lpsutgt";

        /**
         * 返回码：过期时间
         */
        public static final String TTL = "ttl";

        /**
         * 返回码：用户ID
         */
        public static final String USERID = "Userid";

        /**
         * 返回码：是否绑定
         */
        public static final String ISBD = "isbd";

        /**
         * 第三方登陆参数：Appkey
         */
        public static final String APPKEY = "appkey";

        /**
         * 第三方登陆参数：第三方授权Token
         */
        public static final String ACCESSTOKEN = "accesstoken";

        /**
         * 第三方登陆参数：第三方授权RefreshToken
         */
        public static final String REFRESHTOKEN = "refreshtoken";

        /**
         * 第三方登陆参数：第三方授权协议版本
         */
        public static final String OAUTHVERSION = "oauthversion";

        /**
         * 第三方登陆参数：第三方用户名
         */
        public static final String SCREENNAME = "screenname";

        /**
         * 第三方登陆参数：第三方用户ID
         */
        public static final String TID = "tid";

        /**
         * 第三方登陆参数：用户邮箱
         */
        public static final String EMAIL = "email";

        /**
         * 第三方登陆参数：是否与LenovoID绑定
         */
        public static final String EXISTED = "existed";

        /**
         * 第三方登陆参数：用户昵称
         */
        public static final String NAME = "name";

        /**
         * 第三方登陆参数：第三方用户头像地址
         */
        public static final String PROFILEIMAGEURL = "profileimageurl";
        
        /**
         * 返回码：上下文参数
         */
        public static final String CTX = "ctx";

        /**
         * 第三方登陆参数：SSO会话
         */
        public static final String SSO = "sso";

        /**
         * 返回码：第三方返回的错误描述
         */
        public static final String THIRDDESC = "thirddesc";
        
        /**
         * 返回码：第三方绑定昵称
         */
        public static final String REVEAL_SCREENNAME = "reveal_ScreenName";
        
        /**
         * 返回码：其他信息
         */
        public static final String OTHERINFO = "otherInfo";
    }

    /**
     * Serves a fixed list of page views to the ViewPager, and each page's view is its own key
     * object, so isViewFromObject only needs to compare the view with the key. onCreate builds it
     * with either list (portrait) or landscapelist, and in both lists index 0 is the login page
     * and index 1 the registration page.
     */
    class MyAdapter extends PagerAdapter {
        ArrayList<View> list;

        public MyAdapter(ArrayList<View> list) {
            super();
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * 从viewPager中删除指定Index位置的页面
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(list.get(position));
        }

        /**
         * Adds the page at this position to the pager and returns that same view as its key. This
         * pairs with the ViewGroup destroyItem above, which removes the view again.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(list.get(position));
            return list.get(position);
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * Returning null saves no adapter state; after a configuration change onCreate simply
         * inflates and adds the pages again.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        /**
         * This is the older View-based overload; unlike the ViewGroup version, it leaves the page
         * attached to the container.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(list.get(position));
            return list.get(position);
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {

        }

    }

    /**
     * Runs handleMessage on the thread whose Looper it is bound to. onCreate builds it with the
     * no-argument constructor on the UI thread, so every case below may touch views. Worker
     * threads reach the UI by posting the MSG_* codes to it.
     */
    class MyHandler extends Handler {
        public MyHandler() {
        }

        public MyHandler(Looper L) {
            super(L);
        }

        @Override
        // 子类必须重写此方法,接受数据
        public void handleMessage(Message msg) {

            switch (msg.what) {
            // Posted 1000 ms after a successful registration, so the new account logs in with the
            // username and password that the register form left in the shared fields.
            case MSG_LOGIN:
                // 此处可以更新UI

            	 startLoginProcess(false);
                break;
            // Posted 90000 ms after the one-key SMS is sent. Setting isTimeout ends the polling
            // loop in startOneKeyRegisterProgress, and that thread then cancels the progress
            // dialog.
            case MSG_TIMEOUT:
                // 此处可以更新UI
                isTimeout = true;

                AnalyticsDataHelper.trackEvent("lenovoid_login",
                        "clk_login_onekey_query_sms_timeout", null, 0, new ParamMap());
                showErrorMessage(getResources().getString(
                        getIdentifier(mContext, "string", "register_time_out")));

                break;
            // Posted 100 ms after the soft keyboard appears. It scrolls the form so that the
            // focused field sits just below the window content top and the error strip.
            case MSG_WAIT_FOR_SOFT_KEYBOARD:
                // topHeight is measured on the first keyboard event and reused after that.
                if (topHeight <= 0) {
                    topHeight = getTopHeight();
                }

                int y = -1;
                int[] loc = { -1, -1 };

                if (isRegistPage) {
                    if (RegisterVerifyCodeEdit.isFocused()) {
                        RegisterVerifyCodeEdit.getLocationOnScreen(loc);
                        y = loc[1];

                        {
                            // Worked example: the field top is at screen y=600, topHeight is 80
                            // and the error strip is 40 px tall, so the form scrolls 600-80-40-10
                            // = 470 px up and the field lands 10 px below the strip.
                            registScrollView.scrollBy(0, y - topHeight - ErrorLinearLayout_reg.getHeight()-10);
                        }
                    } else if (RegisterPasswordAgainEdit.isFocused()) {

                    } else {
                        // Any other register field that has focus anchors the scroll to the
                        // account field, with a 45 px margin instead of 10.
                        RegisterAccountEdit.getLocationOnScreen(loc);
                        y = loc[1];

                        {
                            registScrollView.scrollBy(0, y - topHeight
                                    - ErrorLinearLayout_reg.getHeight() - 45);
                        }
                    }
                } else {
                    LoginAccountEdit.getLocationOnScreen(loc);
                    y = loc[1];
                    // The error container is looked up again in the login page for the current
                    // orientation, because onPageSelected may have left ErrorLinearLayout pointing
                    // into another page.
                    ErrorLinearLayout = (LinearLayout) (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                    ? LoginPageLandscape : LoginPage).findViewById(getIdentifier(PsLoginActivity.this,
                                    "id", "login_layout_error"));
                    loginScrollView.scrollBy(0, y - topHeight
                            - ErrorLinearLayout.getHeight() - 10);
                }
                break;
            // Sent from onCreate only when one of the packages checked by isInstalled or
            // isInstalledOld is present. If the inner cache holds no accounts, the credentials
            // stored by that package's provider are read with getValue and used for a silent
            // login.
            case MSG_GET_OLD_LOGIN_DATA:
                String users[] = LenovoIDSdkInnerDataCatche.getAccounts(PsLoginActivity.this);

                if (users == null || users.length == 0) {
                    username = getValue("LenovoUser", "UserName");
                    password = getValue("LenovoUser", "Password");
                    startLoginProcess(false);
                }

                break;
            // Sent 500 ms after the register page is shown while no WebView exists yet, so the
            // terms page starts loading before the user opens the dialog.
            case MSG_INIT_WEBVIEW:
                initWebView();
                getProtocolUrl();

                break;
            // The URL arrives from getProtocolUrl's worker thread, and loading happens here
            // because WebView calls must be made on the UI thread.
            case MSG_PROTOCOL_URL:
                String url = (String) msg.obj;
                webView.loadUrl(url);
                break;
            // Sent by the one-key worker once the server reports the account. The bundle carries
            // the account name, the password from oneKeyInfo, and whether a password was already
            // set.
            case MSG_REGISTERED:
                Bundle b = msg.getData();
                username = b.getString("username");
                password = b.getString("password");
                String isPasswordSet = b.getString("isPasswordSet");

                Log.d(TAG, "username " + username
                        + " isPasswordSet " + isPasswordSet);
                // Stores the one-key account name in system settings under LENOVO_PHONE_NUMBER_TAG
                // before the login starts.
                Settings.System.putString(getContentResolver(),
                        LENOVO_PHONE_NUMBER_TAG, username);

                // Passing true selects the one-key login path, which shows the verifying message
                // and uses the one-key analytics names.
                startLoginProcess(true);

                break;
            default:
                break;
            }
        }
    }

    /**
     * Receives the sent-status broadcast for the one-key SMS, where getResultCode carries the
     * result reported by the sender. On any result other than RESULT_OK, the message is sent again
     * through ToolUtil.sendMSimSms. The receiver unregisters after the first matching broadcast,
     * so the sent status of that second attempt is not observed.
     */
    private class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(context == null || intent == null){
                return;
            }
            int retCode = getResultCode();
            Log.d(TAG, "send msg to SmsService retCode == " + retCode);
            if (SMS_ACTIOIN.equals(intent.getAction())) {
                if (retCode != Activity.RESULT_OK) {
                    Log.d(TAG, "send msg to SmsService failed(error is !" + retCode + ")");
                    ToolUtil.sendMSimSms(PsLoginActivity.this, oneKeyInfo);
                } else {
                    Log.d(TAG, "send msg to SmsService success!");
                }
                
                unRegistSMSReceiver();
            }
        }
    }

    /**
     * Tracks which page is showing. isRegistPage follows the selected index, and the
     * error-container reference is pointed at the newly shown page.
     */
    class MyListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Index 0 is the login page in both lists, so any other index counts as the register
            // page.
            isRegistPage = (position != 0);

            // Every switch to the register page loads a fresh captcha, while the terms WebView is
            // prepared only the first time.
            if (isRegistPage) {
                refreshVerifyImage();

                if (webView == null) {
                    mHandler.sendEmptyMessageDelayed(MSG_INIT_WEBVIEW, 500);
                }
            }

            if (viewPager == null) {
                Log.e(TAG, "HHHHHHHHHHHH onPageSelected : viewPager === " + viewPager);
                return;
            }
            
            // Removes any error shown on the page being left, so it does not reappear when the
            // user swipes back.
            if (ErrorLinearLayout != null) {
                ErrorLinearLayout.removeView(mError);
            }

            if (ErrorLinearLayout_reg != null) {
                ErrorLinearLayout_reg.removeAllViews();
            }

            // The error container is read again from the pager child at this position. If that
            // child is missing, the portrait register page is used for the register index.
            View v = viewPager.getChildAt(position);

            if (v != null) {
                ErrorLinearLayout = (LinearLayout) v
                        .findViewById(getIdentifier(PsLoginActivity.this, "id",
                                "login_layout_error"));
            } else if (isRegistPage) {
                ErrorLinearLayout = (LinearLayout) RegisterPage
                        .findViewById(getIdentifier(PsLoginActivity.this, "id",
                                "login_layout_error"));
            }
        }
    }

    /**
     * Created by registSMSReceiver and released by unRegistSMSReceiver; isSMSReceiverRegisted
     * guards the release.
     */
    private SmsReceiver receiver;
    // 当前是否为注册界面
    private boolean isRegistPage;
    /**
     * The position of each page in its list. onCreate fills these with indexOf, which gives 0 for
     * login and 1 for register in both orientations, so onClick can pass either pair to
     * setCurrentItem.
     */
    private int RegisterPageIndex;
    private int LoginPageIndex;
    private int RegisterPageIndexLandscape;
    private int LoginPageIndexLandscape;
    // 主界面的容器
    ViewPager viewPager;
    // 登录界面、注册界面的容器
    ViewGroup main, group;
    // 存放登录界面及注册界面的容器
    static ArrayList<View> list;
    /**
     * Both static lists are replaced on every onCreate, so each instance works on pages it
     * inflated itself.
     */
    static ArrayList<View> landscapelist;

    // 登录界面和注册界面的ScrollView
    private ScrollView loginScrollView;
    private ScrollView registScrollView;
    // 监听软键盘状态的根布局
    private KeyboardLayout mainUI;
    TextView textView;
    // 登录界面和注册界面
    private View LoginPage, RegisterPage;
    // 横屏时的登录界面和注册界面
    private View LoginPageLandscape, RegisterPageLandscape;
    //按钮区域
    private RelativeLayout PhoneloginLayout;
    private LinearLayout thridLoginLayout ;
    private Button  mPhoneLoginInfo;            //一键登录
    private ImageView mPhoneLoginLogo;
    // 第三方登录按钮
    private ImageView qqLoginButton;
    private ImageView sinaLoginButton;
    private Button LoginButton;
    
    private TextView mRegisterPage;            //注册界面
    private TextView mForgetPassword;       //忘记密码
    private TextView mLoginHaveNoid;        //无账号

    // 用户名编辑框
    private EditText LoginAccountEdit;
    // 用户密码编辑框
    private EditText LoginPasswordEdit;

    // 跳转登录界面
    private TextView mLoginPage;
    // 更换验证码
    private ImageButton ChangeoneButton;
    // 用户名编辑框
    private EditText RegisterAccountEdit;
    // 用户密码编辑框
    private EditText RegisterPasswordEdit;
    // 二次密码编辑框
    private EditText RegisterPasswordAgainEdit;
    // 验证码编辑框
    private EditText RegisterVerifyCodeEdit;
    // 验证码图片
    private ImageView VerifyImage;
    // 注册按钮
    private Button RegisterButton;
    private TextView mProtocolMore;
    // 注册错误信息布局
    private LinearLayout ErrorLinearLayout;
    /**
     * The error container on the register page. showErrorMessage empties it with removeAllViews
     * before adding mError.
     */
    private LinearLayout ErrorLinearLayout_reg;

    // 注册界面的乐联网协议
    private TextView mLenovoProtocol;
    /**
     * The single shared error row. It moves between the login and register containers, and a view
     * can have only one parent, so it must be removed from one container before it is added to
     * another.
     */
    private LinearLayout mError;
    /**
     * The text inside mError. refreshVerifyImage compares it with the captcha error string to
     * decide whether the error can be hidden.
     */
    private TextView logRegErrorText;
    // 读取协议地址
    private String mProtocolUrl;
    /**
     * Built once by showProtocolDialog and shown again on every later tap.
     */
    private AlertDialog mProtocolDialog;
    // checkBox
    private ImageView mCheckbox;

    /**
     * The callback URI prefix: the package name plus ".openapp.lenovoid". getSchame fills it
     * lazily, and onActivityResult reads it directly.
     */
    private static String SCHEME = null;

    // header title
    private ImageButton mTitleBack;
    private TextView mTitleText;
    private ImageButton mTitleAppLine;
    private TextView mTitleAppName;

    /**
     * The host app name from the manifest meta-data "lenovoid:threadPatyAppName". It is shown in
     * the title bar when non-empty and passed on to MyAccountActivity.
     */
    private String APPNAME;
    /**
     * The locale country sent with registration when the device language is not zh-CN; it is null
     * for zh-CN.
     */
    private String CountryCode;

    // rid from the launching intent
    private static String rid = null;
    /**
     * These static listeners are shared by every instance. They are set through setResponse and
     * setCallback before the Activity starts, and finishLogin or onBackPressed report to them.
     */
    private static LenovoIDSdkInnerResponse mResponse;
    private static OldPsAuthenServiceL.OnAuthenListener callback;
    /**
     * The one-key password taken from a status-0 server reply. When it is set, a successful login
     * posts it in a notification.
     */
    private String oneKeyPsw = null;
    /**
     * Packages whose presence makes onCreate try the credentials stored at EX_USERDATA_URI.
     */
    private static String EX_PACKAGE_NAME_OLD = "com.lenovo.leos.pushsetting";
    private static String EX_PACKAGE_NAME = "com.lenovo.leos.pushengine";
    private static Uri EX_USERDATA_URI = Uri
            .parse("content://com.android.provider.pushsetting/userdata");

    /**
     * The current progress dialog. Each operation replaces it, and the worker or a UI callback
     * dismisses it and sets it back to null.
     */
    private ProgressDialog processDialog;
    private WebView webView;
    private static final String TAG = "PsLoginActivity";
    // 协议复选框默认选中
    private boolean agreeProtocol;
    // 全局添加用户名、密码、验证码数据
    private String username, password, VerifyId, VerifyCode;
    /**
     * True from onDestroy until the next onResume. Worker threads and onCreateDialog check it so
     * they do not drive the UI of a destroyed Activity.
     */
    private boolean mDeadFlag = false;

    /**
     * Message codes for MyHandler; they only need to differ from one another.
     */
    private final static int MSG_LOGIN = 0;
    private final static int MSG_TIMEOUT = 1;
    private final static int MSG_REGISTERED = 2;
    private final static int MSG_WAIT_FOR_SOFT_KEYBOARD = 5;
    private final static int MSG_GET_OLD_LOGIN_DATA = 6;
    private final static int MSG_INIT_WEBVIEW = 7;
    private final static int MSG_PROTOCOL_URL = 19;
    private MyHandler mHandler;
    protected boolean mRequestNewAccount = true;
    /**
     * Set by onPause when it hides a visible progress dialog, so that onResume shows the same
     * dialog again.
     */
    private boolean isProcessDialogPause=false;

    /**
     * False when the one-key reply says no password was set. The following successful login then
     * saves the password as "onkey" user data.
     */
    private boolean isPasswordSet=true;
    /**
     * Reset just before the polling starts and set by the MSG_TIMEOUT case; the polling loop reads
     * it after each one-second wait.
     */
    private boolean isTimeout; // 一键登录是否超时

    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private final static int REQUEST_THIRDLOGIN_CODE = 5; // 第三方登陆请求
    private final static int REQUEST_FINDPWD_CODE = 6; // 找回密码请求

    private final static int REQUEST_BINDTHIRD_CODE = 7;

    /**
     * Ids of the managed dialogs built in onCreateDialog and shown with showDialog(int).
     */
    private static final int DIALOG_LOGIN_FAILURE = 1;
    private static final int DIALOG_LOGIN_RESEND = 2;
    private static final int DIALOG_LOGIN_RESENDS = 3;
    private static final int DIALOG_LOGIN_RESENDF = 4;
    private static final int DIALOG_REGISTER_FAILURE = 5;
    private static final int DIALOG_REGISTER_RESENDS = 6;
    private static final int DIALOG_REGISTER_RESENDF = 7;
    private static final int DIALOG_REGISTER_REGISTERLEGAL = 10;
    private static final int DIALOG_LOGIN_ONEKEYRESENDS = 11;

    /**
     * The prefetched one-key SMS data. The getOnkeyPre thread writes it, and the one-key worker
     * reads it, fetches it again when it is null, and clears it after use.
     */
    private ToolUtil.OneKeyInfo oneKeyInfo = null;
    /**
     * True while the prefetch thread runs; the one-key worker waits on it instead of starting a
     * second fetch at the same time.
     */
    private boolean OnkeyPreStart=false;

    public static final String LENOVOID_HAS_LOGIN = "lenovoid_has_login";
    public static final String LENOVO_PHONE_NUMBER_TAG = "lenovo_phone_number_tag";
    public static final String SERVICE_SETTING_TAG = "lenovo_service_setting_tag";

    /**
     * The action name of the sent-status broadcast that SmsReceiver listens for.
     */
    private static final String SMS_ACTIOIN = "SMS_SEND_ACTIOIN";
   

    // 上一次的屏幕方向
    private int oldOrientation=-1;
    /**
     * The top offset of the window content view, measured by getTopHeight and subtracted from
     * on-screen field positions.
     */
    private int topHeight = 0;

    /**
     * "qqsns" or "sina", whichever provider was chosen last. It only selects the analytics event
     * names when the callback arrives.
     */
    private String thirdLoginType = "";
    private boolean isThirdLogining = false;
    /**
     * Tracks registration so that unRegistSMSReceiver does not call unregisterReceiver for a
     * receiver that is not registered, which the platform rejects.
     */
    private Boolean isSMSReceiverRegisted = false;
    /**
     * Set while the one-key worker runs and saved across recreation. onRestoreInstanceState reads
     * the saved value into isOneKeyLoginLoading and restarts the one-key flow.
     */
    private Boolean isOneKeyLoading = false;
    private Boolean isOneKeyLoginLoading = false;
    /**
     * Set while a password login runs and saved in onSaveInstanceState, so a recreated Activity
     * restarts that login.
     */
    private Boolean isLoginLoading = false;
    /**
     * Inflates both orientation page sets but wires only the set for the current orientation. The
     * order of steps matters: mContext must be set before startLoginProcess can resolve resources,
     * and requestWindowFeature must come before setContentView for the custom title to apply.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "HHH onCreate ========== ");
        
        AnalyticsDataHelper.initAnalyticsTracker(this);

        // Starts fetching one-key data in the background at once, so it is often ready before the
        // user taps one-key login.
        getOnkeyPre();

        mContext = this;

        Intent intent = this.getIntent();
        // A non-null rid marks a request from a calling app. With it, a successful login fetches a
        // token for that rid and returns it through finishLogin instead of opening
        // MyAccountActivity.
        rid = intent.getStringExtra("rid");
        String source = intent.getStringExtra("source");
        ToolUtil.setSource(source);

        String extraUsername = intent.getStringExtra("username");
        String extraPassword = intent.getStringExtra("password");

        // A non-blank username together with a non-empty password in the launch Intent logs in
        // immediately. A username alone only ends up pre-filling the login field in onResume.
        if(extraUsername != null && extraUsername.trim().length() > 0 ){
            username = extraUsername;
            if(extraPassword != null && extraPassword.length() > 0){
                password = extraPassword;
                startLoginProcess(false);
            }
        }

        // The terms checkbox starts accepted, which matches the check drawable set in initViews
        // and initViewsLandscape.
        agreeProtocol = true;
        mHandler = new MyHandler();

        if (isInstalled(mContext) || isInstalledOld(mContext)) {
            mHandler.sendEmptyMessage(MSG_GET_OLD_LOGIN_DATA);
        }

        APPNAME = AppUtils.getLenovoMetaData("lenovoid:threadPatyAppName", mContext);
        Log.i("LoginUi",APPNAME);

        LayoutInflater inflater = getLayoutInflater();
        //横屏：获取landscape 界面的layout
        LoginPageLandscape = inflater.inflate(getIdentifier(PsLoginActivity.this, "layout", "login_landscape"), null);
        RegisterPageLandscape = inflater.inflate(getIdentifier(PsLoginActivity.this, "layout", "register_landscape"), null);
        landscapelist = new ArrayList<View>();
        landscapelist.add(LoginPageLandscape);
        landscapelist.add(RegisterPageLandscape);
        LoginPageIndexLandscape = landscapelist.indexOf(LoginPageLandscape);
        RegisterPageIndexLandscape = landscapelist.indexOf(RegisterPageLandscape);
        //竖屏：获取viewpage界面的layout
        LoginPage = inflater.inflate(getIdentifier(PsLoginActivity.this, "layout", "login") , null);
        RegisterPage = inflater.inflate(getIdentifier(PsLoginActivity.this, "layout", "register"), null);
        list = new ArrayList<View>();
        list.add(LoginPage);
        list.add(RegisterPage);

        LoginPageIndex = list.indexOf(LoginPage);
        RegisterPageIndex = list.indexOf(RegisterPage);

        // KeyboardLayout reports the keyboard showing and hiding through the listener below.
        mainUI = (KeyboardLayout) inflater.inflate(getIdentifier(PsLoginActivity.this, "layout", "uilayout"),null);
        
        mainUI.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {  
            public void onKeyBoardStateChange(int state) {
                // Rotation also resizes the layout, so a keyboard-show event in the same callback
                // as an orientation change is ignored and only the stored orientation is updated.
                int newOrientation = getResources().getConfiguration().orientation;
                // 若先后两次及orientation相同才能判断
                if (oldOrientation == newOrientation ) {
                	 switch (state) {  
                     case KeyboardLayout.KEYBOARD_STATE_SHOW:  
                     	mHandler.sendEmptyMessageDelayed(MSG_WAIT_FOR_SOFT_KEYBOARD, 100);
                         break;  
                     default:  
                         break;  
                     }  
                }         
                // update oldOrientation to newOrientation
                oldOrientation = newOrientation;
                
               
            }  
        });
        // Seeds the comparison so that the first keyboard event after creation is handled.
        oldOrientation = getResources().getConfiguration().orientation;
        viewPager = (ViewPager) mainUI.findViewById(getIdentifier(PsLoginActivity.this, "id", "viewPager"));
        
        // This has to come before setContentView. The title layout is then installed with
        // setFeatureInt, and initTitle looks up its views.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(mainUI);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, getIdentifier(PsLoginActivity.this, "layout", "title"));
        initTitle();

        // 在setContentView 之后
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Only the matching page set gets an adapter and field wiring; the other set stays
            // inflated but unused until the Activity is created again.
            viewPager.setAdapter(new MyAdapter(landscapelist));
            viewPager.setOnPageChangeListener(new MyListener());
            initViewsLandscape();
            Log.e("LoginUi", "landInitCreat start !!!");
        } else {
            viewPager.setAdapter(new MyAdapter(list));
            viewPager.setOnPageChangeListener(new MyListener());
            initViews();
            Log.e("LoginUi", "VicInitCreat start !!!");
        }
    }

    /**
     * Runs after onCreate has wired the views, so the edit fields can be filled directly. The
     * login account goes into username instead, and onResume copies it into the field unless a
     * cached UserName takes precedence.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	Log.w("LoginUi", "onRestoreInstanceState!!!");
    	if (savedInstanceState != null){
    		Log.e("LoginUi", "savedInstanceState is not null");
    		username = savedInstanceState.getString("loginPage_account");
    		LoginPasswordEdit.setText(savedInstanceState.getString("loginPage_password"));
    		RegisterAccountEdit.setText(savedInstanceState.getString("registPage_account"));
    		RegisterPasswordEdit.setText(savedInstanceState.getString("registPage_password"));
    		RegisterPasswordAgainEdit.setText(savedInstanceState.getString("registPage_confirm"));
    		agreeProtocol = savedInstanceState.getBoolean("registPage_isAccept");
    		// Restores the checkbox drawable and the register-button state that onClick toggles
    		// for the same flag.
    		if (agreeProtocol){
				mCheckbox.setBackgroundResource(getIdentifier(mContext, "drawable","check"));
				RegisterButton.setEnabled(true);
				RegisterButton.setTextColor(0xff2E2E2E);
    		}else {
				mCheckbox.setBackgroundResource(getIdentifier(mContext, "drawable", "frame"));
				RegisterButton.setEnabled(false);
				RegisterButton.setTextColor(Color.GRAY);
			}
    		
    		// Restarts an interrupted one-key or password login, so the recreated screen shows its
    		// progress dialog again.
    		isOneKeyLoginLoading = savedInstanceState.getBoolean("loginPage_isOneKeyLogining");
    		Log.w("LoginUi", "change screen loading ?:::" + isOneKeyLoginLoading);
    		if(isOneKeyLoginLoading){
    			Log.w("LoginUi", "change screen loading OneKey!!");
    			startOneKeyRegisterProgress();
    		}

    		isLoginLoading = savedInstanceState.getBoolean("loginPage_isLogining");
    		if(isLoginLoading){
    			Log.w("LoginUi", "change screen loading!!");
    			startLoginProcess(false);
    		}
    		
    	}
    	super.onRestoreInstanceState(savedInstanceState);
    }
    
    /**
     * Saves the form text and the in-progress flags under the keys that onRestoreInstanceState
     * reads back. The password fields are included so a rotation does not clear them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	outState.putString("loginPage_account", LoginAccountEdit.getText().toString());
    	outState.putString("loginPage_password", LoginPasswordEdit.getText().toString());
    	outState.putString("registPage_account", RegisterAccountEdit.getText().toString());
    	outState.putString("registPage_password", RegisterPasswordEdit.getText().toString());
    	outState.putString("registPage_confirm", RegisterPasswordAgainEdit.getText().toString());
    	outState.putBoolean("registPage_isAccept", agreeProtocol);
    	Log.i("LoginUi", "savedInstance isOneKeyLogining:::" + isOneKeyLoading);
    	outState.putBoolean("loginPage_isOneKeyLogining", isOneKeyLoading);
    	outState.putBoolean("loginPage_isLogining", isLoginLoading);
    	super.onSaveInstanceState(outState);
    }
   

    /**
     * 横屏初始化界面
     */
    private void initViewsLandscape() {
        // Looks up every view from the landscape pages into the same fields that initViews fills,
        // so the rest of the class works in either orientation.
        Log.e("LoginUi", "Landscape init start!");
        loginScrollView = (ScrollView) LoginPageLandscape.findViewById(getIdentifier(PsLoginActivity.this, "id", "login_scrollview"));
        registScrollView = (ScrollView) RegisterPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "regist_scrollview"));
        //按钮区域
        PhoneloginLayout = (RelativeLayout) LoginPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_layout_phonelogin"));
        mPhoneLoginInfo = (Button) LoginPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_phoneloginin_image"));
        mPhoneLoginLogo = (ImageView) LoginPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_phoneloginin_logo"));
        thridLoginLayout = (LinearLayout) LoginPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "third_login_layout"));
        
        mRegisterPage = (TextView) LoginPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_text_registration"));
        mLoginHaveNoid = (TextView) LoginPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_text_havenoid"));
        mRegisterHaveid = (TextView) RegisterPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "register_text_haveid"));        
        mLoginPage = (TextView) RegisterPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "register_text_login"));
        
        Log.e("LoginUi", "get the forgetView`s id :::" + getIdentifier(PsLoginActivity.this,"id", "login_text_forgetpwd"));
        mForgetPassword = (TextView) LoginPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_text_forgetpwd"));
        mCheckbox = (ImageView) RegisterPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "register_image_frame"));

        // The checked drawable matches agreeProtocol, which onCreate sets to true.
        mCheckbox.setBackgroundResource(getIdentifier(PsLoginActivity.this, "drawable", "check"));
        LoginButton = (Button) LoginPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_button_login"));
        sinaLoginButton = (ImageView) LoginPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_sina"));
        qqLoginButton = (ImageView) LoginPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_qq"));
        RegisterButton = (Button) RegisterPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "register_button_register"));
                // edittext:  
        LoginAccountEdit = (EditText) LoginPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_edit_account"));
        LoginPasswordEdit = (EditText) LoginPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_edit_password"));
        RegisterAccountEdit = (EditText) RegisterPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "register_edit_account"));
        RegisterPasswordEdit = (EditText) RegisterPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "register_edit_setpwd"));
        RegisterPasswordAgainEdit = (EditText) RegisterPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "register_edit_confirmpwd"));
        RegisterVerifyCodeEdit = (EditText) RegisterPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "register_edit_verifycode"));
        VerifyImage = (ImageView) RegisterPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "register_image_verify"));
        ChangeoneButton = (ImageButton) RegisterPageLandscape.findViewById(getIdentifier(PsLoginActivity.this, "id","register_button_changeanother"));
        
        
               
        ErrorLinearLayout = (LinearLayout) LoginPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_layout_error"));
        ErrorLinearLayout_reg = (LinearLayout) RegisterPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_layout_error_reg"));
        mError = (LinearLayout) LoginPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_text_error"));
        // Detaches the error row so that no error shows until showErrorMessage adds it back.
        ErrorLinearLayout.removeView(mError);
        logRegErrorText = (TextView) mError.findViewById(getIdentifier(PsLoginActivity.this,"id", "log_reg_error_text"));

        mLenovoProtocol = (TextView) RegisterPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,"id", "register_text_protocol"));

        // Colors the agree phrase inside the terms text. The phrase is found with indexOf, and a
        // ForegroundColorSpan covers exactly its length; for a phrase of 8 characters starting at
        // index 3, the span covers indexes 3 to 11.
        String aggressString = getResources().getString( getIdentifier(PsLoginActivity.this, "string","register_string_agree"));
        String protocolString = mLenovoProtocol.getText().toString();
        int length = aggressString.length();

        // The span is applied only when the whole text is longer than the phrase, meaning there is
        // other text around it.
        if (protocolString.length() > length) {
            int startLength = protocolString.indexOf(aggressString);
            SpannableStringBuilder style = new SpannableStringBuilder(
                    mLenovoProtocol.getText());
            style.setSpan(new ForegroundColorSpan(0xff2E2E2E), startLength,
                    startLength + length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mLenovoProtocol.setText(style);
        }

        mProtocolMore = (TextView) LoginPageLandscape.findViewById(getIdentifier(PsLoginActivity.this,
                "id", "login_protocol"));

        aggressString = getResources().getString(getIdentifier(PsLoginActivity.this,
                "string", "login_string_agree"));
        protocolString = mProtocolMore.getText().toString();
        length = aggressString.length();

        if (protocolString.length() > length) {
            int startLength = protocolString.indexOf(aggressString);
            SpannableStringBuilder style = new SpannableStringBuilder(
            		mProtocolMore.getText());
            style.setSpan(new ForegroundColorSpan(0xff878787), startLength,
                    startLength + length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
           mProtocolMore.setText(style);
        }

        mForgetPassword.setOnClickListener(this);
        mRegisterPage.setOnClickListener(this);
        mLoginPage.setOnClickListener(this);
        mLenovoProtocol.setOnClickListener(this);
        mProtocolMore.setOnClickListener(this);

        LoginButton.setOnClickListener(this);
        RegisterButton.setOnClickListener(this);
        sinaLoginButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        
        ChangeoneButton.setOnClickListener(this);
        mCheckbox.setOnClickListener(this);
        mLoginHaveNoid.setOnClickListener(this);
        mRegisterHaveid.setOnClickListener(this);
        mPhoneLoginInfo.setOnClickListener(this);

        RegisterButton.setEnabled(true);
        
        // One-key login is offered only with a ready SIM and the zh-CN language. Otherwise
        // removePhoneLogin(false) keeps the landscape button visible but greyed out.
        String lang = PsDeviceInfo.getLanguage(this);
        if (PsLoginActivity.isSimReady(this) && lang.equalsIgnoreCase("zh-CN")) {
        	Log.e("LoginUi", "Show OneKey!!!!");
            showPhoneLogin(false);
        } else {
            removePhoneLogin(false);
        }
        
        // The third-party buttons are hidden unless the manifest meta-data value is "show" in any
        // letter case, so a missing value also hides them.
        String isThridPartyHide = AppUtils.getLenovoMetaData("lenovoid:isThirdPartyLoginHide",mContext);
        Log.e("LoginUi","isThridPartyHide:"+isThridPartyHide);
        if(!"show".equalsIgnoreCase(isThridPartyHide)){
        	Log.e("LoginUi", "thridLoginLayout is not show");
        	if(thridLoginLayout.getVisibility()==View.VISIBLE){
        		Log.i("LoginUi","==============");
        		thridLoginLayout.setVisibility(View.GONE);
        	}
        		
        }
        Log.e("LoginUi", "landscape init over !");
        
        Log.e("LoginUi", viewPager.getCurrentItem() + "是当前页");


    }

    /**
     * 初始化标题栏
     */

    private void initTitle() {
        // The title views come from the custom title layout installed in onCreate, which is why
        // findViewById on the Activity finds them.
        mTitleBack = ((ImageButton) findViewById(getIdentifier(this, "id",
                "title_back")));
        mTitleText = ((TextView) findViewById(getIdentifier(this, "id",
                "title_text")));

        mTitleAppLine = ((ImageButton) findViewById(getIdentifier(this, "id",
                "appname_line")));
        mTitleAppName = ((TextView) findViewById(getIdentifier(this, "id",
                "title_appname")));
        // The app name and its divider appear only when APPNAME is non-null and non-empty.
        if( !"".equalsIgnoreCase(APPNAME) && APPNAME != null )
        {
            mTitleAppLine.setVisibility( View.VISIBLE );
            mTitleAppName.setText( APPNAME );
            mTitleAppName.setVisibility( View.VISIBLE );
        }

        // Every title element acts as Back, which is handled in the last branch of onClick.
        mTitleText.setOnClickListener(this);
        mTitleAppName.setOnClickListener(this);
        mTitleBack.setOnClickListener(this);
        mTitleAppLine.setOnClickListener(this);

    }

    /**
     * The portrait counterpart of initViewsLandscape: it fills the same fields from LoginPage and
     * RegisterPage and wires the same click handler.
     */
    private void initViews() {

    	Log.e("LoginUi", "vertical init start!");
        ErrorLinearLayout = (LinearLayout) LoginPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_layout_error"));
        ErrorLinearLayout_reg = (LinearLayout) RegisterPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_layout_error_reg"));
        mError = (LinearLayout) LoginPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_text_error"));
        // The same detach as in landscape; only showErrorMessage adds the row back.
        ErrorLinearLayout.removeView(mError);
        logRegErrorText = (TextView) mError.findViewById(getIdentifier(PsLoginActivity.this,"id", "log_reg_error_text"));

        PhoneloginLayout = (RelativeLayout) LoginPage
                .findViewById(getIdentifier(PsLoginActivity.this, "id", "login_layout_phonelogin"));
         thridLoginLayout = (LinearLayout) LoginPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "third_login_layout"));

        loginScrollView = (ScrollView) LoginPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_scrollview"));
        mPhoneLoginInfo = (Button) LoginPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_phoneloginin_image"));
        registScrollView = (ScrollView) RegisterPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "regist_scrollview"));

        mLoginPage = (TextView) RegisterPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "register_text_login"));
        mRegisterPage = (TextView) LoginPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_text_registration"));
        
        mForgetPassword = (TextView) LoginPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_text_forgetpwd"));

        mLenovoProtocol = (TextView) RegisterPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "register_text_protocol"));
        String aggressString = getResources().getString(getIdentifier(PsLoginActivity.this, "string","register_string_agree"));
        String protocolString = mLenovoProtocol.getText().toString();
        int length = aggressString.length();

        if (protocolString.length() > length) {
            int startLength = protocolString.indexOf(aggressString);
            SpannableStringBuilder style = new SpannableStringBuilder(mLenovoProtocol.getText());
            style.setSpan(new ForegroundColorSpan(0xff2E2E2E), startLength,
                    startLength + length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mLenovoProtocol.setText(style);
        }

        mCheckbox = (ImageView) RegisterPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "register_image_frame"));

        mCheckbox.setBackgroundResource(getIdentifier(PsLoginActivity.this, "drawable", "check"));

        LoginButton = (Button) LoginPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_button_login"));
        
        sinaLoginButton = (ImageView) LoginPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_sina"));
        qqLoginButton = (ImageView) LoginPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_qq"));
        
        ChangeoneButton = (ImageButton) RegisterPage.findViewById(getIdentifier(PsLoginActivity.this, "id",
                "register_button_changeanother"));
        RegisterButton = (Button) RegisterPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "register_button_register"));

        LoginAccountEdit = (EditText) LoginPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_edit_account"));
        LoginPasswordEdit = (EditText) LoginPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_edit_password"));

        RegisterAccountEdit = (EditText) RegisterPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "register_edit_account"));
        RegisterPasswordEdit = (EditText) RegisterPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "register_edit_setpwd"));
        RegisterPasswordAgainEdit = (EditText) RegisterPage.findViewById(getIdentifier(PsLoginActivity.this, "id",
                "register_edit_confirmpwd"));
        RegisterVerifyCodeEdit = (EditText) RegisterPage.findViewById(getIdentifier(PsLoginActivity.this, "id",
                "register_edit_verifycode"));
        VerifyImage = (ImageView) RegisterPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "register_image_verify"));

        mProtocolMore = (TextView) LoginPage.findViewById(getIdentifier(PsLoginActivity.this,
                "id", "login_protocol"));

        aggressString = getResources().getString(getIdentifier(PsLoginActivity.this,
                "string", "login_string_agree"));
        protocolString = mProtocolMore.getText().toString();
        length = aggressString.length();

        if (protocolString.length() > length) {
            int startLength = protocolString.indexOf(aggressString);
            SpannableStringBuilder style = new SpannableStringBuilder(
            		mProtocolMore.getText());
            style.setSpan(new ForegroundColorSpan(0xff878787), startLength,
                    startLength + length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
           mProtocolMore.setText(style);
        }
        mLoginHaveNoid = (TextView) LoginPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "login_text_havenoid"));
        mRegisterHaveid = (TextView) RegisterPage.findViewById(getIdentifier(PsLoginActivity.this,"id", "register_text_haveid"));
        
        mRegisterPage.setOnClickListener(this);
        mLoginPage.setOnClickListener(this);
        mForgetPassword.setOnClickListener(this);
        mLenovoProtocol.setOnClickListener(this);
        mCheckbox.setOnClickListener(this);
        LoginButton.setOnClickListener(this);
        sinaLoginButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        ChangeoneButton.setOnClickListener(this);
        RegisterButton.setOnClickListener(this);
        mProtocolMore.setOnClickListener(this);
        mLoginHaveNoid.setOnClickListener(this);
        mRegisterHaveid.setOnClickListener(this);
        RegisterButton.setEnabled(true);
        mPhoneLoginInfo.setOnClickListener( this );
        
        
        String lang = PsDeviceInfo.getLanguage(this);

        // In portrait, the phone-login block is hidden completely when one-key login is not
        // available.
        if (PsLoginActivity.isSimReady(this) && lang.equalsIgnoreCase("zh-CN")) {
        	Log.e("LoginUi", "Show OneKey!!!!");
            showPhoneLogin(true);
        } else {
            removePhoneLogin(true);
        }
        
        String isThridPartyHide = AppUtils.getLenovoMetaData("lenovoid:isThirdPartyLoginHide",mContext);
        Log.i("LoginUi","isThridPartyHide:"+isThridPartyHide);
        if(!"show".equalsIgnoreCase(isThridPartyHide)){
        	Log.i("LoginUi", "thridLoginLayout is not show");
        	if(thridLoginLayout.getVisibility()==View.VISIBLE){
        		Log.i("LoginUi","==============");
        		thridLoginLayout.setVisibility(View.GONE);
        	}
        		
        }
        Log.e("LoginUi", "vic init over!");
        
        Log.e("LoginUi", viewPager.getCurrentItem() + "是当前页");


    }
    private TextView mRegisterHaveid;
    private Context mContext;

    /**
     * Returns true when one-key login is allowed and some SIM looks usable. It tries the checks in
     * order: the manifest opt-out "hide", the default TelephonyManager SIM state, the IMSIs that
     * ToolUtil returns for slots 0 and 1, and finally MultiSIMUtils through reflection. The first
     * check that finds a usable SIM returns immediately.
     */
    public static boolean isSimReady(Context context){
        String isLenovoIDOneKeyHide = AppUtils.getLenovoMetaData("lenovoid:isOneKeyLoginHide",context);

        // An exact, case-sensitive "hide" turns one-key off everywhere, including the choice of
        // message for USS-0101 in startLoginProcess.
        if ("hide".equals(isLenovoIDOneKeyHide)) {
            return false;
        }

        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(mgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return true;
        }

        String imsi1 = ToolUtil.getIMSI(context, 0);
        String imsi2 = ToolUtil.getIMSI(context, 1);

        // A non-empty IMSI from either slot counts as ready, even when the default SIM state said
        // otherwise.
        if(imsi1 != null && !imsi1.equals("")){
            return true;
        }

        if(imsi2 != null && !imsi2.equals("")){
            return true;
        }

        // This is the last resort for dual-SIM devices that expose android.provider.MultiSIMUtils.
        // When no instance comes back, both states stay at -1 and the method returns false.
        Object multiSIMUtils=ReflectUtils.invokeClass(KEY_INVOCK_CLASS,
                KEY_INVOCK_INIT_METHOD, new Class[] { Context.class },context);

        int simstate1=-1;
        int simstate2=-1;
        try {
            if(multiSIMUtils != null){
                simstate1 = (Integer) ReflectUtils.invoke(multiSIMUtils,
                        "getSimState", new Class[] { int.class },
                        GEMINI_SIM_1);
                simstate2 = (Integer) ReflectUtils.invoke(multiSIMUtils,
                        "getSimState", new Class[] { int.class },
                        GEMINI_SIM_2);
            }

        } catch (Exception e) {
        }

        Log.i("LoginUi", "SimState:::::"+simstate1+"------"+simstate2);
        // Only the first slot found READY is examined. If slot 1 is READY but has no IMSI, slot 2
        // is not tried.
        if(simstate1 == TelephonyManager.SIM_STATE_READY ){
            imsi1 = (String) ReflectUtils.invoke(multiSIMUtils,
                    "getSubscriberId", new Class[] { int.class },
                    GEMINI_SIM_1);
            if(imsi1!=null&&!imsi1.equals("")){
                Log.i("LoginUi", "imei1----->"+imsi1);
                return true;
            }
        }else if(simstate2 == TelephonyManager.SIM_STATE_READY ){
            imsi2 = (String) ReflectUtils.invoke(multiSIMUtils,
                    "getSubscriberId", new Class[] { int.class },
                    GEMINI_SIM_2);
            if(imsi2!=null&&!imsi2.equals("")){
                Log.i("LoginUi", "imei2----->"+imsi2);
                return true;
            }
        }

        return false;
    }

    /**
     * Resolves a resource id by name in the host package. Every type except "id" gets the prefix
     * "com_lenovo_lsf_", so ("string", "register_time_out") looks up
     * com_lenovo_lsf_register_time_out, while id names are used as given. It returns -1 for a null
     * context and, as Resources.getIdentifier does, 0 when no resource matches.
     */
    public static int getIdentifier(Context context,String defType,String name){
	   if(context==null){
		   Log.e(TAG," getIdentifier : context is null");
		   return -1;
	   }
	   String resourceName=name;
	   // A null defType also skips the prefix, the same as "id".
	   if(defType != null && !defType.equals("id")){
		   resourceName="com_lenovo_lsf_"+name;
	   }
       return context.getResources().getIdentifier(resourceName, defType, context.getPackageName());
	}
    /**
     * Slot indexes passed to the reflected MultiSIMUtils methods.
     */
    private static final int 
    	GEMINI_SIM_1 = 0,
    	GEMINI_SIM_2 = 1;
    private static final String 
    	KEY_INVOCK_CLASS = "android.provider.MultiSIMUtils",
    	KEY_INVOCK_INIT_METHOD = "getDefault";
    /**
     * Reads the global airplane-mode setting with 0 as the default, so an absent setting counts as
     * off.
     */
    static boolean isAirplaneModeOn(Context context) {

        return android.provider.Settings.System.getInt(context.getContentResolver(),
                       android.provider.Settings.System.AIRPLANE_MODE_ON, 0) != 0;

    }

    /**
     * Shows a literal message in ErrorLinearLayout, whichever page is current. Removing the row
     * first lets it be added again without ending up with a second parent.
     */
    private void showErrorMessage(String msg) {

        ErrorLinearLayout.removeView(mError);

        logRegErrorText.setText(msg);

        ErrorLinearLayout.addView(mError);
    }

    /**
     * Shows a string resource for the current page. Because mError can have only one parent, it is
     * first taken out of the login container for the current orientation and then placed in the
     * register container or back in the login one.
     */
    private void showErrorMessage(int msg) {

        if (isRegistPage) {
            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                ErrorLinearLayout = (LinearLayout) LoginPageLandscape
                        .findViewById(getIdentifier(PsLoginActivity.this, "id",
                                "login_layout_error"));
            }else{
                ErrorLinearLayout = (LinearLayout) LoginPage
                        .findViewById(getIdentifier(PsLoginActivity.this, "id",
                                "login_layout_error"));
            }
            if (ErrorLinearLayout != null
                    && ErrorLinearLayout
                            .findViewById(getIdentifier(PsLoginActivity.this,
                                    "id", "login_text_error")) != null) {
                ErrorLinearLayout.removeView(mError);
            }
            // removeAllViews also removes mError if it is already here, so addView never finds it
            // attached.
            ErrorLinearLayout_reg.removeAllViews();
            logRegErrorText.setText(msg);
            ErrorLinearLayout_reg.addView(mError);
        } else {
            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                ErrorLinearLayout = (LinearLayout) LoginPageLandscape
                        .findViewById(getIdentifier(PsLoginActivity.this, "id",
                                "login_layout_error"));
            }else{
                ErrorLinearLayout = (LinearLayout) LoginPage
                        .findViewById(getIdentifier(PsLoginActivity.this, "id",
                                "login_layout_error"));
            }
            ErrorLinearLayout.removeView(mError);
            logRegErrorText.setText(msg);
            ErrorLinearLayout.addView(mError);
        }

    }

    /**
     * Removes only the error row; the containers themselves stay in place.
     */
    private void hideErrorMessage() {
        if (isRegistPage) {
            ErrorLinearLayout_reg.removeAllViews();
        } else {
            if (ErrorLinearLayout != null) {
                ErrorLinearLayout.removeView(mError);
            }
        }

    }

    /**
     * Makes the phone-login block, the third-party row and the terms link visible.
     */
    private void showPhoneLogin(Boolean inVicOrientation) {
    	Log.e("LoginUi", "show phone !");
        
        PhoneloginLayout.setVisibility(View.VISIBLE);
        thridLoginLayout.setVisibility(View.VISIBLE);
        mProtocolMore.setVisibility(View.VISIBLE);
    }

    /**
     * Without one-key login, portrait hides the phone block. Landscape keeps the block in place
     * but switches it to the grey drawables and text color and makes it non-clickable. Any
     * language other than zh-CN also hides third-party login and the terms link.
     */
    private void removePhoneLogin(Boolean inVicOrientation){
        if( inVicOrientation ){
        	Log.e("LoginUi", "remove phone in vic");
            PhoneloginLayout.setVisibility(View.GONE);
        }else{
        	Log.e("LoginUi", "remove phone in land");
            PhoneloginLayout.setVisibility(View.VISIBLE);
            mPhoneLoginInfo.setClickable(false);
            mPhoneLoginInfo.setTextColor(Color.parseColor("#c7c6c6"));
            mPhoneLoginInfo.setBackgroundResource(PsLoginActivity.getIdentifier(
                    PsLoginActivity.this, "drawable", "login_phonelogin_button_gray"));
            mPhoneLoginLogo.setImageResource( PsLoginActivity.getIdentifier(
                    PsLoginActivity.this, "drawable", "login_phonelogin_logo_gray"));
        }

        if( !PsDeviceInfo.getLanguage(this).equalsIgnoreCase( "zh-CN" ) ){
            thridLoginLayout.setVisibility(View.GONE);
            
            
            mProtocolMore.setVisibility(View.GONE);
        }
    }
    
    /**
     * Shows pd as a spinner that cannot be cancelled, then replaces its content with the
     * progress_dialog_holo layout and copies the message into that layout's "message" view. The
     * content is swapped after show(), replacing whatever show() set up.
     */
    public static void showDialog(Context context,ProgressDialog pd,String message){
    	pd.setMessage(message); // 设置对话框显示的view
		pd.setTitle("");
		pd.setIndeterminate(true);
		pd.setCancelable(false);
		pd.show();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(getIdentifier(context, "layout",
				"progress_dialog_holo"), null);

		TextView messageView = (TextView) v.findViewById(getIdentifier(context,
				"id", "message"));
		messageView.setText(message);
		pd.setContentView(v);
    }


    /**
     * Resolves a string resource id and passes the text to the static version.
     */
    private void showDialog(ProgressDialog pd, int message) {
        String msg=getResources()
				.getString(message);
        showDialog(this,pd,msg);
    }

    /**
     * Posts an empty message with the given code after timeout milliseconds; it is used for the
     * 90-second one-key timeout.
     */
    private void sendMessageDelayed(int what, long timeout) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        mHandler.sendMessageDelayed(msg, timeout);
    }

    /**
     * The single click handler for every wired view, matched against resolved id names. It leads
     * to page switches, form validation, captcha refresh, the login and registration flows, the
     * one-key and third-party logins, and Back.
     */
    public void onClick(View view) {
        int id = view.getId();

        if (id == getIdentifier(PsLoginActivity.this, "id", "login_text_registration")
                || (id == getIdentifier(PsLoginActivity.this,"id", "login_text_havenoid"))) {

        	// Both calls target index 1, because the login page comes first in both lists. The
        	// same holds for the login pair below, which targets index 0.
        	viewPager.setCurrentItem(RegisterPageIndex,true);
        	viewPager.setCurrentItem(RegisterPageIndexLandscape, true);

        }


        else if ((id == getIdentifier(mContext, "id", "register_text_login"))
                || (id == getIdentifier(mContext, "id", "register_text_haveid"))){

	
        	viewPager.setCurrentItem(LoginPageIndex,true);
        	viewPager.setCurrentItem(LoginPageIndexLandscape,true);
        		
        }   	
        
        else if (id == getIdentifier(mContext, "id", "register_image_frame")) {

            // Toggles acceptance of the terms. Unchecking disables the register button, so
            // registration needs the box checked.
            agreeProtocol = !agreeProtocol;

            if (agreeProtocol) {
                mCheckbox.setBackgroundResource(getIdentifier(mContext,
                        "drawable", "check"));

                RegisterButton.setEnabled(true);
                RegisterButton.setTextColor(0xff2E2E2E);
            } else {
                mCheckbox.setBackgroundResource(getIdentifier(mContext,
                        "drawable", "frame"));

                RegisterButton.setEnabled(false);
                RegisterButton.setTextColor(Color.GRAY);
            }
        } else if (id == getIdentifier(mContext, "id", "login_text_forgetpwd")) {
            // The typed account is passed along. REQUEST_FINDPWD_CODE brings back a username,
            // which onActivityResult places in the login field.
            Intent intent = new Intent(this, ForgetPasswordActivity.class);
            intent.putExtra("username", LoginAccountEdit.getText().toString());

            startActivityForResult(intent, REQUEST_FINDPWD_CODE);
        } else if (id == getIdentifier(mContext, "id", "register_text_protocol")) {
            //获取协议,弹出协议框。
            showProtocolDialog();
        }else if (id == getIdentifier(mContext, "id", "login_button_login")) {
            hideErrorMessage();

            // The account is trimmed but the password is kept as typed, so spaces count toward its
            // 4 to 20 character limit.
            username = LoginAccountEdit.getText().toString().trim();
            password = LoginPasswordEdit.getText().toString();

            // Login is validated in this order: blank account, account format through
            // ToolUtil.checkUserName, blank password, length from 4 to 20, and then the account
            // must contain "@" or be exactly 11 characters. Each failure shows one message and
            // focuses the field at fault.
            if (username.length() == 0) {
                showErrorMessage(getIdentifier(mContext, "string",
                        "lenovouser_login_error5"));

                LoginAccountEdit.requestFocus();
            } else if (!ToolUtil.checkUserName(username)) {
                showErrorMessage(getIdentifier(mContext, "string",
                        "lenovouser_register_error1"));

                LoginAccountEdit.requestFocus();
            } else if (password.length() == 0) {
                showErrorMessage(getIdentifier(mContext, "string",
                        "lenovouser_login_error4"));

                LoginPasswordEdit.requestFocus();
            } else if (password.length() < 4 || password.length() > 20) {
                showErrorMessage(getIdentifier(mContext, "string",
                        "lenovouser_register_error3"));

                LoginPasswordEdit.requestFocus();
            } else {
                boolean isEmail=username.contains("@");
                if (!isEmail && username.length() != 11) {
                    showErrorMessage(getIdentifier(mContext, "string",
                            "lenovouser_login_error7"));

                    LoginAccountEdit.requestFocus();
                } else {
                    startLoginProcess(false);
                }
            }
        } else if (id == getIdentifier(mContext, "id", "register_button_register")) {
            hideErrorMessage();

            // The account is not trimmed here; only the emptiness check trims it, so surrounding
            // spaces reach checkUserName and the server.
            username = RegisterAccountEdit.getText().toString();
            password = RegisterPasswordEdit.getText().toString();

            if (username.trim().length() == 0) {
                showErrorMessage(getIdentifier(mContext, "string",
                        "username_not_null"));

                RegisterAccountEdit.requestFocus();
            } else if (!ToolUtil.checkUserName(username)) {
                showErrorMessage(getIdentifier(mContext, "string",
                        "lenovouser_register_error1"));

                RegisterAccountEdit.requestFocus();
            } else if (password.length() == 0) {
                showErrorMessage(getIdentifier(mContext, "string",
                        "password_not_null"));

                RegisterPasswordEdit.requestFocus();
            } else {
                String secondPasswd = RegisterPasswordAgainEdit.getText()
                        .toString();

                // Registration is then validated in this order: confirm field empty, password
                // length from 4 to 20 (which also clears the password), the two passwords
                // matching, and finally the captcha.
                if (secondPasswd.length() == 0) {
                    showErrorMessage(getIdentifier(mContext, "string",
                            "senced_password_not_null"));

                    RegisterPasswordAgainEdit.requestFocus();
                } else if (password.length() < 4 || password.length() > 20) {
                    RegisterPasswordEdit.setText("");
                    showErrorMessage(getIdentifier(mContext, "string",
                            "lenovouser_register_error3"));

                    RegisterPasswordEdit.requestFocus();
                } else if (!password.equals(secondPasswd)) {
                    showErrorMessage(getIdentifier(mContext, "string",
                            "lenovouser_register_error4"));

                    RegisterPasswordAgainEdit.requestFocus();
                } else {
                    VerifyCode = RegisterVerifyCodeEdit.getText().toString();

                    // An empty code, or one of 4 characters or fewer, is rejected. onResume is
                    // called directly, which on the register page fetches a new captcha.
                    if (VerifyCode.length() == 0) {
                        showErrorMessage(getIdentifier(mContext, "string",
                                "forgetfail_string_empty_verify_code"));

                        RegisterVerifyCodeEdit.setText("");
                        RegisterVerifyCodeEdit.requestFocus();
                        onResume();
                    } else if (VerifyCode.length() <= 4) {
                        showErrorMessage(getIdentifier(mContext, "string",
                                "lenovouser_register_error5"));

                        RegisterVerifyCodeEdit.setText("");
                        RegisterVerifyCodeEdit.requestFocus();
                        onResume();
                    } else {
                        // The country code is sent only when the language is not zh-CN; for zh-CN,
                        // registration gets null.
                        String lang = PsDeviceInfo.getLanguage(this);
                        if(!lang.equalsIgnoreCase("zh-CN")){
                            CountryCode = getCountryCode();
                            Log.d(TAG, "CountryCode == " + CountryCode);
                        }else{
                            CountryCode = null;
                        }
                        startRegisterProgress();
                    }
                }
            }
        } else if (id == getIdentifier(mContext, "id",
                "register_button_changeanother")) {
            // Shows the title-bar spinner, which refreshVerifyImage turns off once the image
            // request finishes.
            setProgressBarIndeterminateVisibility(true);
            AnalyticsDataHelper.trackEvent("lenovoid_signup","clk_captcha",null,0,new ParamMap());
            refreshVerifyImage();
        } else if(id == getIdentifier(mContext, "id", "login_phoneloginin_image")) {
             	// One-key login sends an SMS, so airplane mode stops it with a toast.
             	if (isAirplaneModeOn(this)) {
                  Toast.makeText(this,
                  getIdentifier(mContext, "string",
                   "onekey_airplanemode"), Toast.LENGTH_LONG)
                  .show();
                  
           }else{
        	   Log.i("do", "=++++++===================---------------------=====================----------------------------====================-----------------===================-");
        	   startOneKeyRegisterProgress();           	
           }
        }else if (id == getIdentifier(mContext, "id", "login_sina")) {
            // The provider tag becomes the n parameter of the authorization URL.
            startThirdLogin("sina");
        }else if (id == getIdentifier(mContext, "id", "login_qq")) {
            startThirdLogin("qqsns");
        }
        else if(id == getIdentifier(mContext, "id", "login_protocol")){
            showProtocolDialog();
        }
        else if(id == getIdentifier(this, "id",
                "title_back") || id == getIdentifier(this, "id",
                "title_text") || id == getIdentifier(this, "id", "title_appname") ||
                id == getIdentifier(this, "id",
                        "appname_line")){
            onBackPressed();
        }
    }

    /**
     * Only RESULT_OK results act. The third-party result carries the redirect URI as its data, the
     * find-password result carries a username, and the binding result carries a token st that ends
     * the login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            if (REQUEST_THIRDLOGIN_CODE == requestCode) {
                String datas = data.getDataString();
                // SCHEME was filled by getSchame while startThirdLogin built the URL that started
                // this request.
                if(datas != null && datas.startsWith(SCHEME) ){
                    processThirdCallback(datas);
                }
            } else if (REQUEST_FINDPWD_CODE == requestCode) {
                // Pre-fills the recovered account and clears the old password and any error.
                username = data.getStringExtra("username");
                LoginAccountEdit.setText(username);
                LoginPasswordEdit.setText("");
                hideErrorMessage();
            } else if( REQUEST_BINDTHIRD_CODE == requestCode ){
                String st = data.getStringExtra("st");
                mRequestNewAccount = true;
                finishLogin(true, st);
            }
        }
    }

    private void processThirdCallback(String data){

        int index = data.indexOf("openapp.lenovoid:");
        String callbackData = URLDecoder.decode(data.substring("openapp.lenovoid://".length() + index));

        Log.d(TAG, "HHH data ========== ");
        HashMap<String, String> map = parseCallBackData(callbackData);

        String errors = map.get(ThirdPartyLoginConstants.ERRORS);
        if(errors != null){
            AnalyticsDataHelper.trackEvent("lenovoid_login",  "qqsns".equals(thirdLoginType) ? "clk_login_qq_r_f" : "clk_login_sina_r_f", username, 0, null);
            AnalyticsDataHelper.trackEvent("lenovoid_" + ("qqsns".equals(thirdLoginType) ? "clk_login_qq_r_f" : "clk_login_sina_r_f"), "error_" + errors, username, 0, null);
            
            // Only errors containing "191" or "193" get a toast; any other error is only tracked.
            if(errors.contains("191")){
                Toast.makeText(this, getIdentifier(this, "string", "account_link_third_accout_timeout"), Toast.LENGTH_LONG).show();
            }else if(errors.contains("193")){
                Toast.makeText(this, getIdentifier(this, "string",
                        "account_binding_error"), Toast.LENGTH_LONG).show();
            }

        }else{
            String isbinding = map.get(ThirdPartyLoginConstants.ISBD);
            if("0".equals(isbinding)){
                startBindingActivity(map);
            }else if("1".equals(isbinding)){
                startThirdLoginProcess(map);
            }else{
                Log.w(TAG, "get bing status is wrong : " + isbinding);
            }
        }
    }

    /**
     * Builds the server's authorization URL from device and app parameters and opens it in a
     * browser. The provider later redirects to the app's scheme, and that redirect comes back
     * through onActivityResult or onNewIntent.
     */
    private void startThirdLogin(String type) {
    	
    	thirdLoginType = type;
        AnalyticsDataHelper.trackEvent("lenovoid_login",  "qqsns".equals(thirdLoginType) ? "clk_login_qq" : "clk_login_sina", null, 0, new ParamMap());
        //进入sina或qq登陆界面
        String url = "";
        String serverUrl = PsServerInfo.queryServerUrl(this, "uss");
        url = serverUrl + "wauthen/oauth?";

        String imei = PsDeviceInfo.getDeviceId(this);

        // If the encryption throws, imei keeps the plain device id.
        try {
            imei = DES.encryptDES(imei);
        } catch (Exception e) {
        }

        String cid = "999999";

        // redirect.uri carries getSchame's value, the prefix that both callback paths later test
        // for.
        url += "source=" + ToolUtil.getSource(this) + "&dit=" + PsDeviceInfo.getDeviceidType(this) + "&edi=" + imei +
        "&dc=" + PsDeviceInfo.getDeviceCategory(this) +
        "&dv=" + PsDeviceInfo.getDeviceVendor(this) +
        "&dm=" + PsDeviceInfo.getDeviceModel(this) +
        "&os=android" +
        "&ov=" + PsDeviceInfo.getOsVersion(this) +
        "&cn=" + this.getPackageName() +
        "&cv=" + PsDeviceInfo.getAppVersion(this) +
        "&d=small" +
        "&n=" + type +
        "&redirect.uri=" + getSchame(this) +
        "&ctx=" + cid +
        "&lang=" + PsDeviceInfo.getLanguage(this);

        Log.d(TAG, "HHHHHHHHHH url == " + url);

        Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);

        // The browser class is named explicitly only when Package.getPackage finds that package
        // name; otherwise the system picks the handler. If starting either one throws, the in-app
        // ThirdLoginWebView opens the same URL instead.
        Package pk = Package.getPackage("com.android.browser");

        try{
            if(pk != null){
                Log.d(TAG, "HHHHHHHHHH pk!=null ");
                i.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            }
            Log.d(TAG, "HHHHHHHHHH pk==null ");
            this.startActivityForResult(i, REQUEST_THIRDLOGIN_CODE);
        }catch (Exception e){
            Intent intent = new Intent(this, ThirdLoginWebView.class);
            intent.putExtra("url", url);
            this.startActivityForResult(intent, REQUEST_THIRDLOGIN_CODE);
        }
    }

    /**
     * Completes the login for a bound third-party account from the callback pairs. un, Userid,
     * lpsutgt and ttl are stored as the session, and UserName is cached for the login field. With
     * a rid, an AsyncTask fetches the token for it off the UI thread and finishLogin hands that
     * result back; without a rid nothing further runs here.
     */
    private void startThirdLoginProcess(HashMap<String, String> map){
        processDialog = new ProgressDialog(this);
        showDialog(processDialog,getIdentifier(mContext, "string",
          "lenovouser_login_progess"));
        username = map.get(ThirdPartyLoginConstants.UN);
        // save account info
        if (PsCheckEnvUtil.canSsoLogin(this)) {
            LenovoIDSdkInnerService.addLenovoAccount2(mContext, rid, map.get(ThirdPartyLoginConstants.USERID),
                    username, null,map.get(ThirdPartyLoginConstants.LPSUTGT) ,
                  map.get(ThirdPartyLoginConstants.TTL));
        }

        LenovoIDSdkInnerService.saveLoginInfo(this, map.get(ThirdPartyLoginConstants.UN),
        		map.get(ThirdPartyLoginConstants.LPSUTGT) ,
        		map.get(ThirdPartyLoginConstants.TTL), map.get(ThirdPartyLoginConstants.USERID), true);

        AnalyticsDataHelper.trackEvent("lenovoid_login", "qqsns".equals(thirdLoginType) ? "clk_login_qq_r_s" : "clk_login_sina_r_s", username, 0, new ParamMap());

        LenovoIDSdkInnerDataCatche.setCommenData(PsLoginActivity.this,
          "UserName", username);

        // A flag of "0" saves "onkey" user data, with "1234" in place of a null password.
        String isPdSet = map.get("flag");
        if(isPdSet != null && isPdSet.equals("0")){
            Log.d(TAG,"HHHHHHHHHHHHHHHHHHHHHH flag ===================== 0");
            LenovoIDSdkInnerDataCatche.setUserData(PsLoginActivity.this, "onkey",
                    password == null ? "1234" : password, username);
        }

        if(rid != null){
            isThirdLogining = true;
            // isThirdLogining stays true from here until onPostExecute has finished the login.
            new AsyncTask<String, Void, String>(){

                @Override
                protected String doInBackground(String... params) {
                     String rid = params[0];

                     return LenovoIDSdkInnerService.getStData(PsLoginActivity.this, rid, username);
                }

                @Override
                protected void onPostExecute(String result) {
                    if(processDialog != null){
                        processDialog.dismiss();
                        processDialog = null;
                    }

                    finishLogin(true, result);
                    isThirdLogining = false;
                }

            }.execute(rid);
        }
    }

    /**
     * Caches the scheme in a static field on first use; for example, package "com.x" gives
     * "com.x.openapp.lenovoid".
     */
    private static String getSchame(Context context){
        if(SCHEME == null){
            SCHEME = context.getPackageName() + ".openapp.lenovoid";
        }
        return SCHEME;
    }

    /**
     * True only for a non-null name that contains "@"; it chooses between the email and phone
     * analytics event names.
     */
    public static boolean isEmaiName(String name){
        return !(name == null || !name.contains("@"));
    }
    
    // 得到国家码
	private String getCountryCode() {
		// The country of the configuration locale, for example "US" for en_US; it is an empty
		// string when the locale has no country.
		String code = getResources().getConfiguration().locale.getCountry();
        Log.d(TAG, " getCountryCode ===  " + code);
		return code;
	}
	
    /**
     * Prefetches one-key data in a thread started from onCreate. OnkeyPreStart is true only while
     * the fetch runs, and an exception leaves oneKeyInfo null, so the one-key worker fetches it
     * again.
     */
    private void getOnkeyPre(){
    	Thread th = new Thread() {
    		public void run() {
				try {
					OnkeyPreStart = true;
					oneKeyInfo = ToolUtil.getOneKeyRegisterDataNew(getApplicationContext());
				} catch (Exception e) {
					
				} finally{
					OnkeyPreStart = false;
				}
			};
    	};
    	
    	th.start();
    }

    /**
     * Runs the SMS-based one-key login on a worker thread. It waits for or fetches oneKeyInfo,
     * sends its SMS body to its number list, then polls the server every second until a reply
     * settles the outcome or MSG_TIMEOUT sets isTimeout after 90 seconds. Every exit path cancels
     * the progress dialog, and the finally block clears isOneKeyLoading.
     */
    private void startOneKeyRegisterProgress(){
    	isOneKeyLoading = true;
    	Log.i("LoginUi","isLoginLoading change true !!");
    	
        Log.i("do", "begin====");
        AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey", null, 0, new ParamMap());
        processDialog = new ProgressDialog(this);
        showDialog(processDialog, getIdentifier(mContext, "string",
                "login_string_sendrequest"));
        
        Thread thread = new Thread() {
            @Override
            public void run() {
            	
                try {
                	Log.i("do", "thread============---------------------=====================----------------------------====================-----------------======");
                    Log.d(TAG, " startOneKeyRegisterProgress: oneKeyInfo == " + String.valueOf(oneKeyInfo));
                    // Waits while the prefetch thread is still running; the loop ends when
                    // getOnkeyPre's finally block clears OnkeyPreStart.
                    while(OnkeyPreStart){
                    	if(oneKeyInfo == null){
                             sleep(1000);
                    	}
                    }
                    // There is no prefetched data, or an earlier run cleared it, so it is fetched
                    // here on the worker.
                    if(oneKeyInfo == null){
                    	 oneKeyInfo = ToolUtil.getOneKeyRegisterDataNew(getApplicationContext());                    	
                    }
                    
                    // An SMS body and at least one target number are both required; otherwise the
                    // else branch reports oneKeyInfo's error message.
                    if (!oneKeyInfo.getSendBody().equals("") && oneKeyInfo.getNumberSendList().size()>0) {
                    	// The receiver is registered before sending so that the sent-status
                    	// broadcast is not missed.
                    	registSMSReceiver();
                        ToolUtil.sendMessage(PsLoginActivity.this,oneKeyInfo.getSendBody(), oneKeyInfo.getNumberSendList());
                        // removeMessages cancels this timeout when a reply settles the outcome, so
                        // a late MSG_TIMEOUT does not show the timeout error.
                        sendMessageDelayed(MSG_TIMEOUT, 90000);
                        isTimeout = false;
                        while (!isTimeout) {
                            sleep(1000);
                            // The reply is separated by colons: field 0 is the account, 1 the
                            // password, 2 the status and 3 the password-set flag. For example,
                            // "u:p:0:0" gives status 0, oneKeyPsw "p" and isPasswordSet false.
                            String data = ToolUtil.getOneKeyRegisterResultNew(getApplicationContext(), ToolUtil.oneKeyInfo.getQueryMessage());
                            // Replies that start with "USS-0" are server errors handled in the
                            // else branch; anything else is a status reply.
                            if (!data.startsWith("USS-0")) {
                                int status = Integer.valueOf(data.split(":")[2]);
                                switch (status) {
                                // continue inside the switch restarts the polling loop, so status
                                // -1 polls again after another second.
                                case -1:
                                    Log.d(TAG, "retry 1s later");
                                    continue;
                                // Status 0 also records the password for the notification and then
                                // falls through into the handling for statuses 1 and 2.
                                case 0:
                                	 oneKeyPsw = data.split(":")[1];
                                	 
                                	 Log.i("LenovoID", "startOneKeyRegisterProgress--while PassWord received");
                                case 1:
                                case 2:
                                   	
                                    if (processDialog != null) {
                                        processDialog.dismiss();
                                        processDialog = null;
                                    }

                                    // Hands the result to MyHandler, which logs in on the UI
                                    // thread with onekey set to true.
                                    Message msg = mHandler.obtainMessage();
                                    Bundle b = new Bundle();

                                    b.putCharSequence("username",
                                            data.split(":")[0]);
                                    b.putCharSequence("password",
                                            oneKeyInfo.getPassword());
                                    // A flag of "0" marks an account without a set password.
                                    // startLoginProcess reads isPasswordSet after its login
                                    // succeeds.
                                    if(data.split(":")[3] != null && data.split(":")[3].equalsIgnoreCase("0")){
                                        b.putCharSequence("isPasswordSet",
                                                "false");
                                        isPasswordSet = false;
                                    }else{
                                        b.putCharSequence("isPasswordSet",
                                                "true");
                                        isPasswordSet = true;
                                    }

                                    msg.setData(b);
                                    msg.what = MSG_REGISTERED;
                                    mHandler.sendMessage(msg);
                                    // Cleared so that the next one-key attempt fetches fresh data.
                                    oneKeyInfo = null;
                                    break;
                                // Status -2 shows the one-key retry dialog. Any other unlisted
                                // status leaves the switch without action and ends polling the
                                // same way.
                                case -2:
                                    Log.d(TAG,
                                            "register progress at server failed");
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                        	Log.i("do", "4==========---------------------=====================----------------------------====================-----------------========");

                                            if (processDialog != null) {
                                                processDialog.cancel();
                                                processDialog = null;
                                            }
                                            showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
                                        }
                                    });

                                    break;
                                }
                                mHandler.removeMessages(MSG_TIMEOUT);
                                Log.d(TAG, "getOneKeyRegisterResult=" + data);
                                return;
                            } else {
                                Log.i(TAG, "Uss Exception");
                                // "USS-0-1" keeps the polling going. Any other USS-0 reply stops
                                // with the retry dialog and failure analytics.
                                if (!"USS-0-1".equals(data)) {
                                    mHandler.removeMessages(MSG_TIMEOUT);
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                        	Log.i("do", "3===========---------------------=====================----------------------------====================-----------------=======");

                                            if (processDialog != null && processDialog.isShowing()) {
                                                processDialog.cancel();
                                                processDialog = null;
                                            }
                                        	Log.i("do", "3.1===========---------------------=====================----------------------------====================-----------------=======");

                                            
                                            showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
                                        }
                                    });
                                    
                                    AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_r_f", null, -1, new ParamMap());
                                    AnalyticsDataHelper.trackEvent("lenovoid_clk_login_onekey_r_f", "error_" + data, null, -1, new ParamMap());
                                    
                                    return;
                                }
                            }
                        }
                        
                        
                        // Reached only when the 90-second timeout ended the loop; MyHandler has
                        // already shown the timeout message.
                        runOnUiThread(new Runnable() {
                            public void run() {
                            	Log.i("do", "6===========---------------------=====================----------------------------====================-----------------=======");

                                if (processDialog != null) {
                                    processDialog.cancel();
                                    processDialog = null;
                                }
                            }
                        });
                        return;
                    } else {
                        String errorMsg = oneKeyInfo.getErrorMessage();
                        oneKeyInfo = null;
                        
                         AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_r_f", null, -1, new ParamMap());
                        AnalyticsDataHelper.trackEvent("lenovoid_clk_login_onekey_r_f", "error_" + errorMsg, null, -1, new ParamMap());
                        
                        Log.d(TAG,
                                "One Key Login: get key value from server error!--"
                                        + errorMsg);
                        // USS-0190 and every other error show the same retry dialog; only the
                        // logging and analytics before it differ.
                        if ("USS-0190".equals(errorMsg)) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                	Log.i("do", "1==========---------------------=====================----------------------------====================-----------------=======");

                                    if (processDialog != null) {
                                        processDialog.cancel();
                                        processDialog = null;
                                    }
                                    showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
                                }
                            });
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                            	Log.i("do", "2==========---------------------=====================----------------------------====================-----------------========");

                                if (processDialog != null) {
                                    processDialog.cancel();
                                    processDialog = null;
                                }
                              showDialog(DIALOG_LOGIN_ONEKEYRESENDS);
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally{
                    isOneKeyLoading = false;
                	Log.i("do", "8===========---------------------=====================----------------------------====================-----------------=======");

                    PsLoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (processDialog != null) {
                                processDialog.cancel();
                                processDialog = null;
                            }
                        }
                    });
                }
            }
        };
        thread.start();
    }

    /**
     * Posts a notification that cancels itself when tapped, showing the one-key password appended
     * to the notification string. Tapping it opens MyAccountActivity with rid, account, source and
     * appName. The same constant serves as request code and notification id, so a newer
     * notification replaces the previous one, and FLAG_ONE_SHOT lets its PendingIntent fire once.
     */
    private void showNotification(String oneKeyPsw){
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notifi = new Notification(getIdentifier(mContext, "drawable",
                "lenovo_account_icon"),
                getResources().getString(getIdentifier(mContext, "string",
                        "notification"))
                + oneKeyPsw, System.currentTimeMillis());

        Intent notiIntent = new Intent(PsLoginActivity.this, MyAccountActivity.class); 
        
        
        notiIntent.putExtra("rid", rid);
        notiIntent.putExtra("account", OldPsAuthenServiceL.getUserName(mContext));
    	notiIntent.putExtra("source", PsDeviceInfo.getSource(mContext));
        notiIntent.putExtra("appName",APPNAME);
        Log.i("LenovoID_NOTIFICATION","rid-"+rid+";;"+"un-"+OldPsAuthenServiceL.getUserName(mContext)+";;"+"an-"+APPNAME+";;"+"sou-"+PsDeviceInfo.getSource(mContext));
        notiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent contentIntent = PendingIntent.getActivity(
                mContext, 12345678, notiIntent, PendingIntent.FLAG_ONE_SHOT);

        notifi.setLatestEventInfo(
                mContext,
                getResources()
                        .getString(
                                getIdentifier(mContext, "string", "ui_name")),
                getResources().getString(
                        getIdentifier(mContext, "string", "notification"))
                        + oneKeyPsw, contentIntent);
        notifi.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(12345678, notifi);

        Log.i("LenovoID_NOTIFICATION", "Notification posted");
    }

    /**
     * Registers for SMS_ACTIOIN before the one-key SMS is sent.
     */
    private void registSMSReceiver(){
        receiver = new SmsReceiver();
        IntentFilter filter = new IntentFilter(SMS_ACTIOIN);
        registerReceiver((receiver), filter);
        isSMSReceiverRegisted = true;
    }
    
    /**
     * Unregisters only while registered, so both onDestroy and SmsReceiver can call it.
     */
    private void unRegistSMSReceiver(){
    	if(receiver != null && isSMSReceiverRegisted){
    		unregisterReceiver(receiver);
    		isSMSReceiverRegisted = false;
    	}
    }
    
    /**
     * Logs in with the shared username and password on a worker thread; onekey selects the
     * verifying message and the analytics names. A result starting with "USS" is an error that is
     * shown on the UI thread. Otherwise, a rid leads to fetching its token and calling
     * finishLogin, and no rid opens MyAccountActivity and finishes.
     */
    private void startLoginProcess(final boolean onekey) {
        // Skipped entirely while the Activity is marked destroyed.
        if (mDeadFlag) {
            return;
        }

        if(!onekey){
        	isLoginLoading = true;
            AnalyticsDataHelper.trackEvent("lenovoid_login",  isEmaiName(username) ? "clk_login_n_email" : "clk_login_n_phone", username, 0, new ParamMap());
        }

        processDialog = new ProgressDialog(this);

        if (onekey) {
            showDialog(processDialog,
              getIdentifier(mContext, "string", "login_string_verifing"));
        } else {
            showDialog(processDialog,
                      getIdentifier(mContext, "string", "lenovouser_login_progess"));
        }

        // The Toast is created here on the UI thread, and the worker only sets its text and shows
        // it.
        final Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);

        final boolean type = onekey;
        Thread thread = new Thread() {
            @Override
            public void run() {
                final LoginResultInfo resultinfo = LenovoIDSdkInnerService.loginUser(
                        PsLoginActivity.this, username, password, true,
                        type, rid);
                
                final String data = resultinfo.getResultData();

                // The first three characters decide failure: any result beginning with "USS", in
                // any letter case, is an error code.
                if (data.substring(0, 3).equalsIgnoreCase("USS")) {
                    if(onekey){
                        AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_r_f", username, -1, new ParamMap());
                        AnalyticsDataHelper.trackEvent("lenovoid_clk_login_onekey_r_f", "error_" + data, username, -1, new ParamMap());
                    }else{
                        AnalyticsDataHelper.trackEvent("lenovoid_login", isEmaiName(username) ? "clk_login_n_email_r_f" : "clk_login_n_phone_r_f", username, -1, new ParamMap());
                        AnalyticsDataHelper.trackEvent("lenovoid_" + (isEmaiName(username) ? "clk_login_n_email_r_f" : "clk_login_n_phone_r_f"), "error_" + data, username, -1, new ParamMap());
                    }
                	PsLoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (mDeadFlag) {
                                return;
                            }

                            // Each known code maps to one message. USS-0105 also offers to resend
                            // verification, USS-0999 counts as finished and passes the code on,
                            // and an unknown code shows the retry dialog.
                            if (data.equalsIgnoreCase("USS-0100")) {
                                showErrorMessage(getIdentifier(mContext,
                                        "string", "lenovouser_login_error7"));

                                LoginAccountEdit.requestFocus();
                            } else if (data.equalsIgnoreCase("USS-0101")) {

                                String lang = PsDeviceInfo.getLanguage(PsLoginActivity.this);

                                // The wording for USS-0101 depends on whether one-key login is
                                // offered on this device.
                                if(PsLoginActivity.isSimReady(PsLoginActivity.this) && lang.equalsIgnoreCase("zh-CN")){

                                    showErrorMessage(getIdentifier(mContext,
                                            "string", "login_password_error"));
                                }else{
                                    showErrorMessage(getIdentifier(mContext,
                                            "string", "lenovouser_login_error2"));
                                }
                                
                                LoginPasswordEdit.requestFocus();
                            } else if (data.equalsIgnoreCase("USS-0103")) {
                                showErrorMessage(getIdentifier(mContext,
                                        "string", "lenovouser_login_error1"));

                                LoginAccountEdit.requestFocus();
                            } else if (data.equalsIgnoreCase("USS-0151")) {
                                showErrorMessage(getIdentifier(mContext,
                                        "string", "lenovouser_login_error6"));
                            } else if (data.equalsIgnoreCase("USS-0111")){
                                showErrorMessage(getIdentifier(mContext,
                                        "string","lenovouser_login_error8"));
                            }else if (data.equalsIgnoreCase("USS-0105")) {
                                showErrorMessage(getIdentifier(mContext,
                                        "string", "lenovouser_login_error3"));

                                showDialog(DIALOG_LOGIN_RESEND);
                            } else if (data.equalsIgnoreCase("USS-0110")) {

                                Toast.makeText(
                                        PsLoginActivity.this,
                                        getResources().getString(
                                                getIdentifier(
                                                        mContext,
                                                        "string",
                                                        "lenovouser_onekey_imeiinvalid")),
                                        Toast.LENGTH_SHORT).show();

                            } else if (data.equalsIgnoreCase("USS-0999")) {
                                mRequestNewAccount = false;
                                Toast.makeText(
                                        PsLoginActivity.this,
                                        getResources().getString(
                                                getIdentifier(
                                                        mContext,
                                                        "string",
                                                        "psauthen_text20")),
                                        Toast.LENGTH_SHORT).show();

                                finishLogin(true, data);
                            } else {
                                showDialog(DIALOG_LOGIN_FAILURE);
                            }
                        }
                    });
                } else {
                    if(onekey){
                        AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_r_s", username, 1, new ParamMap());
                    }else{
                        AnalyticsDataHelper.trackEvent("lenovoid_login", isEmaiName(username) ? "clk_login_n_email_r_s" : "clk_login_n_phone_r_s", username, 1, new ParamMap());
                    }

                    // Saved as "onkey" user data only when the one-key reply said no password was
                    // set.
                    if (!isPasswordSet) {
                    	LenovoIDSdkInnerDataCatche.setUserData(
                			PsLoginActivity.this, "onkey", password, username);
                    }                    

                    Log.d(TAG, "rid =========== " + rid);
                    if (rid != null) {
                        LenovoIDSdkInnerDataCatche.setCommenData(
                                PsLoginActivity.this, "UserName", username);

                        // Requests a token for the caller's rid, using the account name the server
                        // returned.
                        String st = LenovoIDSdkInnerService.getStData(PsLoginActivity.this, rid, resultinfo.getUsername());

                        // An error token is still passed to finishLogin. USS-0195 is the one code
                        // that shows no toast; other codes are looked up by the part after
                        // "USS-0", so "USS-0123" gives "123".
                        if (st.substring(0, 3).equalsIgnoreCase("USS")) {
                            if (!st.equalsIgnoreCase("USS-0195")) {

                                String errorString = PsErrorInfo.getErrorString(
                                                      PsLoginActivity.this,
                                                      st.substring(5));

                                toast.setText(errorString);
                                toast.show();
                            }

                            finishLogin(true, st);
                        } else {
                            if (oneKeyPsw != null) {
                                showNotification(oneKeyPsw);
                            }

                            mRequestNewAccount = true;
                            finishLogin(true, st);
                        }
                    } else {
                        LenovoIDSdkInnerDataCatche.setCommenData(
                                PsLoginActivity.this, "UserName", username);

                        // Without a rid, the Activity opens MyAccountActivity for the returned
                        // account and closes itself.
                        final Intent intent = new Intent(PsLoginActivity.this,
                                MyAccountActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("account", resultinfo
                                .getUsername());

                        toast.setText(getIdentifier(mContext, "string",
                                "lenovouser_login_text7"));
                        toast.show();

                        startActivity(intent);
                        Log.i("LoginUi","isLoginLoading change false !!");
                        if (oneKeyPsw != null) {
                            showNotification(oneKeyPsw);
                        }
                        finish();
                    }
                }

                // Reached on every path, including after finish(); the dialog is left alone once
                // mDeadFlag is set.
                isLoginLoading = false;
                if (((!mDeadFlag) && (processDialog != null))) {
                    processDialog.dismiss();
                    processDialog = null;
                }
            }
        };
        thread.start();
    }

    /**
     * Registers the validated account with the captcha id and code on a worker thread. Success
     * caches UserName and posts MSG_LOGIN, so the new account logs in a second later. Failure
     * codes 100, 104, 170 and 140 each point at one field, and any other code offers a retry
     * dialog.
     */
    private void startRegisterProgress() {
         AnalyticsDataHelper.trackEvent("lenovoid_signup", "clk_signup", username, 0, new ParamMap());
        processDialog = new ProgressDialog(this);
        showDialog(processDialog,
                getIdentifier(mContext, "string",
                        "lenovouser_register_progess"));

        new Thread() {
            @Override
            public void run() {
                final int ret = LenovoIDSdkInnerService.registerAccountNew(
                        PsLoginActivity.this, username,
                        password, VerifyId, VerifyCode, CountryCode);

                // A destroyed Activity stops here, before any analytics or UI work.
                if (mDeadFlag) {
                    return;
                }

                if (ret == 0) {
                     AnalyticsDataHelper.trackEvent("lenovoid_signup", "clk_signup_r_s", username, 1, new ParamMap());
                    PsLoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(
                                    PsLoginActivity.this,
                                    getResources()
                                            .getString(
                                                    getIdentifier(
                                                            mContext,
                                                            "string",
                                                            "registersuccess_string_success")),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

                    LenovoIDSdkInnerDataCatche.setCommenData(
                            PsLoginActivity.this, "UserName", username);
                    
                    mHandler.sendEmptyMessageDelayed(MSG_LOGIN, 1000);
                } else {
                    AnalyticsDataHelper.trackEvent("lenovoid_signup", "clk_signup_r_f", username, -1, new ParamMap());
                    AnalyticsDataHelper.trackEvent("lenovoid_clk_signup_r_f", "error_USS-0" + ret, username, -1, new ParamMap());
                	PsLoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (ret == 100) {
                                showErrorMessage(getIdentifier(mContext,
                                        "string",
                                        "lenovouser_register_error1"));

                                RegisterAccountEdit.requestFocus();
                            } else if (ret == 104) {
                                showErrorMessage(getIdentifier(mContext,
                                        "string",
                                        "lenovouser_register_error2"));

                                RegisterAccountEdit.requestFocus();
                            } else if (ret == 170) {
                                showErrorMessage(getIdentifier(mContext,
                                        "string",
                                        "lenovouser_register_error3"));

                                RegisterPasswordEdit.requestFocus();
                                RegisterPasswordEdit.setText("");
                                RegisterPasswordAgainEdit.setText("");
                            } else if (ret == 140) {
                                showErrorMessage(getIdentifier(mContext,
                                        "string",
                                        "lenovouser_register_error5"));

                                RegisterVerifyCodeEdit.requestFocus();
                            } else {
                                showDialog(DIALOG_REGISTER_FAILURE);
                            }

                            // Every failed attempt loads a new captcha.
                            refreshVerifyImage();

                            // For every result except -1, the captcha code is cleared and onResume
                            // is called directly, which on the register page requests another
                            // captcha and refills the login account field.
                            if (ret != -1) {
                                RegisterVerifyCodeEdit.setText("");
                                onResume();
                            }
                        }
                    });
                }

                if (processDialog != null) {
                    processDialog.dismiss();
                    processDialog = null;
                }
            }
        }.start();
    }

    /**
     * Asks the server to resend verification for the current username and password. A result of 0
     * shows DIALOG_LOGIN_RESENDS, anything else DIALOG_LOGIN_RESENDF, whose retry button comes
     * back here.
     */
    private void startLoginResendProcess(final String message) {
        processDialog = new ProgressDialog(this);
        showDialog(this,processDialog, message);

        new Thread() {
            @Override
            public void run() {
                final int data = LenovoIDSdkInnerService.getVerifyInfo(
                        PsLoginActivity.this, username, password);

                // The dialog is dismissed before the UI callbacks, which return early if the
                // Activity has been destroyed.
                if (!mDeadFlag && processDialog != null) {
                    processDialog.dismiss();
                    processDialog = null;
                }

                if (data != 0) {
                    PsLoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (mDeadFlag) {
                                return;
                            }

                            showDialog(DIALOG_LOGIN_RESENDF);
                        }
                    });
                } else {
                    PsLoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (mDeadFlag) {
                                return;
                            }

                            showDialog(DIALOG_LOGIN_RESENDS);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * The same resend call for the registration side, with email or phone wording chosen by
     * whether username contains "@". A result of 0 shows DIALOG_REGISTER_RESENDS, anything else
     * DIALOG_REGISTER_RESENDF.
     */
    private void startRegisterResendProgress() {
        processDialog = new ProgressDialog(this);

        if (username.contains("@")) {
            showDialog(processDialog,
                    getIdentifier(mContext, "string",
                            "lenovouser_register_sendprogess"));
        } else {
            showDialog(processDialog,
                    getIdentifier(mContext, "string",
                            "lenovouser_register_sendprogess1"));
        }

        new Thread() {
            @Override
            public void run() {
                final int ret = LenovoIDSdkInnerService.getVerifyInfo(
                        PsLoginActivity.this, username, password);

                if (mDeadFlag) {
                    return;
                }

                if (processDialog != null) {
                    processDialog.dismiss();
                    processDialog = null;
                }

                if (ret == 0) {
                    PsLoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            showDialog(DIALOG_REGISTER_RESENDS);
                        }
                    });
                } else {
                    PsLoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            showDialog(DIALOG_REGISTER_RESENDF);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Fetches a new captcha on a worker thread. A fresh VerifyId is made from a random UUID with
     * its hyphens removed (32 hex characters), cut to the first 20, and the image for it is
     * requested. VerifyId changes before the image arrives, so registration always sends the id of
     * the most recent request.
     */
    private void refreshVerifyImage() {
        new Thread() {
            @Override
            public void run() {
                VerifyId = UUID.randomUUID().toString().replaceAll("-", "")
                        .substring(0, 20);

                final Drawable pic = PsCaptServerToolkit.captGetImage(
                        PsLoginActivity.this, VerifyId);

                PsLoginActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // On success, the captcha-load error is cleared if that is the message
                        // showing. On failure, the error appears only while the register page is
                        // current.
                        if (pic != null) {
                            VerifyImage.setImageDrawable(pic);
                            VerifyImage.invalidate();

                            String text = logRegErrorText.getText().toString();
                            if (text.equals(getResources().getString(
                                    getIdentifier(mContext, "string",
                                            "lenovouser_register_error6")))) {
                                hideErrorMessage();
                            }
                        } else if (isRegistPage) {
                            showErrorMessage(getIdentifier(mContext, "string",
                                    "lenovouser_register_error6"));
                        }

                        // Ends the title spinner that the change-captcha button started.
                        setProgressBarIndeterminateVisibility(false);
                    }
                });

            }
        }.start();
    }

    /**
     * Handles two kinds of new Intent. The first is a redirect whose data starts with the app
     * scheme, parsed as in processThirdCallback; the second is a relaunch carrying rid, source and
     * optional credentials. A fromFindPassword extra clears the password and the error and reports
     * a failed finish to the callback.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "HHH onNewIntent ========== ");
        
        AnalyticsDataHelper.initAnalyticsTracker(this);

        String data = intent.getDataString();
        Log.d(TAG, "HHH data ========== ");

        String schemeStr = getSchame(this);

        if(data != null && data.startsWith(schemeStr)){
            int index = data.indexOf(schemeStr);
            String callbackData = URLDecoder.decode(data.substring(schemeStr.length() + index + 3));

            HashMap<String, String> map = parseCallBackData(callbackData);
            String errors = map.get(ThirdPartyLoginConstants.ERRORS);
            Log.d(TAG, "HHH errors ==========+++++++++++ " + errors);

            if( errors != null){

            	AnalyticsDataHelper.trackEvent("lenovoid_login",  "qqsns".equals(thirdLoginType) ? "clk_login_qq_r_f" : "clk_login_sina_r_f", username, 0, new ParamMap());
            	AnalyticsDataHelper.trackEvent("lenovoid_" + ("qqsns".equals(thirdLoginType) ? "clk_login_qq_r_f" : "clk_login_sina_r_f"), "error_" + errors, username, 0, new ParamMap());

                if(errors.contains("191")){
                    Toast.makeText(this, getIdentifier(mContext, "string", "account_link_third_accout_timeout"), Toast.LENGTH_LONG).show();
                }else if(errors.contains("193")){
                    Toast.makeText(this, getIdentifier(mContext, "string","account_binding_error"), Toast.LENGTH_LONG).show();
                }

            }else{
                String isbinding = map.get(ThirdPartyLoginConstants.ISBD);
                if("0".equals(isbinding)){
                    startBindingActivity(map);
                    Log.i("LoginUi", "startBindingActivity");
                }else if("1".equals(isbinding)){
                    startThirdLoginProcess(map);
                    Log.i("LoginUi", "startThirdLoginProcess");
                }else{
                    Log.w(TAG, "get bing status is wrong : " + isbinding);
                }
            }
        }else{

            // rid is replaced even when the new Intent has none, and then a later success opens
            // MyAccountActivity instead of finishing with a token.
            rid = intent.getStringExtra("rid");

            String source = intent.getStringExtra("source");
            // Unlike onCreate, a missing source leaves the current source in place.
            if( source != null ){
                ToolUtil.setSource( source );
            }

            String extraUsername = intent.getStringExtra("username");
            String extraPassword = intent.getStringExtra("password");

            if(extraUsername != null && extraUsername.trim().length() > 0){
                username = extraUsername;
                if(extraPassword != null && extraPassword.length() > 0){
                    password = extraPassword;
                    startLoginProcess(false);
                }
            }
        }
        
        //finde pwd back：
        boolean hidenError = intent.getBooleanExtra("fromFindPassword", false);
        if (hidenError) {
        	LoginPasswordEdit.setText("");
        	hideErrorMessage();
        	// The callback receives (false, null) but is kept, so a later finish can still report
        	// to it.
        	if (callback != null) {
        		callback.onFinished(false, null);
        	}
        }

        super.onNewIntent(intent);
    }

    /**
     * Turns "a=1&b=2" into {a=1, b=2}. Keys are trimmed, and items without "=" or with an empty
     * value are skipped. Only the text between the first and second "=" is kept as the value, so
     * "a=1=2" gives "1", and a repeated key keeps its last value. Empty input gives an empty map.
     */
    private HashMap<String, String> parseCallBackData(String data){
        HashMap<String, String> hasMap = new HashMap<String , String>();
        String[] arr = data.split( "&" );

        if( arr != null && arr.length > 0 ){
            for( int i = 0 ; i < arr.length ; i ++ ){
                String[] subArray = arr[i].split("=");
                if( subArray != null && subArray.length > 1 ){
                    Log.d(TAG, "map: " + subArray[0]);
                    hasMap.put(subArray[0].trim(), subArray[1]);
                }
            }
        }

        return hasMap;
    }

    /**
     * Copies the callback fields of an unbound third-party account into AccountBindingActivity
     * extras under the same key names, plus rid; keys missing from the map become null extras. The
     * result comes back as REQUEST_BINDTHIRD_CODE carrying a token st.
     */
    private void startBindingActivity(HashMap map){
        Log.d(TAG, "HHH ========== startBindingActivity");
        Intent intent = new Intent(this, AccountBindingActivity.class);
        intent.putExtra(ThirdPartyLoginConstants.APPKEY, (String) map.get(ThirdPartyLoginConstants.APPKEY));
        intent.putExtra(ThirdPartyLoginConstants.ACCESSTOKEN, (String) map.get(ThirdPartyLoginConstants.ACCESSTOKEN));
        intent.putExtra(ThirdPartyLoginConstants.REFRESHTOKEN, (String) map.get(ThirdPartyLoginConstants.REFRESHTOKEN));
        intent.putExtra(ThirdPartyLoginConstants.OAUTHVERSION, (String) map.get(ThirdPartyLoginConstants.OAUTHVERSION));
        intent.putExtra(ThirdPartyLoginConstants.SCREENNAME, (String) map.get(ThirdPartyLoginConstants.SCREENNAME));
        intent.putExtra(ThirdPartyLoginConstants.TID, (String) map.get(ThirdPartyLoginConstants.TID));
        intent.putExtra(ThirdPartyLoginConstants.EMAIL, (String) map.get(ThirdPartyLoginConstants.EMAIL));
        intent.putExtra(ThirdPartyLoginConstants.NAME, (String) map.get(ThirdPartyLoginConstants.NAME));
        intent.putExtra(ThirdPartyLoginConstants.EXISTED, (String) map.get(ThirdPartyLoginConstants.EXISTED));
        intent.putExtra(ThirdPartyLoginConstants.THIRDDESC, (String) map.get(ThirdPartyLoginConstants.THIRDDESC));
        intent.putExtra(ThirdPartyLoginConstants.PROFILEIMAGEURL, (String) map.get(ThirdPartyLoginConstants.PROFILEIMAGEURL));
        intent.putExtra(ThirdPartyLoginConstants.OTHERINFO,(String) map.get(ThirdPartyLoginConstants.OTHERINFO));
        intent.putExtra(ThirdPartyLoginConstants.REVEAL_SCREENNAME,(String) map.get(ThirdPartyLoginConstants.REVEAL_SCREENNAME));
        intent.putExtra("rid", rid);
        startActivityForResult(intent, REQUEST_BINDTHIRD_CODE);
    }
    
    /**
     * Clears mDeadFlag, shows again a dialog that onPause hid, and refreshes the captcha on the
     * register page. It then fills the login account from the UserName cache, falling back to
     * username. Extras in the launch Intent can add a timeout toast or open the register page
     * without animation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        Log.w("LoginUi", "onResume!!!");

        mDeadFlag = false;
        Log.d(TAG, "HHH onResume ========== ");

        // 恢复在onPause中隐藏的进度框
        if( isProcessDialogPause && processDialog != null ){
            processDialog.show();
            isProcessDialogPause = false;
        }

        if (isRegistPage) {
            refreshVerifyImage();
        }
        AnalyticsTracker.getInstance().trackResume(this);
        

        String cacheUsername = LenovoIDSdkInnerDataCatche.getCommenData( this , "UserName" );
        if( cacheUsername != null && cacheUsername.trim().length() > 0 ){
            // The cursor is placed at the end of the restored account.
            LoginAccountEdit.setText( "" );
            LoginAccountEdit.setText( cacheUsername );
            LoginAccountEdit.setSelection( cacheUsername.length() );
        }else if( username != null && username.trim().length() > 0 ){
            LoginAccountEdit.setText( "" );
            LoginAccountEdit.setText( username );
            LoginAccountEdit.setSelection( LoginAccountEdit.getText().length() );
        }
        //对于自动登陆超时进行提示
        Intent it = getIntent();
        boolean isAutoLoginTimeout = it.getBooleanExtra( "autonLoginTimeout" , false );
        if( isAutoLoginTimeout )
        {
            Toast.makeText( this , getIdentifier( mContext , "string", "register_time_out" ) , Toast.LENGTH_SHORT).show();
        }
        //处理到哪个 注册分界面的 处理
        boolean isLoginPage = it.getBooleanExtra("isLoginPage", true );
        if( !isLoginPage )
        {
            // Both calls use index 1, the register page in either list.
            viewPager.setCurrentItem( RegisterPageIndex , false );
            viewPager.setCurrentItem( RegisterPageIndexLandscape , false );
        }
    }

    /**
     * Saves the typed account into username so onResume can put it back, and hides a visible
     * progress dialog while noting that it should be shown again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "HHH onPause ========== ");

        AnalyticsTracker.getInstance().trackPause(this);
        username = LoginAccountEdit.getText().toString();

        if (processDialog != null) {
            if(processDialog.isShowing()){
                isProcessDialogPause = true;
                processDialog.dismiss();
            }
        }

    }

    /**
     * Builds the terms URL on a worker and posts it as MSG_PROTOCOL_URL for MyHandler to load. The
     * server base gets "wauthen/serviceterms/" appended, except that one specific base is swapped
     * for a fixed terms base. A page is then chosen by the first two letters of the language:
     * "zh-CN" gives "zh.html?lang=zh-CN&version=" plus getVersionName, and any language not
     * starting with "zh", such as "fr-FR", gives "en.html?lang=fr-FR&version=...".
     */
    private void getProtocolUrl() {

        new Thread() {

            public void run() {

                mProtocolUrl = PsServerInfo.queryServerUrl(mContext, "uss");

                // A missing server URL loads an empty URL, and a language shorter than two
                // characters leaves the bare directory URL.
                if (mProtocolUrl == null) {
                    Log.e(TAG, " queryServerUrl is null");
                    mProtocolUrl = "";
                } else {
                    if (mProtocolUrl.equals("https://account.example/")) {
                        mProtocolUrl = "http://terms.example/wauthen/serviceterms/";
                    } else {
                        mProtocolUrl = mProtocolUrl
                                + "wauthen/serviceterms/";
                    }

                    String lang = PsDeviceInfo.getLanguage(mContext);
                    if (lang == null || lang.length() <= 1) {
                    } else {
                        String pre_lang = lang.substring(0, 2);
                        if (!pre_lang.equals("zh")) {
                            pre_lang = "en";
                        }
                        mProtocolUrl = mProtocolUrl+pre_lang+".html?lang=" + lang+"&version="+getVersionName();
                    }
                }

                Log.d(TAG, "getProtocolUrl:" + mProtocolUrl);
                Message msg = new Message();
                msg.what = MSG_PROTOCOL_URL;
                msg.obj = mProtocolUrl;
                mHandler.sendMessage( msg );

                super.run();
            }

        }.start();
    }

    /**
     * Sets mDeadFlag first so that worker threads still running skip their UI work, then destroys
     * the WebView and drops the SMS receiver if it is still registered.
     */
    @Override
    protected void onDestroy() {
    	 Log.d(TAG, "HHH onDestroy ========== ");
        mDeadFlag = true;
        if( webView != null ){
            webView.destroy();
            webView = null;
        }
        unRegistSMSReceiver();
        super.onDestroy();
    }

    /**
     * Finishes through the default Back handling, then reports cancellation. mResponse gets error
     * code 4, and the callback gets (false, "cancel") once, since it is cleared afterwards.
     */
    @Override
    public void onBackPressed() {
      super.onBackPressed();
      if(mResponse!=null){
        mResponse.onError(4, null);
      }
      if(callback!=null){
          callback.onFinished(false, "cancel");
          callback=null;
      }
    }

    /**
     * Builds the managed dialogs shown with showDialog(int). The Activity keeps each dialog by id
     * once it is built, so choices made here from username, such as email or phone wording, stay
     * fixed for later showings of that id. While mDeadFlag is set, the default handling is used
     * instead.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        if (mDeadFlag) {
            dialog = super.onCreateDialog(id);
        } else if (id == DIALOG_LOGIN_FAILURE) {
            String msg = getString(getIdentifier(mContext, "string",
                    "lenovouser_login_networkfailure"));

            dialog = new AlertDialogBuilder(this).setTitle(
                    getIdentifier(mContext, "string",
                            "lenovouser_login_failure"))
                    .setMessage(msg).setPositiveButton(
                            getIdentifier(mContext, "string",
                                    "lenovouser_btn_retry"),
                            new View.OnClickListener() {
                                // Retry repeats the password login with the current shared fields.
                                public void onClick(View v) {
                                    startLoginProcess(false);
                                }
                            }).setNegativeButton(
                            getIdentifier(mContext, "string",
                                    "lenovouser_btn_cancel"), null).create();
        } else if (id == DIALOG_REGISTER_FAILURE) {
            String msg = getString(getIdentifier(mContext, "string",
                    "lenovouser_register_failure"));

            dialog = new AlertDialogBuilder(this).setTitle(
                    getIdentifier(mContext, "string",
                            "lenovouser_register_failuret"))
                    .setMessage(msg).setPositiveButton(
                            getIdentifier(mContext, "string",
                                    "lenovouser_btn_retry"),
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    startRegisterProgress();
                                }
                            }).setNegativeButton(
                            getIdentifier(mContext, "string",
                                    "lenovouser_btn_cancel"), null).create();
        } else if (id == DIALOG_LOGIN_RESEND) {
            // Email and phone accounts get different wording; both confirm buttons start
            // startLoginResendProcess with the matching progress text.
            if (username.contains("@")) {
                dialog = new AlertDialogBuilder(this)
                        .setTitle(
                          getIdentifier(mContext, "string","lenovouser_login_failure"))
                        .setMessage(
                          getIdentifier(mContext, "string", "lenovouser_login_resendfailure"))
                        .setPositiveButton(
                                getIdentifier(mContext, "string",
                                        "lenovouser_btn_ok"),
                                new View.OnClickListener() {

                                public void onClick(View v) {
                                    String message = getResources()
                                            .getString(
                                                    getIdentifier(
                                                            mContext,
                                                            "string",
                                                            "lenovouser_login_rprogess"));

                                    startLoginResendProcess(message);
                                }
                        	})
                        .setNegativeButton(
                          getIdentifier(mContext, "string", "lenovouser_btn_cancel"),null).create();
            } else {
                dialog = new AlertDialogBuilder(this)
                        .setTitle(
                          getIdentifier(mContext, "string","lenovouser_login_failure"))
                        .setMessage(
                                        getIdentifier(mContext, "string",
                                                "lenovouser_login_resendfailure1"))
                        .setPositiveButton(
                                getIdentifier(mContext, "string",
                                        "lenovouser_btn_ok"),
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        String message = getResources()
                                                .getString(
                                                        getIdentifier(
                                                                mContext,
                                                                "string",
                                                                "lenovouser_login_rprogess1"));

                                        startLoginResendProcess(message);
                                    }
                                })
                        .setNegativeButton(
                                getIdentifier(mContext, "string",
                                        "lenovouser_btn_cancel"),
                                null).create();
            }
        } else if (id == DIALOG_LOGIN_RESENDS) {
            if (username.contains("@")) {
                dialog = new AlertDialogBuilder(this)
                        .setTitle(
                                getIdentifier(mContext, "string" ,
                                        "lenovouser_login_resendst"))
                        .setMessage(
                                getIdentifier(mContext, "string" ,
                                        "lenovouser_login_resends"))
                        .setPositiveButton(
                                getIdentifier(mContext, "string" ,
                                        "lenovouser_btn_ok"),null).create();
            } else {
                dialog = new AlertDialogBuilder(this)
                        .setTitle(
                                getIdentifier(mContext, "string" ,
                                        "lenovouser_login_resendst1"))
                        .setMessage(
                                getIdentifier(mContext, "string" ,
                                        "lenovouser_login_resends1"))
                        .setPositiveButton(
                                getIdentifier(mContext, "string" ,
                                        "lenovouser_btn_ok"),null).create();
            }
        } else if (id == DIALOG_LOGIN_RESENDF) {
            if (username.contains("@")) {
                dialog = new AlertDialogBuilder(this).setTitle(
                        getIdentifier(mContext, "string" ,
                                "lenovouser_login_resendft")).setMessage(
                        getIdentifier(mContext, "string" ,
                                "lenovouser_login_resendf")).setPositiveButton(
                        getIdentifier(mContext, "string" ,
                                "lenovouser_btn_retry"),
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                String message = getResources()
                                        .getString(
                                                getIdentifier(
                                                        mContext,
                                                        "string",
                                                        "lenovouser_login_rprogess"));

                                startLoginResendProcess(message);
                            }
                        }).setNegativeButton(
                        getIdentifier(mContext, "string" ,
                                "lenovouser_btn_cancel"), null).create();
            } else {
                dialog = new AlertDialogBuilder(this).setTitle(
                        getIdentifier(mContext, "string" ,
                                "lenovouser_login_resendft1")).setMessage(
                        getIdentifier(mContext, "string" ,
                                "lenovouser_login_resendf1")).setPositiveButton(
                        getIdentifier(mContext, "string" ,
                                "lenovouser_btn_retry"),
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                String message = getResources()
                                        .getString(
                                                getIdentifier(
                                                        mContext,
                                                        "string",
                                                        "lenovouser_login_rprogess1"));

                                startLoginResendProcess(message);
                            }
                        }).setNegativeButton(
                        getIdentifier(mContext, "string" ,
                                "lenovouser_btn_cancel"), null).create();
            }
        } else if (id == DIALOG_REGISTER_RESENDS) {
            if (username.contains("@")) {
                dialog = new AlertDialogBuilder(this)
                        .setTitle(
                                getIdentifier(mContext, "string" ,
                                        "lenovouser_register_sendsuccesst"))
                        .setMessage(
                                getIdentifier(mContext, "string" ,
                                        "lenovouser_register_sendsuccess"))
                        .setPositiveButton(
                                getIdentifier(mContext, "string" ,
                                        "lenovouser_btn_ok"),null).create();
            } else {
                dialog = new AlertDialogBuilder(this)
                        .setTitle(
                                getIdentifier(mContext, "string" ,
                                        "lenovouser_register_sendsuccesst1"))
                        .setMessage(
                                getIdentifier(mContext, "string" ,
                                        "lenovouser_register_sendsuccess1"))
                        .setPositiveButton(
                                getIdentifier(mContext, "string" ,
                                        "lenovouser_btn_ok"),null).create();
            }
        } else if (id == DIALOG_REGISTER_RESENDF) {
            if (username.contains("@")) {
                String msg = getString(getIdentifier(mContext, "string" ,
                        "lenovouser_register_sendfailure"));

                dialog = new AlertDialogBuilder(this).setTitle(
                        getIdentifier(mContext, "string" ,
                                "lenovouser_register_sendfailuret"))
                        .setMessage(msg).setPositiveButton(
                                getIdentifier(mContext, "string" ,
                                        "lenovouser_btn_retry"),
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        startRegisterResendProgress();
                                    }
                                }).setNegativeButton(
                                getIdentifier(mContext, "string" ,
                                        "lenovouser_btn_cancel"), null).create();
            } else {
                String msg = getString(getIdentifier(mContext, "string" ,
                        "lenovouser_register_sendfailure1"));

                dialog = new AlertDialogBuilder(this).setTitle(
                        getIdentifier(mContext, "string" ,
                                "lenovouser_register_sendfailuret1"))
                        .setMessage(msg).setPositiveButton(
                                getIdentifier(mContext, "string" ,
                                        "lenovouser_btn_retry"),
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        startRegisterResendProgress();
                                    }
                                }).setNegativeButton(
                                getIdentifier(mContext, "string" ,
                                        "lenovouser_btn_cancel"), null).create();
            }
        } else if (id == DIALOG_REGISTER_REGISTERLEGAL) {
            // The legal dialog shares the lazily built WebView that showProtocolDialog also uses.
            if (webView == null) {
                initWebView();
                getProtocolUrl();
            }

            dialog = new AlertDialogBuilder(this).setTitle(
                    getIdentifier(mContext, "string" ,
                            "lenovouser_userinfo_registerlegalt")).setView(webView)
                    .setPositiveButton(
                            getIdentifier(mContext, "string" ,
                                    "lenovouser_btn_ok"),new View.OnClickListener() {

                        // OK scrolls the terms back to the top, so the next showing starts there.
                        public void onClick(View v) {
                            webView.scrollTo(0, 0);
                        }
                    }).create();
        } else if (id == DIALOG_LOGIN_ONEKEYRESENDS) {
        	
            // One-key failures reuse the phone send-failure text, and retry restarts the whole
            // one-key flow.
            String msg = getString(getIdentifier(mContext, "string" ,
                    "lenovouser_register_sendfailure1"));

            dialog = new AlertDialogBuilder(this).setTitle(
                    getIdentifier(mContext, "string" ,
                            "lenovouser_onekey_error_titlt")).setMessage(msg).setPositiveButton(
                                    getIdentifier(mContext, "string" ,
                                            "lenovouser_btn_retry"),
                                    new View.OnClickListener() {
                                        public void onClick(View v) {
    
                                        	Log.i("do", "===================---------------------=====================----------------------------====================-----------------===================-");
                                            startOneKeyRegisterProgress();
                                        }
                                    }).setNegativeButton(
                                    		getIdentifier(mContext, "string" ,
                                                    "lenovouser_btn_cancel"), null).create();
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Column names used in the provider query that getValue builds.
     */
    private static final String FIELDNAME1 = "sid";
    private static final String FIELDNAME2 = "confname";

    /**
     * Reads one stored setting from the provider at EX_USERDATA_URI by matching sid and confname;
     * for example, ("LenovoUser", "UserName") selects rows with those two values. It returns
     * column 3 of the first row, or null when the query throws, returns no cursor or finds no
     * rows.
     */
    private String getValue(String sid, String conf) {
        String value = null;
        String where = "(" + FIELDNAME1 + "=\"" + sid + "\") AND ("
                + FIELDNAME2 + "=\"" + conf + "\")";

        ContentResolver resolver = getContentResolver();
        Cursor cursor;

        try {
            cursor = resolver.query(EX_USERDATA_URI, null, where, null, null);
            if (cursor == null) {
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return value;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            cursor.moveToFirst();

            value = cursor.getString(3);

            cursor.close();
        }

        return value;
    }

    /**
     * True when the package resolves; NameNotFoundException means it is absent. isInstalledOld
     * runs the same check on the older package name.
     */
    static boolean isInstalled(Context context) {
        try {
            PackageInfo pkginfo = context.getPackageManager().getPackageInfo(
                    EX_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);

            if (pkginfo == null || pkginfo.packageName == null) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    static boolean isInstalledOld(Context context) {
        try {
            PackageInfo pkginfo = context.getPackageManager().getPackageInfo(
                    EX_PACKAGE_NAME_OLD, PackageManager.GET_ACTIVITIES);

            if (pkginfo == null || pkginfo.packageName == null) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    /**
     * Reads the top offset of the window content view within its parent, stores it in topHeight,
     * and the keyboard scroll subtracts it from screen positions.
     */
    private int getTopHeight(){
    	topHeight =getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
    	return topHeight;
    }
    
    /**
     * Ends a login. The account-manager response gets the username as KEY_ACCOUNT_NAME, even when
     * st holds an error code. The callback gets success and st and is then cleared so it fires
     * only once. Finally the Activity finishes and drops its progress dialog.
     */
    private void finishLogin(boolean success, String st) {
        if(mResponse!=null){
            Bundle results = new Bundle();

            results.putString(AccountManager.KEY_ACCOUNT_NAME, username);
            mResponse.onResult( results );
        }

    	if(callback!=null){
        	callback.onFinished(success, st);
        }
        callback=null;
    	finish();

    	if(processDialog != null){
        	processDialog.dismiss();
        	processDialog = null;
        }

    }

    /**
     * The own package's versionName, or "0" when it cannot be read; it is appended to the terms
     * URL.
     */
    private String getVersionName(){
    		String versionName="0";
		try {
			PackageManager packageManager = PsLoginActivity.this.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(PsLoginActivity.this.getPackageName(),0);
			versionName = packInfo.versionName;
		} catch (Exception ex) {
		}
		return versionName;
	}

	/**
	 * Must be called before the Activity starts for the response to receive the result; the field
	 * is static and shared by every instance.
	 */
	public static void setResponse(LenovoIDSdkInnerResponse response) {
		mResponse=response;
	}


    public static void setCallback(OldPsAuthenServiceL.OnAuthenListener callbackListener) {
        callback=callbackListener;
    }

    /**
     * Creates the terms WebView. Links inside the terms path stay in the view, and any other link
     * opens through ACTION_VIEW, with a toast if starting that fails. Long presses are consumed by
     * a listener that returns true.
     */
    private WebView initWebView() {

        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        settings.setDefaultFontSize(22);

        webView.setWebViewClient(new WebViewClient(){
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.d(TAG, "HHHHHHHHHHH shouldOverrideUrlLoading : url = " + url);
                if( url != null && url.contains("wauthen/serviceterms/") ){
                    view.loadUrl(url);
                }else{
                    try{
                        Uri uri = Uri.parse(url);
                        Intent i = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(i);
                    }catch (Exception e){
                        Toast.makeText( PsLoginActivity.this ,
                        getIdentifier(PsLoginActivity.this, "string", "open_browser_error"), Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            }
        });
        
        webView.setOnLongClickListener(new View.OnLongClickListener() {

          public boolean onLongClick(View v) {
    		return true ;
          }
        });

        return webView;
    }

    /**
     * Shows the terms in a dialog. The WebView, together with its URL fetch, and the dialog are
     * created only on first use; later calls show the same dialog again.
     */
    private void showProtocolDialog() {
	if( webView == null ){
	    initWebView();
	    getProtocolUrl();
	}
        if (mProtocolDialog == null){
            mProtocolDialog =  new AlertDialogBuilder(PsLoginActivity.this).setTitle( getIdentifier(mContext, "string" , "lenovouser_userinfo_registerlegalt"))
                    .setView( webView ).setPositiveButton(
                        getIdentifier(mContext, "string" , "lenovouser_btn_ok") ,
                            new View.OnClickListener() {
                            

                                public void onClick(View v) {
                                    webView.scrollTo(0, 0);
                                }
                            }).create();
        }
        mProtocolDialog.show();
    }
	    
}
