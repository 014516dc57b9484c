/*
 * Animates a horizontal row of menu items into and out of a sub-panel. setMapPoint first records
 * each child's resting x and y and a width taken from the third child. The two animationMenu
 * methods then read those points to slide the row's children relative to a pressed index while
 * cross-fading the row with the sub-panel. Each animation asks the shared MenuController to set
 * the menu flag and intercept touches on both views when it starts, and to release them when it
 * ends. One shared instance holds the points, so setMapPoint must run before either animation
 * method, and again whenever the row is laid out differently.
 */
package com.lenovo.launcher.menu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuMap
{

    /**
     * Created lazily by getInstance; every caller shares the captured points, controller and item
     * width stored below.
     */
    private static MenuMap sInstance=null;
    private HashMap<Integer,PointMap>  mMenPointMap;
    /**
     * Resting positions of the row's children in child order, refilled by each setMapPoint call;
     * child i is put back at entry i when an animation ends.
     */
    private ArrayList<PointMap> mMenuPointList = new ArrayList<PointMap>();
    /**
     * Length in milliseconds of every single animator built here; in animationMenu2 the staggered
     * delays add to it, so a whole set can run for up to 102 + 240 = 342 ms.
     */
    private static final int  durationTime = 240;
    private MenuController mController;
    /**
     * Half the third child's x, set in setMapPoint; with children at x 0, 120, 240, 360 it is 120.
     * It sets how far past the row's ends the outer children slide, and where the sub-panel's
     * scale pivot sits.
     */
    private float itemWidth = 0;
    private ArrayList<ValueAnimator> mAllAnimator = new ArrayList<ValueAnimator>();

    /**
     * Staggered set built by animationMenu2; each call creates a new set and replaces this
     * reference.
     */
    AnimatorSet bouncer = null;

    public static MenuMap getInstance()
    {
        if(sInstance==null)
        {
            sInstance = new MenuMap();
        }
        return sInstance;
    }


    /**
     * Mutable x/y pair for one child's resting position; y is recorded, but only x is read by the
     * animations.
     */
    class PointMap
    {
        float x = 0;
        float y = 0;
    }

    /**
     * Stores the controller and records the current x and y of every child of menu, in child
     * order. It must run after the row is laid out, because getX reflects layout position plus
     * translation at that moment; later setX calls back to these values restore that state. The
     * controller is stored even when menu is null, in which case the point list is left as it was.
     */
    public void setMapPoint(ViewGroup menu,MenuController menuController)
    {
        mController = menuController;
        if(menu==null||mMenuPointList==null)
        {
            return;
        }

        // Clearing first keeps list indexes aligned with child indexes when the row is captured
        // again.
        mMenuPointList.clear();
        int count = menu.getChildCount();

        for(int i = 0;i<count;i++){
            View v = menu.getChildAt(i);
            PointMap xy = new PointMap();

            xy.x = v.getX();
            xy.y = v.getY();
            Log.i("MenuPointMap","xy.x:"+xy.x+"----xy.y"+xy.y);

            mMenuPointList.add(xy);
        }
        // Needs at least three children, or get(2) throws IndexOutOfBoundsException. Example: a
        // third child at x 240 gives itemWidth 120.
        itemWidth = mMenuPointList.get(2).x/2;
        Log.i("MenuPointMap","itemWidth:"+itemWidth);
    }

    /**
     * Cross-fades the row view with subItem using one 240 ms animator. On expand, children before
     * index slide to the first point minus itemWidth, children after it slide to the last point
     * plus itemWidth, and the pressed child stays put; meanwhile the row fades out and subItem
     * fades in and widens from 0.8 to 1.0 scale. On collapse, the outer children start at those
     * two edge positions and return to their recorded x. index must be a valid entry of the point
     * list, because the start listener reads it for the pivot.
     */
    public void animationMenu(ViewGroup view,ViewGroup subItem,boolean isExpand,int index)
    {
        if(isExpand)
        {
            // The menu flag is set for the duration of the expand and cleared in onAnimationEnd.
            mController.setMenuFlag(true);
            ValueAnimator anim = ValueAnimator.ofFloat(0.0f,1.0f);

            // Edge targets are computed once per call from the recorded points. Example: points 0,
            // 120, 240, 360 with itemWidth 120 give indexFirstx -120 and indexLastx 480.
            final float indexFirstx=mMenuPointList.get(0).x-itemWidth;
            final float indexLastx =mMenuPointList.get(mMenuPointList.size()-1).x+itemWidth;

            anim.setDuration(durationTime);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.addListener(new Animator.AnimatorListener()
            {

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // Snaps every child back to its recorded x, so the hidden row is already in
                    // its resting layout when it is shown again.
                    for(int i = 0;i<mMenuPointList.size();i++){
                        View v = view.getChildAt(i);
                        if(v!=null){
                            if( i<=index )
                            {
                                v.setX(mMenuPointList.get(i).x);
                            }
                            else
                            {
                                v.setX(mMenuPointList.get(i).x);
                            }
                        }
                    }

                    // The row ends hidden by alpha and visibility alone, since its children were
                    // already moved back above.
                    view.setAlpha(0.0f);
                    view.setVisibility(View.INVISIBLE);

                    subItem.setAlpha(1.0f);
                    subItem.setVisibility(View.VISIBLE);
                    mController.setMenuFlag(false);
                    subItem.setScaleX(1.0f);
                    // Releases the touch interception started in onAnimationStart, so both views
                    // stay intercepted for the whole run.
                    mController.letSubItemTouchEventGo();
                    mController.letMenuTouchEventGo(view);
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }

                @Override
                public void onAnimationStart(Animator animation)
                {
                    view.setVisibility(View.VISIBLE);
                    view.setAlpha(1.0f);

                    subItem.setVisibility(View.VISIBLE);
                    subItem.setAlpha(0.0f);
                    // Pivot at the pressed child's recorded x plus half of itemWidth, so the
                    // sub-panel widens outward from there. Example: pressed x 120 and itemWidth
                    // 120 give pivot 180.
                    subItem.setPivotX(mMenuPointList.get(index).x+itemWidth/2);
                    subItem.setScaleX(0.8f);
                    mController.interceptSubItemTouchEvent();
                    mController.interceptMenuTouchEvent(view);
                }
            });
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    // moveValue runs from 0 to 1 along the accelerate-decelerate curve.
                    float moveValue = (Float) animation.getAnimatedValue();
                    float disX = 0;

                    // Example with points 0, 120, 240, 360, itemWidth 120, index 1 and moveValue
                    // 0.5: child 0 gets disX -120 * 0.5 = -60 and sits at -60, child 2 gets (480 -
                    // 240) * 0.5 = 120 and sits at 360, child 3 sits at 420, and child 1 stays at
                    // 120.
                    for (int i = 0; i < mMenuPointList.size(); i++) {
                        View v = view.getChildAt(i);
                        if (v != null) {
                            if (i < index) { // left
                                disX = indexFirstx-mMenuPointList.get(i).x;
                            } else if (i == index) {// center
                                disX = 0;
                            } else {// right
                                disX = indexLastx-mMenuPointList.get(i).x;
                            }

                            disX = moveValue * disX;
                            v.setX(mMenuPointList.get(i).x + disX);
                        }
                    }
                    // Row alpha and subItem alpha always sum to 1, so the two panels cross-fade.
                    view.setAlpha(1.0f - moveValue);
                    subItem.setAlpha(moveValue);
                    float animScale = 0.8f;
                    // Scale grows linearly from 0.8 at moveValue 0 to 1.0 at moveValue 1.
                    animScale = animScale + 0.2f * moveValue;
                    subItem.setScaleX(animScale);
                }
            });
            anim.start();
        }
        else
        {
            // Unlike expand, collapse clears the menu flag at once and never sets it during the
            // run.
            mController.setMenuFlag(false);
            ValueAnimator anim = ValueAnimator.ofFloat(0.0f,1.0f);

            final float indexFirstx=mMenuPointList.get(0).x-itemWidth;
            final float indexLastx =mMenuPointList.get(mMenuPointList.size()-1).x+itemWidth;

            anim.setDuration(durationTime);
            // A decelerate factor of 1.5 makes the outer children move fast at first and slow
            // toward the end.
            anim.setInterpolator(new DecelerateInterpolator(1.5f));
            anim.addListener(new Animator.AnimatorListener()
            {

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    for(int i = 0;i<mMenuPointList.size();i++){
                        View v = view.getChildAt(i);
                        if(v!=null){
                            if( i<=index )
                            {
                                v.setX(mMenuPointList.get(i).x);
                            }
                            else
                            {
                                v.setX(mMenuPointList.get(i).x);
                            }
                        }
                    }

                    // The row ends fully shown; subItem is hidden at alpha 0, and its scale is
                    // reset to 1.0 after the shrink below.
                    view.setAlpha(1.0f);
                    view.setVisibility(View.VISIBLE);

                    subItem.setAlpha(0.0f);
                    subItem.setVisibility(View.INVISIBLE);
                    subItem.setScaleX(1.0f);
                    mController.letSubItemTouchEventGo();
                    mController.letMenuTouchEventGo(view);
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }

                @Override
                public void onAnimationStart(Animator animation)
                {
                    // The row is kept VISIBLE but at alpha 0, so the update listener can fade it
                    // in.
                    view.setVisibility(View.VISIBLE);
                    view.setAlpha(0.0f);

                    subItem.setVisibility(View.VISIBLE);
                    subItem.setAlpha(1.0f);
                    subItem.setPivotX(mMenuPointList.get(index).x+itemWidth/2);
                    subItem.setScaleX(1.0f);
                    mController.interceptSubItemTouchEvent();
                    mController.interceptMenuTouchEvent(view);
                }
            });
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    float moveValue = (Float) animation.getAnimatedValue();
                    float disX = 0;

                    for(int i = 0;i<mMenuPointList.size();i++){
                        View v = view.getChildAt(i);
                        if(v!=null){
                            // Children before index move from indexFirstx back to their recorded
                            // x: with point 0, indexFirstx -120 and moveValue 0.25, the child sits
                            // at -120 + 0.25 * 120 = -90. Children after index do the same
                            // starting from indexLastx.
                            if( i<index )
                            {
                                disX = mMenuPointList.get(i).x-indexFirstx;
                                disX = moveValue*disX;
                                v.setX(indexFirstx+disX);
                            }
                            else if(i == index)
                            {
                                // the pressed item stays in place
                            }
                            else
                            {
                                disX = mMenuPointList.get(i).x-indexLastx;
                                disX = moveValue*disX;
                                v.setX(indexLastx+disX);
                            }
                        }
                    }
                    view.setAlpha(moveValue);
                    subItem.setAlpha(1.0f-moveValue);
                    float animScale = 1.0f;
                    // Scale shrinks from 1.0 to 0.9 during collapse; onAnimationEnd then puts it
                    // back to 1.0 once the panel is hidden.
                    animScale = animScale - 0.1f * moveValue;
                    subItem.setScaleX(animScale);
                }
            });
            anim.start();
        }
    }

    /**
     * Builds one child's expand animator without starting it. Children before pressIndex drift 20
     * px left, children after it drift 20 px right, the pressed child stays, and all fade from
     * alpha 1 to 0. At the end the child is placed back at its recorded x with alpha 0. Example:
     * index 3, pressIndex 1, recorded x 360 and moveValue 0.5 give x 370 and alpha 0.5.
     */
    private ValueAnimator getMenuAnimatorExpand(final int index,final int pressIndex,final View view,final float indexFirstx,final float indexLastx)
    {
        ValueAnimator anim = ValueAnimator.ofFloat(0.0f,1.0f);

        anim.setDuration(durationTime);
        anim.addListener(new Animator.AnimatorListener()
        {

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                view.setAlpha(0.0f);
                view.setX(mMenuPointList.get(index).x);
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }

            @Override
            public void onAnimationStart(Animator animation)
            {
                view.setAlpha(1.0f);
                view.setX(mMenuPointList.get(index).x);
            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float moveValue = (Float) animation.getAnimatedValue();
                float disX = 0;

                if( index<pressIndex )
                {
                    disX = -20;
                }
                else if(index == pressIndex)
                {
                    disX = 0;
                }
                else
                {
                    disX = 20;
                }

                view.setX(mMenuPointList.get(index).x+moveValue*disX);
                view.setAlpha(1.0f-moveValue);
            }
        });

        return anim;
    }

    /**
     * Reverse of getMenuAnimatorExpand: the child starts 20 px out on its own side and returns to
     * its captured x while fading in from 0 to 1.
     */
    private ValueAnimator getMenuAnimatorZoom(final int index,final int pressIndex,final View view,final float indexFirstx,final float indexLastx)
    {
        ValueAnimator anim = ValueAnimator.ofFloat(0.0f,1.0f);

        anim.setDuration(durationTime);
        anim.addListener(new Animator.AnimatorListener()
        {

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // The end state forces full alpha at the recorded x, whatever value the last frame
                // produced.
                view.setAlpha(1.0f);
                view.setX(mMenuPointList.get(index).x);
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }

            @Override
            public void onAnimationStart(Animator animation)
            {
                view.setAlpha(0.0f);
                view.setX(mMenuPointList.get(index).x);
            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float moveValue = (Float) animation.getAnimatedValue();
                float disX = 0;

                if( index<pressIndex )
                {
                    disX = 20;
                }
                else if(index == pressIndex)
                {
                    disX = 0;
                }
                else
                {
                    disX = -20;
                }

                // Starts 20 px from the recorded x, on the side away from pressIndex, and closes
                // the gap. Example: index 0, pressIndex 2, x 0 and moveValue 0.25 give -20 + 5 =
                // -15; index 3 with x 360 gives 380 - 5 = 375.
                view.setX(mMenuPointList.get(index).x-disX+moveValue*disX);
                view.setAlpha(moveValue);
            }
        });

        return anim;
    }

    /**
     * Builds the sub-panel animator. On expand it fades from 0 to 1 while widening from 0.9 to 1.0
     * scale; on collapse it does the reverse. It leaves the view VISIBLE at its end even after
     * fading out, and the set listener in animationMenu2, which runs after all members finish,
     * sets the final visibility.
     */
    private ValueAnimator getSubItemViewAnimator(final int pressIndex,final View view,final boolean isExpand)
    {
        ValueAnimator anim = ValueAnimator.ofFloat(0.0f,1.0f);

        anim.setDuration(durationTime);
        anim.addListener(new Animator.AnimatorListener()
        {

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                view.setVisibility(View.VISIBLE);
                if(isExpand)
                {
                    view.setAlpha(1.0f);
                    view.setScaleX(1.0f);
                }
                else
                {
                    view.setAlpha(0.0f);
                    // The collapsed sub-panel keeps scale 0.9, which is the same scale the next
                    // expand starts from.
                    view.setScaleX(0.9f);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }

            @Override
            public void onAnimationStart(Animator animation)
            {
                view.setVisibility(View.VISIBLE);
                if(isExpand)
                {
                    view.setAlpha(0.0f);
                    view.setScaleX(0.9f);
                }
                else
                {
                    view.setAlpha(1.0f);
                    view.setScaleX(1.0f);
                }
            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float moveValue = (Float) animation.getAnimatedValue();
                if(isExpand)
                {
                    view.setAlpha(moveValue);
                    float animScale = 0.9f;
                    animScale = animScale + 0.1f * moveValue;
                    view.setScaleX(animScale);
                }
                else
                {
                    view.setAlpha(1.0f-moveValue);
                    float animScale = 1.0f;
                    animScale = animScale - 0.1f * moveValue;
                    view.setScaleX(animScale);
                }
            }
        });

        return anim;
    }

    /**
     * Staggered version of animationMenu. Each of the first four children gets its own 240 ms
     * animator and the sub-panel gets another, all gathered into one AnimatorSet; the after(delay)
     * calls start each member a multiple of 34 ms after the set starts. It reads children 0 to 3
     * directly, so the row needs at least four children, and only a pressIndex of 0 to 3 adds the
     * members to the set.
     */
    public void animationMenu2(ViewGroup view,ViewGroup subItem,boolean isExpand,int pressIndex)
    {
        if(isExpand)
        {
            // The flag stays set until the set's end listener clears it.
            mController.setMenuFlag(true);
            mAllAnimator.clear();
            final float indexFirstx=mMenuPointList.get(0).x-itemWidth;
            final float indexLastx =mMenuPointList.get(mMenuPointList.size()-1).x+itemWidth;

            ValueAnimator animClean = getMenuAnimatorExpand(0,pressIndex,view.getChildAt(0),indexFirstx,indexLastx);
            ValueAnimator animTool = getMenuAnimatorExpand(1,pressIndex,view.getChildAt(1),indexFirstx,indexLastx);
            ValueAnimator animWallpaper = getMenuAnimatorExpand(2,pressIndex,view.getChildAt(2),indexFirstx,indexLastx);
            ValueAnimator animSetting = getMenuAnimatorExpand(3,pressIndex,view.getChildAt(3),indexFirstx,indexLastx);
            ValueAnimator animSecond = getSubItemViewAnimator(pressIndex,subItem,isExpand);

            bouncer = new AnimatorSet();
            // Expand ripples outward: the pressed child starts at once and each step away adds 34
            // ms, so pressIndex 1 gives delays 34, 0, 34, 68. The sub-panel starts at 68 ms in
            // every case.
            switch(pressIndex)
            {
            case 0:
                bouncer.play(animClean).after(0);
                bouncer.play(animTool).after(34);
                bouncer.play(animWallpaper).after(68);
                bouncer.play(animSetting).after(102);
                bouncer.play(animSecond).after(68);
                break;
            case 1:
                bouncer.play(animClean).after(34);
                bouncer.play(animTool).after(0);
                bouncer.play(animWallpaper).after(34);
                bouncer.play(animSetting).after(68);
                bouncer.play(animSecond).after(68);
                break;
            case 2:
                bouncer.play(animClean).after(68);
                bouncer.play(animTool).after(34);
                bouncer.play(animWallpaper).after(0);
                bouncer.play(animSetting).after(34);
                bouncer.play(animSecond).after(68);
                break;
            case 3:
                bouncer.play(animClean).after(102);
                bouncer.play(animTool).after(68);
                bouncer.play(animWallpaper).after(34);
                bouncer.play(animSetting).after(0);
                bouncer.play(animSecond).after(68);
                break;
            default:
                break;
            };

            bouncer.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // The child animators left every child at alpha 0, so the row is set back to
                    // alpha 1 and hidden through visibility instead; a later collapse fades each
                    // child back in.
                    view.setAlpha(1.0f);
                    view.setVisibility(View.INVISIBLE);

                    subItem.setVisibility(View.VISIBLE);
                    mController.setMenuFlag(false);
                    mController.letSubItemTouchEventGo();
                    mController.letMenuTouchEventGo(view);
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }

                @Override
                public void onAnimationStart(Animator animation)
                {
                    view.setVisibility(View.VISIBLE);
                    view.setAlpha(1.0f);

                    subItem.setVisibility(View.VISIBLE);
                    // Touch interception on both views starts here and is released in
                    // onAnimationEnd, covering the whole staggered run.
                    mController.interceptSubItemTouchEvent();
                    mController.interceptMenuTouchEvent(view);
                }
            });

            bouncer.start();

        }
        else
        {
            // Collapse clears the flag at once, and the end listener clears it again.
            mController.setMenuFlag(false);
            mAllAnimator.clear();
            final float indexFirstx=mMenuPointList.get(0).x-itemWidth;
            final float indexLastx =mMenuPointList.get(mMenuPointList.size()-1).x+itemWidth;

            ValueAnimator animClean = getMenuAnimatorZoom(0,pressIndex,view.getChildAt(0),indexFirstx,indexLastx);
            ValueAnimator animTool = getMenuAnimatorZoom(1,pressIndex,view.getChildAt(1),indexFirstx,indexLastx);
            ValueAnimator animWallpaper = getMenuAnimatorZoom(2,pressIndex,view.getChildAt(2),indexFirstx,indexLastx);
            ValueAnimator animSetting = getMenuAnimatorZoom(3,pressIndex,view.getChildAt(3),indexFirstx,indexLastx);
            ValueAnimator animSecond = getSubItemViewAnimator(pressIndex,subItem,isExpand);

            bouncer = new AnimatorSet();
            // Delays in child order for each pressIndex: 0 gives 102, 68, 34, 0; 1 gives 34, 0,
            // 34, 68; 2 gives 68, 34, 0, 34; 3 gives 0, 34, 68, 102. The sub-panel starts fading
            // out at 0 ms in every case.
            switch(pressIndex)
            {
            case 0:
                bouncer.play(animClean).after(102);
                bouncer.play(animTool).after(68);
                bouncer.play(animWallpaper).after(34);
                bouncer.play(animSetting).after(0);
                bouncer.play(animSecond).after(0);
                break;
            case 1:
                bouncer.play(animClean).after(34);
                bouncer.play(animTool).after(0);
                bouncer.play(animWallpaper).after(34);
                bouncer.play(animSetting).after(68);
                bouncer.play(animSecond).after(0);
                break;
            case 2:
                bouncer.play(animClean).after(68);
                bouncer.play(animTool).after(34);
                bouncer.play(animWallpaper).after(0);
                bouncer.play(animSetting).after(34);
                bouncer.play(animSecond).after(0);
                break;
            case 3:
                bouncer.play(animClean).after(0);
                bouncer.play(animTool).after(34);
                bouncer.play(animWallpaper).after(68);
                bouncer.play(animSetting).after(102);
                bouncer.play(animSecond).after(0);
                break;
            default:
                break;
            };

            bouncer.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // The row is made fully visible, since each child already ended at alpha 1 at
                    // its recorded x.
                    view.setAlpha(1.0f);
                    view.setVisibility(View.VISIBLE);

                    subItem.setVisibility(View.INVISIBLE);
                    mController.setMenuFlag(false);
                    mController.letSubItemTouchEventGo();
                    mController.letMenuTouchEventGo(view);
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }

                @Override
                public void onAnimationStart(Animator animation)
                {
                    view.setVisibility(View.VISIBLE);
                    view.setAlpha(1.0f);

                    subItem.setVisibility(View.VISIBLE);
                    mController.interceptSubItemTouchEvent();
                    mController.interceptMenuTouchEvent(view);
                }
            });

            bouncer.start();

        }
    }
}
