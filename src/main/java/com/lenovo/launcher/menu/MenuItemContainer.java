/*
 * Base class for the panels shown in place of the menu. Subclasses must supply loadData, which
 * runs each time the panel is shown or preloaded. Back returns true by default, letting the
 * controller collapse it, and the home and removal hooks do nothing.
 */
package com.lenovo.launcher.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lenovo.launcher.Launcher;

public abstract class MenuItemContainer extends RelativeLayout {
    protected Launcher mLauncher;
    
    public MenuItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setLauncher(Launcher lau) {
        mLauncher = lau;
    }
    
    protected abstract void loadData();
    
    protected boolean onBackPressed() {
        return true;
    }
    
    protected void onHomePressed() {
    }
    
    protected void onViewRemoved() {
    }
}
