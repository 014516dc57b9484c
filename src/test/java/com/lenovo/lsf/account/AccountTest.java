package com.lenovo.lsf.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** The app's own account screens and ticket API against the account server (no shared account app installed unless a case installs it). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final String USER = "dave@example.com";
	private static final String PASSWORD = "pa55word";
	private static final String REALM = "sync.realm.example";
	private Application mApp;
	private AccountServerStandIn mServer;

	@Before
	public void server() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		AccountTestSupport.device(mApp);
		mServer = new AccountServerStandIn();
		mServer.addUser(USER, PASSWORD);
		mServer.start();
		mServer.setProperties();
	}

	@After
	public void stop() {
		mServer.stop();
	}

	/** The ticket the listener is handed: [ok, data] once it has answered. */
	private static AtomicReference<Object[]> ask(android.content.Context context) {
		AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		PsAuthenServiceL.getStData(context, REALM, (ok, data) -> answer.set(new Object[] { ok, data }));
		return answer;
	}

	private void signInAsTheScreenDoes() {
		assertNotNull(LenovoIDSdkInnerService.loginUser(mApp, USER, PASSWORD, true, false, null).getUsername());
	}

	@Test
	public void aSavedAccountGetsItsTicketWithoutTheScreenAndKeepsIt() throws Exception {
		signInAsTheScreenDoes();
		AtomicReference<Object[]> answer = ask(mApp);
		AccountTestSupport.runUntil(() -> answer.get() != null);
		assertEquals(Boolean.TRUE, answer.get()[0]);
		String st = (String) answer.get()[1];
		assertEquals(USER, mServer.who(REALM, st));
		assertNull(Shadows.shadowOf(mApp).getNextStartedActivity());

		// the cached ticket while it is valid; a new one when asked to drop it
		assertEquals(st, PsAuthenServiceL.getStData(mApp, REALM));
		String fresh = PsAuthenServiceL.getStData(mApp, REALM, true);
		assertNotEquals(st, fresh);
		assertEquals(USER, mServer.who(REALM, fresh));
		// a ticket within an hour of its end is fetched anew
		android.text.format.Time now = new android.text.format.Time();
		now.setToNow();
		long old = now.toMillis(false) / 1000 - Long.parseLong(AccountServerStandIn.TTL) + 3599;
		LenovoIDSdkInnerDataCatche.setAuthToken(mApp, USER, REALM, fresh, AccountServerStandIn.TTL, String.valueOf(old));
		assertNotEquals(fresh, PsAuthenServiceL.getStData(mApp, REALM));
		assertEquals(PsAuthenServiceL.LENOVOUSER_ONLINE, PsAuthenServiceL.getStatus(mApp));
		assertEquals(USER, PsAuthenServiceL.getUserName(mApp));
		assertEquals(mServer.getUser(USER).userId, PsAuthenServiceL.getUserId(mApp, st, REALM));
		assertEquals("", PsAuthenServiceL.getLastError(mApp));
	}

	@Test
	@org.robolectric.annotation.Config(shadows = AccountByFeaturesShadow.class)
	public void withTheAccountAppAServiceOrAppContextGetsTheAccountsTicket() throws Exception {
		PackageInfo lsf = new PackageInfo();
		lsf.packageName = "com.lenovo.lsf";
		lsf.versionName = "V4.1.10";
		lsf.applicationInfo = new android.content.pm.ApplicationInfo();
		lsf.applicationInfo.dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("lsf").toString();
		lsf.applicationInfo.targetSdkVersion = 22; // an app of this app's time: its manifest's target
		Shadows.shadowOf(mApp.getPackageManager()).installPackage(lsf);
		Account account = new Account(USER, "com.lenovo.lsf.account");
		Shadows.shadowOf(AccountManager.get(mApp)).addAccount(account);
		AccountManager.get(mApp).setAuthToken(account, REALM, "ST-device");
		AtomicReference<Object[]> answer = ask(mApp);
		AccountTestSupport.runUntil(() -> answer.get() != null);
		assertEquals(Boolean.TRUE, answer.get()[0]);
		assertEquals("ST-device", answer.get()[1]);
	}

	@Test
	public void aSignInTheServerEndedLogsOutTellsWhyAndAsksAgain() throws Exception {
		signInAsTheScreenDoes();
		mServer.endSessions();
		assertEquals("USS-0120", PsAuthenServiceL.getStData(mApp, REALM, true));
		assertEquals(PsAuthenServiceL.LENOVOUSER_OFFLINE, PsAuthenServiceL.getStatus(mApp));
		assertNull(PsAuthenServiceL.getUserName(mApp));
		assertEquals("120", PsAuthenServiceL.getLastError(mApp));
		assertEquals(mApp.getString(AccountTestSupport.string(mApp, "tgt_error")), PsAuthenServiceL.getLastErrorString(mApp));
		Intent logout = Shadows.shadowOf(mApp).getBroadcastIntents().get(Shadows.shadowOf(mApp).getBroadcastIntents().size() - 1);
		assertEquals(mApp.getPackageName() + ".android.intent.action.LENOVOUSER_STATUS", logout.getAction());
		assertEquals("1", logout.getStringExtra("status"));

		ask(mApp);
		assertNotNull(AccountTestSupport.started(PsLoginActivity.class));
	}

	@Test
	public void registeringWithThePicturesCodeMakesTheAccountAndSignsIn() throws Exception {
		AtomicReference<Object[]> answer = ask(mApp);
		Activity login = AccountTestSupport.started(PsLoginActivity.class).get();
		AccountTestSupport.view(login, "login_text_registration").performClick();
		AccountTestSupport.runUntil(() -> mServer.lastCaptcha() != null);
		String shown = mServer.lastCaptcha();
		String user = "erin+1@example.com"; // a "+" reaches the server as itself
		((EditText) AccountTestSupport.view(login, "register_edit_account")).setText(user);
		((EditText) AccountTestSupport.view(login, "register_edit_setpwd")).setText("n3wpass");
		((EditText) AccountTestSupport.view(login, "register_edit_confirmpwd")).setText("n3wpass");
		((EditText) AccountTestSupport.view(login, "register_edit_verifycode")).setText("WRONG");
		AccountTestSupport.view(login, "register_button_register").performClick();
		AccountTestSupport.runUntil(() -> AccountTestSupport.error(login) != null && !shown.equals(mServer.lastCaptcha()));
		assertEquals(login.getString(AccountTestSupport.string(login, "lenovouser_register_error5")), AccountTestSupport.error(login));
		assertNull(mServer.getUser(user));

		((EditText) AccountTestSupport.view(login, "register_edit_verifycode")).setText(mServer.lastCaptcha().toLowerCase());
		AccountTestSupport.view(login, "register_button_register").performClick();
		AccountTestSupport.runUntil(() -> {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return answer.get() != null;
		});
		assertEquals("n3wpass", mServer.getUser(user).password);
		assertEquals(Boolean.TRUE, answer.get()[0]);
		assertEquals(user, mServer.who(REALM, (String) answer.get()[1]));
	}

	@Test
	public void forgottenPasswordIsResetForAKnownAccountWithThePicturesCode() throws Exception {
		AtomicReference<Object[]> answer = ask(mApp);
		ActivityController<PsLoginActivity> screen = AccountTestSupport.started(PsLoginActivity.class);
		Activity login = screen.get();
		assertEquals("Launcher", ((TextView) AccountTestSupport.view(login, "title_appname")).getText().toString());
		((EditText) AccountTestSupport.view(login, "login_edit_account")).setText(USER);
		AccountTestSupport.view(login, "login_text_forgetpwd").performClick();
		Activity forget = AccountTestSupport.started(ForgetPasswordActivity.class).get();
		assertEquals(USER, ((EditText) AccountTestSupport.view(forget, "forget_edit_account")).getText().toString());
		AccountTestSupport.runUntil(() -> mServer.lastCaptcha() != null);
		((EditText) AccountTestSupport.view(forget, "forget_edit_verifycode")).setText(mServer.lastCaptcha());
		AccountTestSupport.view(forget, "forget_button_reset").performClick();
		Activity result = AccountTestSupport.started(ForgetResultActivity.class).get();
		assertTrue(forget.isFinishing());
		assertTrue(AccountTestSupport.texts(result.getWindow().getDecorView()).contains(USER));
		String mailed = mServer.getUser(USER).password;
		assertNotEquals(PASSWORD, mailed);

		// "log in" goes back to the sign-in screen, which now tells the caller it has no ticket for it
		AccountTestSupport.view(result, "forgetsuccess_button_login").performClick();
		screen.newIntent(Shadows.shadowOf(mApp).getNextStartedActivity());
		assertEquals(Boolean.FALSE, answer.get()[0]);
		AccountTestSupport.login(login, USER, mailed);
		AccountTestSupport.runUntil(login::isFinishing);
		assertEquals(USER, AccountTestSupport.started(MyAccountActivity.class).getIntent().getStringExtra("account"));
	}

	@Test
	public void forgottenPasswordOfAnUnknownAccountPointsAtTheAccount() throws Exception {
		ask(mApp);
		Activity login = AccountTestSupport.started(PsLoginActivity.class).get();
		((EditText) AccountTestSupport.view(login, "login_edit_account")).setText("nobody@example.com");
		AccountTestSupport.view(login, "login_text_forgetpwd").performClick();
		Activity forget = AccountTestSupport.started(ForgetPasswordActivity.class).get();
		AccountTestSupport.runUntil(() -> mServer.lastCaptcha() != null);
		((EditText) AccountTestSupport.view(forget, "forget_edit_verifycode")).setText(mServer.lastCaptcha());
		AccountTestSupport.view(forget, "forget_button_reset").performClick();
		int error = forget.getResources().getIdentifier("forget_text_error", "id", forget.getPackageName());
		AccountTestSupport.runUntil(() -> forget.findViewById(error) != null); // shown
		String shown = ((TextView) forget.findViewById(error)).getText().toString();
		assertTrue(shown, shown.contains("account"));
		assertTrue(AccountTestSupport.view(forget, "forget_edit_account").hasFocus());
	}

	@Test
	public void theAccountPageShowsTheStateChangesThePasswordAndLogsOut() throws Exception {
		signInAsTheScreenDoes();
		PsAuthenServiceL.showAccountPage(mApp, REALM);
		AccountTestSupport.started(PsUserSettingActivity.class);
		Activity page = AccountTestSupport.started(MyAccountActivity.class).get();
		TextView status = AccountTestSupport.view(page, "account_status");
		String notVerified = page.getString(AccountTestSupport.string(page, "account_not_verified"));
		AccountTestSupport.runUntil(() -> status.isShown() && notVerified.equals(status.getText().toString()));
		assertEquals(USER, ((TextView) AccountTestSupport.view(page, "account")).getText().toString());

		// the verify page opens in the app's web screen, signed with the account's TGT
		AccountTestSupport.view(page, "account_status_layout").performClick();
		Activity web = AccountTestSupport.started(WebViewActivity.class).get();
		String tgt = LenovoIDSdkInnerDataCatche.getUserData(mApp, "TgtData", USER);
		String url = Shadows.shadowOf((android.webkit.WebView) AccountTestSupport.view(web, "webview")).getLastLoadedUrl();
		assertTrue(url, url.startsWith(mServer.getUrl()) && url.contains("?ticket=" + tgt + "&"));

		AccountTestSupport.view(page, "more_layout").performClick();
		Activity change = AccountTestSupport.started(ChangePasswordActivity.class).get();
		((EditText) AccountTestSupport.view(change, "change_old_password")).setText(PASSWORD);
		((EditText) AccountTestSupport.view(change, "change_new_password")).setText("changed1");
		((EditText) AccountTestSupport.view(change, "change_confirm_password")).setText("changed1");
		AccountTestSupport.view(change, "change_button").performClick();
		AccountTestSupport.runUntil(change::isFinishing);
		assertEquals("changed1", mServer.getUser(USER).password);

		AccountTestSupport.view(page, "logout_button").performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AccountTestSupport.runUntil(page::isFinishing);
		assertEquals(PsAuthenServiceL.LENOVOUSER_OFFLINE, PsAuthenServiceL.getStatus(mApp));
		assertFalse(LenovoIDSdkInnerDataCatche.getAccounts(mApp) != null && LenovoIDSdkInnerDataCatche.getAccounts(mApp).length > 0);
		assertTrue(Shadows.shadowOf(mApp).getBroadcastIntents().stream().anyMatch(i -> "1".equals(i.getStringExtra("status"))));
	}

	@Test
	public void aThirdPartySignInIsBoundToAnAccountOnceThenSignsStraightIn() throws Exception {
		mServer.thirdPartySignsInAs("qq-4242");
		AtomicReference<Object[]> answer = ask(mApp);
		AccountTestSupport.bind(AccountTestSupport.signInWithQq(AccountTestSupport.started(PsLoginActivity.class)), USER, PASSWORD);
		AccountTestSupport.runUntil(() -> answer.get() != null);
		assertEquals(Boolean.TRUE, answer.get()[0]);
		assertEquals(USER, mServer.who(REALM, (String) answer.get()[1]));

		LenovoIDSdkInnerService.logout(mApp, USER);
		AtomicReference<Object[]> again = ask(mApp);
		AccountTestSupport.signInWithQq(AccountTestSupport.started(PsLoginActivity.class));
		AccountTestSupport.runUntil(() -> again.get() != null);
		assertEquals(USER, mServer.who(REALM, (String) again.get()[1]));
		assertEquals(USER, PsAuthenServiceL.getUserName(mApp));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "zh-rCN")
	public void oneKeySignInSendsTheSmsAndSignsInTheAccountItMade() throws Exception {
		Shadows.shadowOf(mApp.getSystemService(android.telephony.TelephonyManager.class))
				.setSimState(android.telephony.TelephonyManager.SIM_STATE_READY);
		AtomicReference<Object[]> answer = ask(mApp);
		Activity login = AccountTestSupport.started(PsLoginActivity.class).get();
		AccountTestSupport.view(login, "login_phoneloginin_image").performClick();
		org.robolectric.shadows.ShadowSmsManager sms = Shadows.shadowOf(android.telephony.SmsManager.getDefault());
		AccountTestSupport.runUntil(() -> sms.getLastSentTextMessageParams() != null);
		String phone = "13912345678";
		// the phone network hands the SMS to the server
		assertTrue(mServer.receiveSms(phone, sms.getLastSentTextMessageParams().getDestinationAddress(),
				sms.getLastSentTextMessageParams().getText()));
		AccountTestSupport.runUntil(() -> answer.get() != null);
		assertEquals(Boolean.TRUE, answer.get()[0]);
		assertEquals(phone, mServer.who(REALM, (String) answer.get()[1]));
		assertEquals(phone, PsAuthenServiceL.getUserName(mApp));
	}
}
