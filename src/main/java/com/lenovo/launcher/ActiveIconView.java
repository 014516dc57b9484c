/*
 * Shows one launcher shortcut as a live "active icon": a hosted child view inside a themed
 * container, plus a title below it, plus drawn extras for recommended apps that are not yet
 * downloaded. One of the applyFromShortcutInfo variants fills the container, sets the title and
 * colour and usually the tag, then calls updateRecommendStatus. updateRecommendStatus reads the
 * ShortcutInfo tag and sets the shared recommend, progress and mask fields. draw() reads those
 * fields afterwards to paint the icon shadow, the title glow, the download overlay and the tips.
 * The progress paint, the icons and the sizes are static, so every instance shares them once they
 * are loaded.
 */
package com.lenovo.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.interpolator.QuadInterpolator;

public class ActiveIconView extends LinearLayout {
    static final float PADDING_H = 8.0f;
    static final float PADDING_V = 3.0f;
    static final float SHADOW_LARGE_RADIUS = 4.0f;
    static final float SHADOW_SMALL_RADIUS = 1.75f;
    static final float SHADOW_Y_OFFSET = 2.0f;
    static final int SHADOW_LARGE_COLOUR = 0xDD000000;
    static final int SHADOW_LARGE_COLOUR_WHITE = 0xDDFFFFFF;
    static final int SHADOW_SMALL_COLOUR = 0xCC000000;
    static final float SHADOW_RADIUS = 20.0f;
    /**
     * Only SHADOW_RADIUS and SHADOW_COLOUR are read in this class; draw() uses them for the
     * title's shadow layer.
     */
    static final int SHADOW_COLOUR = 0x50000000;

    private ThemedActiveIconContainer mActiveIconContainer;
    private boolean mIsTextVisible;
    private TextView mNameView;
    private CheckLongPressHelper mLongPressHelper;
    /**
     * The background captured in init() before any focus background replaces it; draw() paints it
     * by hand when shadows are on.
     */
    private Drawable mBackground;
    /**
     * Set from onLayout's changed flag and cleared by draw() once the background bounds are
     * resized, so bounds are only recomputed after a layout change.
     */
    private boolean mBackgroundSizeChanged;
    private int mTextColor;
    private Launcher mLauncher;
    /**
     * When true, setTag skips the unread-number check; each applyFromShortcutInfo variant sets it
     * before setTag runs.
     */
    private boolean isForT9 = false;
    private DrawTipHelper mDrawTipHelper;
    private boolean mShadowsEnabled = false;
    /**
     * Cached tip position, cleared in onSizeChanged so a stale position is not kept after a
     * resize.
     */
    TipsUtilities.TipPoint point = null;

    private static Drawable downloadTipIcon;
    private static Drawable downloadResumeIcon;
    private static int mDownloadTipSize;
    private static int mDownloadResumeSize;
    private static int mDownloadTipMargin;
    private RectF tempRect;
    /**
     * The progress paint and the sizes below are loaded lazily in updateRecommendStatus and shared
     * by all instances; a value of -1 means not yet loaded.
     */
    private static Paint sProgressPaint = null;
    private static int mProgressRadius = -1;
    private static int mProgressWidth = -1;
    private static int mProgressTextSize = -1;
    private static int mProgressTextOffsetY;

    private ValueAnimator progressAnim;
    private ShortcutInfo.RecommendListener mRecommendListener;
    private boolean isRecommend = false;
    private boolean isDownloadPause = false;
    /**
     * Sweep angle of the progress arc in degrees; -1 tells drawRecommendResources to draw the
     * download tip instead of the progress ring.
     */
    private int downloadProgressDegree = -1;
    private int downloadProgress = -1;

    private int eventX;
    private int eventY;

    /**
     * Darkened copy of the active icon background, drawn behind the progress ring; it exists only
     * while a download has started and is recycled otherwise.
     */
    private Bitmap darkMask = null;

    private boolean isInDock = false;
    /**
     * When false, setVisibility ignores requests to become VISIBLE.
     */
    private boolean canVisible = true;


    public ActiveIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be the Launcher activity, otherwise this cast throws.
        mLauncher = (Launcher) context;
        init();
    }

    public ActiveIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = (Launcher) context;
        init();
    }

    public ActiveIconView(Context context) {
        super(context);
        mLauncher = (Launcher) context;
        init();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Both children must exist in the inflated layout; later methods use them without null
        // checks.
        mNameView = (TextView) findViewById(R.id.app_name);
        mActiveIconContainer = (ThemedActiveIconContainer) findViewById(R.id.active_icon_container);
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        mNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.iconTextSizePx);

        // Use the text color of the current theme
        setTextColor(app.getLauncherContext().getTextColor());
    }

    public void updateTextSize() {
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        // Guarded so that a call made before inflation does nothing.
        if (mNameView != null) {
            mNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.iconTextSizePx);
        }
    }

    private void init(){
        mLongPressHelper = new CheckLongPressHelper(this);
        // Captured before the keyboard branch below swaps the background, so mBackground keeps the
        // original drawable rather than the focus highlight.
        mBackground = getBackground();
        // draw() adds the icon shadow and the unread number, which reaches past the view's edge
        setWillNotDraw(false);

        // Focus highlight background when keyboard navigation is enabled
        if (SettingsValue.isKeyboardEnabled(getContext())) {
            setBackgroundResource(R.drawable.focusable_view_bg);
            getBackground().setAlpha(0); // Hidden until the view gains focus

            setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // In workspace edit mode the highlight stays hidden even when the view has
                    // focus.
                    if (hasFocus  && !mLauncher.getWorkspace().isInEditViewMode()) {
                        // Draw background
                        v.getBackground().setAlpha(255);
                    } else {
                        // Clear background
                        v.getBackground().setAlpha(0);
                    }
                }

            });
        }
        // Created last because setTag, onLayout and draw all call into it.
        mDrawTipHelper = new DrawTipHelper(this);
    }

    public View getActiveIcon() {
        // The hosted active view is always inserted at index 0 of the container.
        return mActiveIconContainer.getChildAt(0);
    }

    public void applyFromShortcutInfo(ShortcutInfo info, View activeView) {
        // Cleared before setTag below so that setTag runs the unread-number check.
        isForT9 = false;

        mActiveIconContainer.removeAllViews();
        // Sized to the shared icon texture dimensions so every active icon occupies the same area
        // as a static icon.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utilities.sIconTextureWidth,
                Utilities.sIconTextureHeight);
        mActiveIconContainer.addView(activeView, 0, lp);

        mNameView.setText(info.title);

        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        mNameView.setPadding(0, grid.iconDrawablePadding, 0, 0);

        // Use the text color of the current theme
        int colors = app.getLauncherContext().getTextColor();

        setTextColor(colors);

        setTag(info);
        // Run after setTag so the tip helper works against the new item.
        mDrawTipHelper.showTipForNewAdded(info);
        // The old dark mask is recycled first; updateRecommendStatus rebuilds it from the current
        // icon background if a download is still running.
        clearRecommendStatusForTheme();
        updateRecommendStatus(false);
    }

    public void applyFromShortcutInfoForT9(ShortcutInfo info, View activeView) {
        // Marks T9 mode so that later setTag calls skip the unread-number check.
        isForT9 = true;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utilities.sIconTextureWidth,
                Utilities.sIconTextureHeight);
        mActiveIconContainer.removeAllViews();
        mActiveIconContainer.addView(activeView, 0, lp);

        mNameView.setText(info.title);

        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        mNameView.setPadding(0, grid.iconDrawablePadding, 0, 0);
        // T9 and all-apps titles use fixed resource colours and carry no shadow layer.
        mNameView.getPaint().clearShadowLayer();

        setTextColor(getContext().getResources().getColor(R.color.apps_icon_text_color_t9));

        clearRecommendStatusForTheme();
        updateRecommendStatus(false);
    }

    public void applyFromShortcutInfoForAllApp(ShortcutInfo info, View activeView) {
        isForT9 = false;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utilities.sIconTextureWidth,
                Utilities.sIconTextureHeight);
        mActiveIconContainer.removeAllViews();
        mActiveIconContainer.addView(activeView, 0, lp);

        mNameView.setText(info.title);

        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        mNameView.setPadding(0, grid.iconDrawablePadding, 0, 0);
        mNameView.getPaint().clearShadowLayer();

        setTextColor(getContext().getResources().getColor(R.color.allapp_head_text_color));

        clearRecommendStatusForTheme();
        updateRecommendStatus(false);
    }

    /**
     * Unlike the other variants, this one does not empty the container or change isForT9, and it
     * turns shadows off explicitly.
     */
    public void applyFromShortcutInfoForHiddenApps(ShortcutInfo info, View activeView) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utilities.sIconTextureWidth,
                Utilities.sIconTextureHeight);
        mActiveIconContainer.addView(activeView, 0, lp);

        mNameView.setText(info.title);

        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        mNameView.setPadding(0, grid.iconDrawablePadding, 0, 0);

        // Use the text color of the current theme
        setTextColor(app.getLauncherContext().getTextColor());

        setTag(info);
        setShadowsEnabled(false);
        clearRecommendStatusForTheme();
        updateRecommendStatus(false);
    }

    /**
     * The same steps as applyFromShortcutInfo. Both refreshDummyIcon and the recommend listener
     * use it to swap in the real app once it replaces a placeholder.
     */
    public void applyFromShortcutInfoThoroughly(ShortcutInfo info, View activeView, boolean isInHotSeat) {
        isForT9 = false;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utilities.sIconTextureWidth,
                Utilities.sIconTextureHeight);
        mActiveIconContainer.removeAllViews();
        mActiveIconContainer.addView(activeView, 0, lp);

        mNameView.setText(info.title);

        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        mNameView.setPadding(0, grid.iconDrawablePadding, 0, 0);

        // Use the text color of the current theme
        int colors = LauncherAppState.getInstance().getLauncherContext().getTextColor();

        setTextColor(colors);
        setTag(info);
        mDrawTipHelper.showTipForNewAdded(info);
        clearRecommendStatusForTheme();
        updateRecommendStatus(false);
    }

    /**
     * The title is either fully shown or hidden, never faded; for example 0.3 hides it and 0.5
     * shows it.
     */
    public void setTextAlpha(float alpha) {
        if (alpha < 0.4f) {
            setTextVisibility(false);
        } else {
            setTextVisibility(true);
        }
    }

    public void setTextColor(int color) {
        // Stored so that setTextVisibility(true) can restore the colour after hiding the title.
        mTextColor = color;
        mNameView.setTextColor(color);
    }

    /**
     * The title is hidden by making it transparent rather than GONE, so the layout keeps its
     * height. draw() detects this colour to skip the glow.
     */
    public void setTextVisibility(boolean visible) {
        final Resources res = getResources();
        if (visible) {
            mNameView.setTextColor(mTextColor);
        } else {
            mNameView.setTextColor(res.getColor(android.R.color.transparent));
        }
        mIsTextVisible = visible;
    }

    public void dismissTitle() {
        if (mNameView != null) {
            mNameView.setVisibility(View.GONE);
        }
    }

    public boolean isTextVisible() {
        return mIsTextVisible;
    }

    void setStayPressed(boolean stayPressed) {
        setPressed(stayPressed);
    }

    /**
     * Reattaching re-reads the recommend state. A view detached while a download was in progress
     * therefore resumes the overlay without animation.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mBackground != null) mBackground.setCallback(this);
        if (getTag() instanceof ShortcutInfo) {
            ShortcutInfo info = (ShortcutInfo) getTag();
            isRecommend = info.isRecommend();
            if (isRecommend) {
                initRecommendListener();
                info.addRecommendListener(mRecommendListener);
            }
            updateRecommendStatus(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mBackground != null) mBackground.setCallback(null);
    }

    /**
     * Lets the manually drawn mBackground schedule its own invalidations, which View would
     * otherwise reject.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mBackground || super.verifyDrawable(who);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Records the last touch position on every event.
        eventX = (int) event.getX();
        eventY = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLongPressHelper.postCheckForLongPress(mLauncher.getWorkspace());
                // A down outside the content area is consumed here without reaching super, so no
                // press state or click starts. The long-press check has already been posted,
                // though.
                if (!CheckLongPressHelper.isContentRect(this, (int) event.getX(), (int) event.getY())) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mLongPressHelper.cancelLongPress();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void clearPressedOrFocusedBackground() {
        setPressed(false);
    }

    @Override
    protected void drawableStateChanged() {
        // Keeps the manually drawn background's state in step with pressed and focused, since View
        // only does this for its own background.
        Drawable d = mBackground;
        if (d != null && d.isStateful()) {
            d.setState(getDrawableState());
        }
        super.drawableStateChanged();
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        mLongPressHelper.cancelLongPress();
    }

    public void setShadowsEnabled(boolean enabled) {
        mShadowsEnabled = enabled;
        // Clears any glow at once; draw() recalculates mShadowsEnabled for tagged items on every
        // frame, so the flag set here can be overridden.
        mNameView.getPaint().clearShadowLayer();
        invalidate();
    }

    public TextView getNameView() {
        return mNameView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mBackgroundSizeChanged = changed;
        super.onLayout(changed, l, t, r, b);
        // Re-positions the tips after each layout pass, because their positions depend on the
        // final child bounds.
        mDrawTipHelper.loacateAllTip();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        point = null;
    }

    @Override
    public void draw(Canvas canvas) {
        ShortcutInfo infoLocal = (ShortcutInfo) getTag();
        // A tagged item counts as inside a folder when its container id is positive; such items
        // skip the icon shadow and the brightness-based glow decision.
        boolean isContainerFolder = (infoLocal != null && infoLocal.container > 0);
        if (infoLocal != null && !isContainerFolder) {
            // The shadow bitmap is drawn first so the icon paints over it. It is skipped for
            // docked icons and for components that ActiveIconUtil reports as one-clear apps.
            if ((infoLocal.intent == null || infoLocal.intent.getComponent() == null
                    || infoLocal.intent.getComponent().getClassName() == null || !ActiveIconUtil
                        .isOneClearApp(infoLocal.intent.getComponent().getClassName()))
                    && !isInDock) {
                Bitmap shadow = ShadowUtilites.getShortcutViewShadow();
                if (shadow != null && !shadow.isRecycled() && !isInDock) {
                    // shadow
                    int shadowLeft = (this.getWidth() - shadow.getWidth()) / 2 - 1;
                    int shadowTop = 0;
                    // With theme padding the shadow starts at the top padding. Otherwise it is
                    // raised by the shadow utility's padding, so the blur extends above the icon.
                    if (ShadowUtilites.isThemePadding()) {
                        shadowTop = this.getPaddingTop() - 1;
                    } else {
                        shadowTop = this.getPaddingTop() - ShadowUtilites.getPadding() - 1;
                    }

                    canvas.save();
                    canvas.drawBitmap(shadow, this.getScrollX() + shadowLeft, this.getScrollY()
                            + shadowTop, null);
                    canvas.restore();
                }
            }

            // Recomputed on every draw: the glow is on only when the text helper reports the item
            // as bright and the title is not opaque black.
            if (!mLauncher.getTextShadowsHelper().isBright((ShortcutInfo) getTag())) {
                mShadowsEnabled = false;
            } else if (mNameView.getCurrentTextColor() != 0xFF000000) {
                mShadowsEnabled = true;
            } else {
                mShadowsEnabled = false;
            }
        }
        // No glow: draw children, then the recommend overlay, then the tips on top.
        if (!mShadowsEnabled) {
            mNameView.getPaint().clearShadowLayer();
            super.draw(canvas);
            drawRecommendResources(canvas);
            mDrawTipHelper.drawTip(canvas,(ShortcutInfo)this.getTag());
            return;
        }

        final Drawable background = mBackground;
        final int scrollX = getScrollX();
        final int scrollY = getScrollY();

        if (background != null) {
            if (mBackgroundSizeChanged) {
                background.setBounds(0, 0, getRight() - getLeft(), getBottom() - getTop());
                mBackgroundSizeChanged = false;
            }

            // A combined OR test for both scroll offsets being zero, which avoids translating the
            // canvas in the common case.
            if ((scrollX | scrollY) == 0) {
                background.draw(canvas);
            } else {
                canvas.translate(scrollX, scrollY);
                background.draw(canvas);
                canvas.translate(-scrollX, -scrollY);
            }
        }
        // A hidden title (see setTextVisibility) gets no glow, because the shadow layer would
        // still paint around invisible text.
        if (mNameView.getCurrentTextColor() == getResources().getColor(android.R.color.transparent)) {
            mNameView.getPaint().clearShadowLayer();
            super.draw(canvas);
            drawRecommendResources(canvas);
            mDrawTipHelper.drawTip(canvas,(ShortcutInfo)this.getTag());
            return;
        }

        // Centred glow with no offset, using the larger radius constant.
        mNameView.getPaint().setShadowLayer(SHADOW_RADIUS, 0.0f, 0.0f, SHADOW_COLOUR);
        super.draw(canvas);
        drawRecommendResources(canvas);
        mDrawTipHelper.drawTip(canvas,(ShortcutInfo)this.getTag());
    }

    public void clean(){
    }

    @Override
    public void setPressed(boolean pressed) {
        if (pressed) {
            // Pressed feedback is a dim of the whole view rather than a state drawable.
            setAlpha(0.6f);
        } else {
            setAlpha(1.0f);
        }
        super.setPressed(pressed);

    }

    public void updateRecommendStatus() {
        updateRecommendStatus(true);
    }

    /**
     * Creates the listener only once per view; updateRecommendStatus nulls it when the item stops
     * being recommended, so a later call builds a fresh one.
     */
    private void initRecommendListener() {
        if (mRecommendListener == null) {
            mRecommendListener = new ShortcutInfo.RecommendListener() {

                @Override
                public void onRecommendStatusChanged() {
                    updateRecommendStatus();
                }

                @Override
                public boolean isActive() {
                    // The listener reports itself inactive once this view has left the view tree.
                    return Utilities.isInViewTree(ActiveIconView.this);
                }

                @Override
                public void refreshIcon() {
                }

                @Override
                public void replaceReal(ShortcutInfo realInfo, IconCache iconCache) {
                    View view = ActiveIconUtil.getActiveIconView(mLauncher, realInfo.packageName,
                            realInfo, iconCache);
                    applyFromShortcutInfoThoroughly(realInfo, view, realInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT);

                    // Docked icons show neither title nor shadow
                    if (isInDock) {
                        setShadowsEnabled(false);
                        setTextVisibility(false);
                    }
                }
            };
        }
    }

    /**
     * Refreshes all recommend state from the ShortcutInfo tag. With animate true, progress moves
     * smoothly from the last shown value; with false it jumps. It does nothing if the tag is not a
     * ShortcutInfo.
     */
    public void updateRecommendStatus(boolean animate) {
        isRecommend = false;
        if (getTag() instanceof ShortcutInfo) {
            ShortcutInfo info = (ShortcutInfo) getTag();
            isRecommend = info.isRecommend();
            if (isRecommend) {
                // Registers only when no listener is held, so repeated updates do not create a
                // second listener.
                if (mRecommendListener == null) {
                    initRecommendListener();
                    info.addRecommendListener(mRecommendListener);
                }

                if (info.isStartDownload) {

                    if (animate) {
                        updateAnimToDownProgress(info.downloadProgress);
                    } else {
                        downloadProgress = info.downloadProgress;
                        // Converts a percentage to an arc sweep; for example 25 gives 90 degrees
                        // and 100 gives 360.
                        downloadProgressDegree = (int) ((downloadProgress / (float) 100) * 360);
                    }

                    // Built once per download and reused across progress updates; tempRect is
                    // created alongside it because the draw path needs both.
                    if (darkMask == null || darkMask.isRecycled()) {
                        darkMask = Utilities.getDarkFogBitmap(LauncherAppState.getInstance().getIconCache().getActiveIconBg());
                        tempRect = new RectF();
                    }

                    isDownloadPause = info.isDownloadPause;
                    // The resume icon is loaded only the first time a paused download without an
                    // install lock is seen, then shared by all instances.
                    if (isDownloadPause && !info.installLock && downloadResumeIcon == null) {
                        downloadResumeIcon = getResources().getDrawable(R.drawable.ic_download_resume);
                        mDownloadResumeSize = getResources().getDimensionPixelSize(R.dimen.download_resume_size);
                    }

                    if (mProgressRadius < 0) {
                        mProgressRadius = getResources().getDimensionPixelSize(R.dimen.progress_radius);
                        mProgressWidth = getResources().getDimensionPixelSize(R.dimen.progress_width);
                        mProgressTextSize = getResources().getDimensionPixelSize(R.dimen.progress_text_size);
                    }

                    if (sProgressPaint == null) {
                        sProgressPaint = new Paint();
                        sProgressPaint.setStyle(Paint.Style.STROKE);
                        sProgressPaint.setAntiAlias(true);
                        sProgressPaint.setFilterBitmap(true);
                        sProgressPaint.setTextSize(mProgressTextSize);
                        sProgressPaint.setTextAlign(Paint.Align.CENTER);
                        Paint.FontMetrics fm = new Paint.FontMetrics();
                        sProgressPaint.getFontMetrics(fm);
                        // top is negative and bottom positive, so their half-sum is the offset
                        // from the baseline to the text's vertical centre. With top -30 and bottom
                        // 8 the offset is -11, and the text is drawn 11 px below centreY so that
                        // it appears centred.
                        mProgressTextOffsetY = (int) ((fm.bottom + fm.top) / 2);
                    }
                } else {

                    if (downloadTipIcon == null) {
                        downloadTipIcon = getResources().getDrawable(R.drawable.ic_download_tip);
                        mDownloadTipSize = getResources().getDimensionPixelSize(R.dimen.download_tip_size);
                        mDownloadTipMargin = getResources().getDimensionPixelSize(R.dimen.download_tip_margin);
                    }

                    // Not downloading: the progress ring is switched off and its mask freed, so
                    // the draw path falls back to the download tip.
                    downloadProgressDegree = -1;
                    if(darkMask!=null && !darkMask.isRecycled()) {
                        darkMask.recycle();
                    }
                    darkMask = null;
                    tempRect = null;
                }

                // While installing, the title shows a fixed in-progress string instead of the app
                // name; the name returns on the next update after the lock clears.
                if (info.installLock) {
                    mNameView.setText(R.string.recommend_install_inprogress);
                } else if (!mNameView.getText().equals(info.title)) {
                    mNameView.setText(info.title);
                }
            } else {
                // No longer recommended: the listener is unhooked and dropped, so a later
                // recommendation re-registers a new one.
                info.removeRecommendListener(mRecommendListener);
                mRecommendListener = null;
                if (!mNameView.getText().equals(info.title)) {
                    mNameView.setText(info.title);
                }
            }

            // Always redraws so the overlay matches the new state, even when nothing visible
            // changed.
            invalidate();
        }
    }

    /**
     * Frees only the mask. The next updateRecommendStatus rebuilds it if a download is still
     * active, and drawRecommendResources skips the ring while it is null.
     */
    public void clearRecommendStatusForTheme() {
        if(darkMask!=null && !darkMask.isRecycled()) {
            darkMask.recycle();
        }
        darkMask = null;
    }


    /**
     * Draw the resources about recommend feature.
     */
    private void drawRecommendResources(Canvas canvas) {
        if (isRecommend) {
            int scrollX = getScrollX(), scrollY = getScrollY(), paddingTop = getPaddingTop();
            // A negative degree means no download has started, so only the corner tip is possible.
            if (downloadProgressDegree < 0) {
                ShortcutInfo infoLocal = (ShortcutInfo) getTag();

                // Sub item type 5: dummy (not yet downloaded) item
                if (infoLocal.subItemType == 5) {

                    int centerX = scrollX + getWidth() / 2, centerY = scrollY + paddingTop
                            + mActiveIconContainer.getHeight() / 2;
                    // Puts the tip in the bottom-right corner of the icon container. With a view
                    // 100 wide, padding 10, an 80x80 container and a tip size of 20, the centre is
                    // (50, 50) and the tip spans 70 to 90 on both axes.
                    int l = centerX + mActiveIconContainer.getWidth() / 2 - mDownloadTipSize, t = centerY
                            + mActiveIconContainer.getHeight() / 2 - mDownloadTipSize;

                    downloadTipIcon.setBounds(l, t, l + mDownloadTipSize, t + mDownloadTipSize);
                    downloadTipIcon.draw(canvas);
                }

            } else if(darkMask != null && !darkMask.isRecycled()) {

                // Centres the mask horizontally in the view and vertically on its own height below
                // the top padding.
                int centerX = scrollX + getWidth() / 2, centerY = scrollY + paddingTop
                        + (darkMask.getHeight() - 2) / 2;
                int l = centerX - darkMask.getWidth() / 2, t = centerY - darkMask.getHeight() / 2;

                sProgressPaint.setAlpha(0xff);
                sProgressPaint.setStyle(Paint.Style.STROKE);
                canvas.drawBitmap(darkMask, l, t, sProgressPaint);

                l = centerX - mProgressRadius / 2;
                t = centerY - mProgressRadius / 2;
                // The square's side equals mProgressRadius, so the ring's diameter is that value.
                tempRect.set(l, t, l + mProgressRadius, t + mProgressRadius);
                sProgressPaint.setStrokeWidth(mProgressWidth);
                sProgressPaint.setColor(0x33ffffff);
                // A full faint circle forms the track; the progress arc is drawn over it starting
                // from twelve o'clock (-90 degrees).
                canvas.drawArc(tempRect, 0, 360, false, sProgressPaint);

                // A paused download without an install lock shows a muted arc and the resume icon.
                // Otherwise it shows a coloured arc with the percentage text.
                if (isDownloadPause && !((ShortcutInfo) getTag()).installLock) {

                    sProgressPaint.setColor(0x99ffffff);
                    canvas.drawArc(tempRect, -90, downloadProgressDegree, false, sProgressPaint);

                    l = centerX - mDownloadResumeSize / 2;
                    t = centerY - mDownloadResumeSize / 2;

                    downloadResumeIcon.setBounds(l, t, l + mDownloadResumeSize, t
                            + mDownloadResumeSize);
                    downloadResumeIcon.draw(canvas);
                } else {

                    sProgressPaint.setColor(0xff00ff00);
                    canvas.drawArc(tempRect, -90, downloadProgressDegree, false, sProgressPaint);
                    sProgressPaint.setColor(0xffffffff);
                    // The shared paint is switched to fill with a thin stroke for the text; the
                    // next frame resets alpha and style before the mask and arcs.
                    sProgressPaint.setStrokeWidth(1);
                    sProgressPaint.setStyle(Paint.Style.FILL);
                    canvas.drawText(downloadProgress + "%", centerX, centerY - mProgressTextOffsetY,
                            sProgressPaint);
                }
            }
        }
    }


    /**
     * Returns a new ARGB_8888 bitmap of the same size, drawn through a zero-saturation colour
     * matrix; the input bitmap is left unchanged.
     */
    public static Bitmap getGrayscale(Bitmap bitmap) {
        Bitmap bmpGrayscale = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // Detaches the canvas so it no longer holds the new bitmap.
        canvas.setBitmap(null);
        return bmpGrayscale;
    }


    private void updateAnimToDownProgress(int progress) {

        // A negative progress is ignored and leaves any running animation as it is.
        if (progress > -1) {
            if (progressAnim != null && progressAnim.isStarted()) {
                progressAnim.cancel();
            }
            progressAnim = ValueAnimator.ofInt(downloadProgress, progress);
            // 15 ms per percentage point of change; for example going from 20 to 60 takes 600 ms.
            progressAnim.setDuration(Math.abs(downloadProgress - progress) * 15);
            progressAnim.setInterpolator(new QuadInterpolator((byte) 2));
            progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    int value = (Integer) animation.getAnimatedValue();
                    // Each frame updates both the number and the arc sweep, then redraws, so text
                    // and ring stay in step.
                    downloadProgress = value;
                    downloadProgressDegree = (int) ((downloadProgress / (float) 100) * 360);
                    invalidate();
                }
            });

            progressAnim.start();
        }

    }

    @Override
    public void removeAllViews() {
        mActiveIconContainer.removeAllViews();
        // The container reference is dropped, so methods that use mActiveIconContainer afterwards
        // will not find it.
        mActiveIconContainer = null;
        super.removeAllViews();
    }

    /**
     * Forces a measure and layout of the container at its natural size before capturing it, and
     * retries once if the first capture returns null.
     */
    public Bitmap customGetDrawingCache() {
        reLayoutView(mActiveIconContainer);
        mActiveIconContainer.buildDrawingCache();
        Bitmap cache = mActiveIconContainer.getDrawingCache();

        if (cache == null) {
            reLayoutView(mActiveIconContainer);
            mActiveIconContainer.buildDrawingCache();
            cache = mActiveIconContainer.getDrawingCache();
        }
        return cache;
    }

    private void reLayoutView(View view) {
        // UNSPECIFIED lets the container report its natural size; layout keeps its current
        // top-left and applies that size.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec
                .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(view.getLeft(), view.getTop(),
                view.getLeft() + view.getMeasuredWidth(),
                view.getTop() + view.getMeasuredHeight());
    }

    public void showNewNum(String componentName, int num, int type) {
        mDrawTipHelper.showNewNum(componentName, num, type, mLauncher);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // T9 items skip the unread-number check; that is why each variant sets isForT9 before
        // calling setTag.
        if (!isForT9) {
            mDrawTipHelper.checkShowNum(mLauncher);
        }
    }

    public void refreshDummyIcon(ShortcutInfo realInfo, IconCache iconCache) {
        View view = ActiveIconUtil.getActiveIconView(mLauncher, realInfo.packageName, realInfo, iconCache);
        // Rebuilds the active view for the real app in place of the placeholder.
        applyFromShortcutInfoThoroughly(realInfo, view, realInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT);
        // A non-negative container id is treated as a possible folder. Only when a folder with
        // that id exists is it told to refresh its recommend state.
        if(realInfo.container >=0) {
            FolderInfo folderInfo = mLauncher.getFolderInfoById(realInfo.container);
            if (folderInfo != null) {
                folderInfo.notifyRecommendStatusChange();
            }
        }
    }

    public void setTitleString(CharSequence title) {
        mNameView.setText(title);
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        mNameView.setPadding(0, grid.iconDrawablePadding, 0, 0);

        // Use the text color of the current theme
        int colors = LauncherAppState.getInstance().getLauncherContext().getTextColor();
        setTextColor(colors);
    }

    public void setInDock() {
        isInDock = true;
    }

    public View getChildView() {
        return mActiveIconContainer.getChildAt(0);
    }

    public void setVisibleFlag(boolean flag) {
        // Only affects later setVisibility calls; the current visibility is not changed here.
        this.canVisible = flag;
    }

    @Override
    public void setVisibility(int visibility) {
        // Becoming visible is ignored while the visible flag is off
        if (visibility != View.VISIBLE || canVisible) {
            super.setVisibility(visibility);
        }
    }
}
