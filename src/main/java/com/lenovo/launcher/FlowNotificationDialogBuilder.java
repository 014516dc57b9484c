/*
 * Builds an alert dialog that warns about data usage for a named package, using a custom layout
 * with a message and a checkbox. The constructor inflates the layout, formats the title and
 * message with packageName, and wires both buttons and the back key. Listeners are set afterwards
 * through the setters and are read only when a button is clicked. The positive button passes the
 * checkbox state to its listener.
 */
package com.lenovo.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class FlowNotificationDialogBuilder extends AlertDialog.Builder {
	private TextView mMessage;
	private CheckBox mDisplayOnceCheckBox;

	public FlowNotificationDialogBuilder(Context context, final String packageName) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.find_flow_notification, null);
		setView(v);

		mDisplayOnceCheckBox = (CheckBox) v.findViewById(R.id.checkBox);
		mMessage = (TextView) v.findViewById(R.id.mssage);
		
        setTitle(String.format(getContext().getString(R.string.data_usage_reminder),packageName));
        mMessage.setText(String.format(getContext().getString(R.string.network_check_dialog_message),packageName));
        // The negative listener is optional; clicking exit with none set only closes the dialog.
        setNegativeButton(R.string.dialog_exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(onNegativeClickListener != null)
					onNegativeClickListener.onClick();
			}
		});
        
        setPositiveButton(getContext().getResources().getString(R.string.dialog_continue),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The checkbox is read at click time, so the listener gets whatever the
						// user left it as; setListener must have been called before this click.
						onPositiveClickListener.onClick(mDisplayOnceCheckBox.isChecked());
					}
				});
        setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back dismisses on key release; returning false lets the default key handling
				// still run.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					dialog.dismiss();
				}
				return false;
			}
		});
	}

	public interface OnPositiveClickListener {
		public void onClick(boolean displayOnce);
	}
	
	public interface OnNegativeClickListener{
		public void onClick();
	}

	/**
	 * Assigned through the setters below and read inside the button callbacks.
	 */
	OnPositiveClickListener onPositiveClickListener;
	OnNegativeClickListener onNegativeClickListener;

	public void setListener(OnPositiveClickListener onPositiveClickListener) {
		this.onPositiveClickListener = onPositiveClickListener;
	}
	
	public void setNegativeClickListener(OnNegativeClickListener onNegativeClickListener){
		this.onNegativeClickListener = onNegativeClickListener;
	}

}
