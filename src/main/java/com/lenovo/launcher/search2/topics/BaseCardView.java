/*
 * Base class for full-screen topic cards that add optional like and share controls to a CardView.
 * The constructor runs the subclass's initializeView first, then looks up the like and share views
 * by id, then strips the card's corners, elevation and padding. A like or share feature is active
 * only when its view was found and is VISIBLE, and every like call checks that before forwarding.
 * updateTopicView stores the item, refreshes the like state keyed by getLikeName, then hands off
 * to the subclass, and loadImg gives subclasses Picasso loading into a LoadingImageView.
 */
package com.lenovo.launcher.search2.topics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

import com.lenovo.launcher.R;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.ui.LikeView;
import com.lenovo.launcher.search2.ui.ShareView;
import com.lenovo.launcher.search2.ui.cardview.CardView;
import com.lenovo.launcher.search2.util.LikeUtil;
import com.lenovo.launcher.search2.util.PicassoUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public abstract class BaseCardView extends CardView implements ITopicView, IPageAction, ILike, IShare {

	private FindItemBeanWrapper mItemWrapper;
	protected LikeView mLikeView;
	protected ShareView mShareView;

	public BaseCardView(Context context) {
		this(context, null);
	}

	public BaseCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// This runs from the superclass constructor, so subclass field initializers have not run
		// yet. It must inflate a layout containing find_share and find_like before initCommonView
		// searches for them.
		initializeView(context, attrs, defStyleAttr);

		initCommonView();

		setFullScreenCard();
	}

	protected abstract void initializeView(Context context, AttributeSet attrs, int defStyleAttr);

	protected void initCommonView() {
		initShareView();
		initLikeView();
	}

	private void initShareView() {
		mShareView = (ShareView) findViewById(R.id.find_share);
		if(mShareView != null){
			// The share control starts hidden, so isShareEnable is false until something makes it
			// visible.
			mShareView.setVisibility(GONE);
			mShareView.attachBaseCardView(this);
		}
	}

	private void initLikeView() {
		mLikeView = (LikeView) findViewById(R.id.find_like);
	}

	protected void setFullScreenCard() {
		setRadius(0);
		setMaxCardElevation(0);
		setCardElevation(0);
		setContentPadding(0, 0, 0, 0);
	}

	private void updateLikeState(boolean fromServerInit, boolean serverReturn,
								 boolean like, int count) {
		if (isLikeEnable()) {
			mLikeView.updateLikeState(fromServerInit, serverReturn, like, count);
		}
	}

	protected void openLike() {
		if (isLikeEnable()) {
			mLikeView.openLike();
		}
	}

	protected void closeLike() {
		if (isLikeEnable()) {
			mLikeView.closeLike();
		}
	}

	@Override
	public boolean isLikeEnable() {
		return mLikeView != null && mLikeView.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onStart() {
		if (isLikeEnable()) {
			mLikeView.onStart();
		}
	}

	@Override
	public void onLikeChanged(boolean fromServerInit, boolean likeOrNot, int likeCount) {
		if (isLikeEnable()) {
			mLikeView.onLikeChanged(fromServerInit, likeOrNot, likeCount);
		}
	}

	@Override
	public void onFailure() {
		if (isLikeEnable()) {
			mLikeView.onFailure();
		}
	}

	@Override
	public String getLikeName() {
		StringBuilder likeName = new StringBuilder("Find_");
		FindItemBeanWrapper item = mItemWrapper;
		// The tag is the fallback when updateTopicView has not yet stored an item.
		if (item == null && getTag() instanceof FindItemBeanWrapper) {
			item = (FindItemBeanWrapper) getTag();
		}
		if (item == null) {
			// Without any item the key is "Find_" plus the fully qualified class name, for example
			// "Find_com.example.MyCard", so every such card of one class shares a like state.
			likeName.append(getClass().getName());
		} else {
			likeName.append(item.getItemName());
		}
		return likeName.toString();
	}

	@Override
	public void updateTopicView(int pos, FindItemBeanWrapper itemBeanWrapper) {
		// The item is stored before updateLike so that getLikeName keys the like state by this new
		// item rather than the previous one.
		mItemWrapper = itemBeanWrapper;

		updateLike();

		__updateTopicView(pos, itemBeanWrapper);
	}

	protected abstract void __updateTopicView(int pos, FindItemBeanWrapper itemBeanWrapper);

	private void updateLike() {
		String likeName = getLikeName();
		boolean like = LikeUtil.getIsLikeState(likeName);
		int count = LikeUtil.getLikeCount(likeName);

		if (isLikeEnable()) {
			mLikeView.setLikeName(likeName);
		}
		// Both flags are passed as false here, and the like flag and count come from LikeUtil,
		// keyed by the name above.
		updateLikeState(false, false, like, count);
	}

    @Override
    public void updateSpecialPkg(String pkg, int percent) {
        __updateSpecialPkg(pkg, percent);
    }
	@Deprecated
    protected void __updateSpecialPkg(String pkg, int percent) {};

	@Override
	public void beforeRunAction() {}
	@Override
	public void runActionInPrimaryPage() {}

	@Override
	public boolean isShareEnable() {
		return mShareView != null && mShareView.getVisibility() == View.VISIBLE;
	}

	@Override
	public void sharePage() {
		if (isShareEnable()) {
			mShareView.sharePage();
		}
	}

	@Override
	public void onPreShare() {
		animateScale(mLikeView, true);
		// Both controls shrink to zero, and the share view gets onPreShare only after its own
		// animation ends.
		animateScale(mShareView, true).withEndAction(new Runnable() {
			@Override
			public void run() {
				mShareView.onPreShare();
			}
		});
	}

	@Override
	public void onPostShare() {
		// Restores both controls to scale 1 with the default 400 ms timing.
		animateScale(mLikeView, false);
		animateScale(mShareView, false);
	}

	protected ViewPropertyAnimatorCompat animateScale(View view, boolean dismiss) {
		return animateScale(view, dismiss, 400, 1.f);
	}

	protected ViewPropertyAnimatorCompat animateScale(View view, boolean dismiss, int duration) {
		return animateScale(view, dismiss, duration, 1.f);
	}

	protected ViewPropertyAnimatorCompat animateScale(View view, boolean dismiss, int duration, float showScale) {
		// Dismissing animates to scale 0 with a stronger accelerate curve; otherwise the view
		// animates to showScale with accelerate-decelerate. withLayer uses a hardware layer for
		// the duration.
		return ViewCompat.animate(view).setDuration(duration)
				.scaleX(dismiss ? 0.f : showScale)
				.scaleY(dismiss ? 0.f : showScale)
				.setInterpolator(dismiss ? new AccelerateInterpolator(2.f) : new AccelerateDecelerateInterpolator())
				.withLayer();
	}

	protected ViewPropertyAnimatorCompat animateLeftOrRight(View view, float translationX, boolean toRight) {
		return ViewCompat.animate(view).setDuration(400)
				.translationX(translationX).setInterpolator(new AccelerateDecelerateInterpolator())
				.rotation(toRight ? 360 : 0)
				.withLayer();
	}

	protected void loadImg(Uri uri, LoadingImageView imageView) {
		Object o = imageView.getTag();
		Target target;
		// The target is kept in the view's tag so it stays strongly referenced, since Picasso
		// holds targets weakly. Repeated loads into one view then reuse the same target and
		// replace its pending request.
		if(o instanceof Target) {
			target = (Target) o;
		} else {
			target = new LoadTarget(imageView);
			imageView.setTag(target);
		}

		Picasso picasso = PicassoUtil.gen(getContext());
		picasso.load(uri)
				.placeholder(R.drawable.search_topic_loading_ani_drawable)
				.error(R.drawable.search_load_error)
				.into(target);
	}

	private static class LoadTarget implements Target {

		LoadingImageView imageView;

		public LoadTarget(LoadingImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			imageView.setMainImageBitmap(bitmap);
			imageView.setLoadingImageDrawable(null);
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			imageView.setLoadingImageDrawable(errorDrawable);
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			// Unlike BannerView, the current main image is not cleared, so it stays under the
			// placeholder until the new bitmap arrives.
			imageView.setLoadingImageDrawable(placeHolderDrawable);
		}
	}
}
