package com.lenovo.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * The folder icon of the home screen and the dock. Its preview shows the first four items of the
 * folder in a 2 by 2 grid on the preview background, and a tip with the number of items in the
 * folder that show a tip of their own (a "new" mark or an unread number).
 */
public class XFolderIcon extends BaseFolderIcon {
    static final String TAG = "XFolderIcon";

    private static final int PREVIEW_COLUMNS = 2;
    private static final int NUM_ITEMS_IN_PREVIEW = PREVIEW_COLUMNS * PREVIEW_COLUMNS;
    /** Margin between the background edge and the previews, as a part of the background size. */
    private static final float PREVIEW_PADDING = 0.12f;
    /** Gap between two previews, as a part of the background size. */
    private static final float PREVIEW_GAP = 0.06f;

    private FolderIconDrawTipHelper mTipHelper;
    private final Paint mPreviewPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final RectF mTmpRect = new RectF();

    public XFolderIcon(Context context) {
        super(context);
    }

    public XFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the folder icon layout resId for folderInfo: its title, its previews and its tip.
     * The launcher takes its clicks (opening the folder).
     */
    public static XFolderIcon fromXml(int resId, Launcher launcher, ViewGroup group,
            FolderInfo folderInfo, IconCache iconCache) {
        XFolderIcon icon = (XFolderIcon) LayoutInflater.from(launcher).inflate(resId, group, false);
        icon.mLauncher = launcher;
        icon.mInfo = folderInfo;
        icon.mIconCache = iconCache;
        icon.mTipHelper = new FolderIconDrawTipHelper(icon);
        icon.onTitleChanged(folderInfo.title);
        icon.setTag(folderInfo);
        icon.setOnClickListener(launcher);
        folderInfo.addListener(icon);
        icon.refreshTip(null);
        return icon;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DeviceProfile grid = getGrid();
        if (grid == null) {
            return;
        }
        // The background is folderIconSizePx square at the top centre; the title sits under it.
        if (mPreviewBackground != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPreviewBackground
                    .getLayoutParams();
            lp.width = grid.folderIconSizePx;
            lp.height = grid.folderIconSizePx;
            mPreviewBackground.setLayoutParams(lp);
        }
        if (mFolderName != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mFolderName.getLayoutParams();
            lp.topMargin = grid.folderIconSizePx + grid.iconDrawablePadding;
            mFolderName.setLayoutParams(lp);
            mFolderName.setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.iconTextSizePx);
        }
    }

    private static DeviceProfile getGrid() {
        LauncherAppState app = LauncherAppState.getInstance();
        if (app == null || app.getDynamicGrid() == null) {
            return null;
        }
        return app.getDynamicGrid().getDeviceProfile();
    }

    @Override
    BaseFolder createFolder() {
        XFolder folder = (XFolder) BaseFolder.fromXml(mLauncher);
        folder.setDragController(mLauncher.getDragController());
        folder.setFolderIcon(this);
        // The folder's page indicator sits under its pages; the open and close animations show it.
        XFolderPagedView content = folder.getContent();
        content.initPageIndicator(folder);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                content.getPageIndicator().getLayoutParams();
        lp.addRule(RelativeLayout.BELOW, R.id.folder_content);
        folder.bind(mInfo);
        return folder;
    }

    @Override
    public XFolder getFolder() {
        return (XFolder) super.getFolder();
    }

    @Override
    public void onTitleChanged(CharSequence title) {
        if (title == null || title.length() == 0) {
            title = getResources().getString(R.string.folder_name);
        }
        super.onTitleChanged(title);
    }

    // ---------------------------------------------------------------- preview geometry

    /** Width of the preview background. */
    public int getPreviewWidth() {
        if (mPreviewBackground != null && mPreviewBackground.getWidth() > 0) {
            return mPreviewBackground.getWidth();
        }
        DeviceProfile grid = getGrid();
        return grid != null ? grid.folderIconSizePx : 0;
    }

    private float getPreviewLeft() {
        if (mPreviewBackground != null && mPreviewBackground.getWidth() > 0) {
            return mPreviewBackground.getLeft();
        }
        return (getWidth() - getPreviewWidth()) / 2f;
    }

    private float getPreviewTop() {
        if (mPreviewBackground != null && mPreviewBackground.getHeight() > 0) {
            return mPreviewBackground.getTop();
        }
        return getPaddingTop();
    }

    private float getPreviewItemSize() {
        float size = getPreviewWidth();
        return (size * (1 - 2 * PREVIEW_PADDING) - (PREVIEW_COLUMNS - 1) * size * PREVIEW_GAP)
                / PREVIEW_COLUMNS;
    }

    private float getPreviewItemLeft(int index) {
        float size = getPreviewWidth();
        int column = (index % NUM_ITEMS_IN_PREVIEW) % PREVIEW_COLUMNS;
        return getPreviewLeft() + size * PREVIEW_PADDING
                + column * (getPreviewItemSize() + size * PREVIEW_GAP);
    }

    private float getPreviewItemTop(int index) {
        float size = getPreviewWidth();
        int row = (index % NUM_ITEMS_IN_PREVIEW) / PREVIEW_COLUMNS;
        return getPreviewTop() + size * PREVIEW_PADDING
                + row * (getPreviewItemSize() + size * PREVIEW_GAP);
    }

    /** Centre x of preview item index, in this view's coordinates. */
    public float getPreviewItemCenterX(int index) {
        return getPreviewItemLeft(index) + getPreviewItemSize() / 2f;
    }

    /** Centre y of preview item index, in this view's coordinates. */
    public float getPreviewItemCenterY(int index) {
        return getPreviewItemTop(index) + getPreviewItemSize() / 2f;
    }

    @Override
    public float getFolderScale() {
        DeviceProfile grid = getGrid();
        int iconSize = grid != null ? grid.iconSizePx : 0;
        if (iconSize <= 0) {
            return 1f;
        }
        return getPreviewItemSize() / iconSize;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mInfo == null) {
            return;
        }
        if (mPreviewBackground != null && mPreviewBackground.getVisibility() != VISIBLE) {
            return;
        }
        ArrayList<ShortcutInfo> items = getPreviewItems(NUM_ITEMS_IN_PREVIEW);
        final float itemSize = getPreviewItemSize();
        for (int i = 0; i < items.size(); i++) {
            ShortcutInfo item = items.get(i);
            Bitmap b = mIconCache != null ? item.getIcon(mIconCache) : null;
            if (b == null || b.isRecycled()) {
                continue;
            }
            float scale = item == mDropInItem ? mDropInProgress : 1f;
            float left = getPreviewItemLeft(i);
            float top = getPreviewItemTop(i);
            float inset = itemSize * (1 - scale) / 2f;
            mTmpRect.set(left + inset, top + inset, left + itemSize - inset,
                    top + itemSize - inset);
            canvas.drawBitmap(b, null, mTmpRect, mPreviewPaint);
        }
        if (mTipHelper != null) {
            mTipHelper.drawTip(canvas);
        }
    }

    // ---------------------------------------------------------------- tips

    /**
     * Number of items in the folder that show a tip (ShowStringInfo.TIP_NUMBER or TIP_NEW, as
     * DrawTipHelper draws them), leaving out skip.
     */
    private int countNewItems(ShortcutInfo skip) {
        int count = 0;
        if (mInfo == null) {
            return 0;
        }
        for (ShortcutInfo info : mInfo.contents) {
            if (info != skip && (info.mNewAdd == ShowStringInfo.TIP_NUMBER
                    || info.mNewAdd == ShowStringInfo.TIP_NEW)) {
                count++;
            }
        }
        return count;
    }

    private void refreshTip(ShortcutInfo removed) {
        if (mTipHelper == null) {
            return;
        }
        int count = countNewItems(removed);
        if (count > 0) {
            mTipHelper.showTip(String.valueOf(count));
        } else if (mTipHelper.getTipBg() != null) {
            mTipHelper.clearNumberTip();
        }
    }

    /** After an item joins the folder, the tip counts again. */
    public void refreshTipWhenAdd(ShortcutInfo item) {
        refreshTip(null);
    }

    /** After an item leaves the folder, the tip counts the items left. */
    public void refreshTipWhenRemove(ShortcutInfo item) {
        refreshTip(item);
    }
}
