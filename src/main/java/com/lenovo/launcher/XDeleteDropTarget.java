/*
 * Runs a bar that slides in from above the screen during a drag and acts as the delete and
 * uninstall drop target. setup registers it with the DragController as a drag listener, a drop
 * target and the fling-to-delete target. onDragStart works out from the drag source and item
 * whether the drop is allowed, then either slides the bar in with show() or, in the workspace edit
 * view, plays an up-then-down swap that turns the selection message into a trashcan. A drop or
 * fling animates the drag view and then completeDrop sends the item, by its kind, to an uninstall,
 * a database delete, widget removal or folder dismissal. Uninstall outcomes come back through the
 * launcher's handler or a resume callback, and dragSourceReturned hands them to the drag source
 * while mWaitingForUninstall is set.
 */
package com.lenovo.launcher;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.interpolator.LenovoCubicBezierInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the drag callbacks, it receives the dock's selected-item count as an
 * XDockView.SelectCountListener and shows that count in mSelectInfo in place of the delete text.
 */
public class XDeleteDropTarget extends RelativeLayout
        implements DropTarget, DragController.DragListener, XDockView.SelectCountListener {

    private static final String LOGTAG = "XDeleteDropTarget";
    /**
     * Inflated into this RelativeLayout by the constructor; it must contain the delete_target_text
     * and select_info_text views, or the later casts and calls on those two fields fail.
     */
    private static final int DEFAULT_LAYOUT_RESOURCE_ID = R.layout.drop_target_bar_layout;

    /**
     * Length in milliseconds of the slide built by setupAnimation for show(); hide and the
     * edit-view swaps set their own durations.
     */
    private static final int sTransitionInDuration = 200;

    /**
     * Control points (0.12, 0) and (0, 1), shared by the show slide, downAnimator and the
     * select-text slides.
     */
    private static final LenovoCubicBezierInterpolator sAccelerateInterpolator = new LenovoCubicBezierInterpolator(new PointF(0.12f, 0.0f),
            new PointF(0.0f, 1.0f));

    /**
     * Length in milliseconds of both the fly-to-trashcan animation and the animation that returns
     * an undeletable item to its cell.
     */
    private static int DELETE_ANIMATION_DURATION = 285;
    private static int FLING_DELETE_ANIMATION_DURATION = 350;
    /**
     * Turned into a per-frame velocity factor of 1 minus density times this value; at density 2
     * that is 1 - 0.07 = 0.93.
     */
    private static float FLING_TO_DELETE_FRICTION = 0.035f;

    /**
     * Reset to true at every drag start and then set from isDragObjectDeleteEnabled; while false,
     * draw paints the disabled trashcan in place of the children and a drop animates the item back
     * instead of into the trashcan.
     */
    private boolean mIsDeleteEnabled = true;
    /**
     * Set when a dock drag carries a LayoutInfo group; PackageUninstallObserver reads it to choose
     * between the single-item message and the group completion check.
     */
    private boolean mIsVolumeDelete = false;
    /**
     * Set at drag start when the source is the dock; completeDrop then removes the dock entry, and
     * both uninstall handlers refresh the dock's selection count.
     */
    private boolean mIsDeleteFromDockView = false;
    /**
     * Shown by doDeleteVolumeItem while a group uninstall of more than one item is pending, and
     * dismissed in handleUninstallVolumePackage.
     */
    private Dialog mProgressDialog = null;
    /**
     * What values of messages sent to the launcher's handler: one carries a single silent
     * uninstall result, the other a group result.
     */
    static final int MESSAGE_UNINSTALL_COMPLETED = 10110;
    static final int MESSAGE_UNINSTALL_VOLUME_COMPLETED = 10111;
    /**
     * True from show() until hide(); the animation end listeners put the bar back above the screen
     * only when it is false, and isDropEnabled requires it.
     */
    protected boolean mActive;
    /**
     * Distance the bar is moved up while hidden: the search bar space height plus the uninstall
     * inset, both in pixels.
     */
    private int mBarHeight;
    private int mStatusBarHeight;
    /**
     * Static flag set by onDragEnter and consumed by willAcceptFlingDrop, which refuses one fling
     * after the drag has entered the bar and clears the flag.
     */
    private static boolean hasDragEnter = false;

    /**
     * True while an accepted drag is over the bar, cleared on exit and when the bar is shown
     * again.
     */
    private boolean mIsReady;

    /**
     * Rebuilt by every setUpAnimation call, so its end value follows the latest status bar choice.
     */
    private ObjectAnimator mAnim;

    /**
     * Set while a drop waits for an uninstall outcome; dragSourceReturned reports to the source
     * only while it is true and clears it afterwards.
     */
    public boolean mWaitingForUninstall = false;
    /**
     * Drag info kept from onDragStart because the edit-view listeners that test it run after that
     * method has returned.
     */
    Object infoObject;
    final Paint mPaint = new Paint();
    final RectF mBounds = new RectF();
    /**
     * Stays -1 unless onFinishInflate finds a compound drawable on the delete text, then becomes
     * 5.
     */
    float radius = -1;

    private Launcher mLauncher;
    private TextView mDeleteInfo;
    private int mTextId = -1;

    /**
     * Holds the bar's current show, hide or text-swap animation, so a new one can end or cancel
     * the running one first.
     */
    AnimatorSet bouncer = null;

    private Drawable mCurrentDrawable;
    private Drawable mDisabledDrawable;

    /**
     * Bounds of the trashcan drawable from onFinishInflate, reused for each trashcan drawable and
     * animation frame set on the delete text.
     */
    private Rect rect;

    /**
     * The next three fields are filled by doDeleteVolumeItem for one group; lastPackageName ends
     * as the package of the last member queued for silent uninstall, and the observer compares
     * deleted packages against it.
     */
    private boolean haveSystemApp = false;
    private boolean haveOtherApp = false;
    private String lastPackageName = null;
    /**
     * Set before show() at a normal drag start; show() reads it once to hide the status bar and
     * delay the slide, then clears it.
     */
    private boolean mShouldHideStatusBarWhenDragStart = false;
    /**
     * Set when the bar is hidden after a drag; the hide end listeners restore the status bar once
     * and clear it.
     */
    private boolean mShouldShowStatusBarWhenDragEnd = false;
    /**
     * Cleared by deferHide and set again by showStatusBarAndHideMe; outside the edit view
     * onDragEnd hides the bar only while it is true.
     */
    private boolean mShouldHide = true;
    /**
     * Set when a workspace folder is dropped or flung and cleared when completeDrop dismisses the
     * folder; exposed through readyToDismissFolder.
     */
    private boolean mReadyToDismissFolder = false;
    /**
     * Set at drag start for drags the bar ignores, so onDragEnd returns without touching the bar.
     */
    boolean cancelDragDelete;
    /**
     * True from onDragStart until onDragEnd.
     */
    public boolean isXdeleteDrag;

    public XDeleteDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the bar's content into itself and looks up the two text views; mSelectInfo is
     * declared further down in the class.
     */
    public XDeleteDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(DEFAULT_LAYOUT_RESOURCE_ID, this, true);
        mDeleteInfo = (TextView) findViewById(R.id.delete_target_text);
        mSelectInfo = (TextView) findViewById(R.id.select_info_text);
    }

    /**
     * Must run before any drag, because every drag callback dereferences mLauncher.
     */
    public void setup(Launcher launcher, DragController dragController) {
        dragController.addDragListener(this);
        dragController.addDropTarget(this);

        dragController.setFlingToDeleteDropTarget(this);

        mLauncher = launcher;
    }

    /**
     * Parks the bar mBarHeight above its place and sizes the trashcan; the width is scaled by 1.26
     * and rounded, so 40 px gives (int)(50.4 + 0.5) = 50.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LauncherAppState app = LauncherAppState.getInstance();
        DynamicGrid dynamicGrid = app.getDynamicGrid();
        DeviceProfile grid = dynamicGrid.getDeviceProfile();
        Resources resources = getResources();

        mBarHeight = grid.searchBarSpaceHeightPx + resources.getDimensionPixelSize(R.dimen.uninstall_insets);
        mStatusBarHeight = grid.statusBarPx;
        Log.i(LOGTAG, "mBarHeight : " + mBarHeight);
        setTranslationY(-mBarHeight);
        setUpAnimation(0);

        // When the layout gives the delete text no compound drawable, rect, mDisabledDrawable and
        // radius stay unset, and isDropEnabled returns false.
        mCurrentDrawable = getCurrentDrawable();
        if (mCurrentDrawable != null) {
            mDisabledDrawable = resources.getDrawable(R.drawable.ic_launcher_delete_disabled_w);

            int width = resources.getDimensionPixelSize(R.dimen.uninstall_target_trashcan_width);
            width = (int) ((width * 1.26f) + 0.5f);
            int height = resources.getDimensionPixelSize(R.dimen.uninstall_target_trashcan_height);
            int top = resources.getDimensionPixelSize(R.dimen.uninstall_target_trashcan_paddingtop);
            int left = 0;

            mCurrentDrawable.setBounds(left, top, left + width, top + height);
            rect = new Rect(left, top, left + width, top + height);
            // The disabled drawable is centered horizontally.
            left = (grid.widthPx - width) / 2;
            mDisabledDrawable.setBounds(left, top, left + width, top + height);

            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.TRANSPARENT);
            radius = 5;
        }
    }

    /**
     * The slide always starts at -mBarHeight and stops at the given height: 0 when the status bar
     * is being hidden, or -mStatusBarHeight otherwise, leaving the bar that much higher.
     */
    private void setUpAnimation(int height) {
        mAnim = ObjectAnimator.ofFloat(this, "translationY", new float[] { -mBarHeight, height });

        setupAnimation(mAnim, this);
    }

    @Override
    public void draw(Canvas c) {
        Log.d("KXX", "XDeleteDropTarget draw" + "---getY()=" + getY() + "---getVisible()=" + getVisibility() + " DeleteInfo.text= "
                + mDeleteInfo.getText() + " DeleteInfo.drawable= " + getCurrentDrawable());

        // mIsReady is set only while an accepted drag is over the bar. The rounded rect uses
        // mPaint, whose colour is set in onFinishInflate.
        if (mIsReady) {
            mBounds.set(0, 0, getWidth(), getHeight());
            c.drawRoundRect(mBounds, radius, radius, mPaint);
        }

        Debug.R2.echo("XDeleteDropTarget draw mIsDeleteEnabled : " + mIsDeleteEnabled);
        // While delete is disabled the children are not drawn at all; the bar gets a plain
        // background colour and the centred disabled trashcan instead.
        if (!mIsDeleteEnabled && getCurrentDrawable() != null) {
            mBounds.set(0, 0, getWidth(), getHeight());
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(getContext().getResources().getColor(R.color.delete_bar_bg));
            c.drawRect(mBounds, paint);
            mDisabledDrawable.draw(c);
        } else {
            super.draw(c);
        }
    }

    /**
     * Last pointer position given to handleMoveEvent; onDragEnter uses it as the centre of the
     * reveal circle.
     */
    static int movex;
    static int movey;

    public static void handleMoveEvent(int x, int y) {
        movex = x;
        movey = y;
    };

    /**
     * On API 17 and later the relative drawables are read, so start and end follow the layout
     * direction; returns the first non-null of the four, or null when the text has none.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected Drawable getCurrentDrawable() {
        Drawable[] drawables;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            drawables = mDeleteInfo.getCompoundDrawablesRelative();
        } else {
            drawables = mDeleteInfo.getCompoundDrawables();
        }
        for (int i = 0; i < drawables.length; ++i) {
            if (drawables[i] != null) {
                return drawables[i];
            }
        }
        return null;
    }

    private void prepareStartAnimation(View v) {
    }

    /**
     * The 250 ms delay applies only to the animator built while the hide-status-bar flag is set,
     * because show() clears the flag right after building it.
     */
    private void setupAnimation(ObjectAnimator anim, final View v) {

        if (mShouldHideStatusBarWhenDragStart) {
            anim.setStartDelay(250);
        }
        anim.setInterpolator(sAccelerateInterpolator);
        anim.setDuration(sTransitionInDuration);
        anim.addListener(new AnimatorListenerAdapter() {
            // If hide() ran before the slide finished, mActive is false here and the bar snaps
            // back up and the status bar is restored once.
            public void onAnimationEnd(Animator animation) {
                if (!mActive) {
                    setTranslationY(-mBarHeight);
                    if (mShouldShowStatusBarWhenDragEnd) {
                        Log.i(LOGTAG, "setFullscreen false~~~~");
                        mLauncher.setFullscreen(false);
                        mShouldShowStatusBarWhenDragEnd = false;
                    }
                }
            }
        });

    }

    /**
     * Ends, rather than cancels, a running animation so its end listeners run and its final values
     * are applied before the bar slides away.
     */
    public void hide() {
        Log.d("KXX", "hide-----", new Throwable());

        if (bouncer != null && bouncer.isRunning()) {
            bouncer.end();
        }

        Log.v(LOGTAG, "hide: mActive~~~" + mActive);
        // Slides the bar up by mBarHeight and fades it out together over 200 ms; a second call
        // while inactive does nothing.
        if (mActive) {
            prepareStartAnimation(this);
            mActive = false;

            ObjectAnimator trans = ObjectAnimator.ofFloat(this, "translationY", new float[] { 0, -mBarHeight });
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", new float[] { 1, 0 });

            trans.setInterpolator(getCubicBezierInterpolator(0.8f, 0.1f, 1.f, 0.5f));
            alphaAnim.setInterpolator(getCubicBezierInterpolator(0.6f, 0.8f, 1.f, 0.5f));

            trans.setDuration(200);
            alphaAnim.setDuration(200);

            bouncer = new AnimatorSet();
            bouncer.playTogether(trans, alphaAnim);

            bouncer.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {

                    // Alpha is restored at once so the next show() slide is visible; the bar is
                    // out of view by then.
                    setAlpha(1);

                    if (!mActive) {
                        setTranslationY(-mBarHeight);
                        if (mShouldShowStatusBarWhenDragEnd) {
                            Log.i(LOGTAG, "setFullscreen false~~~~");
                            mLauncher.setFullscreen(false);
                            mShouldShowStatusBarWhenDragEnd = false;
                        }
                        setBackgroundColor(Color.TRANSPARENT);
                        if (mIsDeleteEnabled) {
                            ((WaterCircleTextView) (mDeleteInfo)).stopReveal();
                        }
                    }

                    Log.d("KXX", "hide animation end" + "---mActive=" + mActive + " getY()=" + getY() + "---getVisible()=" + getVisibility()
                            + " DeleteInfo.text= " + mDeleteInfo.getText() + " DeleteInfo.drawable= " + getCurrentDrawable(), new Throwable());

                }
            });

            bouncer.start();
        }
    }

    /**
     * Cancels, rather than ends, a running animation, so a half-finished hide stops where it is
     * and the end listeners still see mActive before it is set true.
     */
    public void show() {
        Log.d("KXX", "show" + "---mActive" + mActive);

        if (bouncer != null && bouncer.isRunning()) {
            bouncer.cancel();
        }

        if (!mActive) {
            mActive = true;
            mIsReady = false;

            // In the edit view the trashcan drawable is removed and the edit-mode text shown;
            // mTextId keeps it for later restores.
            if (mLauncher.getWorkspace().isInEditViewMode()) {
                mDeleteInfo.setCompoundDrawables(null, null, null, null);
                mTextId = R.string.editmode_main_text;
                mDeleteInfo.setText(mTextId);
            }
            Log.i("DropTarget", "show()--fullscreen ==== true");
            // At a normal drag start the status bar is hidden and the bar slides fully to 0;
            // otherwise it stops mStatusBarHeight higher.
            if (mShouldHideStatusBarWhenDragStart) {
                mLauncher.setFullscreen(true);
                setUpAnimation(0);
                mShouldHideStatusBarWhenDragStart = false;
            } else {
                setUpAnimation(-mStatusBarHeight);
            }
            prepareStartAnimation(this);
            bouncer = new AnimatorSet();
            bouncer.play(mAnim);
            bouncer.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    Log.d("KXX", "show animation end----" + "mActive=" + mActive + " getY()=" + getY() + "---getVisible()=" + getVisibility()
                            + " DeleteInfo.text= " + mDeleteInfo.getText() + " DeleteInfo.drawable= " + getCurrentDrawable());
                }
            });
            bouncer.start();

        }

    }

    /**
     * A view animation from transparent to opaque over 200 ms; fill before and after keep the text
     * at those opacities outside the run.
     */
    private void fadeInDeleteInfo(int textID) {
        mDeleteInfo.setText(textID);
        AlphaAnimation show = new AlphaAnimation(0, 1);

        show.setDuration(200);
        show.setFillAfter(true);
        show.setFillBefore(true);
        mDeleteInfo.startAnimation(show);
    }

    /**
     * Stores the id in mTextId so onDragEnd, hideSelectMsg and the select-text paths can restore
     * this text later.
     */
    public void updateDeletInfoText(int textID) {
        Log.d("KXX1", "updateDeletInfoText", new Throwable());

        if (mDeleteInfo != null) {
            prepareStartAnimation(mDeleteInfo);
            mTextId = textID;
            fadeInDeleteInfo(mTextId);
        }
    }

    /**
     * Builds, but does not start, the same slide-up and fade as hide(); callers add listeners that
     * swap the bar's content while it is out of view.
     */
    public AnimatorSet upAnimator() {
        ObjectAnimator trans = ObjectAnimator.ofFloat(this, "translationY", new float[] { 0, -mBarHeight });
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", new float[] { 1, 0 });

        trans.setInterpolator(getCubicBezierInterpolator(0.8f, 0.1f, 1.f, 0.5f));
        alphaAnim.setInterpolator(getCubicBezierInterpolator(0.6f, 0.8f, 1.f, 0.5f));

        trans.setDuration(200);
        alphaAnim.setDuration(200);

        AnimatorSet hide = new AnimatorSet();
        hide.playTogether(trans, alphaAnim);
        return hide;
    }

    /**
     * Slides the bar from -mBarHeight back to 0 in 100 ms; played after upAnimator to bring the
     * changed content back in.
     */
    public Animator downAnimator() {
        ObjectAnimator show = ObjectAnimator.ofFloat(this, "translationY", new float[] { -mBarHeight, 0 });

        show.setDuration(100);
        show.setInterpolator(sAccelerateInterpolator);
        return show;
    }

    /**
     * Resets the drag state and, unless the screen manager is shown, picks a path: cancel for dock
     * folders, unpermitted dock groups and widget-list drags, a content swap in the edit view, or
     * the trashcan and show() otherwise.
     */
    public void onDragStart(DragSource source, Object info, int dragAction) {

        Log.v("KXX", "onDragStart~~~~~" + mLauncher.getWorkspace().isInEditViewMode());

        Log.v(LOGTAG, "onDragStart~~~~~" + mLauncher.getWorkspace().isInEditViewMode());
        isXdeleteDrag = true;
        cancelDragDelete = false;
        mIsDeleteEnabled = true;
        infoObject = info;
        if (!mLauncher.getScreenMngPagedView().isShown()){
            mIsDeleteFromDockView = false;
            mIsVolumeDelete = false;
            if (source instanceof XDockView) {
                mIsDeleteFromDockView = true;
                // A folder dragged from the dock is not deletable here; the flag also makes
                // onDragEnd skip the bar.
                if (info instanceof FolderInfo) {
                    cancelDragDelete = true;
                    return;
                } else if (info instanceof LayoutInfo) {
                    mIsVolumeDelete = true;
                    try{
                        Context c = mLauncher;
                        PackageManager pm = c.getPackageManager();
                        PackageInfo pInfo = pm.getPackageInfo(c.getPackageName(), 0);
                        // A dock group is deletable only when SettingsValue.isSystemUpdateApp
                        // accepts the launcher's own package and DELETE_PACKAGES is granted; if
                        // either fails, or the launcher's package info can't be found, the drag is
                        // cancelled.
                        if( ! ( SettingsValue.isSystemUpdateApp( pInfo ) && ( c.checkCallingOrSelfPermission( Manifest.permission.DELETE_PACKAGES ) == PackageManager.PERMISSION_GRANTED ) ) ){
                            cancelDragDelete = true;
                            return;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        cancelDragDelete = true;
                        return;
                    }
                }
            }
            // This sets the cancel flag without returning, so a widget-list drag changes nothing
            // else on the bar.
            if (source instanceof WidgetShortcutListView){
                cancelDragDelete = true;
            } else if (mLauncher.getWorkspace().isInEditViewMode()) {
                AnimatorSet hide = upAnimator();
                Animator show = downAnimator();

                // Ends a running animation so its final values apply before the swap starts.
                if (bouncer != null && bouncer.isRunning()) {
                    bouncer.end();
                }

                // When the selection count is showing, the swap also turns mSelectInfo off and the
                // delete text on; a dock group is always treated as deletable.
                if (mSelectInfo.getVisibility() == View.VISIBLE) {
                    hide.addListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            setBackgroundColor(getContext().getResources().getColor(R.color.delete_bar_bg));
                            setAlpha(1);
                            mSelectInfo.setVisibility(View.INVISIBLE);
                            mDeleteInfo.setVisibility(View.VISIBLE);

                            mCurrentDrawable = getResources().getDrawable(R.drawable.ic_lelauncher_trashcan_normal_holo);

                            mCurrentDrawable.setBounds(rect);
                            mDeleteInfo.setCompoundDrawables(null, mCurrentDrawable, null, null);
                            mDeleteInfo.setText(null);

                            if ( infoObject instanceof LayoutInfo ){
                                mIsDeleteEnabled = true;
                            } else {
                                mIsDeleteEnabled = isDragObjectDeleteEnabled(infoObject);
                            }
                        }
                    });
                } else {
                    hide.addListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            setBackgroundColor(getContext().getResources().getColor(R.color.delete_bar_bg));
                            setAlpha(1);
                            mCurrentDrawable = getResources().getDrawable(R.drawable.ic_lelauncher_trashcan_normal_holo);
                            mCurrentDrawable.setBounds(rect);
                            mDeleteInfo.setCompoundDrawables(null, mCurrentDrawable, null, null);
                            mDeleteInfo.setText(null);
                            mIsDeleteEnabled = isDragObjectDeleteEnabled(infoObject);
                        }
                    });
                }

                bouncer = new AnimatorSet();
                bouncer.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        Log.d("KXX", "onDragStart animation end----" + "getY()=" + getY() + "---getVisible()=" + getVisibility() + " DeleteInfo.text= "
                                + mDeleteInfo.getText() + " DeleteInfo.drawable= " + getCurrentDrawable());
                    }
                });
                // Plays hide first and then show, so the content changes between the two while the
                // bar is out of view.
                bouncer.play(hide).before(show);

                bouncer.start();
            } else {
                setBackgroundColor(getContext().getResources().getColor(R.color.delete_bar_bg));
                mCurrentDrawable = getResources().getDrawable(R.drawable.ic_lelauncher_trashcan_normal_holo);
                mCurrentDrawable.setBounds(rect);
                mDeleteInfo.setCompoundDrawables(null, mCurrentDrawable, null, null);
                mDeleteInfo.setText(null);
                mIsDeleteEnabled = isDragObjectDeleteEnabled(info);
                // Read by show(), which hides the status bar, delays the slide by 250 ms and
                // slides the bar to 0.
                mShouldHideStatusBarWhenDragStart = true;
                show();
            }
        }
    }

    /**
     * Only application shortcuts with a component are checked, by the DOWNLOADED_FLAG in their
     * package flags; any other object, including widgets and folders, returns true.
     */
    private boolean isDragObjectDeleteEnabled(Object info) {
        Debug.R2.echo("XDeleteDropTarget isDragObjectDeleteEnabled info : " + info);
        boolean result = true;
        if (info instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) info;
            if (shortcutInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && shortcutInfo.intent != null && shortcutInfo.intent.getComponent() != null) {
                String packageName = shortcutInfo.intent.getComponent().getPackageName();
                PackageInfo pi = ShortcutInfo.getPackageInfo(getContext(), packageName);
                int flag = AppInfo.initFlags(pi);
                result = ((flag & AppInfo.DOWNLOADED_FLAG) != 0);
            }
        }
        if (info instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) info;
            if (folderInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Cancelled drags return at once; in the edit view the bar plays the reverse swap back to the
     * selection count or the stored text, and otherwise it hides unless deferHide held it.
     */
    public void onDragEnd() {

        Log.v("KXX", "onDragEnd~~~~~" + mLauncher.getWorkspace().isInEditViewMode(), new Throwable());

        Log.v(LOGTAG, "onDragEnd~~~~~" + mLauncher.getWorkspace().isInEditViewMode());
        isXdeleteDrag = false;
        if (cancelDragDelete)
            return;
        if (mLauncher.getWorkspace().isInEditViewMode()) {

            AnimatorSet hide = upAnimator();
            Animator show = downAnimator();

            if (bouncer != null && bouncer.isRunning()) {
                bouncer.end();
            }

            hide.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    setAlpha(1);
                    setBackgroundColor(Color.TRANSPARENT);
                    if (mIsDeleteEnabled) {
                        ((WaterCircleTextView) (mDeleteInfo)).stopReveal();
                    }
                    mDeleteInfo.setCompoundDrawables(null, null, null, null);
                    // With items selected the count text returns; if the same count is already
                    // showing, nothing else changes.
                    if (lastCount > 0) {
                        String toShow = getContext().getString(R.string.select_item_count, lastCount);
                        if (toShow.equalsIgnoreCase(mSelectInfo.getText().toString()) && mSelectInfo.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        mDeleteInfo.setText(null);
                        // Trashcan frame messages all use what 0, so this drops any frames still
                        // queued from enter or exit before the text is swapped.
                        mTrashcanFrameHandler.removeMessages(0);
                        mSelectInfo.setText(getContext().getString(R.string.select_item_count, lastCount));
                        mSelectInfo.setVisibility(View.VISIBLE);
                        mDeleteInfo.setVisibility(View.INVISIBLE);
                    } else {
                        mTrashcanFrameHandler.removeMessages(0);
                        // mTextId is -1 until a text id has been stored, and that value is not a
                        // resource id, so the text is cleared instead.
                        if (mTextId == -1) {
                            mDeleteInfo.setText(null);
                        } else {
                            mDeleteInfo.setText(mTextId);
                        }
                    }

                    Log.d("KXX", "ondragend hide animation end");
                }

            });

            bouncer = new AnimatorSet();
            bouncer.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    Log.d("KXX", "onDragEnd animation end----" + "getY()=" + getY() + "---getVisible()=" + getVisibility() + " DeleteInfo.text= "
                            + mDeleteInfo.getText() + " DeleteInfo.drawable= " + getCurrentDrawable());
                }
            });
            bouncer.play(hide).before(show);

            bouncer.start();
        } else if (mShouldHide) {
            mShouldShowStatusBarWhenDragEnd = true;
            hide();
        }
    }

    /**
     * Outside the edit view, keeps the next onDragEnd from hiding the bar; completeDrop calls it
     * before dismissing a folder, and showStatusBarAndHideMe undoes it.
     */
    public void deferHide() {
        if (!mLauncher.getWorkspace().isInEditViewMode())
            mShouldHide = false;
    }

    public void showStatusBarAndHideMe() {
        if (!mLauncher.getWorkspace().isInEditViewMode()) {
            mShouldHide = true;
            mShouldShowStatusBarWhenDragEnd = true;
            hide();
        }
    }

    /**
     * Requires the bar to be shown and a trashcan drawable to exist on the delete text.
     */
    public boolean isDropEnabled() {
        return mActive && getCurrentDrawable() != null;
    }

    public void onDrop(final DragObject d) {
        animateToTrashAndCompleteDrop(d);
    }

    /**
     * Arranges the source's deferred cleanup first, then either finishes dock items at once, flies
     * the item into the trashcan, finishes a folder item after 30 ms, or animates an undeletable
     * item back into its cell; each path ends in completeDrop.
     */
    private void animateToTrashAndCompleteDrop(final DragObject d) {
        if (isWorkspaceFolder(d)) {
            mReadyToDismissFolder = true;
        }

        // Runs before any animation so the source holds its drop cleanup until completeDrop
        // reports the uninstall outcome.
        deferCompleteDropIfUninstalling(d);
        Runnable onAnimationEndRunnable = new Runnable() {
            @Override
            public void run() {
                completeDrop(d);
            }
        };

        if (d.dragSource instanceof XDockView) {
            if (d.dragInfo instanceof LayoutInfo) {
                LayoutInfo layoutInfo = (LayoutInfo) d.dragInfo;
                // Expects d.dragViewList to hold a drag view for each member of the group, in the
                // same order as the group.
                for (int i = 0; i < layoutInfo.getCount(); i++) {
                    ShortcutInfo shortcut = layoutInfo.getInfoAt(i);
                    DragView dragView = d.dragViewList.get(i);
                    ((XDockView) d.dragSource).visibleDeleteItem(shortcut);
                    mLauncher.getDragLayer().removeView(dragView);
                }
            } else {
                ((XDockView) d.dragSource).addDeleteItem((ShortcutInfo) d.dragInfo);
                mLauncher.getDragLayer().removeView(d.dragView);
            }
            // Dock items complete at once, without an animation to the trashcan; the drag ends
            // with them, so the bar shows the tray's count again.
            onAnimationEndRunnable.run();
            mLauncher.getDragController().onDeferredEndDrag(d.dragView);
        } else if (mIsDeleteEnabled) {

            DragLayer dragLayer = mLauncher.getDragLayer();

            Rect from = new Rect();
            dragLayer.getViewRectRelativeToSelf(d.dragView, from);

            Rect to = getIconRect(d.dragView.getMeasuredWidth(), d.dragView.getMeasuredHeight(), mCurrentDrawable.getIntrinsicWidth(),
                    mCurrentDrawable.getIntrinsicHeight());
            // The drag view shrinks to the trashcan's width; an 80 px wide view flying to a 40 px
            // trashcan gets a scale of 40 / 80 = 0.5.
            float scale = (float) to.width() / from.width();

            dragLayer.animateView(d.dragView, from, to, scale, 1.0f, 1.0f, 0.1f, 0.1f, DELETE_ANIMATION_DURATION, new DecelerateInterpolator(2),
                    new LinearInterpolator(), onAnimationEndRunnable, 0, null);
        } else if (d.dragSource instanceof BaseFolder) {
            // An undeletable item from a folder is not animated back; it is completed after 30 ms
            // and the deferred drag end is run.
            final DragView v = d.dragView;
            postDelayed(new Runnable() {
                public void run() {
                    completeDrop(d);
                    mLauncher.getDragController().onDeferredEndDrag(v);
                }
            }, 30);
        } else {
            // The item's cell is marked occupied again and the drag view animates back into it
            // before completeDrop runs; the cell's grandparent must be a CellLayout.
            CellLayout.CellInfo dragInfo = mLauncher.getWorkspace().getDragInfo();
            if (dragInfo != null && d != null && mLauncher != null && mLauncher.getDragLayer() != null) {
                CellLayout cellLayout = mLauncher.getWorkspace().getScreenWithId(dragInfo.screenId);
                if (cellLayout != null) {
                    cellLayout.markCellsAsOccupiedForView(dragInfo.cell);
                }
                View cell = dragInfo.cell;
                CellLayout layout = (CellLayout) cell.getParent().getParent();
                layout.markCellsAsOccupiedForView(cell);
                // Hotseat items are also moved back to their original position before the
                // animation.
                if (layout instanceof HotseatLayout) {

                    ((HotseatLayout) layout).itemToOriginalPosition(cell);
                }
                mLauncher.getDragLayer().animateViewIntoPosition(d.dragView, cell, DELETE_ANIMATION_DURATION, onAnimationEndRunnable, this);
            }
        }
    }

    /**
     * Resets the flag, then asks the drag source to defer its drop cleanup for uninstallable items
     * and workspace folders, and marks the drop as waiting.
     */
    private void deferCompleteDropIfUninstalling(DragObject d) {
        mWaitingForUninstall = false;
        if (isUninstallFromWorkspace(d)) {
            if (d.dragSource instanceof BaseFolder) {
                ((BaseFolder) d.dragSource).deferCompleteDropAfterUninstallActivity();
            } else if (d.dragSource instanceof Workspace) {
                ((Workspace) d.dragSource).deferCompleteDropAfterUninstallActivity();
            } else if (d.dragSource instanceof XDockView) {
                ((XDockView) d.dragSource).deferCompleteDropAfterUninstallActivity();
            }
            mWaitingForUninstall = true;
        } else if (isWorkspaceFolder(d)) {
            if (d.dragSource instanceof Workspace) {
                ((Workspace) d.dragSource).deferCompleteDropAfterUninstallActivity();
            }
            mWaitingForUninstall = true;
        }
    }

    public boolean readyToDismissFolder() {
        return mReadyToDismissFolder;
    }

    /**
     * Takes a snapshot of the waiting flag and clears it, then handles the item by kind; a branch
     * that starts an uninstall sets the flag again.
     */
    private void completeDrop(DragObject d) {
        ItemInfo item = (ItemInfo) d.dragInfo;

        boolean wasWaitingForUninstall = mWaitingForUninstall;
        mWaitingForUninstall = false;

        if (isUninstallFromWorkspace(d)) {
            if ( d.dragInfo instanceof LayoutInfo ){
                uninstallVolumeShortcut(d);
            } else {
                ShortcutInfo shortcut = (ShortcutInfo)item;
                uninstallShortcut(d, shortcut);
            }
        } else if (isWorkspaceOrFolderApplication(d)) {
            // Recommended shortcuts also go through doDeleteItem before the database delete.
            if (((ShortcutInfo) item).isRecommend()) {
                doDeleteItem(d, (ShortcutInfo) item);
            }
            LauncherModel.deleteItemFromDatabase(mLauncher, item);
            if (mIsDeleteFromDockView) {
                mLauncher.getDockView().removeDockItemByInfo(item, true);
            }
        } else if (isWorkspaceOrFolderWidget(d)) {
            removeWidget(d, item);
        } else if (isWorkspaceLeosWidget(d)) {
            removeLeosWidget(d, item);
        } else if (isWorkspaceFolder(d)) {
            // The folder is dismissed from the trashcan's position; deferHide keeps the bar up
            // outside the edit view while that happens.
            mReadyToDismissFolder = false;
            deferHide();
            BaseFolderIcon icon = XFolder.getFolderIconIfExist((FolderInfo) d.dragInfo);
            icon.getFolder().dismissFolder(getFolderDismissStartLocation());
        }

        // A drop that was deferred but started no uninstall, such as a workspace folder, is
        // reported to its source as not uninstalled, so the source can finish its cleanup.
        if (wasWaitingForUninstall && !mWaitingForUninstall) {
            if (d.dragSource instanceof BaseFolder) {
                ((BaseFolder) d.dragSource).onUninstallActivityReturned(false);
            } else if (d.dragSource instanceof Workspace) {
                ((Workspace) d.dragSource).onUninstallActivityReturned(false);
            } else if (d.dragSource instanceof XDockView) {
                ((XDockView) d.dragSource).onUninstallActivityReturned(false);
            }
        }
    }

    /**
     * The bar's position in the drag layer, moved right by the centred disabled trashcan's left
     * edge, which is 515 px in the 1080 px example from onFinishInflate.
     */
    private int[] getFolderDismissStartLocation() {

        int[] loc = new int[2];
        mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
        loc[0] += mDisabledDrawable.getBounds().left;
        return loc;
    }

    /**
     * Removes the widget view and its recommend record, deletes its row, then frees the widget id
     * on a separate thread so the host call does not run on the caller's thread.
     */
    private void removeWidget(DragObject d, final ItemInfo item) {
        mLauncher.removeAppWidget((LauncherAppWidgetInfo) item);
        mLauncher.removeRecommendWidget(((LauncherAppWidgetInfo) item).providerName, item.id);
        LauncherModel.deleteItemFromDatabase(mLauncher, item);
        final LauncherAppWidgetInfo launcherAppWidgetInfo = (LauncherAppWidgetInfo) item;
        final LauncherAppWidgetHost appWidgetHost = mLauncher.getAppWidgetHost();
        if (appWidgetHost != null) {
            new Thread("lelauncher-deleteAppWidgetId") {
                public void run() {
                    appWidgetHost.deleteAppWidgetId(launcherAppWidgetInfo.appWidgetId);
                }
            }.start();
        }
    }

    /**
     * Only asks the launcher for a confirmation dialog; the members are removed later by
     * doDeleteVolumeItem.
     */
    private void uninstallVolumeShortcut(DragObject d) {
        mLauncher.showDeleteVolumeItemDialog(d);
    }

    /**
     * Sorts each member of a dock group: undeletable apps are kept and mark haveSystemApp,
     * deletable apps and recommended items go to doDeleteItem, and other items are deleted from
     * the database and the dock.
     */
    public void doDeleteVolumeItem(DragObject d) {
        haveSystemApp = false;
        haveOtherApp = false;
        lastPackageName = null;
        LayoutInfo layoutInfo = (LayoutInfo) d.dragInfo;
        int infoSize = layoutInfo.getCount();
        for (int i = 0; i < infoSize; i++) {
            ShortcutInfo shortcut = layoutInfo.getInfoAt(i);
            if (shortcut.intent != null && shortcut.intent.getComponent() != null){
                if (!isDragObjectDeleteEnabled(shortcut)) {
                    haveSystemApp = true;
                } else if (shortcut.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION || shortcut.isRecommend()) {
                    haveOtherApp = true;
                    lastPackageName = shortcut.intent.getComponent().getPackageName();
                    doDeleteItem(d, shortcut);
                } else {
                    haveOtherApp = true;
                    LauncherModel.deleteItemFromDatabase(mLauncher, shortcut);
                    ((XDockView) d.dragSource).removeDockItemByInfo(shortcut, true);
                }
            } else if (shortcut.intent != null){
                haveOtherApp = true;
                LauncherModel.deleteItemFromDatabase(mLauncher, shortcut);
                ((XDockView) d.dragSource).removeDockItemByInfo(shortcut, true);
            }
        }
        // A progress dialog is shown only when the group has more than one member and at least one
        // package uninstall is pending; it can't be cancelled by the user.
        if (infoSize > 1 && lastPackageName != null) {
            mProgressDialog = new Dialog(mLauncher, R.style.Theme_LeLauncher_LoadProgressDialog);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setContentView(R.layout.boot_custom_progressdialog);
            View view = mProgressDialog.findViewById(R.id.dialog);
            TextView msg = (TextView) view.findViewById(R.id.progress_msg);
            msg.setText(getResources().getString(R.string.loading_uninstall));
            view.setBackgroundColor(Color.TRANSPARENT);
            mProgressDialog.setContentView(view);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
        // No package uninstall is pending, so report the result right away.
        if (lastPackageName == null) {
            sendUninstallVolumeCompleted();
        }
    }

    /**
     * Sends arg1 4 when any member was kept as undeletable and 1 otherwise;
     * handleUninstallVolumePackage turns these two values into toast texts.
     */
    private void sendUninstallVolumeCompleted() {
        Message msg = mLauncher.getHandler().obtainMessage(MESSAGE_UNINSTALL_VOLUME_COMPLETED);
        if (haveSystemApp) {
            msg.arg1 = 4;
        } else {
            msg.arg1 = 1;
        }
        mLauncher.getHandler().sendMessage(msg);
    }

    /**
     * For a downloaded app, uses the launcher's own delete dialog when
     * SettingsValue.isOnlySystemUpdatedApp accepts the launcher package and DELETE_PACKAGES is
     * granted; otherwise starts the uninstall activity and checks the result on resume.
     */
    private void uninstallShortcut(DragObject d, ShortcutInfo shortcut) {

        if (shortcut.intent != null && shortcut.intent.getComponent() != null) {
            final ComponentName componentName = shortcut.intent.getComponent();
            final DragSource dragSource = d.dragSource;
            PackageInfo pi = ShortcutInfo.getPackageInfo(getContext(), componentName.getPackageName());
            int flag = AppInfo.initFlags(pi);

            mWaitingForUninstall = ((flag & AppInfo.DOWNLOADED_FLAG) != 0);
            try{
                Context c = mLauncher;
                PackageManager pm = c.getPackageManager();
                PackageInfo pInfo = pm.getPackageInfo(c.getPackageName(), 0);
                if( mWaitingForUninstall && SettingsValue.isOnlySystemUpdatedApp( pInfo ) && ( c.checkCallingOrSelfPermission( Manifest.permission.DELETE_PACKAGES ) == PackageManager.PERMISSION_GRANTED ) ){
                    mLauncher.showDeleteDialog( d, shortcut );
                    // Dock items never wait for the uninstall outcome here, so completeDrop does
                    // not re-arm the flag for them.
                    if ( dragSource instanceof XDockView ){
                        mWaitingForUninstall = false;
                    }
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The launcher's return value decides whether to wait, for example false when the
            // uninstall activity could not be started.
            mWaitingForUninstall = mLauncher.startApplicationUninstallActivity(componentName, flag, shortcut);
            if ( dragSource instanceof XDockView ){
                mWaitingForUninstall = false;
            }

            if (mWaitingForUninstall) {
                // Runs when the launcher resumes: if the package has no launchable activities
                // left, the uninstall is counted as successful and the source is told.
                Runnable checkIfUninstallWasSuccess = new Runnable() {

                    public void run() {
                        mWaitingForUninstall = false;

                        boolean uninstallSuccessful = false;
                        String packageName = componentName.getPackageName();
                        List<ResolveInfo> activities = AllAppsList.findActivitiesForPackage(getContext(), packageName);
                        if (activities.size() == 0) {
                            uninstallSuccessful = true;
                        }
                        if (dragSource instanceof BaseFolder) {
                            ((BaseFolder) dragSource).onUninstallActivityReturned(uninstallSuccessful);
                        } else if (dragSource instanceof Workspace) {
                            ((Workspace) dragSource).onUninstallActivityReturned(uninstallSuccessful);
                        } else if (dragSource instanceof XDockView) {
                            ((XDockView) dragSource).onUninstallActivityReturned(uninstallSuccessful);
                        }
                    }
                };
                mLauncher.addOnResumeCallback(checkIfUninstallWasSuccess);
            }
        }
    }

    /**
     * Item type 5 counts as an uninstall for any source; an application counts only as a
     * ShortcutInfo from the workspace, a folder or the dock whose intent names a component.
     */
    private boolean isUninstallFromWorkspace(DragObject d) {
        ItemInfo item = (ItemInfo) d.dragInfo;
        boolean result = item.itemType == 5;
        if (!result && item.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
            result = isWorkspaceOrFolderApplication(d);
            if (result) {
                ShortcutInfo shortcut = (ShortcutInfo) d.dragInfo;
                result = (shortcut.intent != null && shortcut.intent.getComponent() != null);
            }
            return result;
        } else {
            return result;
        }
    }

    private static boolean isWorkspaceOrFolderApplication(DragObject d) {
        return isDragSourceWorkspaceOrFolder(d) && d.dragInfo instanceof ShortcutInfo;
    }

    private static boolean isDragSourceWorkspaceOrFolder(DragObject d) {
        // The dock counts here as well, so every check built on this accepts dock drags.
        return d.dragSource instanceof Workspace || d.dragSource instanceof BaseFolder || d.dragSource instanceof XDockView;
    }

    private boolean isWorkspaceOrFolderWidget(DragObject d) {
        return isDragSourceWorkspaceOrFolder(d) && d.dragInfo instanceof LauncherAppWidgetInfo;
    }

    /**
     * Only the workspace counts as the source for a folder drop; folders dragged from elsewhere
     * are refused.
     */
    private static boolean isWorkspaceFolder(DragObject d) {
        return d.dragSource instanceof Workspace && d.dragInfo instanceof FolderInfo;
    }

    /**
     * Centres the trashcan horizontally in the bar at the top padding, then shifts it up and left
     * by half the size gap to the drag view.
     */
    Rect getIconRect(int viewWidth, int viewHeight, int drawableWidth, int drawableHeight) {
        DragLayer dragLayer = mLauncher.getDragLayer();

        Rect to = new Rect();
        dragLayer.getViewRectRelativeToSelf(this, to);
        int width = drawableWidth;
        int height = drawableHeight;
        int left = to.left + getPaddingLeft() + (getMeasuredWidth() - width) / 2;
        int right = left + width;
        int top = to.top + getPaddingTop();
        int bottom = top + height;

        to.set(left, top, right, bottom);
        // With a 1080 px bar at x 0, a 60 px trashcan and a 120 px drag view, left is 510 and both
        // offsets are -30, giving a rect from x 480 to 540.
        int xOffset = -(viewWidth - width) / 2;
        int yOffset = -(viewHeight - height) / 2;
        to.offset(xOffset, yOffset);

        return to;
    }

    /**
     * Nine frames of the trashcan lid, played forward when a drag enters and backward when it
     * exits.
     */
    int[] mTrashcanFrameIds = { R.drawable.ic_lelauncher_trashcan_active_holo_01, R.drawable.ic_lelauncher_trashcan_active_holo_02,
            R.drawable.ic_lelauncher_trashcan_active_holo_03, R.drawable.ic_lelauncher_trashcan_active_holo_04,
            R.drawable.ic_lelauncher_trashcan_active_holo_05, R.drawable.ic_lelauncher_trashcan_active_holo_06,
            R.drawable.ic_lelauncher_trashcan_active_holo_07, R.drawable.ic_lelauncher_trashcan_active_holo_08,
            R.drawable.ic_lelauncher_trashcan_active_holo_09 };

    /**
     * The handler uses the looper of the thread that builds the view; each message's "i" must be 1
     * to 9 and selects frame i - 1.
     */
    private Handler mTrashcanFrameHandler = new Handler() {

        public void handleMessage(android.os.Message msg) { // shows trashcan animation frame "i"

            super.handleMessage(msg);
            int i = msg.getData().getInt("i");
            mCurrentDrawable = getContext().getResources().getDrawable(mTrashcanFrameIds[i - 1]);
            mCurrentDrawable.setBounds(rect);
            mDeleteInfo.setCompoundDrawables(null, mCurrentDrawable, null, null);
        };
    };

    /**
     * Records the entry for willAcceptFlingDrop, and for an accepted drop marks the bar ready,
     * plays the trashcan frames, starts the reveal and sets the background alpha.
     */
    public void onDragEnter(DragObject d) {
        hasDragEnter = true;
        if (acceptDrop(d)) {
            mIsReady = true;
            if (mIsDeleteEnabled) {
                for (int i = 1; i <= 9; i++) {
                    Message msg = new Message();

                    Bundle data = new Bundle();
                    data.putInt("i", i);
                    msg.setData(data);
                    msg.what = 0;

                    // Frames 1 to 9 are queued at 0, 30, ... 240 ms, one every 30 ms.
                    mTrashcanFrameHandler.sendMessageDelayed(msg, 30 * (i - 1));
                }
                ((WaterCircleTextView) (mDeleteInfo)).setRevealCircleCenter(movex, movey);
                ((WaterCircleTextView) (mDeleteInfo)).startReveal();
            }

            Workspace workspace = mLauncher.getWorkspace();
            // Background alpha is 178 of 255 in the edit view and 204 otherwise.
            if (workspace != null && workspace.isInEditViewMode()) {
                if (getBackground() != null) {
                    getBackground().setAlpha(178);
                }
            } else {
                if (getBackground() != null) {
                    getBackground().setAlpha(204);
                }
            }
        }
    }

    public void onDragOver(DragObject d) {
    };

    public void onDragExit(DragObject d) {
        // When the drop completes, the exit keeps the bar in its ready state; otherwise frames 9
        // down to 1 play at 0 to 240 ms and the reveal changes mode.
        if (!d.dragComplete) {
            mIsReady = false;
            if (mIsDeleteEnabled) {
                for (int i = 9; i >= 1; i--) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putInt("i", i);
                    msg.setData(data);
                    mTrashcanFrameHandler.sendMessageDelayed(msg, 30 * (9 - i));
                }
                ((WaterCircleTextView) (mDeleteInfo)).changeRevealMode();
            }
        }
    }

    private void resetBackgroundAlpha() {
        Workspace workspace = mLauncher.getWorkspace();
        if (workspace != null && workspace.isInEditViewMode()) {
            getBackground().setAlpha(76);
        } else {
            getBackground().setAlpha(127);
        }
    }

    /**
     * Flies the drag view along the fling velocity with friction while fading it, then completes
     * the drop and the deferred fling end.
     */
    @Override
    public void onFlingToDelete(DragObject d, int x, int y, PointF vel) {

        if (isWorkspaceFolder(d)) {
            mReadyToDismissFolder = true;
        }

        d.dragView.setColor(0); // it should be transparent while fling
        // Fixes the current scale as the starting scale before the fling moves and fades the view.
        d.dragView.updateInitialScaleToCurrentScale();
        ViewConfiguration config = ViewConfiguration.get(mLauncher);

        DragLayer dragLayer = mLauncher.getDragLayer();

        int duration = FLING_DELETE_ANIMATION_DURATION;

        // Used by tInterpolator to offset the animation by the time already elapsed.
        final long startTime = AnimationUtils.currentAnimationTimeMillis();
        // The first call returns t unchanged; the second adds the time already gone, as a fraction
        // of the duration capped at 0.5, to every later t, capped at 1.
        TimeInterpolator tInterpolator = new TimeInterpolator() {
            private int mCount = -1;
            private float mOffset = 0f;

            @Override
            public float getInterpolation(float t) {
                if (mCount < 0) {
                    mCount++;
                } else if (mCount == 0) {
                    // With a 350 ms duration and 70 ms gone by the second frame, the offset is
                    // 0.2, so t 0.5 becomes 0.7.
                    mOffset = Math.min(0.5f, (float) (AnimationUtils.currentAnimationTimeMillis() - startTime) / duration);
                    mCount++;
                }
                return Math.min(1f, mOffset + t);
            }
        };
        final ValueAnimator.AnimatorUpdateListener updateCb = createFlingAlongVectorAnimatorListener(dragLayer, d, vel, startTime, duration, config);

        deferCompleteDropIfUninstalling(d);
        Runnable onAnimationEndRunnable = new Runnable() {
            @Override
            public void run() {
                completeDrop(d);
                mLauncher.getDragController().onDeferredEndFling(d);
            }
        };

        dragLayer.animateView(d.dragView, updateCb, duration, tInterpolator, onAnimationEndRunnable, 0, null);
    }

    /* Define the math behavior of the fling to delete animation. */
    private static class FlingAlongVectorAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private DragLayer mDragLayer;
        private PointF mVelocity;
        private Rect mFrom;
        private long mPrevTime;
        private boolean mHasOffsetForScale;
        private float mFriction;

        private final TimeInterpolator mAlphaInterpolator = new DecelerateInterpolator(0.75f);

        public FlingAlongVectorAnimatorUpdateListener(DragLayer dragLayer, PointF vel, Rect from, long startTime, float friction) {
            mDragLayer = dragLayer;
            mVelocity = vel;
            mFrom = from;
            mPrevTime = startTime;

            // At density 3 and friction 0.035 this is 1 - 0.105 = 0.895 per frame.
            mFriction = 1f - dragLayer.getResources().getDisplayMetrics().density * friction;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            DragView dragView = (DragView) mDragLayer.getAnimatedView();
            float t = (Float) animation.getAnimatedValue();
            long curTime = AnimationUtils.currentAnimationTimeMillis();

            // On the first frame the start point is shifted by half the growth from scaling; a 100
            // px view at scale 1.2 moves 10 px right.
            if (!mHasOffsetForScale) {
                mHasOffsetForScale = true;
                float scale = dragView.getScaleX();
                float xOffset = ((scale - 1f) * dragView.getMeasuredWidth()) / 2f;
                float yOffset = ((scale - 1f) * dragView.getMeasuredHeight()) / 2f;
                mFrom.left += xOffset;
                mFrom.top += yOffset;
            }

            // The rect's fields are ints, so each step is truncated; at 1000 px/s over 16 ms the
            // view moves 16 px.
            mFrom.left += (mVelocity.x * (curTime - mPrevTime)) / 1000f;
            mFrom.top += (mVelocity.y * (curTime - mPrevTime)) / 1000f;

            dragView.setTranslationX(mFrom.left);
            dragView.setTranslationY(mFrom.top);
            dragView.setAlpha(1f - mAlphaInterpolator.getInterpolation(t));

            mVelocity.x *= mFriction;
            mVelocity.y *= mFriction;
            mPrevTime = curTime;
        }
    };

    private ValueAnimator.AnimatorUpdateListener createFlingAlongVectorAnimatorListener(DragLayer dragLayer, DragObject d, PointF vel,
            long startTime, int duration, ViewConfiguration config) {
        Rect from = new Rect();
        dragLayer.getViewRectRelativeToSelf(d.dragView, from);
        return new FlingAlongVectorAnimatorUpdateListener(dragLayer, vel, from, startTime, FLING_TO_DELETE_FRICTION);
    }

    /**
     * A refused drop clears the deferred cleanup flag, so the drag view is not kept for a later
     * animation.
     */
    public boolean acceptDrop(DragObject dragObject) {
        boolean accept = willAcceptDrop(dragObject);
        if (!accept) {
            dragObject.deferDragViewCleanupPostAnimation = false;
        }
        return accept;
    }

    /**
     * Any item from the dock is accepted; widgets and shortcuts from the workspace, a folder or
     * the dock; applications only as ShortcutInfo from those; folders only from the workspace; and
     * a LayoutInfo that is not an ItemInfo.
     */
    public boolean willAcceptDrop(DragObject dragObject) {
        if (dragObject.dragInfo instanceof ItemInfo) {
            ItemInfo item = (ItemInfo) dragObject.dragInfo;
            if (dragObject.dragSource instanceof XDockView) {
                return true;
            } else if (item.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET || item.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
                    || item.itemType == LauncherSettings.Favorites.ITEM_TYPE_RECOMMEND_SHORTCUT || item.itemType == LauncherSettings.Favorites.ITEM_TYPE_LEOSWIDGET) {
                return isDragSourceWorkspaceOrFolder(dragObject);
            } else if (item.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                return isWorkspaceOrFolderApplication(dragObject);
            } else if (item.itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER) {
                return isWorkspaceFolder(dragObject);
            }
        } else if ( dragObject.dragInfo instanceof LayoutInfo ){
            return true;
        }
        return false;
    }

    /**
     * Refuses one fling after the drag has entered the bar and clears that flag; otherwise widgets
     * and shortcuts follow the source test, and applications need the DOWNLOADED_FLAG on the
     * shortcut.
     */
    public static boolean willAcceptFlingDrop(DragObject dragObject) {
        boolean accept = false;

        if (hasDragEnter) {
            hasDragEnter = false;
        } else if (dragObject.dragInfo instanceof ItemInfo) {
            ItemInfo item = (ItemInfo) dragObject.dragInfo;
            if (item.itemType == LauncherSettings.Favorites.ITEM_TYPE_LEOSWIDGET || item.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET
                    || item.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT || item.itemType == LauncherSettings.Favorites.ITEM_TYPE_RECOMMEND_SHORTCUT) {
                accept = isDragSourceWorkspaceOrFolder(dragObject);
            } else if (item.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && item instanceof ShortcutInfo) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) item;
                accept = ((shortcutInfo.flags & AppInfo.DOWNLOADED_FLAG) != 0);
            }
        }

        return accept;
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        // The hit rect is in parent coordinates; offsetTo moves it to the bar's drag-layer
        // position and keeps its size.
        super.getHitRect(outRect);
        int[] coords = new int[2];
        mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(this, coords);
        outRect.offsetTo(coords[0], coords[1]);
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
    }

    private void hiddenSlectDeleteInfoText() {
        if (mIsDeleteEnabled) {
            TranslateAnimation show = new TranslateAnimation(0, 0, -mBarHeight, 0);

            show.setDuration(100);
            show.setInterpolator(sAccelerateInterpolator);
            show.setFillAfter(true);
            show.setFillBefore(true);
            mDeleteInfo.startAnimation(show);
        } else {
            if (mSelectInfo.getVisibility() == View.VISIBLE) {
                mSelectInfo.setVisibility(View.INVISIBLE);
                mDeleteInfo.setVisibility(View.VISIBLE);
            }
            ObjectAnimator show = ObjectAnimator.ofFloat(this, "translationY", new float[] { -mBarHeight, 0 });
            show.setDuration(100);
            show.setInterpolator(sAccelerateInterpolator);
            show.start();
        }
    }

    private void showSlectDeleteInfoText() {
        if (lastCount > 0) {
            String toShow = getContext().getString(R.string.select_item_count, lastCount);
            if (!(toShow.equalsIgnoreCase(mSelectInfo.getText().toString()) && mSelectInfo.getVisibility() == View.VISIBLE)) {
                mDeleteInfo.setText(null);
                mSelectInfo.setText(getContext().getString(R.string.select_item_count, lastCount));
                mSelectInfo.setVisibility(View.VISIBLE);
                TranslateAnimation show = new TranslateAnimation(0, 0, -mBarHeight, 0);
                show.setInterpolator(sAccelerateInterpolator);
                show.setDuration(100);
                show.setFillAfter(true);
                show.setFillBefore(true);

                mSelectInfo.startAnimation(show);
            }
        } else {
            if (mTextId == -1) {
                mDeleteInfo.setText(null);
            } else {
                mDeleteInfo.setText(mTextId);
            }
            TranslateAnimation show = new TranslateAnimation(0, 0, -mBarHeight, 0);
            show.setInterpolator(sAccelerateInterpolator);
            show.setDuration(100);
            show.setFillAfter(true);
            show.setFillBefore(true);
            mDeleteInfo.startAnimation(show);
        }
    }

    /**
     * Handles counts above 0 only; when the text differs or is hidden it sets the count, and only
     * if the delete text is visible and non-empty does it fade the bar out, swap the views and
     * fade back in.
     */
    public void showSelectMsg(final int count) {
        Debug.R2.echo("DropTarget.showSelectMsg count : " + count);
        if (count > 0) {
            // A running animation is ended only when the previous count was 0, so it finishes
            // before the swap starts.
            if (bouncer != null && bouncer.isRunning() && lastCount == 0) {
                bouncer.end();
            }
            String toShow = getContext().getString(R.string.select_item_count, count);
            if (!(toShow.equalsIgnoreCase(mSelectInfo.getText().toString()) && mSelectInfo.getVisibility() == View.VISIBLE)) {
                mSelectInfo.setText(getContext().getString(R.string.select_item_count, count));
                if (mDeleteInfo.getVisibility() == View.VISIBLE && mDeleteInfo.getText().length() != 0) {
                    ObjectAnimator show = ObjectAnimator.ofFloat(this, "alpha", new float[] { 0, 1 });
                    ObjectAnimator hide = ObjectAnimator.ofFloat(this, "alpha", new float[] { 1, 0 });

                    show.setDuration(200);
                    hide.setDuration(200);
                    hide.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mDeleteInfo.setVisibility(View.INVISIBLE);
                            mSelectInfo.setVisibility(View.VISIBLE);
                            if (lastCount > 0) {
                                mDeleteInfo.setText(null);
                            }
                        }
                    });
                    bouncer = new AnimatorSet();
                    bouncer.play(hide).before(show);
                    bouncer.start();
                }
            }
        }
    }

    /**
     * Fades the bar out, puts the stored text back and shows the delete text, then fades in;
     * nothing happens if the count isn't showing.
     */
    public void hideSelectMsg() {
        if (mSelectInfo.getVisibility() == View.VISIBLE) {
            ObjectAnimator show = ObjectAnimator.ofFloat(this, "alpha", new float[] { 0, 1 });
            ObjectAnimator hide = ObjectAnimator.ofFloat(this, "alpha", new float[] { 1, 0 });

            show.setDuration(200);
            hide.setDuration(200);
            hide.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        // mTextId is -1 until a text is stored; setText then throws
                        // NotFoundException, which is caught, and the text is cleared.
                        mDeleteInfo.setText(mTextId);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        mDeleteInfo.setText(null);
                    }
                    mSelectInfo.setVisibility(View.INVISIBLE);
                    mDeleteInfo.setVisibility(View.VISIBLE);
                }
            });
            if (bouncer != null && bouncer.isRunning()) {
                bouncer.end();
            }
            bouncer = new AnimatorSet();
            bouncer.play(hide).before(show);
            bouncer.start();
        }
    }

    private TextView mSelectInfo;
    /**
     * Last count given to onSelectCountChanged; showSelectMsg and onDragEnd compare against it.
     */
    int lastCount = 0;

    @Override
    public void onSelectCountChanged(int count) {
        Log.d("LeLauncher", "onSelectCountChanged " + count);
        // A repeated positive count is ignored; 0 or below hides the count. lastCount is updated
        // after the display call, so showSelectMsg still sees the old count.
        if (count > 0) {
            if (count == lastCount) {
                return;
            }
            showSelectMsg(count);
        } else {
            hideSelectMsg();
        }
        lastCount = count;
    }

    /**
     * Receives silent uninstall results on a binder thread, so it passes them to the launcher's
     * handler instead of touching views.
     */
    private class PackageUninstallObserver extends IPackageDeleteObserver.Stub {

        private ShortcutInfo mInfo;
        private DragObject mDragObject;

        public PackageUninstallObserver(DragObject dragobject, ShortcutInfo info) {
            mInfo = info;
            mDragObject = dragobject;
        }

        public void packageDeleted(String packageName, int returnCode) {
            if (!mIsVolumeDelete) {
                // For a single item the message carries the return code in arg1 and an array of
                // the drag object and the shortcut in obj.
                Message msg = mLauncher.getHandler().obtainMessage(MESSAGE_UNINSTALL_COMPLETED);
                msg.arg1 = returnCode;
                msg.obj = new Object[] { mDragObject, mInfo };
                mLauncher.getHandler().sendMessage(msg);
            } else {
                // The check runs on the launcher's thread, after the group loop has set the
                // final package name.
                final String deletedName = packageName;
                mLauncher.getHandler().post(new Runnable() {
                    public void run() {
                        if (lastPackageName != null && lastPackageName.equals(deletedName)) {
                            sendUninstallVolumeCompleted();
                        }
                    }
                });
            }
        }
    }

    /**
     * Expects obj to hold the drag object and the shortcut; a device-policy failure, success or
     * any other code picks the toast text, and only success is reported to the source as true.
     */
    public void handleUninstallPackage(Message msg) {
        Object[] array = (Object[])(msg.obj);
        final DragObject d = (DragObject)(array[0]);
        ShortcutInfo info = (ShortcutInfo)(array[1]);
        ComponentName componentName = null;
        if ( info.intent != null ){
            componentName = info.intent.getComponent();
        }
        String packageName = (componentName != null) ? componentName.getPackageName() : null;
        boolean result = false;
        String statusText;
        switch (msg.arg1) {
            case PackageManager.DELETE_FAILED_DEVICE_POLICY_MANAGER: {
                Log.d(LOGTAG, "Uninstall failed because " + packageName + " is a device admin");
                statusText = String.format(mLauncher.getString(R.string.uninstall_failed_own_device_policy_manager), info.title);
            }
                break;
            case PackageManager.DELETE_SUCCEEDED: {
                statusText = String.format(mLauncher.getString(R.string.uninstall_done), info.title);
                result = true;
            }
                break;
            default: {
                Log.d(LOGTAG, "Uninstall failed for " + packageName + " with code " + msg.arg1);
                statusText = mLauncher.getString(R.string.uninstall_system_app_text);
            }
                break;
        }

        if (mIsDeleteFromDockView) {
            if (mLauncher.getDockView() != null) {
                mLauncher.getDockView().updateSelectCount();
            }
        }

        Toast.makeText(mLauncher, statusText, Toast.LENGTH_LONG).show();

        View dragSource = getDragSource(d, info.container);
        dragSourceReturned(dragSource, result);
    }

    /**
     * Toast text comes from arg1, 1 or 4 as sent by sendUninstallVolumeCompleted; any other value
     * leaves the text null.
     */
    public void handleUninstallVolumePackage(Message msg) {
        String statusText = null;
        switch (msg.arg1) {
            case 1: {
                statusText = mLauncher.getString(R.string.uninstall_all_apps);
            }
                break;
            case 4: {
                statusText = mLauncher.getString(R.string.uninstall_system_app_text);
            }
                break;
            default:
                break;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mIsDeleteFromDockView) {
            if (mLauncher.getDockView() != null) {
                mLauncher.getDockView().updateSelectCount();
            }
        }
        Toast.makeText(mLauncher, statusText, Toast.LENGTH_LONG).show();
    }

    /**
     * The dock and the desktop or hotseat map to their views; any other container is taken as a
     * folder id and resolved to the folder of the icon in its cell, or null if none is found.
     */
    private View getDragSource(DragObject d, long container) {
        View dragSource = null;
        if (mLauncher != null) {
            if (d.dragSource instanceof XDockView) {
                dragSource = mLauncher.getDockView();
            } else if (container == LauncherSettings.Favorites.CONTAINER_DESKTOP || container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                dragSource = mLauncher.getWorkspace();
            } else {
                FolderInfo fInfo = LauncherModel.sBgFolders.get(container);
                if (fInfo != null) {
                    CellLayout layout = null;
                    View cell = null;
                    if (fInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                        Workspace w = mLauncher.getWorkspace();
                        layout = w.getScreenWithId(fInfo.screenId);
                        if (layout == null)
                            return null;
                        cell = layout.getChildAt(fInfo.cellX, fInfo.cellY);
                    } else if (fInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                        layout = mLauncher.getHotseat().getLayout();
                        if (layout == null)
                            return null;
                        cell = layout.getChildAt(fInfo.cellX, fInfo.cellY);
                    }
                    if (cell instanceof XFolderIcon) {
                        dragSource = ((XFolderIcon) cell).getFolder();
                    }
                }
            }
        }
        return dragSource;
    }

    /**
     * A recommended shortcut is reported as removed, deleted and its download task dropped unless
     * its sub type is 5; otherwise the package is uninstalled silently and the observer reports
     * back.
     */
    public void doDeleteItem(DragObject d, ShortcutInfo shortcut) {
        if (shortcut.isRecommend()) {
            View dragSource = getDragSource(d, shortcut.container);
            dragSourceReturned(dragSource, true);
            LauncherModel.deleteItemFromDatabase(mLauncher, shortcut);
            mLauncher.removeRecommandShortcut(shortcut);
            if (shortcut.subItemType != 5) {
                mLauncher.removeDownloadTask(shortcut);
            }
        }else{
            ComponentName componentName = null;
            if (shortcut.intent != null){
                componentName = shortcut.intent.getComponent();
            }
            String packageName = (componentName != null) ? componentName.getPackageName() : null;
            if (packageName != null) {
                Log.i(LOGTAG, "slient uninstall : " + packageName);
                PackageUninstallObserver observer = new PackageUninstallObserver(d, shortcut);
                mLauncher.getPackageManager().deletePackage(packageName, observer, 0);
            }
        }
    }

    /**
     * Reports the source as not uninstalled, so a waiting drop can finish its cleanup.
     */
    public void cancelDeleteItem(DragObject d, ShortcutInfo shortcut) {
        Log.v("KXX", "cancelDeleteItem===dragSource=" + getDragSource(d, shortcut.container), new Throwable());
        View dragSource = getDragSource(d, shortcut.container);
        dragSourceReturned(dragSource, false);
    }

    /**
     * Reports only while a drop is waiting and then clears the flag, so a second call does
     * nothing.
     */
    public void dragSourceReturned(Object dragSource, boolean result) {
        Log.v("KXX", "dragSourceReturned=====mWaitingForUninstall" + mWaitingForUninstall, new Throwable());
        if (mWaitingForUninstall) {
            if (dragSource instanceof BaseFolder) {
                ((BaseFolder) dragSource).onUninstallActivityReturned(result);
            } else if (dragSource instanceof Workspace) {
                ((Workspace) dragSource).onUninstallActivityReturned(result);
            } else if (dragSource instanceof XDockView) {
                ((XDockView) dragSource).onUninstallActivityReturned(result);
            }
            mWaitingForUninstall = false;
        }
    }

    /**
     * Destroy callback
     */
    public void destroy() {
        // Clears mLauncher, which every drag callback uses.
        removeAllViews();
        mLauncher = null;
    }

    private boolean isWorkspaceLeosWidget(DragObject d) {
        return isDragSourceWorkspaceOrFolder(d) && d.dragInfo instanceof LenovoWidgetViewInfo;
    }

    private void removeLeosWidget(DragObject d, ItemInfo item) {

        LauncherModel.deleteItemFromDatabase(mLauncher, item);
    }

    /**
     * Reports the drag source as returned successfully if the dragged shortcut's package
     * is in the list, otherwise cancels the delete.
     *
     * @param packageNames
     * @param dragobject
     */
    public void cancelDeleteTaskBeforeDismiss(ArrayList<String> packageNames, DragObject dragobject) {
        Object item = dragobject.dragInfo;
        if (item instanceof ShortcutInfo) {
            ShortcutInfo shortcut = (ShortcutInfo) item;
            boolean matchItem = false;
            int size = packageNames.size();

            for (int index = 0; index < size; index++) {
                String packagename = packageNames.get(index);
                // Matches on the shortcut's packageName and skips null entries; the first match is
                // reported as successful.
                if (packagename != null && packagename.equals(shortcut.packageName)) {
                    View dragSource = getDragSource(dragobject, shortcut.container);
                    dragSourceReturned(dragSource, true);
                    matchItem = true;
                    break;
                }
            }
            if (!matchItem) {
                cancelDeleteItem(dragobject, shortcut);
            }
        }
    }

    /**
     * The four arguments form the control points (x1, x2) and (x3, x4).
     */
    private LenovoCubicBezierInterpolator getCubicBezierInterpolator(float x1, float x2, float x3, float x4) {
        PointF control1 = new PointF(x1, x2);
        PointF control2 = new PointF(x3, x4);
        return new LenovoCubicBezierInterpolator(control1, control2);
    }

    /**
     * Sets both text views to black or to the android_l_bg colour, then asks for a new layout.
     */
    public void updateTextColor(boolean changeTextColor){
        if ( changeTextColor ){
            mDeleteInfo.setTextColor( Color.BLACK );
            mSelectInfo.setTextColor( Color.BLACK );
        } else {
            mDeleteInfo.setTextColor( getResources().getColor( R.color.android_l_bg ) );
            mSelectInfo.setTextColor( getResources().getColor( R.color.android_l_bg ) );
        }
        requestLayout();
    }
}
