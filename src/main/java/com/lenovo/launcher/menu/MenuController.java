/*
 * Runs the launcher's edit-mode menu and the option panels that replace it. Entering edit mode
 * slides and fades four menu rows in one after another. Choosing an option inflates that option's
 * MenuItemContainer, or reuses the cached one, into the sub-item parent, and
 * MenuAnimationController swaps it with the menu. Back, home and exit then unwind whichever layer
 * is showing. mSubItemShow and mMenuOptions record the open panel, and isMenuInHideAnimation marks
 * a menu fade-out in progress so dock and exit paths do not start a second one. Each animation
 * makes the menu, sub-item parent or hotseat intercept touches until it ends, and the
 * MenuAnimatCallback methods do the same for the shared controller's swaps.
 */
package com.lenovo.launcher.menu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.lenovo.launcher.Hotseat;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.R;
import com.lenovo.launcher.XDockView;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.menu.animation.MenuAnimatCallback;
import com.lenovo.launcher.menu.animation.MenuAnimationController;

import java.util.ArrayList;

public class MenuController implements MenuAnimatCallback{
    /**
     * Vertical distance in pixels that rows and panels travel while fading, used both by setY in
     * menuValueAnimator and by the TranslateAnimation deltas in menuAnimation.
     */
    private static final int ANIM_TRANSLATE_DISTANCE = 250;
    private static final int ANIM_DURATION = 650;
    /**
     * Per-row animators for the current staggered show or hide; cleared and rebuilt each time, and
     * list order is stagger order.
     */
    private ArrayList<ValueAnimator> mAllAnimator = new ArrayList<ValueAnimator>();;
    /**
     * The staggered set now playing, kept so the next show or hide can cancel it first.
     */
    AnimatorSet bouncer =null;
    
    private Launcher mLauncher;
    private View mHotseat;
    private View mMenu;
    private View mAddToolView;
    private View mWallPaperView;
    private View mSwitchScreenView;
    private View mSystemSettingView;
    /**
     * Holds the open option's panel; it is cast to CustomRelativeLayout for touch blocking, and
     * every child must be a MenuItemContainer for removeView.
     */
    private RelativeLayout mSubItemParent;
    /**
     * Option whose panel is showing; null when none, set by showSubItem and cleared by
     * resetStatus.
     */
    public MenuOptions mMenuOptions;
    private boolean mSubItemShow = false;
    /**
     * Set while mMenu fades out through menuAnimation or a MenuAnimationController expand, and
     * cleared when that ends.
     */
    private boolean isMenuInHideAnimation = false;
    
    /**
     * The menu must be a MenuListLinearLayout containing the four row ids, or the cast and later
     * touch methods fail.
     */
    public MenuController(Launcher launcher, View hotseat , View menu, RelativeLayout subItem){
        mLauncher = launcher;
        mHotseat = hotseat;
        mMenu = menu;
        mSubItemParent = subItem;
        View view = mMenu;
        MenuListLinearLayout menulayout = (MenuListLinearLayout)view;
        mAddToolView = menulayout.findViewById(R.id.addTool_layout);
        mWallPaperView = menulayout.findViewById(R.id.wallpaper_layout);
        mSwitchScreenView = menulayout.findViewById(R.id.switchscreen_layout);
        mSystemSettingView = menulayout.findViewById(R.id.systemsetting_layout);
    }
    
    public View getMenu()
    {
        return mMenu;
    }
    
    public void enterEditMode(){
        showMenuHideHotseat();
    }
    
    public void exitEditMode(){ 
        if(mLauncher != null){
            mLauncher.setAutoRecover(false);
        }
        // An open panel fades out and only afterwards leaves fullscreen; a visible, not-hiding
        // menu runs the reverse stagger, whose end handler leaves fullscreen; otherwise fullscreen
        // ends at once.
        if(mSubItemShow){            
                    Runnable action = new Runnable() {
                        @Override
                        public void run() {
                            mLauncher.setFullscreen(false);
                        }
                    };
                    menuAnimation(mSubItemParent,1f,0f,action);
        }else if(mMenu.getVisibility() == View.VISIBLE &&!isMenuInHideAnimation){
            showHotseatHideMenu();                 
        }else{
            mLauncher.setFullscreen(false);
        } 
        
        // These run straight after the animations above start, not in their end handlers, so state
        // is cleared and the panel's children are removed immediately.
        resetStatus();
        WallpaperContainer.clearCache(mLauncher);
        removeView();
    }
    
    /**
     * Each option's view is inflated once and cached on the MenuOptions through setView, so later
     * calls reuse the same instance and its state.
     */
    public void showSubItem(MenuOptions whichItem){    
        removeView();
        MenuItemContainer item ;
        if(whichItem.getView() == null){
            int XmlId = whichItem.getLayoutId();
            // Inflated with no parent, so the layout's root must be a MenuItemContainer.
            LayoutInflater inflater = (LayoutInflater) mLauncher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            item = (MenuItemContainer)inflater.inflate(XmlId, null);
            whichItem.setView(item);
            item.setLauncher(mLauncher);
        }else{
            item = (MenuItemContainer)whichItem.getView();
        }
               
        try{            
            // A cached view can still be attached somewhere; ViewGroup.addView throws
            // IllegalStateException for a child that already has a parent.
            if (item.getParent() != null) { 
                ((ViewGroup) item.getParent()).removeView(item); 
            }              
            mSubItemParent.addView(item);
            item.loadData();
            showSubItemHideMenu(whichItem);            
            mMenuOptions = whichItem;
            mSubItemShow = true;
        }catch(IllegalStateException e){
            mSubItemParent.removeAllViews();         
            if (item.getParent() != null) { 
                ((ViewGroup) item.getParent()).removeView(item); 
            }              
            mSubItemParent.addView(item);
            item.loadData();
            showSubItemHideMenu(whichItem);            
            mMenuOptions = whichItem;
            mSubItemShow = true;
            e.printStackTrace();            
        }
    }
    
    /**
     * Same lazy inflate and caching as showSubItem, but the view is only given its data, not
     * attached or animated; the menu-enter end handler uses it to prepare the add-tools panel.
     */
    public void WidgetPreviewLoad(MenuOptions whichItem){    
        removeView();
        MenuItemContainer item ;
        if(whichItem.getView() == null){
            int XmlId = whichItem.getLayoutId();
            LayoutInflater inflater = (LayoutInflater) mLauncher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            item = (MenuItemContainer)inflater.inflate(XmlId, null);           
            whichItem.setView(item);
            item.setLauncher(mLauncher);
        }else{
            item = (MenuItemContainer)whichItem.getView();
        }
        item.loadData();
    }
    
     /**
      * Calls onViewRemoved on each child before detaching all of them, so a panel can release what
      * it holds.
      */
     private void removeView(){
        for (int count = 0; count < mSubItemParent.getChildCount(); count++) {   
            MenuItemContainer subItemContainer = (MenuItemContainer)mSubItemParent.getChildAt(count);  
            subItemContainer.onViewRemoved();
        }  
        mSubItemParent.removeAllViews();
     }
    
    public void resetStatus(){
        mMenuOptions = null;
        mSubItemShow = false;
    }
        
    /**
     * True while a panel is open, the time when desktop icon clicks are refused.
     */
    public boolean clickDesktopIconForbid(){
        return mSubItemShow;
    }
    public boolean isSubItemShow(){
    	return mSubItemShow;
    }
    /**
     * Returns true only when the caller should leave edit mode; it stays false while the launcher
     * animates, a panel is open, a folder must close first, or the dock is flown back.
     */
    public boolean onBackPressed() {
    	boolean needExitEditMode = false;
        if(mLauncher.isAnimating()){
            return false;
        }
        
        if(mSubItemShow) { 
        	handleBackWhenItemShow();
        }else{
        	needExitEditMode = handleBackWhenItemNotShow();
        }
        
        return needExitEditMode;
    }
    
    /**
     * Only forwards the key to the open panel; no controller state changes.
     */
    public void onHomePressed() {
        if(mSubItemShow) { 
            MenuItemContainer itemContainer =(MenuItemContainer)mMenuOptions.getView();
            itemContainer.onHomePressed();
        } 
    }
    
    /**
     * A panel can keep itself open by returning false; the default true collapses back to the menu
     * and clears the open-panel state.
     */
    private void handleBackWhenItemShow(){
    	MenuItemContainer itemContainer =(MenuItemContainer)mMenuOptions.getView();
        if(itemContainer.onBackPressed()) {
            showMenuHideSubItem(mMenuOptions);
            resetStatus();
        } 
    }
    
    private boolean handleBackWhenItemNotShow(){
    	boolean needExitEditMode = false;
    	
    	if(mLauncher.shouldCloseFolderFirst()){
            return false;
        }
        
        XDockView dock = mLauncher.getDockView();
        // Flying dock items back needs the dock both showing and present; any other case asks the
        // caller to leave edit mode.
        if(mLauncher.isDockViewShowing() && mLauncher.getDockView() != null) {
        	mLauncher.cancelDismissFolderAnimatorIfNeeded();
            dock.flyBackAllItems();
        }else{
        	needExitEditMode = true;
        }
        return needExitEditMode;
    }
    
    public void whenDockViewShow(){
        // Skips a menu that is already hidden or fading out; menuAnimation sets the hiding flag
        // for this fade.
        if(mMenu.getVisibility() == View.VISIBLE&&!isMenuInHideAnimation){
            menuAnimation (mMenu,1f,0f);
        }
    }
    
    public void whenDockViewHide() {
        whenDockViewHide(true);
    }

    public void whenDockViewHide(boolean isMenuAnimation) {
        // The animated path shows the menu only in workspace edit view mode; the false path shows
        // it instantly, clears the hiding flag and unblocks touches.
        if (isMenuAnimation) {
            if (mLauncher.getWorkspace().isInEditViewMode()) {
                menuAnimation(mMenu, 0f, 1f);
            }
        } else {
            mMenu.setVisibility(View.VISIBLE);
            isMenuInHideAnimation=false;
            letMenuTouchEventGo(mMenu);
        }
    }
    
    /**
     * menu animation(hide hotseat,open menu )
     */
    private void showMenuHideHotseat() {
        mAllAnimator.clear();
        // Rows start invisible and each animator's start handler reveals its own row, so they
        // appear one by one.
        mAddToolView.setVisibility(View.INVISIBLE);
        mWallPaperView.setVisibility(View.INVISIBLE);
        mSwitchScreenView.setVisibility(View.INVISIBLE);
        mSystemSettingView.setVisibility(View.INVISIBLE);
        ValueAnimator addToolsViewAnim = menuValueAnimator(mAddToolView,true);
        ValueAnimator wallpaperViewAnim = menuValueAnimator(mWallPaperView,true);     
        ValueAnimator switchScreenViewAnim = menuValueAnimator(mSwitchScreenView,true);
        ValueAnimator systemSettingViewAnim = menuValueAnimator(mSystemSettingView,true);
        mAllAnimator.add(addToolsViewAnim);
        mAllAnimator.add(wallpaperViewAnim);
        mAllAnimator.add(switchScreenViewAnim);
        mAllAnimator.add(systemSettingViewAnim);
        
        // Resets whole-menu alpha so the rows' own alpha is the only fade seen.
        mMenu.setAlpha(1f);
        /**
         * cancel the last animations
         */
        if(bouncer!=null&&bouncer.isRunning()){
            // Animator.cancel also runs the old set's end handler after its cancel handler.
            bouncer.cancel();
        }
        bouncer = new AnimatorSet();
        
        /**
         * Re-create the animations, each one delayed a frame offset after the previous
         */
        for (int i = 0; i < mAllAnimator.size(); i++) {
            ValueAnimator anim=mAllAnimator.get(i);
            // Row i starts after ANIM_FRAME_OFF*i plus a base delay; with a 20 ms offset and 100
            // ms base the four rows start at 100, 120, 140 and 160 ms.
            bouncer.play(anim).after(SettingsValue.ANIM_FRAME_OFF*i+SettingsValue.ANIM_DURATION_MENULISTENTER_FIRST_HALF);
            
        }
        // The menu is shown and blocks touches for the whole stagger; only at the end does the
        // launcher go fullscreen and preload the add-tools panel.
        bouncer.addListener(new Animator.AnimatorListener(){
            @Override
            public void onAnimationStart(Animator animation) {
                mMenu.setVisibility(View.VISIBLE);
                interceptMenuTouchEvent(mMenu);
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                letMenuTouchEventGo(mMenu);
                mLauncher.setFullscreen(true);
				mLauncher.resetDeleteBarY();
				// WidgetPreviewLoad also empties the sub-item parent through removeView.
				WidgetPreviewLoad(MenuOptions.ADDTOOLS);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                letMenuTouchEventGo(mMenu);
            }
        });
        bouncer.start();
    }
    
    private void showHotseatHideMenu() {       
        mAllAnimator.clear();
        ValueAnimator switchScreenViewAnim = menuValueAnimator(mSwitchScreenView,false);
        ValueAnimator wallpaperViewAnim = menuValueAnimator(mWallPaperView,false);
        ValueAnimator addToolsViewAnim = menuValueAnimator(mAddToolView,false);
        ValueAnimator systemSettingViewAnim = menuValueAnimator(mSystemSettingView,false);
        // Added in the reverse of the show order, so the last row to appear leaves first.
        mAllAnimator.add(systemSettingViewAnim);
        mAllAnimator.add(switchScreenViewAnim);
        mAllAnimator.add(wallpaperViewAnim);
        mAllAnimator.add(addToolsViewAnim);

        /**
         * cancel the last animations
         */
        if(bouncer!=null&&bouncer.isRunning()){
            bouncer.cancel();
        }
        bouncer = new AnimatorSet();
        /**
         * Re-create the animations, each one delayed a frame offset after the previous
         */
        for (int i = 0; i < mAllAnimator.size(); i++) {
            ValueAnimator anim=mAllAnimator.get(i);
            // No base delay here: the first row starts at once, then one frame offset per row.
            bouncer.play(anim).after(SettingsValue.ANIM_FRAME_OFF*i);
            
        }
        bouncer.addListener(new Animator.AnimatorListener(){
            @Override
            public void onAnimationStart(Animator animation) {
                interceptMenuTouchEvent(mMenu);
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // The menu is hidden only after every row has finished.
                mMenu.setVisibility(View.INVISIBLE);
                letMenuTouchEventGo(mMenu);
                mLauncher.setFullscreen(false);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                letMenuTouchEventGo(mMenu);
            }
        });
        bouncer.start();
    }
    
    private void showMenuHideSubItem(){
        menuAnimation (mMenu,0f,1f);
        menuAnimation (mSubItemParent,1f,0f);
    }
    
    private void showSubItemHideMenu(){
        menuAnimation (mSubItemParent,0f,1f);
        menuAnimation (mMenu,1f,0f);
    }
    
    /**
     * A null option falls back to index 1 for MenuAnimationController.
     */
    private void showMenuHideSubItem(MenuOptions optionsType){
        if(mLauncher != null){
            mLauncher.setAutoRecover(false);
        }
        if(optionsType !=null){
            menuAnimation (mMenu,mSubItemParent,false,optionsType.ordinal());
        }else{
            menuAnimation (mMenu,mSubItemParent,false,1);
        }
    }
    private void showSubItemHideMenu(MenuOptions optionsType){
        if(optionsType !=null){
            menuAnimation (mMenu,mSubItemParent,true,optionsType.ordinal());
        }else{
            menuAnimation (mMenu,mSubItemParent,true,1);
        }  
    }
    private void showHotseatHideSubItem(){
        menuAnimation (mHotseat,0f,1f);
        menuAnimation (mSubItemParent,1f,0f);
    }
    
    /**
     * Delegates to the shared MenuAnimationController; isExpend true shows the sub-item, and index is the
     * option's ordinal.
     */
    private void menuAnimation(View firstView, View secView,boolean isExpend,int index){
        MenuAnimationController.getInstanceMenu().animationMenu((ViewGroup)firstView,(ViewGroup)secView,isExpend,index);  
    }
    /******************************
     * marks whether the menu is in its hide animation
     */
    public void setMenuFlag(boolean s){
        isMenuInHideAnimation=s;
    }
    /******************************
     * control the menu list move up and down
     */  
    private ValueAnimator menuValueAnimator(final View view,final boolean ture){
        
        // ture true runs value 1→0, placing the row at y = 250·v and alpha 1−v, so it rises from
        // 250 to 0 while fading in; false reverses this. At v = 0.4 the row is at y = 100 with
        // alpha 0.6.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ValueAnimator objectAnimator;
        if(ture){
            objectAnimator = ValueAnimator.ofFloat( 1f,0f);
        }else{
            objectAnimator=ValueAnimator.ofFloat( 0f,1f);
        }
        objectAnimator.setDuration(SettingsValue.ANIM_DURATION_MENULIST_FIRST_HALF);
        objectAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        objectAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Entering rows become visible only when their own animator starts; leaving rows
                // are hidden only when theirs ends.
                if(ture){
                    view.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
            
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                if(!ture){
                    view.setVisibility(View.INVISIBLE);
                }                
                // The hardware layer lasts only while the animator runs.
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
               
            }
        });
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float status = (Float)(animation.getAnimatedValue());
                // setY places the row at that absolute Y within its parent, not as an offset.
                view.setY(ANIM_TRANSLATE_DISTANCE * status);
                view.setAlpha(1-status);
            }
        });       
        
        return objectAnimator;
    }
    
    private void menuAnimation(final View view,float start,final float end) {
        menuAnimation (view,start,end,null);
    }    
    /**
     * Plays a view Animation, which moves only the drawing, not the layout; only start and end
     * values of 0 or 1 are handled. Showing (0→1) slides from 250 to 0 and hiding (1→0) from 0 to
     * 250.
     */
    private void menuAnimation(final View view,float start,final float end, final Runnable action) {
        // Only mMenu drives the hiding flag, which is cleared again in the end handler.
        if(view==mMenu){
            if(end==0f){
                isMenuInHideAnimation=true;
            }else{
                isMenuInHideAnimation=false;
            }
        }
        float fromYDelta = 0f, toYDelta = ANIM_TRANSLATE_DISTANCE;
        if (end == 1f)
            fromYDelta = ANIM_TRANSLATE_DISTANCE;
        if (start == 0f)
            toYDelta = 0f;
        // true makes both parts share the set's interpolator.
        AnimationSet animSet = new AnimationSet(true);
        animSet.setDuration(SettingsValue.ANIM_DURATION_EDITMODE_LATER_HALF);
        animSet.setInterpolator(SettingsValue.ANIM_INTERPOLATOR_EDITMODE_FIRST_HALF);
        TranslateAnimation tranAnim = new TranslateAnimation(
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
                0f, Animation.ABSOLUTE, fromYDelta,
                Animation.ABSOLUTE, toYDelta);
        AlphaAnimation alphaAnim = new AlphaAnimation(start, end);
        animSet.addAnimation(tranAnim);
        animSet.addAnimation(alphaAnim);

        animSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // A shown view is made visible before its first frame; each of the three known
                // views starts blocking touches by identity check.
                if (end == 1f) {
                    view.setVisibility(View.VISIBLE);
                }
                if(view == mSubItemParent){
                    interceptSubItemTouchEvent();
                }
                if(view == mMenu){
                    interceptMenuTouchEvent(view);
                }
                if(view == mHotseat){
                    ((Hotseat)mHotseat).mShouldInterceptTouchEvent = true;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A hidden view becomes GONE, unlike the menu rows, which end INVISIBLE.
                if (end == 0f) {
                    view.setVisibility(View.GONE);
                } else if (end == 1f) {
                    view.setVisibility(View.VISIBLE);
                }
                if(view == mMenu){
                    isMenuInHideAnimation=false;
                }
                if(view == mSubItemParent){
                    letSubItemTouchEventGo();
                }
                if(view == mMenu){
                    letMenuTouchEventGo(view);
                }
                if(view == mHotseat){
                    ((Hotseat)mHotseat).mShouldInterceptTouchEvent = false;
                }
                // The caller's action runs last, after visibility and touch blocking are settled.
                if (null != action) {
                    action.run();
                }
            }
        });

        view.startAnimation(animSet);
    }    
    /**
     * mSubItemParent must be a CustomRelativeLayout or this cast fails.
     */
    public void interceptSubItemTouchEvent(){
        CustomRelativeLayout customRel = (CustomRelativeLayout)mSubItemParent;
        customRel.interceptTouchEvent();
    }
    
    public void letSubItemTouchEventGo(){
        CustomRelativeLayout customRel = (CustomRelativeLayout)mSubItemParent;
        customRel.letTouchEventGo();
    }
    
    /**
     * The view passed in must be a MenuListLinearLayout.
     */
    public void interceptMenuTouchEvent(View view){
        MenuListLinearLayout listlayout = (MenuListLinearLayout)view;
        listlayout.interceptTouchEvent();
    }
    
    public void letMenuTouchEventGo(View view){
        MenuListLinearLayout listlayout = (MenuListLinearLayout)view;
        listlayout.letTouchEventGo();
    }
    
    /**
     * Both branches block touches on the sub-item and the menu. Only isExpend true marks the menu as
     * hiding; false clears that mark.
     */
    @Override
    public void startAnimationFromMap(boolean isExpend,Object menuView) {
        if(isExpend){
            setMenuFlag(true);
            interceptSubItemTouchEvent();
            interceptMenuTouchEvent((View)menuView);
        }else{
            setMenuFlag(false);
            interceptSubItemTouchEvent();
            interceptMenuTouchEvent((View)menuView); 
        } 
    }
    @Override
    public void endAnimationFromMap(boolean isExpend,Object menuView) {
        // Only isExpend true clears the hiding mark; touches are released in both cases.
        if(isExpend){
            setMenuFlag(false);
            letSubItemTouchEventGo();
            letMenuTouchEventGo((View)menuView);
        }else{
            letSubItemTouchEventGo();
            letMenuTouchEventGo((View)menuView);
        }
    }
}
