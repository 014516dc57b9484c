package com.lenovo.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The view of a folder on the home screen or in the dock: a preview background with small
 * pictures of the folder's first items, and the folder's title under it. It listens to its
 * FolderInfo, so that adding, removing or renaming redraws it. The folder itself (the view that
 * opens) is made the first time it is needed.
 */
public abstract class BaseFolderIcon extends FrameLayout implements FolderInfo.FolderListener {
    static final String TAG = "BaseFolderIcon";

    /** The scale of the preview background while an item is dragged over the icon. */
    private static final float ACCEPT_RING_SCALE = 1.15f;
    private static final int DROP_IN_ANIMATION_DURATION = 300;

    Launcher mLauncher;
    FolderInfo mInfo;
    IconCache mIconCache;
    BaseFolder mFolder;

    ImageView mPreviewBackground;
    TextView mFolderName;

    /** A stack folder icon stays when it has one item or none (the tree keeps such folders). */
    public boolean isStackFolderIcon = false;

    private boolean mTextVisible = true;
    /** While an item drops in, the newest preview item grows from 0 to 1. */
    private ValueAnimator mDropInAnimator;
    float mDropInProgress = 1f;
    ShortcutInfo mDropInItem;

    public BaseFolderIcon(Context context) {
        super(context);
        init(context);
    }

    public BaseFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (context instanceof Launcher) {
            mLauncher = (Launcher) context;
        }
        // The previews are drawn over the children in dispatchDraw.
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPreviewBackground = (ImageView) findViewById(R.id.preview_background);
        mFolderName = (TextView) findViewById(R.id.folder_icon_name);
    }

    public FolderInfo getFolderInfo() {
        return mInfo;
    }

    public ImageView getPreviewBackground() {
        return mPreviewBackground;
    }

    /** Makes the folder view of this icon, bound to its info. */
    abstract BaseFolder createFolder();

    /** The folder this icon opens, made on first use. */
    public BaseFolder getFolder() {
        if (mFolder == null && mLauncher != null && mInfo != null) {
            mFolder = createFolder();
        }
        return mFolder;
    }

    /** The size of one preview item against a full icon (the folder open/close animations). */
    public abstract float getFolderScale();

    /** The items the preview shows, in reading order within the folder. */
    ArrayList<ShortcutInfo> getPreviewItems(int max) {
        ArrayList<ShortcutInfo> items = new ArrayList<ShortcutInfo>();
        if (mInfo == null) {
            return items;
        }
        ArrayList<ShortcutInfo> sorted = new ArrayList<ShortcutInfo>(mInfo.contents);
        Collections.sort(sorted, new Comparator<ShortcutInfo>() {
            @Override
            public int compare(ShortcutInfo a, ShortcutInfo b) {
                if (a.screenId != b.screenId) {
                    return a.screenId < b.screenId ? -1 : 1;
                }
                if (a.cellY != b.cellY) {
                    return a.cellY - b.cellY;
                }
                return a.cellX - b.cellX;
            }
        });
        for (int i = 0; i < sorted.size() && i < max; i++) {
            items.add(sorted.get(i));
        }
        return items;
    }

    /** An item dragged onto the icon goes into the folder. */
    public void onDrop(DropTarget.DragObject d) {
        Object dragInfo = d.dragInfo;
        if (dragInfo instanceof LayoutInfo) {
            LayoutInfo group = (LayoutInfo) dragInfo;
            for (int i = 0; i < group.getCount(); i++) {
                addItem(group.getInfoAt(i));
            }
            return;
        }
        ShortcutInfo item = null;
        if (dragInfo instanceof AppInfo) {
            // Came from all apps, so a copy of the app's shortcut is made.
            item = ((AppInfo) dragInfo).makeShortcut();
        } else if (dragInfo instanceof ShortcutInfo) {
            item = (ShortcutInfo) dragInfo;
        }
        if (item == null) {
            return;
        }
        animateDropIn(item);
        addItem(item);
    }

    /**
     * Adds an item to the folder. The folder view places it in its first free cell and saves it.
     */
    public void addItem(ShortcutInfo item) {
        if (mInfo == null || item == null) {
            return;
        }
        // The folder must exist to place the item (it listens to the info's onAdd).
        getFolder();
        mInfo.add(item);
    }

    private void animateDropIn(ShortcutInfo item) {
        cancelFirstItemAnim();
        mDropInItem = item;
        mDropInProgress = 0f;
        mDropInAnimator = ValueAnimator.ofFloat(0f, 1f);
        mDropInAnimator.setDuration(DROP_IN_ANIMATION_DURATION);
        mDropInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mDropInProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mDropInAnimator.start();
    }

    /** Stops the drop-in animation of the newest item, which is then drawn at full size. */
    public void cancelFirstItemAnim() {
        if (mDropInAnimator != null) {
            mDropInAnimator.cancel();
            mDropInAnimator = null;
        }
        mDropInProgress = 1f;
        mDropInItem = null;
        invalidate();
    }

    /** Shows the accept ring while an item that the folder takes is dragged over the icon. */
    void onDragEnter(Object dragInfo) {
        if (mPreviewBackground == null || !(dragInfo instanceof ShortcutInfo
                || dragInfo instanceof AppInfo)) {
            return;
        }
        mPreviewBackground.animate().scaleX(ACCEPT_RING_SCALE).scaleY(ACCEPT_RING_SCALE)
                .setDuration(100).start();
    }

    void onDragExit() {
        if (mPreviewBackground != null) {
            mPreviewBackground.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
        }
    }

    /**
     * Called as the folder opens: an accept ring still shown from a drag is taken away. Returns
     * true when it was shown.
     */
    public boolean checkFolderRingStatus() {
        if (mPreviewBackground == null) {
            return false;
        }
        boolean shown = mPreviewBackground.getScaleX() != 1f
                || mPreviewBackground.getScaleY() != 1f;
        if (shown) {
            mPreviewBackground.animate().cancel();
            mPreviewBackground.setScaleX(1f);
            mPreviewBackground.setScaleY(1f);
        }
        return shown;
    }

    /** Shows the preview items again after the folder has closed. */
    public void showPreviewItem() {
        cancelFirstItemAnim();
        if (mPreviewBackground != null) {
            mPreviewBackground.setVisibility(View.VISIBLE);
        }
        setVisibility(View.VISIBLE);
        invalidate();
    }

    public boolean getTextVisible() {
        return mTextVisible;
    }

    public void setTextVisible(boolean visible) {
        mTextVisible = visible;
        if (mFolderName != null) {
            mFolderName.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // ---------------------------------------------------------------- FolderInfo.FolderListener

    @Override
    public void onAdd(ShortcutInfo item) {
        invalidate();
        requestLayout();
    }

    @Override
    public void onRemove(ShortcutInfo item) {
        invalidate();
        requestLayout();
    }

    @Override
    public void onRemoveHiddenApp(ShortcutInfo item) {
        invalidate();
    }

    @Override
    public void onRemoveAll() {
        invalidate();
    }

    @Override
    public void onTitleChanged(CharSequence title) {
        if (mFolderName != null) {
            mFolderName.setText(title != null ? title.toString() : "");
        }
        setContentDescription(title);
    }

    @Override
    public void onItemsChanged() {
        invalidate();
        requestLayout();
    }

    @Override
    public void onRecommendStatusChanged() {
        invalidate();
    }
}
