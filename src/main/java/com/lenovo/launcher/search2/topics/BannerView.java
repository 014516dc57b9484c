/*
 * Shows a topic banner: an image fetched with Picasso into a LoadingImageView, plus a title and a
 * description. updateFromTopicBean drives everything. It picks the image URL for the screen width,
 * sets the text, then resizes the view from the bean's aspect ratio. The view is itself the
 * Picasso target, so its three Target callbacks move the placeholder, the loaded bitmap or the
 * error drawable into the image view.
 */
package com.lenovo.launcher.search2.topics;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lenovo.launcher.R;
import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.util.PicassoUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class BannerView extends FrameLayout implements Target{
	
	private TextView mBannerDescView;
	private TextView mBannerTitleView;
	private Picasso mPicasso;
	private LoadingImageView mLoadingIV;
	private Animator.AnimatorListener mAnimatorListener;
	
	public BannerView(Context context) {
		this(context, null);
	}

	public BannerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// The layout is inflated into this frame before the lookups below, so the three child
		// views must exist in it or the fields stay null.
		inflate(context, R.layout.search_banner_view, this);
		
		mLoadingIV = (LoadingImageView) findViewById(R.id.search_banner_imageView);
		mBannerTitleView = (TextView) findViewById(R.id.search_banner_title);
		mBannerDescView = (TextView) findViewById(R.id.search_banner_desc);
		mPicasso = PicassoUtil.gen(context);
	}
	
	public void updateFromTopicBean(TopicBean beanList) {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		updateBannerImage(Uri.parse(beanList.getProperTopicIcon(metrics.widthPixels)));
		updateBannerTitleAndDesc(beanList.title, beanList.desc);
		updateBannerHeight(beanList.width, beanList.height);
	}

	void setAnimatorListener(Animator.AnimatorListener mAnimatorListener) {
		this.mAnimatorListener = mAnimatorListener;
	}
	
	private void updateBannerImage(Uri picUri) {
		// The image is scaled to 480x800 before delivery, and because this view is the target, a
		// new load on the same view replaces any earlier request for it.
		mPicasso.load(picUri)
			.resize(480, 800)
			.placeholder(R.drawable.search_topic_loading_ani_drawable)
			.error(R.drawable.search_load_error)
			.into(this);
	}
	
	private void updateBannerTitleAndDesc(CharSequence title, CharSequence desc) {
		mBannerTitleView.setText(title);
		mBannerDescView.setText(desc);
		// If the font file cannot be read, the RuntimeException is dropped and both views keep
		// their current typeface.
		try{
			mBannerTitleView.setTypeface(Typeface.createFromFile("/system/etc/.LenovoTheme/font/291/content/FZLTXH_GB18030.ttf"));
			mBannerDescView.setTypeface(Typeface.createFromFile("/system/etc/.LenovoTheme/font/291/content/FZLTXH_GB18030.ttf"));
		}catch(RuntimeException e){
			
		}
	}
	
	private void updateBannerHeight(int w, int h) {
		// A zero dimension would make the division below divide by zero, so the layout is left
		// unchanged.
		if (w == 0 || h == 0) {
			return;
		}
		
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Example: a 1080 px wide display and a 720x360 bean give newh = 1080*360/720 = 540.
        int newh = width * h / w;
		
		FrameLayout.LayoutParams loadingIVLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, newh);
		// The row itself gets 60% of the image height, 324 px in that example, and AbsListView
		// params mean the banner is laid out as a list item.
		AbsListView.LayoutParams bannerViewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)((float)newh*0.6f));
		setLayoutParams(bannerViewParams);
		mLoadingIV.setLayoutParams(loadingIVLayoutParams);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		mLoadingIV.setMainImageBitmap(bitmap);
		mLoadingIV.setLoadingImageDrawable(null);
	}

	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
		mLoadingIV.setLoadingImageDrawable(errorDrawable);
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
		// Clearing the main image first keeps the previous bitmap from showing under the new
		// placeholder while the load runs.
		mLoadingIV.setMainImageDrawable(null);
		mLoadingIV.setLoadingImageDrawable(placeHolderDrawable);
	}
}
