package com.lenovo.launcher;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Key handling for the items of an open folder: the arrow keys move the focus to the next item
 * in reading order (left/up back, right/down on), and BACK or ESCAPE closes the folder.
 */
public class FolderKeyEventListener implements View.OnKeyListener {

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent e) {
        final boolean handleKeyEvent = e.getAction() != KeyEvent.ACTION_UP;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
                if (handleKeyEvent) {
                    return moveFocus(v, -1);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (handleKeyEvent) {
                    return moveFocus(v, 1);
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                if (handleKeyEvent) {
                    BaseFolder folder = findFolder(v);
                    if (folder != null && folder.getContext() instanceof Launcher) {
                        ((Launcher) folder.getContext()).closeFolder();
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    /** Moves the focus delta places along the items of the page in reading order. */
    private static boolean moveFocus(View v, int delta) {
        if (!(v.getParent() instanceof ShortcutAndWidgetContainer)) {
            return false;
        }
        ShortcutAndWidgetContainer parent = (ShortcutAndWidgetContainer) v.getParent();
        if (!(parent.getParent() instanceof CellLayout)) {
            return false;
        }
        CellLayout layout = (CellLayout) parent.getParent();
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
        final int countX = layout.getCountX();
        final int total = countX * layout.getCountY();
        int index = lp.cellY * countX + lp.cellX + delta;
        while (index >= 0 && index < total) {
            View next = layout.getChildAt(index % countX, index / countX);
            if (next != null && next != v) {
                next.requestFocus();
                return true;
            }
            index += delta;
        }
        return false;
    }

    private static BaseFolder findFolder(View v) {
        ViewGroup p = v.getParent() instanceof ViewGroup ? (ViewGroup) v.getParent() : null;
        while (p != null) {
            if (p instanceof BaseFolder) {
                return (BaseFolder) p;
            }
            p = p.getParent() instanceof ViewGroup ? (ViewGroup) p.getParent() : null;
        }
        return null;
    }
}
