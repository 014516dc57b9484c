package com.lenovo.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * The view of one shortcut: the app icon as the top compound drawable with the title under it.
 * It draws the "new" tip of its ShortcutInfo over the icon, and a glow around the icon while it
 * is pressed.
 */
public class BubbleTextView extends TextView {
    static final String TAG = "BubbleTextView";

    static final float SHADOW_RADIUS = 20.0f;
    static final int SHADOW_COLOUR = 0x50000000;
    /** Space around the icon for the pressed glow. */
    private static final int GLOW_PADDING_DP = 6;

    private Launcher mLauncher;
    private CheckLongPressHelper mLongPressHelper;
    private DrawTipHelper mDrawTipHelper;
    private HolographicOutlineHelper mOutlineHelper;
    private Bitmap mPressedOrFocusedBackground;
    private final Canvas mTempCanvas = new Canvas();
    private int mGlowPadding;
    private int mPressedGlowColor;
    private int mPressedOutlineColor;

    private int mTextColor;
    private boolean mIsTextVisible = true;
    /** False while a drop animation is flying the icon in: the view then draws nothing. */
    private boolean mVisibleFlag = true;
    private boolean mShadowsEnabled = true;
    private boolean mIsForT9 = false;

    public BubbleTextView(Context context) {
        super(context);
        init();
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Context context = getContext();
        if (context instanceof Launcher) {
            mLauncher = (Launcher) context;
        }
        mLongPressHelper = new CheckLongPressHelper(this);
        mDrawTipHelper = new DrawTipHelper(this);
        mOutlineHelper = HolographicOutlineHelper.obtain(context);
        mGlowPadding = (int) (GLOW_PADDING_DP * getResources().getDisplayMetrics().density);
        mPressedGlowColor = getResources().getColor(R.color.bubble_pressed_glow);
        mPressedOutlineColor = getResources().getColor(R.color.bubble_pressed_outline);
        mTextColor = getCurrentTextColor();

        DeviceProfile grid = getGrid();
        if (grid != null) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.iconTextSizePx);
            setCompoundDrawablePadding(grid.iconDrawablePadding);
        }
    }

    private static DeviceProfile getGrid() {
        LauncherAppState app = LauncherAppState.getInstance();
        if (app == null || app.getDynamicGrid() == null) {
            return null;
        }
        return app.getDynamicGrid().getDeviceProfile();
    }

    private int getThemeTextColor() {
        LauncherAppState app = LauncherAppState.getInstance();
        if (app != null && app.getLauncherContext() != null) {
            return app.getLauncherContext().getTextColor();
        }
        return mTextColor;
    }

    /** Sets the icon of the info, sized to the grid's icon size, as the top drawable. */
    private void applyIcon(ShortcutInfo info, IconCache iconCache) {
        Bitmap b = info.getIcon(iconCache);
        FastBitmapDrawable icon = new FastBitmapDrawable(b);
        DeviceProfile grid = getGrid();
        int size = grid != null && grid.iconSizePx > 0 ? grid.iconSizePx
                : icon.getIntrinsicWidth();
        icon.setBounds(0, 0, size, size);
        setCompoundDrawables(null, icon, null, null);
        if (grid != null) {
            setCompoundDrawablePadding(grid.iconDrawablePadding);
        }
    }

    /** A home screen or folder shortcut: icon, title, theme text colour and the "new" tip. */
    public void applyFromShortcutInfo(ShortcutInfo info, IconCache iconCache) {
        mIsForT9 = false;
        applyIcon(info, iconCache);
        setText(info.title);
        setTextColor(getThemeTextColor());
        setTag(info);
        mDrawTipHelper.showTipForNewAdded(info);
    }

    /** An entry of the app drawer list: the "new" tip, the drawer's text colour and no text shadow. */
    public void applyFromShortcutInfoForAllApp(ShortcutInfo info, IconCache iconCache) {
        mIsForT9 = false;
        applyIcon(info, iconCache);
        setText(info.title);
        clearShadowLayer();
        setTextColor(getResources().getColor(R.color.allapp_head_text_color));
        setTag(info);
    }

    /** A result of the T9 search: the title may carry the highlighted matched letters. */
    public void applyFromShortcutInfoForT9(ShortcutInfo info, IconCache iconCache) {
        mIsForT9 = true;
        applyIcon(info, iconCache);
        setText(info.title);
        clearShadowLayer();
        setTextColor(getResources().getColor(R.color.apps_icon_text_color_t9));
    }

    /** An app in the hidden-apps grid: no shadows and no tips. */
    public void applyFromShortcutInfoForHiddenApps(ShortcutInfo info, IconCache iconCache) {
        mIsForT9 = false;
        applyIcon(info, iconCache);
        setText(info.title);
        setTextColor(getThemeTextColor());
        setTag(info);
        clearShadowLayer();
    }

    public void setTextString(CharSequence text) {
        setText(text);
    }

    @Override
    public void setTextColor(int color) {
        // mTextColor keeps the real colour so that setTextVisibility(true) can restore it.
        mTextColor = color;
        super.setTextColor(color);
    }

    public void setTextVisibility(boolean visible) {
        if (visible) {
            super.setTextColor(mTextColor);
        } else {
            super.setTextColor(getResources().getColor(android.R.color.transparent));
        }
        mIsTextVisible = visible;
    }

    public boolean isTextVisible() {
        return mIsTextVisible;
    }

    /** The title is shown in full from alpha 0.4 up and hidden below it. */
    public void setTextAlpha(float alpha) {
        setTextVisibility(alpha >= 0.4f);
    }

    public void setVisibleFlag(boolean visible) {
        if (mVisibleFlag != visible) {
            mVisibleFlag = visible;
            invalidate();
        }
    }

    public void clearShadowLayer() {
        mShadowsEnabled = false;
        getPaint().clearShadowLayer();
        invalidate();
    }

    /**
     * The icon as a bitmap of the size it is shown at (the drag image of this view). It is a new
     * bitmap, since the drag view frees its bitmap at the end of the drag while the icon cache
     * keeps the icon. A view without an icon gives a blank icon-sized bitmap.
     */
    public Bitmap getIconBitmap() {
        Drawable d = getCompoundDrawables()[1];
        int w;
        int h;
        if (d != null && d.getBounds().width() > 0 && d.getBounds().height() > 0) {
            w = d.getBounds().width();
            h = d.getBounds().height();
        } else {
            DeviceProfile grid = getGrid();
            w = h = Math.max(1, grid != null ? grid.iconSizePx : 1);
        }
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (d != null) {
            Canvas c = new Canvas(b);
            c.translate(-d.getBounds().left, -d.getBounds().top);
            d.draw(c);
            c.setBitmap(null);
        }
        return b;
    }

    /**
     * Shows or clears the tip of this icon's app: type TIP_NUMBER with the unread count (0
     * removes it), TIP_NEW with 1 (newly installed) or 0; componentName null matches any app.
     */
    public void showNewNum(String componentName, int num, int type) {
        mDrawTipHelper.showNewNum(componentName, num, type, mLauncher);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // The unread-number tip is refreshed for the new info (not for T9 results).
        if (!mIsForT9 && mLauncher != null && tag instanceof ShortcutInfo) {
            mDrawTipHelper.checkShowNum(mLauncher);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            if (mPressedOrFocusedBackground == null) {
                mPressedOrFocusedBackground = createGlowingOutline();
            }
        } else {
            mPressedOrFocusedBackground = null;
        }
        invalidate();
    }

    public void clearPressedOrFocusedBackground() {
        mPressedOrFocusedBackground = null;
        setPressed(false);
    }

    /** A glow around the icon's shape, mGlowPadding wider on each side. */
    private Bitmap createGlowingOutline() {
        Drawable d = getCompoundDrawables()[1];
        if (d == null || d.getBounds().width() <= 0 || d.getBounds().height() <= 0) {
            return null;
        }
        final int padding = mGlowPadding;
        Bitmap b = Bitmap.createBitmap(d.getBounds().width() + 2 * padding,
                d.getBounds().height() + 2 * padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = mTempCanvas;
        canvas.setBitmap(b);
        canvas.save();
        canvas.translate(padding - d.getBounds().left, padding - d.getBounds().top);
        d.draw(canvas);
        canvas.restore();
        mOutlineHelper.applyOutlineWithBlur(b, canvas, mPressedOutlineColor, mPressedGlowColor);
        canvas.setBitmap(null);
        return b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLongPressHelper.postCheckForLongPress(
                        mLauncher != null ? mLauncher.getWorkspace() : null);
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

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        mLongPressHelper.cancelLongPress();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mDrawTipHelper.loacateAllTip();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mVisibleFlag) {
            return;
        }
        if (mPressedOrFocusedBackground != null) {
            // The glow sits centred on the icon, which is centred at the top padding.
            int left = getScrollX() + (getWidth() - mPressedOrFocusedBackground.getWidth()) / 2;
            int top = getScrollY() + getPaddingTop() - mGlowPadding;
            canvas.drawBitmap(mPressedOrFocusedBackground, left, top, null);
        }
        // A hidden (transparent) title is drawn without a glow, so no halo shows around it.
        if (mShadowsEnabled && mIsTextVisible) {
            getPaint().setShadowLayer(SHADOW_RADIUS, 0.0f, 0.0f, SHADOW_COLOUR);
        } else {
            getPaint().clearShadowLayer();
        }
        super.draw(canvas);
        Object tag = getTag();
        if (tag instanceof ShortcutInfo) {
            mDrawTipHelper.drawTip(canvas, (ShortcutInfo) tag);
        }
    }
}
