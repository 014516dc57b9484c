package com.lenovo.laweather.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lenovo.laweather.R;
import com.lenovo.laweather.util.CustomToast;

/**
 * Shows a city's forecast page (the forecast's link) in a WebView; links open in the same view,
 * Back goes back in its history first.
 */
public class WebWeatherActivity extends Activity {

	public static final String EXTRA_URL = "url";

	private WebView mWebView;

	/**
	 * Opens the page; without a link only a toast tells there is none.
	 */
	public static void actionShow(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			CustomToast.shows(context, R.string.no_weather_link);
			return;
		}
		Intent intent = new Intent(context, WebWeatherActivity.class);
		intent.putExtra(EXTRA_URL, url);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		mWebView = new WebView(this);
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);
		String url = getIntent().getStringExtra(EXTRA_URL);
		if (TextUtils.isEmpty(url)) {
			finish();
			return;
		}
		mWebView.loadUrl(url);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
