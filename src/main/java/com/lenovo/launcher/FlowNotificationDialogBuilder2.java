/*
 * Shows the same data-usage prompt as an activity's own content instead of an AlertDialog.
 * setupView sets the layout and window background, formats the title and message with packageName,
 * and wires the cancel and ok buttons to the optional listeners. The checkbox field is assigned
 * after the click handlers are attached, which works because the handlers read it only at click
 * time.
 */
package com.lenovo.launcher;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class FlowNotificationDialogBuilder2 {
	private TextView mMessage;
	private CheckBox mDisplayOnceCheckBox;

	public interface OnPositiveClickListener {
		public void onClick(boolean displayOnce);
	}
	
	public interface OnNegativeClickListener{
		public void onClick();
	}

	OnPositiveClickListener onPositiveClickListener;
	OnNegativeClickListener onNegativeClickListener;

	public void setupView(final String packageName,Activity activity) {
		activity.setContentView(R.layout.find_flow_notification2);
		//去掉activity与window之间的间隔
		activity.findViewById(android.R.id.content).setPadding(0,0,0,0);
		// The dialog background drawable is applied to the window only on API 21 and above.
		if(Build.VERSION.SDK_INT>20){
			activity.getWindow().setBackgroundDrawableResource(R.drawable.flow_notification_dialog_background);
		}
		activity.setTitle(String.format(activity.getString(R.string.data_usage_reminder), packageName));
		activity.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(onNegativeClickListener != null)
					onNegativeClickListener.onClick();
				
			}
		});

		activity.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both buttons check for a null listener, so clicking before the setters run does
				// nothing.
				if(onPositiveClickListener != null)
					onPositiveClickListener.onClick(mDisplayOnceCheckBox.isChecked());
				
			}
		});
		
		mDisplayOnceCheckBox = (CheckBox) activity.findViewById(R.id.checkBox);
		mMessage = (TextView) activity.findViewById(R.id.mssage);
        mMessage.setText(String.format(activity.getString(R.string.network_check_dialog_message),packageName));
	}

	public void setListener(OnPositiveClickListener onPositiveClickListener) {
		this.onPositiveClickListener = onPositiveClickListener;
	}
	
	public void setNegativeClickListener(OnNegativeClickListener onNegativeClickListener){
		this.onNegativeClickListener = onNegativeClickListener;
	}

}
