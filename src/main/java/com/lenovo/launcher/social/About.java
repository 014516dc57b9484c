/*
 * Shows the about screen: a version label plus six tappable rows, which onClick sends to an update
 * check, a web page, a QQ group link, a Weibo profile, the WeChat account screen or a share
 * dialog. Rows that open another app fall back step by step. The last step copies the link or
 * number to the clipboard and shows a toast. The share dialog is built by ShareDialogBuilder and
 * passed back to that builder so its tiles can close it. onActivityResult relays results to the QQ
 * SDK object that Share creates on first use.
 */
package com.lenovo.launcher.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.R;
import com.lenovo.launcher.VersionUpdateSUS;
import com.lenovo.lps.sus.SUS;

public class About extends Activity implements View.OnClickListener {
	ImageView imageView;
	AlertDialog shareDialog;
	Button btn_OK;
	Button btn_cancel;
	View layout0;
	View layout1;
	View layout2;
	View layout3;
	View layout4;
	View layout5;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.about_lelauncher);
		layout0 = findViewById(R.id.about_LL_message0);
		layout1 = findViewById(R.id.about_LL_message1);
		layout2 = findViewById(R.id.about_LL_message2);
		layout3 = findViewById(R.id.about_LL_message3);
		layout4 = findViewById(R.id.about_LL_message4);
		layout5 = findViewById(R.id.about_LL_message5);
		TextView currentVersion = (TextView) findViewById(R.id.about_mssage0);
		// getCurrentVersionName can return null, and a null passed to setText leaves the label
		// empty.
		currentVersion.setText(getCurrentVersionName());
		// Every row shares this activity as its listener, so onClick tells the rows apart by view
		// id.
		layout0.setOnClickListener(this);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.about_LL_message0:
			// The update flow starts only when the update library reports none already running, so
			// repeated taps do not start a second check.
			if (!SUS.isVersionUpdateStarted()) {
				VersionUpdateSUS.getInstance().initUpdate(false, null);
			}
			break;
		case R.id.about_LL_message1:
			try {
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse("http://launcher.example"));
				startActivity(intent);
			} catch (Exception e) {
				ClipboardManager cmb = (ClipboardManager) About.this
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText(null,
						"http://launcher.example"));
				Toast.makeText(About.this, R.string.hascopy, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.about_LL_message2:
			// joinQQGroup returns false when no app accepts the group link, and the group number
			// is then copied to the clipboard instead.
			if (!joinQQGroup(getResources().getString(R.string.qq_qun_id))) {
				ClipboardManager cm = (ClipboardManager) About.this
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText(null, "330626643"));
				Toast.makeText(About.this, R.string.hascopy, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.about_LL_message3:
			// There are three steps: the Weibo app's profile link by nickname, then the web
			// profile in a browser, then the clipboard.
			try {
				String mainNick = "乐桌面";
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse("sinaweibo://userinfo?nick=" + mainNick));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				try {
					Intent intent = new Intent("android.intent.action.VIEW",
							Uri.parse("http://weibo.com/examplelauncher"));
					startActivity(intent);
				} catch (Exception e1) {
					ClipboardManager cmb1 = (ClipboardManager) About.this
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb1.setPrimaryClip(ClipData.newPlainText(null,
							"http://weibo.com/examplelauncher"));
					Toast.makeText(About.this, R.string.hascopy,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.about_LL_message4:
			Intent intent2 = new Intent(About.this, AddWxAccount.class);
			startActivity(intent2);
			break;
			
		case R.id.about_LL_message5:
			// The dialog must be created and then passed to setDialog before any share tile is
			// tapped, because ShareDialogBuilder.onClick first dismisses that stored dialog.
			ShareDialogBuilder builder = new ShareDialogBuilder(this);
			shareDialog = builder.setTitle(R.string.about_tip_title5)
			.setNegativeButton(R.string.btn_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create();
			builder.setDialog(shareDialog);
			int height = getResources().getDimensionPixelOffset(R.dimen.share_dialog_height);
			// The layout is applied to the window after show(). The dialog is then as wide as its
			// content and as tall as the resource dimension in pixels.
			shareDialog.show();
			Window window = shareDialog.getWindow();
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, height);
			window.setGravity(Gravity.CENTER);
			break;
		}
	}

	/**
	 * Builds the label from the package's versionName. A name longer than 22 characters loses
	 * characters 14 through 21, so the 25-character abcdefghijklmnopqrstuvwxy becomes
	 * Vabcdefghijklmnwxy. A shorter name only gets a V prefix. A null versionName gives a null
	 * result.
	 */
	public String getCurrentVersionName() {
		PackageInfo packageInfo = null;
		PackageManager packageManager = this.getPackageManager();
		String packName = this.getPackageName();
		try {
			packageInfo = packageManager.getPackageInfo(packName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionCode = packageInfo.versionName;
		String version = null;
		String temp = versionCode;
		if (temp != null) {
			if (temp.length() > 22) {
				try {
					String temp1 = temp.substring(0, 14).concat(
							temp.substring(22));
					version = "V" + temp1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				version = "V" + temp;
			}
		}
		return version;
	}

	/**
	 * Appends key to a fixed URL-encoded query and launches it in a new task. It returns true only
	 * when startActivity does not throw and false on any exception, which onClick uses to fall
	 * back to the clipboard.
	 */
	public boolean joinQQGroup(String key) {
		Intent intent = new Intent();
		intent.setData(Uri
				.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
						+ key));

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			return false;
		}
	}
	
	public Launcher getLauncher() {
        return LauncherAppState.getInstance().getModel().getLauncherInstance();
    }
	
	/**
	 * Every result is passed on to the QQ SDK object held by Share, but only once qqshare or
	 * qqZoneShare has created it. Before that, only the superclass sees the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(Share.getInstance().getTencent() != null) {
			Share.getInstance().getTencent().onActivityResult(requestCode, resultCode, data);
		}
	}
}
