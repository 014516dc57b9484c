/*
 * Animates switching between two menu layers. On expand, the first view group's children spread
 * outward from a selected index while it fades out, and the second group fades in and widens.
 * Collapse runs the reverse. setMapPoint must run first: it stores the callback and, on API 18 and
 * above, records each child's resting position in mMenuPointList along with itemWidth.
 * animationMenu reads those shared values to compute targets, and below API 18 it hands off to the
 * plain crossfade of animationMenuEasy. Both paths notify the callback when the animator starts
 * and ends, then pass both views to SettingsValue.cancelHardware, pairing the setHardware calls
 * made at the start.
 */
package com.lenovo.launcher.menu.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.lenovo.launcher.customui.SettingsValue;

import java.util.ArrayList;

public class MenuAnimationController {

	/**
	 * Length of every transition in milliseconds, shared by both directions and both paths.
	 */
	private static final int durationTime = 240;
	/**
	 * Each getter below lazily creates its own instance, so the menu, widget and setting users
	 * keep separate point lists, item widths, tags and callbacks.
	 */
	private static MenuAnimationController mInstanceMenu = null;
	private static MenuAnimationController mInstanceWidget = null;
	private static MenuAnimationController mInstanceSetting = null;
	private MenuAnimatCallback mCallback;
	/**
	 * Resting position of each child of the first view group, by child index; the animators read
	 * only x and put every child back to it at the end.
	 */
	private ArrayList<PointMap> mMenuPointList = new ArrayList<PointMap>();

	/**
	 * Half the x of the third recorded child: with children at x 0, 100, 200 it is 100, one item
	 * step, used to push outer items one step past the ends and to place the pivot.
	 */
	private float itemWidth = 0;

	/**
	 * Log tag, set by setMapPoint.
	 */
	private String TAG = "";

	public static MenuAnimationController getInstanceMenu() {
		if (mInstanceMenu == null) {
			mInstanceMenu = new MenuAnimationController();
		}
		return mInstanceMenu;
	}

	private void setTag(String s) {
		TAG = s;
	}

	public static MenuAnimationController getInstanceWidget() {
		if (mInstanceWidget == null) {
			mInstanceWidget = new MenuAnimationController();
		}
		return mInstanceWidget;
	}

	public static MenuAnimationController getInstanceSetting() {
		if (mInstanceSetting == null) {
			mInstanceSetting = new MenuAnimationController();
		}
		return mInstanceSetting;
	}

	private void setCallback(MenuAnimatCallback callback) {
		this.mCallback = callback;
	}

	/**
	 * Must be called before animationMenu, for the same first view group after layout. It always
	 * stores the callback, and on API 18 and above snapshots child positions; the group then needs
	 * at least three children, because itemWidth reads index 2 and get throws otherwise.
	 */
	public void setMapPoint(ViewGroup firstViewGroup, String tag,
			MenuAnimatCallback callback2) {
		setTag(tag);
		setCallback(callback2);
		if (!isUseEasyAnimation()) {
			if (firstViewGroup != null && mMenuPointList != null) {
				Matrix matrix = firstViewGroup.getMatrix();
				matrix.reset();
				// Cleared before refilling so repeated calls never append a second set of points.
				mMenuPointList.clear();
				int count = firstViewGroup.getChildCount();
				for (int i = 0; i < count; i++) {
					View v = firstViewGroup.getChildAt(i);
					PointMap xy = new PointMap();
					xy.x = v.getX();
					xy.y = v.getY();
					Log.i(TAG, "xy.x:" + xy.x + "----xy.y" + xy.y);
					mMenuPointList.add(xy);
				}
				// With children at x 0, 100, 200, 300 this gives 200 / 2 = 100.
				itemWidth = mMenuPointList.get(2).x / 2;
				Log.i(TAG, "itemWidth:" + itemWidth);
			}
		}
	}

	/**
	 * True below API 18, where only the crossfade of animationMenuEasy runs and no child positions
	 * are recorded.
	 */
	private boolean isUseEasyAnimation() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2; // android 4.3 api:18
	}

	/**
	 * index is the selected child and must be a valid index into mMenuPointList, since the pivot
	 * reads it. A failure while building the animator, such as an empty point list, ends the call
	 * without animating.
	 */
	public void animationMenu(final ViewGroup firstView,
			final ViewGroup secView, final boolean isExpend, final int index) {
		try {
			SettingsValue.setHardware(firstView);
			SettingsValue.setHardware(secView);
			if (isUseEasyAnimation()) {
				animationMenuEasy(firstView, secView, isExpend);
			} else {
				if (isExpend) {
					ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
					// With points 0, 100, 200, 300 and itemWidth 100, children before index head
					// for -100 and children after it for 400, one step past each end.
					final float indexFirstx = mMenuPointList.get(0).x
							- itemWidth;
					final float indexLastx = mMenuPointList.get(mMenuPointList
							.size() - 1).x
							+ itemWidth;
					anim.setDuration(durationTime);
					anim.setInterpolator(new AccelerateDecelerateInterpolator());
					anim.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
							firstView.setVisibility(View.VISIBLE);
							firstView.setAlpha(1f);
							secView.setVisibility(View.VISIBLE);
							secView.setAlpha(0f);
							// The second group widens from the centre of the selected item, e.g.
							// 100 + 100 / 2 = 150 for index 1 in the example above.
							secView
									.setPivotX(mMenuPointList.get(index).x
											+ itemWidth / 2);
							secView.setScaleX(0.8f);
							mCallback.startAnimationFromMap(isExpend,
									firstView);
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// Children are put back at their recorded x so the hidden first group
							// is laid out normally when shown again; the collapse path starts from
							// these positions.
							for (int i = 0; i < mMenuPointList.size(); i++) {
								View v = firstView.getChildAt(i);
								if (v != null) {
									if (i <= index) {
										v.setX(mMenuPointList.get(i).x);
									} else {
										v.setX(mMenuPointList.get(i).x);
									}
								}
							}
							firstView.setAlpha(0f);
							firstView.setVisibility(View.INVISIBLE);
							secView.setAlpha(1f);
							secView.setVisibility(View.VISIBLE);
							secView.setScaleX(1.0f);
							mCallback.endAnimationFromMap(isExpend, firstView);
							SettingsValue.cancelHardware(firstView);
							SettingsValue.cancelHardware(secView);
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}
					});
					anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							// value runs from 0 to 1, and each child moves that fraction of the
							// way from its recorded x toward its target. For example, child 3 at
							// 300 with target 400 is at 350 when value is 0.5, while the selected
							// child stays put.
							float value = (Float) animation.getAnimatedValue();
							for (int i = 0; i < mMenuPointList.size(); i++) {
								float disX = 0;
								View v = firstView.getChildAt(i);
								if (v != null) {
									if (i < index) {
										disX = indexFirstx
												- mMenuPointList.get(i).x;
									} else if (i == index) {
										disX = 0;
									} else {
										disX = indexLastx
												- mMenuPointList.get(i).x;
									}
									float moveX = disX * value;
									v.setX(mMenuPointList.get(i).x + moveX);
								}
							}

							// Crossfade: the first group fades out as the second fades in and
							// widens from 0.8 to full width.
							firstView.setAlpha(1 - value);
							secView.setAlpha(value);
							secView.setScaleX(0.8f + 0.2f * value);
						}
					});
					anim.start();
				} else {
					// Collapse reuses the same targets but moves each non-selected child from its
					// target back to its recorded x, reversing the expand.
					ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
					final float indexFirstx = mMenuPointList.get(0).x
							- itemWidth;
					final float indexLastx = mMenuPointList.get(mMenuPointList
							.size() - 1).x
							+ itemWidth;
					anim.setDuration(durationTime);
					anim.setInterpolator(new DecelerateInterpolator(1.5f));
					anim.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
							firstView.setVisibility(View.VISIBLE);
							firstView.setAlpha(0f);
							secView.setVisibility(View.VISIBLE);
							secView.setAlpha(1f);
							secView
									.setPivotX(mMenuPointList.get(index).x
											+ itemWidth / 2);
							secView.setScaleX(1.0f);
							mCallback.startAnimationFromMap(isExpend,
									firstView);
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// The end state is set outright, so the first group is visible with
							// every child at its recorded x whatever frames were drawn.
							for (int i = 0; i < mMenuPointList.size(); i++) {
								View v = firstView.getChildAt(i);
								if (v != null) {
									v.setX(mMenuPointList.get(i).x);
								}
							}
							firstView.setAlpha(1f);
							firstView.setVisibility(View.VISIBLE);
							secView.setAlpha(0f);
							secView.setVisibility(View.INVISIBLE);
							secView.setScaleX(1.0f);
							mCallback.endAnimationFromMap(isExpend, firstView);
							SettingsValue.cancelHardware(firstView);
							SettingsValue.cancelHardware(secView);
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}
					});
					anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = (Float) animation.getAnimatedValue();
							for (int i = 0; i < mMenuPointList.size(); i++) {
								float disX = 0;
								View v = firstView.getChildAt(i);
								if (v != null) {
									if (i < index) {
										// At value 0 the child sits at indexFirstx and at value 1
										// at its recorded x; a child recorded at 0 with
										// indexFirstx -100 gives disX 100 and x -50 at value 0.5.
										disX = mMenuPointList.get(i).x
												- indexFirstx;
										v.setX(indexFirstx + disX * value);
									} else if (i == index) {
										// the selected item keeps its position
									} else {
										disX = mMenuPointList.get(i).x
												- indexLastx;
										v.setX(indexLastx + disX * value);
									}

								}
							}
							// The second group narrows to 0.9 while fading out; onAnimationEnd
							// resets it to 1.0 and hides it.
							firstView.setAlpha(value);
							secView.setAlpha(1 - value);
							secView.setScaleX(1.0f - 0.1f * value);
						}
					});
					anim.start();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same fades and scale as animationMenu but without moving children or setting a pivot, so it
	 * needs no recorded points, only the callback stored by setMapPoint.
	 */
	public void animationMenuEasy(final ViewGroup firstView,
			final ViewGroup secView, final boolean isExpend) {
		if (isExpend) {
			ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
			anim.setDuration(durationTime);
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			anim.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					firstView.setVisibility(View.VISIBLE);
					firstView.setAlpha(1f);
					secView.setVisibility(View.VISIBLE);
					secView.setAlpha(0f);
					secView.setScaleX(0.8f);
					mCallback.startAnimationFromMap(isExpend, firstView);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					firstView.setAlpha(0f);
					firstView.setVisibility(View.INVISIBLE);
					secView.setAlpha(1f);
					secView.setVisibility(View.VISIBLE);
					secView.setScaleX(1.0f);
					mCallback.endAnimationFromMap(isExpend, firstView);
					SettingsValue.cancelHardware(firstView);
					SettingsValue.cancelHardware(secView);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float) animation.getAnimatedValue();
					firstView.setAlpha(1 - value);
					secView.setAlpha(value);
					secView.setScaleX(0.8f + 0.2f * value);
				}
			});
			anim.start();
		} else {
			ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
			anim.setDuration(durationTime);
			anim.setInterpolator(new DecelerateInterpolator(1.5f));
			anim.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					firstView.setVisibility(View.VISIBLE);
					firstView.setAlpha(0f);
					secView.setVisibility(View.VISIBLE);
					secView.setAlpha(1f);
					secView.setScaleX(1.0f);
					mCallback.startAnimationFromMap(isExpend, firstView);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					firstView.setAlpha(1f);
					firstView.setVisibility(View.VISIBLE);
					secView.setAlpha(0f);
					secView.setVisibility(View.INVISIBLE);
					secView.setScaleX(1.0f);
					mCallback.endAnimationFromMap(isExpend, firstView);
					SettingsValue.cancelHardware(firstView);
					SettingsValue.cancelHardware(secView);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float) animation.getAnimatedValue();
					firstView.setAlpha(value);
					secView.setAlpha(1 - value);
					secView.setScaleX(1.0f - 0.1f * value);
				}
			});
			anim.start();
		}
	}

	/**
	 * One child's recorded position; y is recorded and logged, but the animators use only x.
	 */
	class PointMap {
		float x = 0;
		float y = 0;
	}
}
