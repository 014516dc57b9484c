/*
 * Plays a folder-opening animation in which each icon on the folder's first page is replaced by a
 * snapshot view that grows from a small scale toward full size while its offset shrinks to zero. A
 * copy of the drawable from CardStackView.getFolderBlurBg() scales the same way in the drag layer,
 * just above the workspace. animateOpen builds the snapshots and that background view,
 * startChildOpenAnimation drives one 0-to-1 animator whose frames all go through
 * updateFolderEffect, and whenOpenFinished swaps the real views back. The animation shares a
 * cached icon scale, a per-index center cache and a once-only callback flag. Closing, and opening
 * when the first page has no layout, use a plain alpha animation instead.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.launcher.interpolator.QuadInterpolator;
import com.lenovo.launcher.view.CardStackView;

import java.util.HashMap;
import java.util.Map;

public class XFolderAnimUtilLower extends XFolderAnim {

	/**
	 * Open animation length in milliseconds; the callback fires after 160 ms of it, a little
	 * before the end.
	 */
	private static final int DURATION = 220;
	/**
	 * Reset to true before every open so the callback runs exactly once, either from an update
	 * frame past 160 ms or from onAnimationEnd.
	 */
	private boolean callbackNotRun = true;
    /**
     * Drag-layer coordinates of the folder background, filled in animateOpen before
     * getFolderBgLayoutParams reads them.
     */
    private int[] mFolderBgXY = new int[2];
    private ImageView mFolderBgAnimView;
    private ValueAnimator mOpenAnim;
    /**
     * Set in animateOpen so getFolderIconScale measures the icon again on every open, then caches
     * it for that animation's frames.
     */
    private boolean mDirty = true;
    private float mFolderIconScale;
    private XFolderSimpleAlphaAnim mXFolderSimpleAlphaAnim;
    /**
     * Cell index to cached from/to centers, so each icon's path is read once per animation rather
     * than every frame.
     */
    private Map<Integer, AnimInfo> mAnimInfoMap = new HashMap<Integer, AnimInfo>();
    private XAnimUtil util;
    private DragLayer mDragLayer;
    private XFolderPagedView mContent;
    
    public XFolderAnimUtilLower(XFolder folder) {
        super(folder);
        util = mFolder.getLauncher().getXAnimUtil();
        mDragLayer = mFolder.getLauncher().getDragLayer();
        mContent = mFolder.getContent();
        mXFolderSimpleAlphaAnim = new XFolderSimpleAlphaAnim(folder);
    }

    @Override
    public void animateOpen(final Runnable callback) {
    	if(mFolder.getParent() != null) {
	        // page to 0
	    	mContent.setCurrentPage(0);
	    	// Only page 0 is animated, because setCurrentPage(0) has just been called; icons on
	    	// other pages are made visible afterwards by restoreChildVisiblity.
	    	CellLayout currentLayout = (CellLayout)mContent.getChildAt(mContent.getCurrentPage());
	        if(currentLayout == null){
	        	// With no first page there is nothing to snapshot, so the simple alpha animation
	        	// handles the whole open, callback included.
	        	mXFolderSimpleAlphaAnim.animateOpen(callback);
	        } else {
	            // A still running open is finished first, so its background view is detached and
	            // its restore of child visibility does not undo the hiding below.
	            if(mOpenAnim != null && mOpenAnim.isRunning()) {
	                mOpenAnim.cancel();
	            }
	            mDirty = true;        	
	        	
	    		final Map<Integer, View> activeMap = new HashMap<Integer, View>();
	    		final int countX = currentLayout.getCountX();
	    		final int countY = currentLayout.getCountY();
	    		
	            // Must run before addFolderBackgroundAnimViewWhenOpen, whose layout params use
	            // these coordinates.
	            mFolder.getLauncher().getDragLayer().getLocationInDragLayer(mFolder.getFolderBg(), mFolderBgXY);
	            
	            // use snap view if possible
	    		for(int j = 0; j<countY; j++){
	    			for(int i = 0; i<countX; i++){
	    				final View v = currentLayout.getChildAt(i,j);
	    				if(v !=null){
	            			// Row-major index, e.g. cell (1,2) on a 4-wide page gives 2*4+1 = 9;
	            			// it matches the index passed to the folder's center getters.
	            			int index = j*countX + i;
	            			View snapView = util.createSnapView(v);
	            			if(snapView != null){
	                	    	snapView.setVisibility(View.VISIBLE);
	                	        // The real icon is hidden while its snapshot animates and is shown
	                	        // again in whenOpenFinished.
	                	        v.setVisibility(View.INVISIBLE);
	            				util.setPeer(snapView, v);
	            				util.setPivotX(snapView);
	            				util.setPivotY(snapView);
	            				//init effect
	            				updateFolderEffect(snapView, index, 0f, 0);
	                			activeMap.put(index, snapView);
	            			}
	            		}
	    			}
	    		}
	    		
	    		addFolderBackgroundAnimViewWhenOpen();
	    		startChildOpenAnimation(callback, activeMap);
	    		mFolder.setVisibility(View.VISIBLE);
	    		mFolder.setAlpha(1f);
	    		// Keeps any dragged view drawn above the snapshots and background view that were
	    		// just added.
	    		util.bringDragViewToFront();
	        }
    	}
    }
    
    private int getPageCounts(){
    	 // Rounds up a partial page, e.g. 10 items on 3x3 pages gives ceil(10/9) = 2.
    	 return (int)Math.ceil((float)(mFolder.getItemCount())/(mContent.getCellCountX() * mContent.getCellCountY()));
    }

    private void startChildOpenAnimation(final Runnable callback, final Map<Integer, View> map){

	        callbackNotRun = true;
	        
			if(mOpenAnim != null && mOpenAnim.isRunning()) {
				mOpenAnim.cancel();
			}
            mOpenAnim = ValueAnimator.ofFloat(0f, 1f);
            mOpenAnim.setDuration(DURATION);
            mOpenAnim.setInterpolator(new QuadInterpolator((byte) 1));
            mOpenAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float percent = (Float) animation.getAnimatedValue();
                    for(Map.Entry<Integer, View> entry : map.entrySet()){
                        int index = entry.getKey();
                        View view = entry.getValue();
                        // The target scale is also passed as the text threshold, so labels stay
                        // transparent until percent passes it; with 0.25, percent 0.625 gives
                        // alpha (0.625-0.25)/0.75 = 0.5.
                        updateFolderEffect(view, index, percent, getTargetScale(index));
                    }
                    // Index -1 selects the background path in updateFolderEffect: it has no center
                    // cache and scales toward 1 even in edit mode.
                    updateFolderEffect(mFolderBgAnimView, -1, percent, 0);
                    mFolder.getEditTextRegion().setAlpha(percent);
                    if(mFolder.getContent().getPageIndicator() != null){
                        mFolder.getContent().getPageIndicator().setAlpha(percent);
                    }
                    // run the callback a little before the animation ends
                    if(callbackNotRun && animation.getCurrentPlayTime() > 160L){
                    	callbackNotRun = false;
                    	if(callback != null){
                    		callback.run();
                    	}
                    }
                }
            });
            mOpenAnim.addListener(new Animator.AnimatorListener() {
                // Per-listener flag, so it only covers this animator; a new listener is created
                // for each open.
                private boolean mCancelled;

                @Override
                public void onAnimationStart(Animator animation) {
                	// Clears centers cached by the percent 0 calls in animateOpen, so frames read
                	// the folder's current positions.
                	mAnimInfoMap.clear();
                	mFolder.setState(XFolder.STATE_ANIMATING);
	                mFolder.mIsOpenAnimating = true;
	                // The real background is hidden while mFolderBgAnimView draws it;
	                // whenOpenFinished shows it again.
	                mFolder.getFolderBg().setVisibility(View.INVISIBLE);
	                
	                // reset indicator state
	                resetIndicatorStatus();
	                
	                // start hw layer
	                mFolderBgAnimView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	                mFolder.getEditTextRegion().setLayerType(View.LAYER_TYPE_HARDWARE, null);
	                mFolder.getContent().setLayerType(View.LAYER_TYPE_HARDWARE, null);
	                
	                if(mFolder.getStateListener() != null){
	                	mFolder.getStateListener().onFolderOpen();
	                }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // Do nothing
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // On cancel, onAnimationCancel has already run whenOpenFinished and the
                    // animator then also calls onAnimationEnd, so the flag stops a second cleanup.
                    if (!mCancelled)
                        whenOpenFinished(callback, map);
                    mFolder.getEditTextRegion().setFocusableInTouchMode(true);
                    // Covers an open that is cancelled or ends before any frame passes 160 ms.
                    if(callbackNotRun){
                    	callbackNotRun = false;
                    	if(callback != null){
                    		callback.run();
                    	}
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                	mCancelled = true;
                	whenOpenFinished(callback, map);
                }
            });
            mOpenAnim.start();
    }
    
    /**
     * Puts the page indicator back to a neutral pose at full alpha; update frames then fade it in
     * from 0.
     */
    private void resetIndicatorStatus(){
        if(mFolder.getContent().getPageIndicator() != null){
        	mFolder.getContent().getPageIndicator().setVisibility(View.VISIBLE);
        	mFolder.getContent().getPageIndicator().setAlpha(1);
        	mFolder.getContent().getPageIndicator().setScaleX(1);
        	mFolder.getContent().getPageIndicator().setScaleY(1);
        	mFolder.getContent().getPageIndicator().setTranslationX(0);
        	mFolder.getContent().getPageIndicator().setTranslationY(0);
        }
    }
    
    private void whenOpenFinished(Runnable callback, final Map<Integer, View> map){
        for(Map.Entry<Integer, View> entry : map.entrySet()){
            View v = entry.getValue();
            // Entries already cleared by a previous run are skipped, and map.clear() below also
            // makes a repeat call a no-op for the snapshots.
            if(util.isSnapView(v)) {
                v.setVisibility(View.INVISIBLE);
                util.getPeer(v).setVisibility(View.VISIBLE);
            	util.clearSnapView(v);
            }
        }
        map.clear();
     	mFolder.setVisibility(View.VISIBLE);
        mFolder.mIsOpenAnimating = false;
        mFolder.doAfterOpenFolder();
        removeFolderBackgroundAnimView();
        mFolder.getFolderBg().setVisibility(View.VISIBLE);
        // restore visibility for all child in folder page
        restoreChildVisiblity();
        mFolder.invalidate();
        mFolder.getEditTextRegion().setFocusableInTouchMode(true);
        // reset hw layer
        mFolder.getEditTextRegion().setLayerType(View.LAYER_TYPE_NONE, null);
        mFolder.getContent().setLayerType(View.LAYER_TYPE_NONE, null);
    }

    /**
     * Holds one icon's start and end centers for the current animation; fields are final because
     * the cache entry is replaced rather than edited.
     */
    class AnimInfo{
    	final float centerXto;
    	final float centerXFrom;
    	final float centerYto;
    	final float centerYFrom;
    	
    	public AnimInfo(float centerXto, float centerXFrom,
    			float centerYto, float centerYFrom){
    		this.centerXto = centerXto;
    		this.centerXFrom = centerXFrom;
    		this.centerYto = centerYto;
    		this.centerYFrom = centerYFrom;
    	}
    }
    
    public void animateClosed(Runnable callback) {
    	// Closing has no snapshot effect; it always uses the alpha animation.
    	mXFolderSimpleAlphaAnim.animateClosed(callback);
    }
 
    private void restoreChildVisiblity(){
    	for(int k=0; k<mContent.getChildCount(); k++){
    		CellLayout currentLayout = (CellLayout)mContent.getChildAt(k);
    		int countX = currentLayout.getCountX();
    		int countY = currentLayout.getCountY();
			for(int j = 0; j<countY; j++){
				for(int i = 0; i<countX; i++){			
					View v = currentLayout.getChildAt(i,j);
					if(v != null){
						v.setVisibility(View.VISIBLE);
					}
				}
			}
    	}
    }
    
    private void updateFolderEffect(View view, int index, float percent, float showTextPercent){
    	if(view != null && mFolder.getLauncher().getWorkspace() != null){
    	    // The background always ends at scale 1, icons at 0.9 in edit view mode or 1
    	    // otherwise.
    	    float fromScale = view == mFolderBgAnimView ? 1f : getFromScale();
    		// Scale moves from the target scale at percent 0 to fromScale at 1, e.g. target 0.3
    		// and from 1 at percent 0.5 gives 0.3+0.7*0.5 = 0.65.
    		float scale = getTargetScale(index) + (fromScale - getTargetScale(index)) * percent;
        	
        	float deltaX;
        	float deltaY;
        	float alpha;
    	    
        	try {
        		float centerXto;
        		float centerXFrom;
        		float centerYto;
        		float centerYFrom;
    	        // Icons use the cache; the background (index -1) reads its centers on every frame.
    	        if(index >= 0){
    	        	if(mAnimInfoMap.containsKey(index)){
    	        		AnimInfo info = mAnimInfoMap.get(index);
    	        		centerXto = info.centerXto;
    	            	centerXFrom = info.centerXFrom;
    	            	centerYto = info.centerYto;
    	            	centerYFrom = info.centerYFrom;
    	        	} else {
    	        		centerXto = mFolder.getCenterXto(index);
    	            	centerXFrom = mFolder.getCenterXfrom(index);
    	            	centerYto = mFolder.getCenterYto(index);
    	            	centerYFrom = mFolder.getCenterYfrom(index);
    	            	AnimInfo info = new AnimInfo(centerXto, centerXFrom, centerYto, centerYFrom);
    	        		mAnimInfoMap.put(index, info);
    	        	}
    	        } else {
	    	       	centerXto = mFolder.getCenterXto(index);
	            	centerXFrom = mFolder.getCenterXfrom(index);
	            	centerYto = mFolder.getCenterYto(index);
	            	centerYFrom = mFolder.getCenterYfrom(index);
    	        }
	    		// The offset starts at the full to-minus-from distance and falls linearly to 0 at
	    		// percent 1, e.g. distance 200 at percent 0.75 gives 50.
	    		deltaX = (centerXto - centerXFrom)*(1 - percent);
	    		deltaY = (centerYto - centerYFrom)*(1 - percent);
	    	    // text alpha
	    	    alpha = 0;
	    	    if(percent > showTextPercent){
	    	        alpha = (percent - showTextPercent) / (1 - showTextPercent);
	    	    }
        	} catch (IndexOutOfBoundsException e){
		    	return; // items may be appended while the folder page is shown
	    	}
    	    // action
    	    if(view instanceof BubbleTextView){
    	    	// BubbleTextView also hides its text outright while alpha is 0, not just making it
    	    	// transparent.
    	    	if(alpha == 0){
    	    		((BubbleTextView)view).setTextVisibility(false);
    	    	}
    	    	((BubbleTextView)view).setTextAlpha(alpha);
    	    } else if(view instanceof ActiveIconView){
    	    	((ActiveIconView)view).setTextAlpha(alpha);
    	    } else if( view instanceof DragView){
    	    	((DragView)view).setTextAlpha(alpha);
    	    }
    	    view.setScaleX(scale);
    	    view.setScaleY(scale);
    	    view.setTranslationX(deltaX);
    	    view.setTranslationY(deltaY);
    	}
    }
    
    private void addFolderBackgroundAnimViewWhenOpen(){
        // One ImageView is created lazily and reused across opens; removeFolderBackgroundAnimView
        // only detaches it.
        if(mFolderBgAnimView == null){
        	mFolderBgAnimView = new ImageView(mFolder.getContext());
        }
        if(CardStackView.getFolderBlurBg() instanceof RoundedBitmapDrawable){
        	mFolderBgAnimView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
        	mFolderBgAnimView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        mFolderBgAnimView.setImageDrawable(CardStackView.getFolderBlurBg());
        mFolderBgAnimView.setLayoutParams(getFolderBgLayoutParams());
        // Pivot at the real background's center, so the scale grows it around its middle.
        mFolderBgAnimView.setPivotX(mFolder.getFolderBg().getWidth()/2f);
        mFolderBgAnimView.setPivotY(mFolder.getFolderBg().getHeight()/2f);
        updateFolderEffect(mFolderBgAnimView, -1, 0f, 0);
        mFolderBgAnimView.setAlpha(1f);
        mFolderBgAnimView.setVisibility(View.VISIBLE);
        // indexOfChild returns -1 when the workspace is not a child, which makes this insert at
        // position 0.
        int index = mDragLayer.indexOfChild(mFolder.getLauncher().getWorkspace());
        mDragLayer.addView(mFolderBgAnimView, index +1);
    }
    
    private DragLayer.LayoutParams getFolderBgLayoutParams(){
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(0, 0);
        lp.x = mFolderBgXY[0];
        lp.y = mFolderBgXY[1];
        // Sized to the background at fromScale, e.g. a 600 px wide background in edit view mode
        // gives 540 px.
        lp.width = (int)(mFolder.getFolderBg().getMeasuredWidth() * getFromScale());
        lp.height = (int)(mFolder.getFolderBg().getMeasuredHeight() * getFromScale());
        lp.customPosition = true;
        return lp;
    }
    
    private void removeFolderBackgroundAnimView(){
        mFolderBgAnimView.setVisibility(View.INVISIBLE);
        mDragLayer.removeView(mFolderBgAnimView);
    }
       
    private float getFromScale(){
    	return mFolder.getLauncher().getWorkspace().isInEditViewMode() ? 0.9f : 1f;
    }
    
    private float getTargetScale(int index){
    	// Icons use the icon's folder scale times the measured icon scale; the background uses
    	// preview width over background width, e.g. 120 px preview, icon scale 1, 600 px
    	// background gives 0.2.
    	return index >= 0 ? mFolder.getFolderIcon().getFolderScale() * getFolderIconScale() :
    	((XFolderIcon)mFolder.getFolderIcon()).getPreviewWidth() * getFolderIconScale() / mFolder.getFolderBg().getMeasuredWidth();
    }
    
    private float getFolderIconScale(){
    	if(mDirty){
    		int[] temp = new int[2];
    		// The scale is taken from getLocationInDragLayer's return value; the coordinates it
    		// writes into temp are not used.
    		mFolderIconScale = mFolder.getLauncher().getDragLayer().getLocationInDragLayer(mFolder.getFolderIcon(), temp);
    		mDirty = false;
    	}
    	return mFolderIconScale;
    }

    @Override
    public void preOpen() {
    }
    
}
