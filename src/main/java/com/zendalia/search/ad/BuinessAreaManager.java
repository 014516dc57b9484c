/*
 * Lazily created singleton that renders one ad at a time into a top or bottom HjBuinessInfoArea of
 * the host activity and reports what happens to it. An init method must run first to set the
 * activity, the host's action listener and both areas. showAd, reached through callShowAd, clears
 * both areas, builds the HTML, banner or app-item views plus a close button in the area chosen by
 * the ad's pos, and sends the after-show URLs. The click, close and touch listeners created here
 * receive this manager and call back through the package-level and static call* methods. Those
 * methods forward downloads, app opens and views to the host's IHjBuinessActionListener or send
 * report URLs through processors. destroy and resetIfNeeded hide the areas and stop the ad
 * refresh.
 */
package com.zendalia.search.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendalia.common.Logger2;
import com.zendalia.common.StringUtils;
import com.zendalia.search.bean.HjAdInfo;
import com.zendalia.search.bean.HjBuinessActionType;
import com.zendalia.search.listener.IHjAdListener;
import com.zendalia.search.listener.IHjBuinessActionListener;
import com.zendalia.search.process.AdProcessor;
import com.zendalia.search.process.ClickProcessor;
import com.zendalia.search.process.UrlListProcessor;
import com.zendalia.search.process.UrlProcessor;
import com.zendalia.search.ui.HjBuinessInfoArea;
import com.zendalia.search.utils.HashUtils;
import com.zendalia.search.utils.ImageLoader2;

import java.util.ArrayList;

public class BuinessAreaManager {

	private HjBuinessInfoArea topArea;
	private HjBuinessInfoArea bottomArea;
	private boolean active = false;
	private static BuinessAreaManager instance;
	private IHjBuinessActionListener actionListener;
	/**
	 * AdShowTask reaches this manager and its activity through this listener's outer field.
	 */
	IHjAdListener adListener = new AreaAdListener(this);

	/**
	 * Null until initFromLayout or initWithAreas runs; every view builder and report below passes
	 * it as the Context.
	 */
	Activity activity;

	private BuinessAreaManager() {
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 45 dp at density 1.5 gives 67.5
	 * + 0.5, which becomes 68 px.
	 */
	public static int dpToPx(Context context, float dp) {

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		return (int) (dp * metrics.density + 0.5f);
	}

	/**
	 * Creates the shared manager on the first call; the activity, areas and listener stay unset
	 * until an init method runs.
	 */
	public static BuinessAreaManager getInstance() {
		if (instance == null) {
			instance = new BuinessAreaManager();
		}
		return instance;
	}

	/**
	 * Finds both areas by resource name through HashUtils. findViewById returns null when an id is
	 * not in the layout; clearAreas skips a null area, but showAd needs the area for the ad's pos
	 * to exist.
	 */
	public void initFromLayout(Activity activity,
			IHjBuinessActionListener actionListener) {
		setActive(true);
		this.actionListener = actionListener;
		this.activity = activity;
		int topId = HashUtils.getResourceId(activity, "id",
				"hj_top_buiness_area");
		int bottomId = HashUtils.getResourceId(activity, "id",
				"hj_buttom_buiness_area");
		topArea = (HjBuinessInfoArea) activity.findViewById(topId);
		bottomArea = (HjBuinessInfoArea) activity.findViewById(bottomId);

	}

	/**
	 * Same state as initFromLayout, but with areas supplied by the caller instead of looked up in
	 * the layout.
	 */
	public void initWithAreas(Activity activity, HjBuinessInfoArea top,
			HjBuinessInfoArea bottom,
			IHjBuinessActionListener actionListener) {
		setActive(true);

		this.actionListener = actionListener;
		this.activity = activity;
		this.topArea = top;
		this.bottomArea = bottom;
	}

	/**
	 * The singleton and its activity reference are kept, so a later init call can reuse this
	 * object.
	 */
	public void destroy() {
		Logger2.debug("HjBuinessAreaManager", "destoryBuinessArea");
		setActive(false);
		clearAreas();
		resetSession();
	}

	/**
	 * Tears down only when web-surfing ads are off. InfoManager reads 0 when the server has never
	 * sent that setting, so by default this clears the areas and stops the refresh.
	 */
	public void resetIfNeeded() {
		if (!InfoManager.getInstance(activity).isWebSurfingShowAd()) {
			clearAreas();
			setActive(false);
			resetSession();
		}
	}

	protected boolean isActive() {
		return active;
	}

	private void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Margins passed to setMargins as raw pixel values, unlike the install button size, which is
	 * converted with dpToPx.
	 */
	private static int iconMarginTop = 15;
	private static int iconMarginBottom = 8;
	private static int iconMarginLeft = 21;
	private static int iconMarginRight = 13;
	private static int titleMarginTop = 13;
	private static int titleMarginBottom = 0;
	private static int titleMarginLeft = 0;
	private static int titleMarginRight = 10;

	private static int appTypeMarginTop = 10;

	private static int adMarginLeft = 0;
	private static int adMarginTop = 0;
	private static int adTextSize = 18;
	private static int adMarginRight = 0;
	private static int adMarginBottom = 0;
	private static int adPadding = 0;
	private static int adSpacing = 0;

	private static int buttonMarginTop = 0;
	private static int buttonMarginBottom = 0;
	private static int buttonMarginLeft = 10;
	private static int buttonMarginRight = 50;

	/**
	 * Static, so it is shared by the whole process; canShowAd refuses a new ad while it is true
	 * unless the server allows ads after a close.
	 */
	public static boolean adDisplayed = false;

	public void resetAdShown() {
		adDisplayed = false;
	}

	/**
	 * Both areas are cleared first, so at most one ad is on screen. An ad whose pos is neither 1
	 * nor 2 shows nothing but still sends its after-show URLs. The HTML flag wins over the banner
	 * flag when both are 1. Only top-area app items increase the search-show counter. The top area
	 * gets AdTouchRecordListener and the bottom area gets AdTouchListener.
	 */
	private void showAd(HjAdInfo info) {
		clearAreas();
		// pos 1 is the top area, pos 2 the bottom one
		if (info.getPos() == 1) {
			topArea.setVisibility(View.VISIBLE);
			topArea.setOnTouchListener(new AdTouchRecordListener(this, info));
			if (info.getIs_html() == 1) {
				addHtmlView(topArea, info);
			} else if (info.getIs_banner() == 1) {
				addBannerImage(topArea, info);
			} else {
				InfoGatheringManager.getInstance(activity).incSearchShow();
				addAppItemView(topArea, info);
			}
			addCloseButton(topArea, info, 1);
		} else if (info.getPos() == 2) {
			bottomArea.setVisibility(View.VISIBLE);
			bottomArea.setOnTouchListener(new AdTouchListener(this, info));
			if (info.getIs_html() == 1) {
				addHtmlView(bottomArea, info);
			} else if (info.getIs_banner() == 1) {
				addBannerImage(bottomArea, info);
			} else {
				addAppItemView(bottomArea, info);
			}
			addCloseButton(bottomArea, info, 2);
		}
		reportAfterShow(info);

	}

	/**
	 * The ad's content string is loaded as HTML into a full-width WebView centred in the area; no
	 * click listener is attached to the WebView itself.
	 */
	private void addHtmlView(HjBuinessInfoArea view, final HjAdInfo info) {
		WebView htmlView = new WebView(activity);
		RelativeLayout.LayoutParams htmlparams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		htmlparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		htmlView.loadData(info.getContent(), "text/html", "UTF-8");
		view.addView(htmlView, htmlparams);
	}

	/**
	 * pos picks the look: 1 gets info_close with a 10 px top margin, any other value gets
	 * info_close2 with no margin.
	 */
	private void addCloseButton(HjBuinessInfoArea view, final HjAdInfo info,
			int pos) {
		ImageView close = new ImageView(activity);
		close.setPadding(10, 10, 10, 10);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (pos == 1) {
			buttonParams.setMargins(0, 10, 0, 0);

			close.setImageResource(HashUtils.getResourceId(activity,
					"drawable", "info_close"));
		} else {
			close.setImageResource(HashUtils.getResourceId(activity,
					"drawable", "info_close2"));
		}
		view.addView(close, buttonParams);

		// These rules are added after addView and still apply, because the view holds this same
		// params object and RelativeLayout reads it at the next layout pass.
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		close.setOnClickListener(new CloseClickListener(this, info));
	}

	/**
	 * Places the icon, title, type, size, install button and a type_bg image with RelativeLayout
	 * rules that refer to the fixed ids 101 to 104. Those ids only have to be unique within the
	 * area, and clearAreas empties the area before each ad.
	 */
	private void addAppItemView(HjBuinessInfoArea view, final HjAdInfo info) {
		ImageView icon = new ImageView(activity);
		int iconId = 101;
		icon.setId(iconId);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
				70, 70);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconParams.setMargins(iconMarginLeft, iconMarginTop, iconMarginRight,
				iconMarginBottom);
		view.addView(icon, iconParams);
		Logger2.verbose("HjBuinessAreaManager", info.toString());
		ImageLoader2.getInstance().displayImage(info.getIcon(), icon);

		TextView title = new TextView(activity);
		int titleId = 102;
		title.setId(titleId);
		title.setTextSize(15);
		title.setText(info.getName());
		title.setTextColor(0xff414141);
		title.setSingleLine();
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setMaxEms(6);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleParams.addRule(RelativeLayout.RIGHT_OF, iconId);
		titleParams.setMargins(titleMarginLeft, titleMarginTop,
				titleMarginRight, titleMarginBottom);
		view.addView(title, titleParams);

		TextView type = new TextView(activity);
		int typeId = 103;
		type.setId(typeId);
		type.setTextSize(13);
		type.setTextColor(0xff919191);
		// A non-empty app type gets a " | " separator before the size text placed to its right; an
		// empty one is shown unchanged.
		if (!StringUtils.isEmpty(info.getApp_type())) {
			type.setText(info.getApp_type() + " | ");
		} else {
			type.setText(info.getApp_type());
		}
		RelativeLayout.LayoutParams typeParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		typeParams.addRule(RelativeLayout.RIGHT_OF, iconId);
		typeParams.addRule(RelativeLayout.BELOW, titleId);
		typeParams.addRule(RelativeLayout.ALIGN_LEFT, titleId);
		typeParams.setMargins(0, appTypeMarginTop, 0, 0);

		view.addView(type, typeParams);

		TextView size = new TextView(activity);
		int sizeId = 104;
		size.setId(sizeId);
		size.setTextSize(13);
		size.setTextColor(0xff919191);
		size.setText(info.getSize());
		RelativeLayout.LayoutParams sizeParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		sizeParams.addRule(RelativeLayout.RIGHT_OF, typeId);
		sizeParams.addRule(RelativeLayout.ALIGN_TOP, typeId);
		view.addView(size, sizeParams);

		TextView action = new TextView(activity);
		// The install button has its own listener; taps elsewhere in the area go to the
		// AdPackageClickListener set on the area at the end of this method.
		action.setOnClickListener(new AdTypeClickListener(this, info));

		action.setBackgroundResource(HashUtils.getResourceId(activity,
				"drawable", "action_btn"));
		RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(
				dpToPx(activity, 45), dpToPx(activity, 25));
		action.setText("安装");
		action.setTextSize(15);
		action.setTextColor(0xff3ba3de);
		action.setGravity(Gravity.CENTER);
		actionParams.addRule(RelativeLayout.CENTER_VERTICAL);
		actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		actionParams.setMargins(buttonMarginLeft, buttonMarginTop,
				buttonMarginRight, buttonMarginBottom);
		view.addView(action, actionParams);

		ImageView bg = new ImageView(activity);
		bg.setImageResource(HashUtils.getResourceId(activity, "drawable",
				"type_bg"));
		RelativeLayout.LayoutParams bgparams = new RelativeLayout.LayoutParams(
				50, 25);
		bgparams.addRule(RelativeLayout.ALIGN_TOP, titleId);
		bgparams.addRule(RelativeLayout.RIGHT_OF, titleId);
		bgparams.setMargins(0, 3, 0, 0);
		view.addView(bg, bgparams);

		view.setOnClickListener(new AdPackageClickListener(this, info));

	}

	/**
	 * FIT_XY stretches the ad image to the full area width. Clicks on the image go to
	 * AdUrlClickListener.
	 */
	private void addBannerImage(HjBuinessInfoArea view, final HjAdInfo info) {
		ImageView img = new ImageView(activity);
		img.setOnClickListener(new AdUrlClickListener(this, info));

		img.setScaleType(ScaleType.FIT_XY);
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		view.addView(img, imgParams);
		ImageLoader2.getInstance().displayImage(info.getImg(), img);

	}

	/**
	 * Every area that exists is emptied and hidden, whether or not it is currently shown.
	 */
	final void clearAreas() {

		if (topArea != null) {
			topArea.removeAllViews();
			topArea.setVisibility(View.GONE);
		}
		if (bottomArea != null) {
			bottomArea.removeAllViews();
			bottomArea.setVisibility(View.GONE);
		}
	}

	/**
	 * Only stops the AdProcessor refresh; the static adDisplayed flag keeps its value.
	 */
	final void resetSession() {
		AdProcessor.shutdownRefresh();
	}

	/**
	 * Sends the ad's close-report URL through a UrlProcessor; an empty URL sends nothing.
	 */
	final void reportClose(HjAdInfo info) {
		String cls_url = info.getUp_cls_url();
		if (!StringUtils.isEmpty(cls_url)) {
			Logger2.debug("HjBuinessAreaManager", cls_url);
			UrlProcessor processor = new UrlProcessor(activity, cls_url);
			processor.execute();
		}

	}

	/**
	 * A download is counted only when the URL is non-empty and has been passed to the host.
	 * actionListener must have been set by an init method.
	 */
	private void downloadApp(String url) {
		if (!StringUtils.isEmpty(url)) {
			actionListener.onAction(HjBuinessActionType.action_download, url);
			InfoGatheringManager.getInstance(activity).incSearchDownload();
		}
	}

	/**
	 * Only the package name is checked; the download URL is passed on even when it is empty.
	 */
	private void downLoadByApp(String pkgName, String downUrl) {
		if (!StringUtils.isEmpty(pkgName)) {
			actionListener.onAction(
					HjBuinessActionType.action_download_by_app, pkgName, downUrl);
		}
	}

	private void openApp(String pkgName, String url, String size) {
		if (!StringUtils.isEmpty(pkgName)) {
			actionListener.onAction(HjBuinessActionType.action_openapp, pkgName,
					url, size);
		}
	}

	private void reportView(String view_url) {
		if (!StringUtils.isEmpty(view_url)) {
			actionListener.onAction(HjBuinessActionType.action_view, view_url);
		}

	}

	/**
	 * The check uses the ad's own click URL, while the processor gets the touch position.
	 */
	void reportClick(HjAdInfo info, String touchPos) {
		if (!StringUtils.isEmpty(info.getUp_clk_url())) {
			new ClickProcessor(activity, info, touchPos).execute();
		}

	}

	/**
	 * All after-click URLs go out together in one UrlListProcessor; a null or empty list sends
	 * nothing.
	 */
	final void reportAfterClick(HjAdInfo info) {
		ArrayList<String> urls = info.getUrls_aft_clk();
		if (urls != null && urls.size() != 0) {
			UrlListProcessor processor = new UrlListProcessor(activity, urls);
			processor.execute();
		}

	}

	private void reportAfterShow(HjAdInfo info) {
		ArrayList<String> urls = info.getUrls_aft_show();
		if (urls != null && urls.size() != 0) {
			UrlListProcessor processor = new UrlListProcessor(activity, urls);
			processor.execute();
		}

	}

	/**
	 * True when no ad has been displayed yet, or when the server allows ads after a close. That
	 * setting defaults to 1, so ads are allowed until the server sends another value.
	 */
	public boolean canShowAd() {
		if (!adDisplayed
				|| InfoManager.getInstance(activity).isShowAdAfterClose()) {
			return true;
		} else {
			return false;
		}
	}

	// Actions of the listener classes of this package
	final void downloadApk(String url) {
		downloadApp(url);
	}

	/** The app name is not passed on: the host downloads by package and url. */
	final void downloadApkByApp(String pkgName, String name, String downUrl) {
		downLoadByApp(pkgName, downUrl);
	}

	/** Opens an installed app; the size is unknown here. */
	final void openApp(String pkgName, String url) {
		openApp(pkgName, url, "");
	}

	final void openUrl(String url) {
		reportView(url);
	}

	// Accessors for the listener classes of this package
	static void callReportClick(BuinessAreaManager manager, HjAdInfo info,
			String touchPos) {
		manager.reportClick(info, touchPos);
	}

	static void callDownloadApp(BuinessAreaManager manager, String url) {
		manager.downloadApp(url);
	}

	static void callDownLoadByApp(BuinessAreaManager manager, String pkgName,
			String downUrl) {
		manager.downLoadByApp(pkgName, downUrl);
	}

	static void callOpenApp(BuinessAreaManager manager, String pkgName,
			String url, String size) {
		manager.openApp(pkgName, url, size);
	}

	static void callReportView(BuinessAreaManager manager, String url) {
		manager.reportView(url);
	}

	/**
	 * Used by AdShowTask after it has updated the gathering counters.
	 */
	static void callShowAd(BuinessAreaManager manager, HjAdInfo info) {
		manager.showAd(info);
	}

}
