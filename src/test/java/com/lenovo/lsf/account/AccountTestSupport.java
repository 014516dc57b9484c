package com.lenovo.lsf.account;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.launcher.LauncherTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** The device's part of the account tests: what a phone has that a sign-in needs, and the user's taps. */
public final class AccountTestSupport {
	private AccountTestSupport() {
	}

	/** The app's signing certificate (the ticket request sends its key) and the phone-state permission. */
	public static void device(Context context) {
		PackageInfo own = Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		own.signatures = new Signature[] { new Signature(new byte[] { 0x30, 0x01, 0x02 }) };
		Shadows.shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	public static int string(Context context, String name) {
		return context.getResources().getIdentifier("com_lenovo_lsf_" + name, "string", context.getPackageName());
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T view(Activity activity, String idName) {
		View v = activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
		if (v == null) {
			throw new AssertionError("no view " + idName + " on " + activity.getClass().getSimpleName());
		}
		return (T) v;
	}

	/**
	 * The next started activity of the class, built and shown as the system would; others are passed
	 * over. Waits until the app has started it, however long its worker takes.
	 */
	public static <T extends Activity> ActivityController<T> started(Class<T> cls) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] started = new Intent[1];
		runUntil(() -> {
			while ((started[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
				if (started[0].getComponent() != null && cls.getName().equals(started[0].getComponent().getClassName())) {
					return true;
				}
			}
			return false;
		});
		return Robolectric.buildActivity(cls, started[0]).setup();
	}

	/** Types the name and password on the login page and taps "log in". */
	public static void login(Activity login, String user, String password) {
		((EditText) view(login, "login_edit_account")).setText(user);
		((EditText) view(login, "login_edit_password")).setText(password);
		view(login, "login_button_login").performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The browser's part: opens the page the intent names and follows its answer back into the app. */
	private static Intent browse(Intent view) throws Exception {
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		HttpURLConnection conn = (HttpURLConnection) new URL(view.getDataString()).openConnection();
		conn.setInstanceFollowRedirects(false);
		assertEquals(302, conn.getResponseCode());
		return new Intent(Intent.ACTION_VIEW, Uri.parse(conn.getHeaderField("Location")));
	}

	/** "QQ" on the sign-in screen, and the browser's answer back into it. */
	public static PsLoginActivity signInWithQq(ActivityController<PsLoginActivity> screen) throws Exception {
		view(screen.get(), "login_qq").performClick();
		screen.newIntent(browse(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
		return screen.get();
	}

	/** On the binding screen that a new third-party sign-in opens: the account to bind, "bind", and back to login. */
	public static void bind(Activity login, String user, String password) throws Exception {
		ActivityController<AccountBindingActivity> binding = started(AccountBindingActivity.class);
		((EditText) view(binding.get(), "bind_account")).setText(user);
		((EditText) view(binding.get(), "bind_password")).setText(password);
		view(binding.get(), "bind_button").performClick();
		runUntil(binding.get()::isFinishing);
		Shadows.shadowOf(login).receiveResult(binding.getIntent(), Activity.RESULT_OK, Shadows.shadowOf(binding.get()).getResultIntent());
	}

	/** The error line the screen shows, or null when it shows none. */
	public static String error(Activity activity) {
		View v = activity.findViewById(activity.getResources().getIdentifier("log_reg_error_text", "id", activity.getPackageName()));
		return v == null || !v.isShown() ? null : ((TextView) v).getText().toString();
	}

	/** Runs the main looper until done(); only a hang (LauncherTest.HANG) ends it sooner. */
	public static void runUntil(Callable<Boolean> done) throws Exception {
		for (long hang = System.nanoTime() + LauncherTest.HANG.toNanos(); System.nanoTime() < hang; ) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("not done in time");
	}

	/** Every text under the view, joined. */
	public static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
