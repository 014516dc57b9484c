package com.lenovo.laweather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lenovo.laweather.R;

/**
 * A ScrollView with pull to refresh: its one child is a vertical LinearLayout holding a header
 * (state text, last update time, progress) above the content given to addChild. Pulling down at
 * the top shows the header; released past its height, the view refreshes (the header stays and
 * the OnRefreshListener runs) until onRefreshComplete.
 */
public class RefreshScrollView extends ScrollView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnPullMoveListener {
		void onRefreshing(int headContentHeight);

		void onRefreshDone();

		void onTouchEventDo();

		void onPullToRefresh(int headContentHeight, int lastMotionY, int moveRatio);

		void onReleaseToRefresh(int headContentHeight, int lastMotionY, int moveRatio);
	}

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	/** The header moves by a third of the finger's travel. */
	private static final int RATIO = 3;

	private final LinearLayout mInnerLayout;
	private final LinearLayout mHeadView;
	private final TextView mTipsText;
	private final TextView mLastUpdateText;
	private final ProgressBar mProgressBar;
	private int mHeadContentHeight;

	private int mState = STATE_DONE;
	private boolean mRecording;
	private int mStartY;
	private int mLastMotionY;

	private OnRefreshListener mRefreshListener;
	private OnPullMoveListener mPullMoveListener;

	public RefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInnerLayout = new LinearLayout(context);
		mInnerLayout.setOrientation(LinearLayout.VERTICAL);
		addView(mInnerLayout, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mHeadView = new LinearLayout(context);
		mHeadView.setOrientation(LinearLayout.VERTICAL);
		mHeadView.setGravity(Gravity.CENTER);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgressBar.setVisibility(View.GONE);
		mTipsText = new TextView(context);
		mTipsText.setGravity(Gravity.CENTER);
		mTipsText.setText(R.string.pull_to_refresh);
		mLastUpdateText = new TextView(context);
		mLastUpdateText.setGravity(Gravity.CENTER);
		mLastUpdateText.setVisibility(View.GONE);
		mHeadView.addView(mProgressBar);
		mHeadView.addView(mTipsText);
		mHeadView.addView(mLastUpdateText);
		mHeadView.setPadding(0, pad, 0, pad);
		mInnerLayout.addView(mHeadView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		measureHead();
		mHeadView.setPadding(0, -mHeadContentHeight, 0, 0);
	}

	private void measureHead() {
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeadView.measure(spec, spec);
		mHeadContentHeight = mHeadView.getMeasuredHeight();
	}

	/**
	 * Puts the content below the header.
	 */
	public void addChild(ViewGroup child) {
		mInnerLayout.addView(child, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnPullMoveListener(OnPullMoveListener listener) {
		mPullMoveListener = listener;
	}

	public void setLastUpdateTime(String time) {
		if (time == null || time.length() == 0) {
			mLastUpdateText.setVisibility(View.GONE);
		} else {
			mLastUpdateText.setText(getResources().getString(R.string.last_update_time, time));
			mLastUpdateText.setVisibility(View.VISIBLE);
		}
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		int top = mHeadView.getPaddingTop();
		mHeadView.setPadding(0, pad, 0, pad);
		measureHead();
		mHeadView.setPadding(0, mState == STATE_DONE ? -mHeadContentHeight : top, 0, 0);
	}

	/**
	 * Ends a refresh: the header hides again.
	 */
	public void onRefreshComplete() {
		mState = STATE_DONE;
		changeHeaderView();
		if (mPullMoveListener != null) {
			mPullMoveListener.onRefreshDone();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPullMoveListener != null) {
			mPullMoveListener.onTouchEventDo();
		}
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getScrollY() == 0) {
				mRecording = true;
				mStartY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mRecording && getScrollY() == 0) {
				mRecording = true;
				mStartY = y;
			}
			if (mRecording && mState != STATE_REFRESHING) {
				mLastMotionY = y;
				int pulled = (y - mStartY) / RATIO;
				if (pulled > 0) {
					int oldState = mState;
					mState = pulled >= mHeadContentHeight ? STATE_RELEASE_TO_REFRESH
							: STATE_PULL_TO_REFRESH;
					if (oldState != mState) {
						changeHeaderView();
					}
					mHeadView.setPadding(0, pulled - mHeadContentHeight, 0, 0);
					if (mPullMoveListener != null) {
						if (mState == STATE_RELEASE_TO_REFRESH) {
							mPullMoveListener.onReleaseToRefresh(mHeadContentHeight, mLastMotionY, RATIO);
						} else {
							mPullMoveListener.onPullToRefresh(mHeadContentHeight, mLastMotionY, RATIO);
						}
					}
					return true;
				} else if (mState != STATE_DONE) {
					mState = STATE_DONE;
					changeHeaderView();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mRecording = false;
			if (mState == STATE_RELEASE_TO_REFRESH) {
				mState = STATE_REFRESHING;
				changeHeaderView();
				if (mPullMoveListener != null) {
					mPullMoveListener.onRefreshing(mHeadContentHeight);
				}
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			} else if (mState == STATE_PULL_TO_REFRESH) {
				mState = STATE_DONE;
				changeHeaderView();
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderView() {
		switch (mState) {
		case STATE_PULL_TO_REFRESH:
			mProgressBar.setVisibility(View.GONE);
			mTipsText.setText(R.string.pull_to_refresh);
			break;
		case STATE_RELEASE_TO_REFRESH:
			mProgressBar.setVisibility(View.GONE);
			mTipsText.setText(R.string.release_to_refresh);
			break;
		case STATE_REFRESHING:
			mProgressBar.setVisibility(View.VISIBLE);
			mTipsText.setText(R.string.refreshing);
			mHeadView.setPadding(0, 0, 0, 0);
			break;
		case STATE_DONE:
		default:
			mProgressBar.setVisibility(View.GONE);
			mTipsText.setText(R.string.pull_to_refresh);
			mHeadView.setPadding(0, -mHeadContentHeight, 0, 0);
			break;
		}
	}
}
