/*
 * Holds a list of event listeners and passes an event on to them: dispatch walks the list in the
 * order listeners were added and hands itself to each listener's owning item through dealEvent.
 * While the p1 or p2 filter is switched on, it skips any listener whose value differs.
 */
package com.lenovo.laweather.widget.theme_script1;

import java.util.ArrayList;

abstract class EventDispatch_Base {
	private static final String LOG_CLASS_NAME = "EventDispatch_Base";

	ArrayList<EventItem_Base.EventListener> mEventListener = new ArrayList<EventItem_Base.EventListener>();

	String mType;

	/**
	 * Each flag marks whether its value is in use; when a flag is off, toString prints null for
	 * that value and dispatch ignores p1 or p2.
	 */
	boolean mP1_On, mP2_On, mT_On, mXYA_On, mXYR_On;

	int mP1, mP2;

	float mT, mXA, mYA, mXR, mYR;

	@Override
	public String toString() {
		if (XmlString.DEBUG_N)
			XmlString.log(LOG_CLASS_NAME, "toString");
		return super.toString() + "/mType:" + mType + "/mEventListener.size():"
				+ mEventListener.size() + "/mP1:" + (mP1_On ? mP1 : null) + "/mP2:"
				+ (mP2_On ? mP2 : null) + "/mT:" + (mT_On ? mT : null) + "/mXA:"
				+ (mXYA_On ? mXA : null) + "/mYA:" + (mXYA_On ? mYA : null) + "/mXR:"
				+ (mXYR_On ? mXR : null) + "/mYR:" + (mXYR_On ? mYR : null);
	}

	void dispatch() {
		if (XmlString.DEBUG_I)
			XmlString.log(LOG_CLASS_NAME, "dispatch");
		for (EventItem_Base.EventListener listener : mEventListener)
			if (listener != null && (!mP1_On || mP1 == listener.mP1)
					&& (!mP2_On || mP2 == listener.mP2)) {
				listener.mEventItem.dealEvent(this, listener);
			}
	}

	void addEventListener(EventItem_Base.EventListener listener) {
		if (XmlString.DEBUG_I)
			XmlString.log(LOG_CLASS_NAME, "addEventListener", "EventItem_Base.EventListener " + listener);
		if (listener != null)
			mEventListener.add(listener);
	}

}
