/*
 * An edit text for folder names. It tells its folder that editing is done when back is pressed,
 * catching the key before the input method consumes it, and after inflation it takes its text
 * color from the launcher context.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class FolderEditText extends EditText {

    private BaseFolder mFolder;

    public FolderEditText(Context context) {
        super(context);
    }

    public FolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFolder(BaseFolder folder) {
        mFolder = folder;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // setFolder must have run before back is pressed. Returning super's result still lets the
        // input method close itself.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mFolder.doneEditingFolderName(true);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        LauncherContext launcherContext = LauncherAppState.getInstance().getLauncherContext();
        setTextColor(launcherContext.getTextColor());
    }
}
