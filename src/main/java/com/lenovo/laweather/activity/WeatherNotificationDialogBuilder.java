/*
 * Fills a host activity with a data-usage reminder layout and wires its two buttons to
 * caller-supplied listeners. setupView sets the title and chooses the message text based on
 * whether any cities are saved. The click handlers read the listener fields at click time, so
 * setListener and setNegativeClickListener work whether they are called before or after setupView.
 */
package com.lenovo.laweather.activity;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lenovo.laweather.R;
import com.lenovo.laweather.util.WUtils;

public class WeatherNotificationDialogBuilder {

    private TextView mMessage;
    private CheckBox mDisplayOnceCheckBox;

    public interface OnPositiveClickListener {
        void onClick(boolean checked);
    }
    public interface OnNegativeClickListener {
        void onClick();
    }
    OnPositiveClickListener onPositiveClickListener;
    OnNegativeClickListener onNegativeClickListener;
    /**
     * The title argument fills the format placeholders in both the window title and the message.
     */
    public void setupView(String title, Activity activity) {
        activity.setContentView(R.layout.weather_notification);
        activity.findViewById(android.R.id.content).setPadding(0, 0, 0, 0);
        // Applies the custom window background only on APIs above KITKAT_WATCH, that is from API
        // 21.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
            activity.getWindow().setBackgroundDrawableResource(R.drawable.flow_notification_dialog_background);
        }
        activity.setTitle(String.format(activity.getString(R.string.data_usage_reminder), title));
        activity.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onNegativeClickListener != null){
                    onNegativeClickListener.onClick();
                }
            }
        });
        activity.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onPositiveClickListener != null){
                    // Passes the checkbox state so the caller can decide whether to show the
                    // reminder again; mDisplayOnceCheckBox is set later in setupView but before
                    // any click can arrive.
                    onPositiveClickListener.onClick(mDisplayOnceCheckBox.isChecked());
                }
            }
        });
        mDisplayOnceCheckBox = (CheckBox) activity.findViewById(R.id.checkBox);
        mMessage = (TextView) activity.findViewById(R.id.mssage);
        int cityCount = WUtils.initCityCount(activity);
        // With zero saved cities a different message string is used; both strings are formatted
        // with the same title.
        if (cityCount == 0) {
            String message = String.format(activity.getString(R.string.tw_network_check_dialog_message_without_city), title);
            mMessage.setText(message);
        } else {
            String message = String.format(activity.getString(R.string.tw_network_check_dialog_message), title);
            mMessage.setText(message);
        }

    }
    public void setListener(OnPositiveClickListener listener){
        this.onPositiveClickListener = listener;
    }
    public void setNegativeClickListener(OnNegativeClickListener listener){
        this.onNegativeClickListener = listener;
    }
}
