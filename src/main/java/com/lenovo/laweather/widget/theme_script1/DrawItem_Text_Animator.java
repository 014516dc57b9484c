package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.laweather.R;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The text version of DrawItem_Image_Animator: shows a begin text, then plays a timed sequence of
 * texts (children FrameBegin, Frame duration="ms", FrameEnd, each with a "src" text key that the
 * plug translates for the current language) a number of times or endlessly, then shows the end
 * text. Attributes "color" and "size" style the text.
 */
class DrawItem_Text_Animator extends DrawItem_Base {
	private static final String LOG_CLASS_NAME = "DrawItem_Text_Animator";

	private String mBegin;
	private String mEnd;
	boolean mVisibleEnd;
	boolean mVisibleEnd_On;
	private int mColor = 0xff000000;
	private int mSize;
	private final ArrayList<ShowFrame> mShowFrame = new ArrayList<ShowFrame>();

	private String mTextBegin;
	private String mTextEnd;

	private long mTimeStart;
	private int mTimes;
	private boolean mEnded;

	DrawItem_Text_Animator() {
		mType = "TextAnimator";
	}

	public String toString() {
		if (XmlString.DEBUG_N) XmlString.log(LOG_CLASS_NAME, "toString");
		return super.toString()
				+ "/mVisibleEnd:" + (mVisibleEnd_On ? mVisibleEnd : null)
				+ "/mBegin:" + mBegin
				+ "/mEnd:" + mEnd;
	}

	/**
	 * One text on the cycle timeline, shown while the time into the cycle is in [begin, end).
	 */
	private static class ShowFrame {
		private int mTimeBegin;
		private int mTimeEnd;
		private String mSrc;
		private String mText;
	}

	private static String attr(Node node, String name) {
		NamedNodeMap map = node.getAttributes();
		if (map == null) {
			return null;
		}
		Node item = map.getNamedItem(name);
		return item == null ? null : item.getNodeValue();
	}

	final boolean loadData(CodeThemeScript1Plug codeThemeScript1Plug, Node node, float sizeRate) {
		if (XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "loadData", "Node " + node);

		if (!super.loadData(codeThemeScript1Plug, node, sizeRate)) {
			return false;
		}

		mVisibleEnd_On = false;
		String value = attr(node, "visibleEnd");
		if (value != null) {
			mVisibleEnd = Boolean.parseBoolean(value);
			mVisibleEnd_On = true;
		}
		value = attr(node, "color");
		if (value != null) {
			try {
				mColor = Color.parseColor(value);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		value = attr(node, "size");
		if (value != null) {
			try {
				mSize = (int) (Math.max(0, Integer.parseInt(value)) * sizeRate);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		NodeList nodeList = node.getChildNodes();
		if (nodeList != null) {
			for (int xx = 0; xx < nodeList.getLength(); xx++) {
				Node child = nodeList.item(xx);
				if ("FrameBegin".equals(child.getNodeName())) {
					mBegin = attr(child, "src");
				} else if ("FrameEnd".equals(child.getNodeName())) {
					mEnd = attr(child, "src");
				} else if ("Frame".equals(child.getNodeName())) {
					int duration = 0;
					String d = attr(child, "duration");
					if (d != null) {
						try {
							duration = Integer.parseInt(d);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					// every frame takes at least 1 ms of the cycle
					if (duration < 1) {
						duration = 1;
					}
					ShowFrame frame = new ShowFrame();
					int size = mShowFrame.size();
					frame.mTimeBegin = size == 0 ? 0 : mShowFrame.get(size - 1).mTimeEnd;
					frame.mTimeEnd = frame.mTimeBegin + duration;
					frame.mSrc = attr(child, "src");
					mShowFrame.add(frame);
				}
			}
		}
		return true;
	}

	final void createView(View view, ViewGroup viewGroup, Context context, Resources resources, LayoutInflater layoutInflater, CodeThemeScript1Plug codeThemeScript1Plug) {
		if (XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "createView", "View " + view, "ViewGroup " + viewGroup);

		TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.lenovo_ct_script_1_text, viewGroup, false);
		textView.setTextColor(mColor);
		if (mSize > 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSize);
		}
		translateTexts(codeThemeScript1Plug);
		textView.setText(mTextBegin);

		super.createView(textView, viewGroup, context, resources, layoutInflater, codeThemeScript1Plug);
	}

	private void translateTexts(CodeThemeScript1Plug codeThemeScript1Plug) {
		mTextBegin = mBegin == null ? null : codeThemeScript1Plug.translate(mBegin);
		mTextEnd = mEnd == null ? null : codeThemeScript1Plug.translate(mEnd);
		for (ShowFrame frame : mShowFrame) {
			frame.mText = frame.mSrc == null ? null : codeThemeScript1Plug.translate(frame.mSrc);
		}
	}

	private class EventListener extends DrawItem_Base.EventListener {
		private int mTimes;
		private boolean mTimes_On;

		private EventListener(EventItem_Base eventItem) {
			super(eventItem);
		}

		public String toString() {
			if (XmlString.DEBUG_N) XmlString.log(LOG_CLASS_NAME, "EventListener.toString");
			return super.toString() + "/mTimes:" + (mTimes_On ? mTimes : null);
		}
	}

	final boolean loadEventListener(CodeThemeScript1Plug codeThemeScript1Plug, EventDispatch_Base eventDispatch, Node node, EventItem_Base.EventListener eventListener) {
		if (XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "loadEventListener", "Node " + node);

		if (eventListener != null) {
			return false;
		}
		eventListener = new EventListener(this);
		if (!super.loadEventListener(codeThemeScript1Plug, eventDispatch, node, eventListener)) {
			return false;
		}
		String value = attr(node, "times");
		if (value != null) {
			try {
				((EventListener) eventListener).mTimes = Integer.parseInt(value);
				((EventListener) eventListener).mTimes_On = true;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	void dealEvent(EventDispatch_Base eventDispatch, EventItem_Base.EventListener eventListener) {
		if (XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "dealEvent", "EventDispatch_Base " + eventDispatch);

		if (mView != null) {
			if (((EventListener) eventListener).mTimes_On) {
				start(((EventListener) eventListener).mTimes);
			}
			super.dealEvent(eventDispatch, eventListener);
		}
	}

	/**
	 * times > 0 plays that many cycles then shows the end text; times < 0 loops; 0 shows the
	 * begin text.
	 */
	void start(int times) {
		if (XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "start", "int " + times);
		mTimeStart = SystemClock.uptimeMillis();
		mTimes = times;
		mEnded = mTimes <= 0;
		update(mTimeStart);
	}

	/**
	 * After a language change: the texts are translated again and the current one shown.
	 */
	void translate(CodeThemeScript1Plug codeThemeScript1Plug, long time) {
		if (XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "translate", "long " + time);
		translateTexts(codeThemeScript1Plug);
		update(time);
	}

	private int getOneDuration() {
		int size = mShowFrame.size();
		return size == 0 ? 0 : mShowFrame.get(size - 1).mTimeEnd;
	}

	void update(long time) {
		if (XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "update", "long " + time);

		if (mView == null) {
			return;
		}
		TextView textView = (TextView) mView;
		int oneDuration = getOneDuration();
		boolean running = false;

		if (mTimes > 0) {
			if (time >= mTimeStart + (long) mTimes * oneDuration) {
				if (!mEnded) {
					mEnded = true;
					if (mVisibleEnd_On) {
						mView.setVisibility(mVisibleEnd ? View.VISIBLE : View.INVISIBLE);
					}
				}
				textView.setText(mTextEnd);
			} else if (time < mTimeStart) {
				textView.setText(mTextBegin);
			} else {
				running = true;
			}
		} else if (mTimes < 0) {
			if (time < mTimeStart) {
				textView.setText(mTextBegin);
			} else {
				running = true;
			}
		} else {
			textView.setText(mTextBegin);
		}

		if (!running || oneDuration <= 0) {
			return;
		}
		long timePast = (time - mTimeStart) % oneDuration;
		for (ShowFrame frame : mShowFrame) {
			if (timePast >= frame.mTimeBegin && timePast < frame.mTimeEnd) {
				textView.setText(frame.mText);
				break;
			}
		}
	}
}
