/*
 * Draws one page of a PagedView for a page-switch animation chosen by a string preference.
 * setSlideValue maps the preference name to an effect code, and drawPage refreshes the page count
 * and viewport size, then dispatches on that code. itemNormalSlide draws the page view itself; the
 * other effects it reaches draw nothing themselves and instead concatenate onto the canvas a
 * transform built in the shared mCamera and mMatrix. itemSnakeSlide instead draws every item of a
 * page separately, moving each along a path that zigzags row by row, and re-reads the cell
 * geometry of page 0 through init on each call. itemWaveSlide lowers the alpha of a page's
 * shortcuts container, and onPageEndMoving sets it back to 1 on every page.
 */
package com.lenovo.launcher;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;
import android.view.View;

import com.lenovo.launcher.effect.PageDrawAdapter;

public class NormalDrawAdapter implements PageDrawAdapter{

    private static final boolean DEBUG=false;
    private static final String  TAG="NormalDrawAdapter";
    /**
     * Effect codes stored in mEffectType; setSlideValue never produces ROLL or SWEEP, and drawPage
     * routes several codes to the same method.
     */
    public static final byte SLIDEEFFECT_NORMAL = 0;
    public static final byte SLIDEEFFECT_SCALE = 1;
    public static final byte SLIDEEFFECT_ROTATE = 2;
    public static final byte SLIDEEFFECT_BOUNCE = 3;
    public static final byte SLIDEEFFECT_BULLDOZE = 4;
    public static final byte SLIDEEFFECT_ROLL = 5;
    public static final byte SLIDEEFFECT_WILD = 6;
    public static final byte SLIDEEFFECT_SWEEP = 7;
    public static final byte SLIDEEFFECT_WORM = 8;
    public static final byte SLIDEEFFECT_CUBE = 9;
    public static final byte SLIDEEFFECT_WAVE = 10;
    public static final byte SLIDEEFFECT_WAVE_2 = 11;
    public static final byte SLIDEEFFECT_CHARIOT = 12;
    public static final byte SLIDEEFFECT_SNAKE = 13;
    /**
     * Last name passed to setSlideValue; drawing reads only mEffectType.
     */
    private String mPrefSlide = "NONE";
    private byte mEffectType = SLIDEEFFECT_NORMAL;
    
    protected PagedView mTarget;
    
    /**
     * Page size. updateValues fills it from the viewport and init overwrites it with the size of
     * page 0, so its meaning depends on which of the two ran last.
     */
    protected float mPageWidth = 0;
    protected float mPageHeight = 0;
    /**
     * Cell grid geometry copied from page 0 by init; zero until init runs, and
     * getCurrentItemByIndex divides by the cell counts.
     */
    protected int mCellCountX = 0;
    protected int mCellCountY = 0;
    protected int mCellWidth = 0;
    protected int mCellHeight = 0;
    protected int mHeightGap = 0;
    /**
     * Screen position of page 0, read by init; itemSnakeSlide shifts the canvas by it only when
     * neither coordinate is negative.
     */
    protected int mOffsetX;
    protected int mOffsetY;
    /**
     * Bounds of the paged view within its parent, subtracted in itemSnakeSlide before the screen
     * offset is added back.
     */
    protected RectF localRect;
    
    /**
     * Scratch objects shared by all effect methods. Each call overwrites mMatrix through a set
     * call or camera.getMatrix before concatenating it, so nothing carries over between frames,
     * but two draws must not use them at the same time.
     */
    final Camera mCamera = new Camera();
    final Matrix mMatrix = new Matrix();        
    /**
     * Viewing distance in pixels that itemCubeSlide uses to turn the remaining page width into an
     * angle.
     */
    private final int cameraDistance = 580;
    
    /**
     * -1 until updateValues reads the page count from the target.
     */
    protected int mPageCount=-1;
    
    
    public float getPageWidth() {
        return mPageWidth;
    }
    
    /**
     * The value lasts only until the next drawPage, which calls updateValues, or the next init.
     */
    public void setPageWidth(float pageWidth) {
        mPageWidth = pageWidth;
    }
    
    public float getPageHeight() {
        return mPageHeight;
    }
    
    public void setPageHeight(float pageHeight) {
        mPageHeight = pageHeight;
    }
    
    /**
     * The target must be non-null, because updateValues reads its page count and viewport size
     * right away.
     */
    public NormalDrawAdapter(PagedView target){
        mTarget=target;
        updateValues();
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
    
    /**
     * Reads all geometry from page 0 only, so every page is assumed to share its grid; a missing
     * page 0 throws rather than letting drawing continue with zero sizes.
     */
    private void init(){
        CellLayout cl=(CellLayout)mTarget.getPageAt(0);
        if(cl==null){
            throw new RuntimeException("page view not init");
        }
        mPageWidth=cl.getWidth();
        mPageHeight=cl.getHeight();
        mCellCountX=cl.getCountX();
        mCellCountY=cl.getCountY();
        mCellWidth=cl.getCellWidth();
        mCellHeight=cl.getCellHeight();
        mHeightGap=cl.getHeightGap();
        localRect = new RectF(mTarget.getLeft(), mTarget.getTop(),
                mTarget.getRight(), mTarget.getBottom());
        // getLocationOnScreen writes x then y into the two-element array.
        int[]loc=new int[2];
        cl.getLocationOnScreen(loc);
        mOffsetX=loc[0];
        mOffsetY=loc[1];
    }
    
    /**
     * Draws the items of one page one by one, each moved along a snake-shaped path
     * according to the page offset.
     */
    public void itemSnakeSlide(Canvas canvas,int page,float offsetX,boolean currPage){
        // init must run before any index math, since the cell counts it sets drive both the index
        // range below and getCurrentItemByIndex.
        init();
        // The page's items occupy global indices from startIndex up to but not including endIndex;
        // with a 4x4 grid, page 1 covers 16 to 31.
        int startIndex = mCellCountX*page*mCellCountY;
        int endIndex = startIndex +mCellCountX*mCellCountY;
        final int widthGap = 0;
        // The snake path runs across one row (hIntrinsicSpace) and then drops one row
        // (cellHeightSum); totalSpace is its length over all rows. With 100 px cells that are 120
        // px high, a 10 px gap and a 4x4 grid, that is 300 + 130 = 430 per row and 1720 in all.
        int cellWidthSum = mCellWidth + widthGap;
        int hIntrinsicSpace = cellWidthSum*(mCellCountX-1);
        int cellHeightSum = mCellHeight + mHeightGap;
        int totalSpace = (hIntrinsicSpace + cellHeightSum)*mCellCountY;
        int height = (int) (mPageHeight - 0);
        // gap is the spacing the page really leaves between rows. With a 600 px page and the
        // numbers above, higherSpace = 600 - 480 = 120 and gap = 40, so temp = (40 - 10) * 3 = 90,
        // pageDiffer = 210 and yDirtyAdjust = 40; a single row gives gap 0.
        int higherSpace = height - mCellHeight*mCellCountY;
        int gap = (mCellCountY > 1) ? higherSpace / (mCellCountY -1 ) : 0;
        float temp;
        if (gap > mHeightGap){
            temp =  (gap - mHeightGap) *  (mCellCountY - 1);
        } else {
            temp = Math.min(gap, 0);
        }
        int itemIndex;
        int pageDiffer = (int) (mCellHeight + 0 + temp);        
        int yDirtyAdjust = Math.abs(gap) + 0;        
        int row;
        int col;
        int movePage;
        int i;
        float hCurrSpace;
        int currentPage = mTarget.getCurrentPage();
        float alpha = getFadeAlpha8(offsetX);
        Log.d(TAG, "=====startIndex:"+startIndex+",endIndex:"+endIndex);
        // Items are walked from last to first, so lower indices are drawn later and end up on top
        // where their paths overlap.
        for(itemIndex=endIndex-1; itemIndex>=startIndex ;itemIndex--){
            Matrix nextMatrix;
            canvas.save();
            
            View item = getCurrentItemByIndex(itemIndex);
            
            // The save above must be balanced before skipping an empty cell.
            if (item == null) {
                Log.w(TAG, "index " + itemIndex + " is null");
                canvas.restore();
                continue;
            }

            nextMatrix = new Matrix();        
            nextMatrix.preConcat(item.getMatrix());

            // (col,row) is the slot for this index in the grid, not the item's own cellX/cellY.
            i = itemIndex - startIndex;
            col = i % mCellCountX;
            row = i / mCellCountX; 
            movePage = page;
            // The sign of offsetX gives the swipe direction, and the page test picks the leaving
            // page or its arriving neighbour. The current page travels totalSpace*|offsetX| along
            // the path; the neighbour uses 1 - offsetX or 1 + offsetX and starts one page height
            // above or below. With offsetX exactly 0 no branch runs and nextMatrix keeps the
            // item's own matrix.
            if (offsetX < 0 && (movePage == currentPage)) {
                hCurrSpace = totalSpace * Math.abs(offsetX);
                rightDirectLeftCurrent(nextMatrix, col, row, hCurrSpace, hIntrinsicSpace,
                        cellHeightSum, yDirtyAdjust,cellWidthSum);
                nextMatrix.preTranslate(mPageWidth * 0, 0);        
                
            } else if (offsetX > 0 && (movePage != currentPage)) {
                hCurrSpace = totalSpace * Math.abs(1 - offsetX);
                rightDirectLeftNotCurrent(nextMatrix, col, row, hCurrSpace, hIntrinsicSpace,
                        cellHeightSum, yDirtyAdjust,cellWidthSum,pageDiffer);
                nextMatrix.preTranslate(mPageWidth * 0, -mPageHeight);
                
            } else if (offsetX > 0 && (movePage == currentPage)) {
                hCurrSpace = totalSpace * Math.abs(offsetX);
                leftDirectRightCurrent(nextMatrix, col, row, hCurrSpace, hIntrinsicSpace,
                        cellHeightSum, yDirtyAdjust,cellWidthSum);
                nextMatrix.preTranslate(mPageWidth * 0, 0);
                
            } else if (offsetX < 0 && (movePage != currentPage)) {
                hCurrSpace = totalSpace * Math.abs(1 + offsetX);
                leftDirectRightNotCurrent(nextMatrix, col, row, hCurrSpace, hIntrinsicSpace,
                        cellHeightSum, yDirtyAdjust,cellWidthSum,pageDiffer);
                nextMatrix.preTranslate(mPageWidth * 0, mPageHeight);
                
            }
            if (Math.abs(item.getAlpha()-alpha)>=minStepAlpha) {
            }
                
            // A second save scopes the translation and clip to this item, so that the outer
            // restore leaves the canvas as it was.
            canvas.save();
            canvas.translate(-localRect.left, -localRect.top);
            if (mOffsetX < 0 || mOffsetY < 0) {
            } else {
                canvas.translate(mOffsetX, mOffsetY);
            }
            canvas.concat(nextMatrix);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) item.getLayoutParams();
            // dx,dy place a one-cell rectangle on this index's slot, measured from the item's own
            // cell. When several indices return the same spanning item, each pass draws only the
            // cell-sized piece at its own slot, because clipRect cuts away the rest.
            int dx = item.getLeft() + (col - lp.cellX) * mCellWidth;
            int dy = item.getTop() + (row - lp.cellY) * mCellHeight;
            Rect rect = new Rect(dx, dy, mCellWidth + dx,  mCellHeight + dy);

            canvas.clipRect(rect, Region.Op.INTERSECT);
            // 100L is passed as the drawing time.
            mTarget.drawChildWrap(canvas, item, 100L);
            canvas.restore();
            canvas.restore();
        }
    }
    
    /**
     * Full opacity up to |offset| 0.8, then a straight line down to 0 at |offset| 1; at 0.9 the
     * result is 5.0000005 - 4.50000045, about 0.5.
     */
    private float getFadeAlpha8(float offset){
        if(Math.abs(offset)>fadeOutX_8){
            return Math.abs(offset)*fadeSlope8+fadeIntercept8;
        }
        return 1;
    }
    
    private static final float fadeIntercept8=5.0000005f;
    private static final float fadeSlope8=-fadeIntercept8;
    private static final float fadeOutX_8=0.8f;
    
    private static final float minStepAlpha=0.003921569f;
    
    /**
     * Sums the items of all pages; every page must be a CellLayout or the cast throws.
     */
    private int getItemCount(){
        int ret=0;
        for(int i=0;i<mTarget.getPageCount();i++){
            CellLayout cl=(CellLayout)mTarget.getPageAt(i);
            ret+=cl.getItemChildCount();
        }        
        return ret;
    }
    
    /**
     * Splits a global index into page, column and row, in row-major order inside a page; with a
     * 4x4 grid, index 21 gives page 1, remainder 5, cellX 1 and cellY 1. It needs init to have set
     * the cell counts, since zero counts make the division throw; the caller skips a null result.
     */
    protected View getCurrentItemByIndex(int index) {
        View child;
        int itemIndex=index;
        int pageIndex=itemIndex/(mCellCountX*mCellCountY);
        itemIndex-=(pageIndex*mCellCountX*mCellCountY);
        int cellX=itemIndex%mCellCountX;
        itemIndex=itemIndex/mCellCountX;
        int cellY=itemIndex;
        CellLayout cellPage=(CellLayout)mTarget.getPageAt(pageIndex);
        child=cellPage.getChildAt(cellX,cellY);
        return child;
    }
    /**
     * Places an item of the arriving neighbour page while the path runs upward; hSpace is how far
     * it still has to go. row drops below zero as the item passes its first row, so parity is
     * tested on row + mCellCountY, and pageDiffer lines the item up with the current page's rows.
     */
    private void leftDirectRightNotCurrent(Matrix nextMatrix,int col,
            int row,float hSpace,int cellSumX,int cellSumY,int yDirtyAdjust,
            int pageAdjust,int pageDiffer){
        int xTotalTranslate=0;
        int yTotalTranslate=0;
        int columnLeft=col*pageAdjust;
        int columnRight=(mCellCountX-1-col)*pageAdjust;
        float hCurrSpace=hSpace;
        // Unlike the right-moving helpers, row 0 is treated like the even rows here, and travel
        // runs upward, so yTranslate is subtracted from row.
        float hStartSpace=(row>0&&row%2!=0)?columnLeft:columnRight;
        // Past the row end, leftSpace splits into whole row-plus-drop segments (yTranslate) and a
        // remainder. A remainder larger than one drop puts the item on a further row; otherwise it
        // is still dropping, and on row 0 it moves sideways instead.
        if(hCurrSpace>hStartSpace){
            int leftSpace=(int) (hCurrSpace-hStartSpace);
            int yTranslate=leftSpace/(cellSumX+cellSumY);
            yTotalTranslate+=((-yTranslate+1)*cellSumY)-pageDiffer;
            row=row-yTranslate;
            int xTranslate=leftSpace%(cellSumX+cellSumY);
            if(xTranslate>cellSumY){
                xTranslate=xTranslate-cellSumY;
                row--;
                if(row+mCellCountY>0&&(row+mCellCountY)%2!=0){
                    xTotalTranslate+=(columnRight-xTranslate);
                }else{
                    xTotalTranslate+=(xTranslate-columnLeft);
                }
                yTotalTranslate+=-cellSumY;
                if(row>-1){
                    yTotalTranslate+=yDirtyAdjust;
                }
            }else {
                if(row==0){                                        
                    if(mCellCountY%2==0){
                        xTotalTranslate+=cellSumY-xTranslate+columnRight;
                    }else{
                        xTotalTranslate+=xTranslate-cellSumY-columnLeft;
                    }
                    yTotalTranslate+=-cellSumY;
                }else{
                    if(row>0){
                        yTotalTranslate+=yDirtyAdjust;
                    }
                    yTotalTranslate+=-xTranslate;
                    if((mCellCountY+row)%2!=0){
                        xTotalTranslate+=-columnLeft;
                    }else{
                        xTotalTranslate+=columnRight;
                    }
                }
            }
        }else{

            // Before reaching its row end the item only slides sideways, odd rows one way and even
            // rows the other; row 0 also gets yDirtyAdjust.
            if(row%2!=0){
                xTotalTranslate+=-hCurrSpace;
            }else{                        
                xTotalTranslate+=hCurrSpace;
            }
            if(row==0){
                yTotalTranslate+=yDirtyAdjust;
            }
        }
        nextMatrix.setTranslate(xTotalTranslate, yTotalTranslate);
    }
    /**
     * Mirror of rightDirectLeftCurrent for the other swipe direction: the item walks the path
     * upward, rightward on even rows and leftward on odd ones. row goes negative once it leaves
     * the top row, and because Java's % keeps the sign, -1 % 2 is -1, so row%2!=0 still catches
     * odd negative rows.
     */
    private void leftDirectRightCurrent(Matrix nextMatrix,int col,
        int row,float hSpace,int cellSumX,int cellSumY,int yDirtyAdjust,int pageAdjust){
        int xTotalTranslate=0;
        int yTotalTranslate=0;
        int columnLeft=col*pageAdjust;
        int columnRight=(mCellCountX-1-col)*pageAdjust;
        float hCurrSpace=hSpace;
        float hStartSpace=(row>0&&row%2!=0)?columnLeft:columnRight;
        if(hCurrSpace>hStartSpace){
            int leftSpace=(int) (hCurrSpace-hStartSpace);
            int yTranslate=leftSpace/(cellSumX+cellSumY);
            yTotalTranslate+=-yTranslate*cellSumY;
            row=row+(-yTranslate);
            int xTranslate=leftSpace%(cellSumX+cellSumY);
            if(xTranslate>cellSumY){
                xTranslate=xTranslate-cellSumY;
                row--;
                if(row>0&&row%2!=0){
                    xTotalTranslate+=(columnRight-xTranslate);
                }else{
                    xTotalTranslate+=(xTranslate-columnLeft);
                }
                yTotalTranslate+=-cellSumY;
                // Rows above the first lie outside the page and get the extra yDirtyAdjust
                // spacing, taken upward.
                if(row<=-1){
                    yTotalTranslate+=-yDirtyAdjust;
                }
            }else {
                // A pending drop from row 0 would leave the page, so the item carries on to the
                // right past its row end instead of moving up.
                if(row==0){
                    xTotalTranslate+=xTranslate+columnRight;
                }else{
                    if(row<=0){
                        yTotalTranslate+=-yDirtyAdjust;
                    }
                    yTotalTranslate+=-xTranslate;
                    if(row%2!=0){
                        xTotalTranslate+=(-columnLeft);
                    }else{
                        xTotalTranslate+=(columnRight);
                    }
                }
            }
        }else{
            if(row%2!=0){
                xTotalTranslate+=-hCurrSpace;
            }else{
                xTotalTranslate+=hCurrSpace;
            }
        }
        nextMatrix.setTranslate(xTotalTranslate, yTotalTranslate);
    }
    /**
     * Places an item of the arriving neighbour page while the path runs downward; the caller lifts
     * it one page height and passes the distance it still has to cover. pageDiffer and
     * yDirtyAdjust align it with the current page's rows, and parity is taken on mCellCountY -
     * row.
     */
    private void rightDirectLeftNotCurrent(Matrix nextMatrix,int col,
        int row,float hSpace,int cellSumX,int cellSumY,int yDirtyAdjust,int pageAdjust,int pageDiffer){
        int xTotalTranslate=0;
        int yTotalTranslate=0;
        int columnLeft=col*pageAdjust;
        int columnRight=(mCellCountX-1-col)*pageAdjust;
        float hCurrSpace=hSpace;
        float hStartSpace=row%2==0?columnLeft:columnRight;
        if(hCurrSpace>hStartSpace){
            int leftSpace=(int) (hCurrSpace-hStartSpace);
            int yTranslate=leftSpace/(cellSumX+cellSumY);                    
            yTotalTranslate+=((yTranslate-1)*cellSumY)+pageDiffer;
            row=row+yTranslate;
            if(row<(mCellCountY-1)){
                    yTotalTranslate+=-yDirtyAdjust;
            }
            int xTranslate=leftSpace%(cellSumX+cellSumY);
            if(xTranslate>cellSumY){
                xTranslate=xTranslate-cellSumY;
                row++;
                if((mCellCountY-row)%2==0){
                    xTotalTranslate+=(columnRight-xTranslate);
                }else {
                    xTotalTranslate+=(xTranslate-columnLeft);
                }
                yTotalTranslate+=cellSumY;                    
            }else {
                // On the last row a pending drop becomes a sideways move of cellSumY - xTranslate
                // plus columnRight, with y held at one drop.
                if(row==mCellCountY-1){                        
                    xTotalTranslate+=cellSumY-xTranslate+columnRight;
                    yTotalTranslate+=cellSumY; 
                }else{
                    yTotalTranslate+=xTranslate;
                    if((mCellCountY-row)%2==0){
                        xTotalTranslate+=(-columnLeft);
                    }else{
                        xTotalTranslate+=(columnRight);
                    }
                }
            }
        }else{

            if(row%2==0){
                xTotalTranslate+=-hCurrSpace;
            }else{                        
                xTotalTranslate+=hCurrSpace;
            }
            if(row==mCellCountY-1){                        
                yTotalTranslate+=-yDirtyAdjust;                    
            }
        }
        nextMatrix.setTranslate(xTotalTranslate, yTotalTranslate);
    }
    /**
     * Turns a distance along the snake path into a translation for the item at (col,row) of the
     * leaving page: even rows run left, odd rows run right, and between rows the item drops by
     * cellSumY. With a 4x4 grid, 100 px columns, hIntrinsicSpace 300 and cellSumY 130, col 1 row 0
     * with hSpace 860 leaves 760 after its 100 px row end. That is one 430 segment plus 330, which
     * exceeds the drop, so the item sits 200 px into row 2 from its right end: x 0, y 260.
     */
    private void rightDirectLeftCurrent(Matrix nextMatrix,int col,
            int row,float hSpace,int cellSumX,int cellSumY,int yDirtyAdjust,int pageAdjust){
        int xTotalTranslate=0;
        int yTotalTranslate=0;
        int columnLeft=col*pageAdjust;
        int columnRight=(mCellCountX-1-col)*pageAdjust;
        int yTranslate;
        int xTranslate;
        float hCurrSpace=hSpace;
        float hStartSpace=row%2==0?columnLeft:columnRight;
        if(hCurrSpace>hStartSpace){
            int leftSpace=(int) (hCurrSpace-hStartSpace);
            yTranslate=leftSpace/(cellSumX+cellSumY);                    
            yTotalTranslate+=yTranslate*cellSumY;
            row=row+yTranslate;
            // Rows at or past mCellCountY lie beyond the page, so the extra yDirtyAdjust spacing
            // is added once.
            if(row>=mCellCountY){
                yTotalTranslate+=yDirtyAdjust;
            }
            xTranslate=leftSpace%(cellSumX+cellSumY);
            if(xTranslate>cellSumY){
                xTranslate=xTranslate-cellSumY;
                row++;
                if(row%2==0){
                    xTotalTranslate+=(columnRight-xTranslate);
                }else {
                    xTotalTranslate+=(xTranslate-columnLeft);
                }
                yTotalTranslate+=cellSumY;
                if(row==mCellCountY){
                    yTotalTranslate+=yDirtyAdjust;
                }
            }else {
                // On the last row a pending drop becomes a sideways move off the page in that
                // row's direction: rightward when mCellCountY is even, so that the last row is
                // odd, and leftward otherwise.
                if(row==mCellCountY-1){                        
                    if(mCellCountY%2==0){
                        xTotalTranslate+=xTranslate+columnRight;
                    }else{
                        xTotalTranslate+=(-xTranslate-columnLeft);
                    }
                }else{
                    yTotalTranslate+=xTranslate;
                    if(row%2==0){
                        xTotalTranslate+=(-columnLeft);
                    }else{
                        xTotalTranslate+=(columnRight);
                    }
                }
            }
        }else{
            // Short of its row end the item only slides along its row; for col 1 row 0, whose row
            // end is 100 px away, hSpace 86 gives x -86.
            if(row%2==0){
                xTotalTranslate+=-hCurrSpace;
            }else{                        
                xTotalTranslate+=hCurrSpace;
            }
        }
        nextMatrix.setTranslate(xTotalTranslate, yTotalTranslate);
    }
    @Override
    public void reset() {
    }
    
    /**
     * Viewport size, not page 0's size; init replaces these with the CellLayout's width and
     * height.
     */
    private void updateValues(){
        mPageCount=mTarget.getPageCount();
        mPageWidth=mTarget.getViewportWidth();
        mPageHeight=mTarget.getViewportHeight();
    }

    /**
     * Exact, case-sensitive match; null or any unlisted name falls back to the plain slide, and
     * "WINDMILL" selects the WILD code.
     */
    public void setSlideValue(String pref) {
        mPrefSlide=pref;
        if("CHARIOT".equals(mPrefSlide)) {
            mEffectType = SLIDEEFFECT_CHARIOT;
        } else if("WAVE2".equals(mPrefSlide)) {
            mEffectType = SLIDEEFFECT_WAVE_2;
        } else if("WINDMILL".equals(mPrefSlide)) {
            mEffectType = SLIDEEFFECT_WILD;
        } else if("BULLDOZE".equals(mPrefSlide)) {
            mEffectType = SLIDEEFFECT_BULLDOZE;
        } else if("WAVE".equals(mPrefSlide)) {
            mEffectType = SLIDEEFFECT_WAVE;
        } else if("ROTATE".equals(mPrefSlide)) {
            mEffectType = SLIDEEFFECT_ROTATE;
        } else if("BOUNCE".equals(mPrefSlide)) {
            mEffectType = SLIDEEFFECT_BOUNCE;
        } else if("SCALE".equals(mPrefSlide)) {
            mEffectType = SLIDEEFFECT_SCALE;
        } else if("CUBE".equals(mPrefSlide)) {
            mEffectType = SLIDEEFFECT_CUBE;
        } else if("SNAKE".equals(mPrefSlide)) {
            mEffectType = SLIDEEFFECT_SNAKE;
        } else if("WORM".equals(mPrefSlide)){
            mEffectType = SLIDEEFFECT_WORM;
        } else {
            mEffectType = SLIDEEFFECT_NORMAL;
        }
            
    }
    
    @Override
    public void drawPage(Canvas canvas, int page, float offsetX, float offsetY) {
        // updateValues runs on every frame, so page count and size follow the viewport. SNAKE,
        // BOUNCE and SCALE share the worm transform, while CHARIOT and WAVE_2 share bulldoze.
        updateValues();
        switch(mEffectType){
        case SLIDEEFFECT_NORMAL:
            itemNormalSlide(canvas, page, offsetX);
            break;
        case SLIDEEFFECT_CUBE:
            itemCubeSlide(canvas, page, offsetX);
            break;
        case SLIDEEFFECT_WILD:
            itemWildSlide(canvas, page, offsetX);
            break;
        case SLIDEEFFECT_ROTATE:
            itemZRotateSlide(canvas, page, offsetX);
            break;
        case SLIDEEFFECT_BULLDOZE:
            itemBullDozeSlide(canvas, page, offsetX);
            break;
        case SLIDEEFFECT_WAVE:
            itemWaveSlide(canvas, page, offsetX);
            break;
        case SLIDEEFFECT_BOUNCE:
        case SLIDEEFFECT_SNAKE:
        case SLIDEEFFECT_SCALE:
        case SLIDEEFFECT_WORM:
            itemWormSlide(canvas, page, offsetX);
            break;
        case SLIDEEFFECT_CHARIOT:
        case SLIDEEFFECT_WAVE_2:
            itemBullDozeSlide(canvas, page, offsetX);
            break;
        default:
            itemNormalSlide(canvas, page, offsetX);
            break;            
        }
    }

    /**
     * Draws the page view untransformed at its own position; the child index must equal the page
     * index.
     */
    public void itemNormalSlide(Canvas canvas, int page,float offsetX){
        View v=mTarget.getChildAt(page);        
        canvas.save();
        canvas.translate(v.getLeft(), v.getTop());
        v.draw(canvas);
        canvas.restore();
    }
    public void itemCubeSlide(Canvas canvas, int page,float offsetX){
                
        final float radius = mPageHeight / 3.0f;
        
        Camera camera=mCamera;
        float d = 0;
        // With d the page width still showing, b = atan(580 / d) and a = asin(sin b times the
        // visible fraction), and the rotation is a - b in degrees. A 1000 px page at offsetX 0.5
        // gives d 500, b about 0.859 rad, a about 0.388 rad and rotY about -27 degrees. At offsetX
        // 1, 580 / 0 is float infinity, so b = pi/2, a = 0 and the turn is -90 degrees; at offsetX
        // 0 there is no turn.
        if (offsetX > 0f) {
            d = (1f - offsetX) * mPageWidth;
            float b = (float) Math.atan(cameraDistance / d);
            float a = (float) Math.asin(Math.sin(b) * (1f - offsetX));
            d = (float) ((a - b) * 180f / Math.PI);
        } else if (offsetX < 0f) {
            d = (1f + offsetX) * mPageWidth;
            float b = (float) Math.atan(cameraDistance / d);
            float a = (float) Math.asin(Math.sin(b) * (1f + offsetX));
            d = (float) ((b - a) * 180f / Math.PI);
        }

        float rotY = d;
        
        View v=mTarget.getChildAt(page);        
        camera.save();        
        camera.rotateY(rotY);
        
        camera.getMatrix(mMatrix);        
        camera.restore();
        
        // A negative angle turns about the page's right edge and any other angle about its left
        // edge, both with the vertical pivot a third of the way down.
        if (rotY < 0f) {
            mMatrix.preTranslate(-v.getLeft()-mPageWidth, -radius);
            mMatrix.postTranslate(v.getLeft()+mPageWidth, radius);
        } else {
            mMatrix.preTranslate(-v.getLeft(), -radius);
            mMatrix.postTranslate(v.getLeft(), radius);
        }
        canvas.concat(mMatrix);
    }
    

    public void itemWildSlide(Canvas canvas, int page,float offsetX){
        final float maxRotDegrees = 30;
        final float maxMoveMs = 3.8f;
        final float maxYMoveDist = 20;

        View v=mTarget.getChildAt(page);
        
        // Rotates the page by up to 30 degrees about a point 20 px below its bottom whose x shifts
        // by half the offset, then moves it vertically by width times offset over 3.8; offsetX 0.5
        // on a 1000 px page gives -15 degrees and about 132 px.
        float xPivot = v.getLeft()+offsetX / 2.0f * mPageWidth;
        float yPivot = v.getBottom()+maxYMoveDist;
        float rotDegrees = -offsetX * maxRotDegrees;
        float yMoveDist = mPageWidth * offsetX / maxMoveMs;

        mMatrix.setRotate(rotDegrees, xPivot, yPivot);
        mMatrix.postTranslate(0, yMoveDist);
        canvas.concat(mMatrix);
    }
    
    public void itemZRotateSlide(Canvas canvas, int page,float offsetX){        
        final float rotationAmount = 30.0f;
        // The offset terms cancel: the pre-translation in x is -left - width/2 + width*offset +
        // round(-width*offset) and the post-translation is left + width/2. Apart from rounding,
        // the Y-axis turn of offsetX*30 degrees is therefore centred on the page, half its height
        // down.
        final float translationX = mPageWidth / 2.0f - mPageWidth * offsetX;
        final float translationY = mPageHeight / 2.0f;
        final float r = offsetX * rotationAmount;
        final float x = offsetX*mPageWidth;
        float d = Math.round(-offsetX * mPageWidth);
        View v=mTarget.getChildAt(page);
        Camera camera=mCamera;
        camera.save();
        camera.rotateY(r);
        camera.getMatrix(mMatrix);
        camera.restore();
        mMatrix.preTranslate(-v.getLeft()-translationX + d, -translationY);
        mMatrix.postTranslate(v.getLeft()+translationX + x, translationY);
        canvas.concat(mMatrix);
    }

    public void itemBullDozeSlide(Canvas canvas, int page,float offsetX) {
        // Squeezes the page horizontally to 1 - |offsetX|, never below 0, anchored on the left
        // edge for positive offsets and the right edge otherwise, then shifts it by the offset in
        // pixels. offsetX 0.25 on a 1000 px page gives a 0.75 scale pinned left and a 250 px
        // shift.
        float scale_f = 1.0f - Math.abs(offsetX);
        float scale = (scale_f < 0)?0:scale_f;
        int d = Math.round (mPageWidth * offsetX);
        View v=mTarget.getChildAt(page);
        if (offsetX>0){
            mMatrix.setScale(scale, 1.0f, v.getLeft(), 0);
        } else {
            mMatrix.setScale(scale, 1.0f, v.getRight(), 0);
        }
        mMatrix.postTranslate(d, 0);
        canvas.concat(mMatrix);
    }
    
    public void itemWaveSlide(Canvas canvas, int page,float offsetX) {
        // Shrinks the page by half the offset around its vertical centre; offsetX 0.5 gives scale
        // 0.75.
        float scale_f = 1.0f - Math.abs(offsetX)/2.0f;
        float px = (0.5f - offsetX) * mPageWidth;
        float py = mPageHeight / 2.0f;
        float d = mPageWidth * offsetX * 1.2f;
        int dd = Math.round (-offsetX * mPageWidth);
        View v=mTarget.getChildAt(page);
        mMatrix.setScale(scale_f, scale_f, v.getLeft()+px, py);
        {
            View shortcutsAndWidgets = null;
            // The shortcuts' alpha falls as (1 - |offsetX|) raised to 3 - |offsetX|, so 0.5 gives
            // 0.5^2.5, about 0.18. Once the value would be 0.001 or less it is left unchanged, and
            // any change stays on the view until onPageEndMoving restores 1.
            float alpha = 1f - Math.abs(offsetX);
            float m = (float) Math.pow(alpha,2 + alpha);
            if (v instanceof CellLayout && m > 0.001) {
                shortcutsAndWidgets = ((CellLayout) v).getShortcutsAndWidgets();
                  shortcutsAndWidgets.setAlpha(m);    
            }
        }
        mMatrix.preTranslate(dd,0);
        mMatrix.postTranslate(d, 0);
        canvas.concat(mMatrix);
    }
    
    public void itemWormSlide(Canvas canvas, int page,float offsetX) {
        float px_left =0.0f;
        float px_right =0.0f;
        // Stretches the page horizontally by 1 + |offsetX| after shifting it by -offsetX*width;
        // positive offsets pivot at -offsetX*width and others at the stretched width.
        float sx = 1.0f + Math.abs(offsetX);
        px_left  =  sx * mPageWidth;
        px_right = -offsetX * mPageWidth;
        int dd = Math.round (-offsetX * mPageWidth);
        View v=mTarget.getChildAt(page);
        if (offsetX>0) {
            mMatrix.setScale(sx, 1.0f, px_right, 0);
        } else {
            mMatrix.setScale(sx, 1.0f, px_left, 0);
        }

        mMatrix.preTranslate(dd, 0);
        mMatrix.postTranslate(0, 0);
        canvas.concat(mMatrix);
    }
    
    /**
     * Restores the shortcuts alpha that itemWaveSlide lowers; every child of the target must be a
     * CellLayout or the cast throws.
     */
    public void onPageEndMoving() {
        int pageCount = mTarget.getChildCount();

        for (int i = pageCount - 1; i >= 0; i--) {
            View v = mTarget.getPageAt(i);
            ((CellLayout) v).getShortcutsAndWidgets().setAlpha(1f);
        }
    }
    
    @Override
    public void forceDrawNextFrame() {
    }
    
}
