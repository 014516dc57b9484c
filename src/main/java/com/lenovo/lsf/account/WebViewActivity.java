package com.lenovo.lsf.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

/**
 * Shows an account web page of the sign-in server (extra "url"): the verify, alias and third-party
 * pages of the account screen, and the page where the user lets an app have a ticket for a realm.
 * When that page is done it loads a url whose query holds the ticket ("lpsust", with its "ttl",
 * and possibly a renewed "lpsutgt" with its "tgtttl"); the callback set by setCallBack then gets
 * "st:ttl" or "st:ttl:tgt:tgtttl". A page that answers "error", or leaving the page, gives
 * (false, null). The callback is called once.
 */
public class WebViewActivity extends Activity {
	private static final String TAG = "WebViewActivity";
	static final String PARAM_ST = "lpsust";
	static final String PARAM_TTL = "ttl";
	static final String PARAM_TGT = "lpsutgt";
	static final String PARAM_TGT_TTL = "tgtttl";
	static final String PARAM_ERROR = "error";

	private static OldPsAuthenServiceL.OnAuthenListener sCallBack;

	private WebView mWebView;
	private LinearLayout mProgressBarLayout;

	public static void setCallBack(OldPsAuthenServiceL.OnAuthenListener callBack) {
		sCallBack = callBack;
	}

	private final WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url == null) {
				return true;
			}
			if (handleResult(url)) {
				return true;
			}
			if (!url.startsWith("http")) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					Log.w(TAG, "no app for " + url);
				}
				return true;
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (!handleResult(url) && mProgressBarLayout != null) {
				mProgressBarLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (mProgressBarLayout != null) {
				mProgressBarLayout.setVisibility(View.GONE);
			}
			mWebView.setVisibility(View.VISIBLE);
			mWebView.requestFocus();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(PsLoginActivity.getIdentifier(this, "layout", "webview"));
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, PsLoginActivity.getIdentifier(this, "layout", "title"));
		mWebView = (WebView) findViewById(PsLoginActivity.getIdentifier(this, "id", "webview"));
		mProgressBarLayout = (LinearLayout) findViewById(PsLoginActivity.getIdentifier(this, "id", "progressBar_layout"));
		View back = findViewById(PsLoginActivity.getIdentifier(this, "id", "title_back"));
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		mWebView.setWebViewClient(mWebViewClient);
		String url = getIntent().getStringExtra("url");
		if (url == null || !handleResult(url)) {
			mWebView.loadUrl(url == null ? "about:blank" : url);
		}
	}

	/** Ends the page with its answer when the url carries one; false for any other url. */
	boolean handleResult(String url) {
		Uri uri;
		try {
			uri = Uri.parse(url);
			if (uri.isOpaque()) {
				return false;
			}
		} catch (RuntimeException e) {
			return false;
		}
		String st = uri.getQueryParameter(PARAM_ST);
		if (st != null && st.length() > 0) {
			StringBuilder v = new StringBuilder(st).append(':').append(nonNull(uri.getQueryParameter(PARAM_TTL)));
			String tgt = uri.getQueryParameter(PARAM_TGT);
			if (tgt != null && tgt.length() > 0) {
				v.append(':').append(tgt).append(':').append(nonNull(uri.getQueryParameter(PARAM_TGT_TTL)));
			}
			finishWith(true, v.toString());
			return true;
		}
		if (uri.getQueryParameter(PARAM_ERROR) != null && uri.getQueryParameter("ticket") == null) {
			finishWith(false, null);
			return true;
		}
		return false;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	private void finishWith(boolean ok, String value) {
		OldPsAuthenServiceL.OnAuthenListener cb = sCallBack;
		sCallBack = null;
		if (cb != null) {
			cb.onFinished(ok, value);
		}
		finish();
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
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(1, 1, 0, PsLoginActivity.getIdentifier(this, "string", "webview_refresh"));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		mWebView.reload();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		if (sCallBack != null && isFinishing()) {
			OldPsAuthenServiceL.OnAuthenListener cb = sCallBack;
			sCallBack = null;
			cb.onFinished(false, null);
		}
		if (mWebView != null) {
			mWebView.setVisibility(View.INVISIBLE);
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
