/*
 * Shows a page in an in-app WebView, loading the url passed in the intent extra "url" with
 * JavaScript and zoom enabled. Its WebViewClient keeps http and https links inside the view and
 * hands wtai call links and other schemes to outside apps. It also shows a progress layout while a
 * page loads. A menu item reloads the page, and the view is destroyed with the activity.
 */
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

public class ThirdLoginWebView extends Activity {
    private static final String TAG = "ThirdLoginWebView";

    static final String SCHEME_WTAI = "wtai://wp/";
    static final String SCHEME_WTAI_MC = "wtai://wp/mc;";
    static final String SCHEME_WTAI_SD = "wtai://wp/sd;";
    static final String SCHEME_WTAI_AP = "wtai://wp/ap;";

    private WebView mWebView;
    private String url = null;
    private LinearLayout progressBarLayout;

    /**
     * WebViewClient subclass loads all hyperlinks in the existing WebView
     */
    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // True tells the WebView that this method handled the url itself. The sd and ap wtai
            // branches return false and leave loading to the WebView.
            boolean ret = true;

            Log.d(TAG, "HHHHHHHHHHH shouldOverrideUrlLoading url == " + url);

            if(url != null){

                try {
                    if (url.startsWith(SCHEME_WTAI)) {
                        if (url.startsWith(SCHEME_WTAI_MC)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
                                    + url.substring(SCHEME_WTAI_MC.length())));
                            startActivity(intent);
                            return ret;
                        }else if (url.startsWith(SCHEME_WTAI_SD)) {
                            return false;
                        }else if (url.startsWith(SCHEME_WTAI_AP)) {
                            return false;
                        }
                    }
                    // Any scheme not starting with http (https passes this prefix test) goes to an
                    // outside app, and this screen closes. If no app can take it, the exception is
                    // logged, the screen stays open and nothing loads.
                    if(!url.startsWith("http")){
                        Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        startActivity(i);
                        finish();
                        return ret;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "no activity to handle url: " + url, e);
                    return ret;
                }

                view.loadUrl(url);
            }

            return ret;

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "HHHHHHHHHHH onPageStarted");
            progressBarLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "HHHHHHHHHHH onPageFinished");
            progressBarLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            mWebView.requestFocus();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            Log.d(TAG, "HHHHHHHHHHH onReceivedSslError");
            // Any certificate error cancels the request instead of proceeding.
            handler.cancel();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom title feature has to be requested before setContentView; the title layout is
        // applied right after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(PsLoginActivity.getIdentifier(this, "layout", "webview"));
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, PsLoginActivity.getIdentifier(this, "layout", "title"));
        mWebView = (WebView) findViewById(PsLoginActivity.getIdentifier(this, "id", "webview"));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        mWebView.requestFocus();
        mWebView.setWebViewClient(mWebViewClient);
        url = this.getIntent().getStringExtra("url");
        // The progress layout is looked up before loadUrl because onPageStarted and onPageFinished
        // use it.
        progressBarLayout = (LinearLayout)findViewById(PsLoginActivity.getIdentifier(this, "id", "progressBar_layout"));
        mWebView.loadUrl(url);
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
        int refresh = 1;

        // The single item has id 1 and takes its title from the webview_refresh string resource.
        menu.add(1, refresh, 0, PsLoginActivity.getIdentifier(this, "string", "webview_refresh"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any selected item reloads the page, since this is the only item added.
        mWebView.reload();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // 释放 webview 占用的内存
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.destroy();
        super.onDestroy();
    }
}
