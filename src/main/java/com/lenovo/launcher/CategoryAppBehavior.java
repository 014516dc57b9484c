/*
 * Declares two no-argument void hooks, named for before and after showing.
 */
package com.lenovo.launcher;

/**
 *    自定义界面显示前后要做的动作
 */
public interface CategoryAppBehavior {
    public abstract void beforeShowBehavior();

    public abstract void afterShowBehavior();

}
