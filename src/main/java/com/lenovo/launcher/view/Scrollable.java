package com.lenovo.launcher.view;

public interface Scrollable {
    /**
     * move up to see the next detail
     */
    public void moveUp(float descY);
    
    /**
     * move down to see the last detail
     */
    public void moveDown(float descY);

    /**
     * make an interrupt
     */
    public void endScroll();

    /**
     * restart the scroller
     */
    public void startScroll();


    /**
     * if there is a child scrolling, then cannot moveup or down
     */
    public boolean isChildScrolling();
    
    /**
     * Checked before every move and snap. When false, gestures are still tracked but nothing
     * moves.
     */
    public boolean canDealWithGesture();

    /**
     * Receives the down point and decides whether later moves may start a scroll.
     */
    public boolean canHandleMoveEvent(int downX, int downY);
    
    public void snapUp();
    
    public void snapDown();
    
    /**
     * Asked only when the release is not a fling. Snapping down is tried before snapping up.
     */
    public boolean canSnapUpWhenActionUp();
    
    public boolean canSnapDownWhenActionUp();
    
    public void disableHardwareAccelerate();
    
    public void enableHardwareAccelerate();
}
