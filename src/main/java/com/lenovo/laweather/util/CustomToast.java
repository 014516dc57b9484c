/*
 * Shows toasts from a string resource or plain text; the long form also sends the same text as an
 * accessibility event so screen readers announce it. A shared handler closes tracked popup
 * windows: a message whose what is 1 carries an activity and window pair, and a showing window is
 * dismissed and taken out of that activity's list in the static map.
 */
package com.lenovo.laweather.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lenovo.weather.utlis.Logging;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomToast {
	/**
	 * Popup windows grouped by the activity that owns them; the handler removes a window from its
	 * activity's list right after dismissing it.
	 */
	public static HashMap<Activity, ArrayList<PopupWindow>> mCustomToasts = new HashMap<Activity, ArrayList<PopupWindow>>();

	/**
	 * Payload of a dismiss message, pairing the window to close with the activity whose list holds
	 * it.
	 */
	private static class MsgObj{
		PopupWindow mPopupWindow;
		Activity mActivity;
		public MsgObj(Activity activity, PopupWindow popupWindow){
			mActivity = activity;
			mPopupWindow = popupWindow;
		}
	}
	
	private CustomToast() {
	}

	/**
	 * Does nothing for a null activity; otherwise the text is resolved once so the same string
	 * goes to both the toast and the accessibility event.
	 */
	public static void show(Activity activity, int strID) {
		if(activity != null) {
			String toastString = activity.getResources().getString(strID);
			Toast.makeText(activity, toastString, Toast.LENGTH_LONG ).show(); 
			sendAccessibility(activity, toastString);
		}
	 }
	
	public static void shows(Context context, int strID) {
		if(context != null) {
			Toast.makeText(context, strID, Toast.LENGTH_SHORT ).show(); 
		}
	 }

	public static void shows(Context context, String toastString) {
		if(context != null) {
			Toast.makeText(context, toastString, Toast.LENGTH_SHORT ).show(); 
		}
	 }
	static Handler countHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MsgObj obj = (MsgObj) msg.obj;
				PopupWindow window = obj.mPopupWindow;
				if (window != null) {
					try {
						// The list entry is removed only when the window was showing at that
						// moment; failures while dismissing are logged and not rethrown.
						if (window.isShowing()) {
							window.dismiss();
							ArrayList<PopupWindow> arrayList = mCustomToasts
									.get(obj.mActivity);
							if (arrayList != null) {
								arrayList.remove(window);
							}
						}
					} catch (Exception e) {
						Logging.d("CustomToast dismiss error", e);
					}
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
    public static void sendAccessibility(Context context, CharSequence sequence) {
    	if(context != null) {
	        AccessibilityManager accessibilityManager = (AccessibilityManager) context
					.getSystemService(android.content.Context.ACCESSIBILITY_SERVICE);
			// Events go out only while accessibility is enabled; a hover-enter event whose text
			// list holds the message lets a screen reader speak it.
			if (accessibilityManager.isEnabled()) {
				AccessibilityEvent event = AccessibilityEvent
						.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
	
				event.getText().add(sequence);
				accessibilityManager.sendAccessibilityEvent(event);
			}
    	}
    }
}
