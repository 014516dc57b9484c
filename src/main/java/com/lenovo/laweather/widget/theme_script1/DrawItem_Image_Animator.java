/*
 * Drives an ImageView through a timed sequence of theme bitmaps read from script XML. loadData
 * reads an optional begin image, an optional end image and ordered Frame children with durations.
 * createView turns the frames into back-to-back time windows and shows the begin image. An event
 * whose listener has a times attribute calls start, which records the start time; each later
 * update picks the frame for the elapsed time modulo one full cycle. After the requested number of
 * cycles the end image is shown and visibleEnd may change the view's visibility, while a negative
 * count keeps cycling.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lenovo.laweather.R;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class DrawItem_Image_Animator extends DrawItem_Base {
	private static final String LOG_CLASS_NAME = "DrawItem_Image_Animator";

	private Bitmap mBegin;
	private Bitmap mEnd;
	/**
	 * mVisibleEnd only counts when mVisibleEnd_On is true, and loadData sets that flag only when a
	 * visibleEnd attribute is present; toString prints null otherwise.
	 */
	boolean mVisibleEnd;
	boolean mVisibleEnd_On;
	/**
	 * Frames in document order, each with a duration of at least 1 ms because loadData clamps it.
	 */
	private ArrayList<Frame> mFrame = new ArrayList<Frame>();

	private BitmapDrawable mBitmapDrawableBegin;
	private BitmapDrawable mBitmapDrawableEnd;
	/**
	 * Built by createView from mFrame as consecutive windows measured from the start of one cycle.
	 */
	private ArrayList<ShowFrame> mShowFrame = new ArrayList<ShowFrame>();
	
	/**
	 * Uptime in milliseconds recorded by start; update measures elapsed time from it.
	 */
	private long mTimeStart;
	/**
	 * Cycle count from start: a positive value runs that many cycles, a negative value loops
	 * without end, and zero just shows the begin image.
	 */
	private int mTimes;
	/**
	 * Lets the end-of-run visibility change happen once per start rather than on every update.
	 */
	private boolean mEnded;
	
	DrawItem_Image_Animator() {
		mType = "ImageAnimator";
	}
	
	public String toString() {
		if( XmlString.DEBUG_N ) XmlString.log( LOG_CLASS_NAME, "toString" );
		return super.toString()
				+ "/mVisibleEnd:" + (mVisibleEnd_On ? mVisibleEnd : null)
				+ "/mBegin:" + mBegin
				+ "/mEnd:" + mEnd;
	}
	
	/**
	 * Half-open window [mTimeBegin, mTimeEnd) in ms within one cycle; the drawable stays null when
	 * the frame had no bitmap, so that window clears the image.
	 */
	private class ShowFrame {
		private int mTimeBegin;
		private int mTimeEnd;
		private BitmapDrawable mBitmapDrawable;
		private ShowFrame( Resources resources, int timeBegin, Bitmap bitmap, int duration ) {
			if( XmlString.DEBUG_I ) XmlString.log( LOG_CLASS_NAME, "ShowFrame.ShowFrame", "Resources "+resources, "int "+timeBegin, "Bitmap "+bitmap, "int "+duration );
			
			mTimeBegin = timeBegin;
			mTimeEnd = mTimeBegin + duration;
			
			if( bitmap != null ) {
				mBitmapDrawable = new BitmapDrawable( resources, bitmap );
			}
			
		}
	}
	
	private class Frame {
		private int mDuration;
		private Bitmap mBitmap;
	}
	
	final boolean loadData( CodeThemeScript1Plug codeThemeScript1Plug, Node node, float sizeRate ) {
		if( XmlString.DEBUG_I ) XmlString.log( LOG_CLASS_NAME, "loadData", "CodeThemeScript1Plug "+codeThemeScript1Plug, "Node "+node );
		
		if( ! super.loadData( codeThemeScript1Plug, node, sizeRate ) ) {
			return false;
		}

		NamedNodeMap namedNodeMap = node.getAttributes();
		if( XmlString.DEBUG_I ) XmlString.log( LOG_CLASS_NAME, "loadData", "namedNodeMap "+namedNodeMap );
		Node namedItem;
		if( namedNodeMap != null ) {
			// Reset before reading, so a missing attribute leaves the flag off.
			mVisibleEnd_On = false;
			namedItem = namedNodeMap.getNamedItem( "visibleEnd" );
			if( namedItem != null ) {
				String nodeValue = namedItem.getNodeValue();
				if( nodeValue != null ) {
					// Boolean.parseBoolean gives false for any text other than "true" in any case.
					mVisibleEnd = Boolean.parseBoolean( nodeValue );
					mVisibleEnd_On = true;
				}
			}
		}

		NodeList nodeList = node.getChildNodes();
		if( XmlString.DEBUG_I ) XmlString.log( LOG_CLASS_NAME, "loadData", "nodeList "+nodeList );
		if( nodeList != null ) {
			for( int xx=0; xx<nodeList.getLength(); xx++ ) {
				node = nodeList.item( xx );
				
				// Other child nodes, such as text nodes, are skipped; a repeated FrameBegin or
				// FrameEnd overwrites the earlier bitmap.
				if( "FrameBegin".equals( node.getNodeName() ) ) {
					namedNodeMap = node.getAttributes();
					if( namedNodeMap != null ) {
						namedItem = namedNodeMap.getNamedItem( "src" );
						if( namedItem != null ) {
							String nodeValue = namedItem.getNodeValue();
							if( nodeValue != null ) {
								mBegin = codeThemeScript1Plug.getBitmap( nodeValue );
							}
						}
					}
				} else if( "FrameEnd".equals( node.getNodeName() ) ) {
					namedNodeMap = node.getAttributes();
					if( namedNodeMap != null ) {
						namedItem = namedNodeMap.getNamedItem( "src" );
						if( namedItem != null ) {
							String nodeValue = namedItem.getNodeValue();
							if( nodeValue != null ) {
								mEnd = codeThemeScript1Plug.getBitmap( nodeValue );
							}
						}
					}
				} else if( "Frame".equals( node.getNodeName() ) ) {
					Frame frame = null;
					namedNodeMap = node.getAttributes();
					if( namedNodeMap != null ) {
						// A missing, unparsable or non-positive duration falls back to 1 ms, so
						// every Frame gets a non-empty window.
						int duration = 0;
						namedItem = namedNodeMap.getNamedItem( "duration" );
						if( namedItem != null ) {
							String nodeValue = namedItem.getNodeValue();
							if( nodeValue != null ) {
								try {
				    				duration = Integer.parseInt( nodeValue );
				    			} catch(NumberFormatException e) {
				    				e.printStackTrace();
				    			}
							}
						}
						if( duration < 1 ) {
							duration = 1;
						}
						frame = new Frame();
						frame.mDuration = duration;
						
						if( frame != null ) {
							frame.mBitmap = null;
							// A Frame without src is still kept, with a null bitmap.
							namedItem = namedNodeMap.getNamedItem( "src" );
							if( namedItem != null ) {
								String nodeValue = namedItem.getNodeValue();
								if( nodeValue != null ) {
									frame.mBitmap = codeThemeScript1Plug.getBitmap( nodeValue );
								}
							}
						}
					}
					if( frame != null ) {
						mFrame.add( frame );
					}
				}
			}
		}
		
		return true;
	}

	final void createView( View view, ViewGroup viewGroup, Context context, Resources resources, LayoutInflater layoutInflater, CodeThemeScript1Plug codeThemeScript1Plug ) {
		if( XmlString.DEBUG_I ) XmlString.log( LOG_CLASS_NAME, "createView", "View "+view, "ViewGroup "+viewGroup, "Context "+context, "Resources "+resources, "LayoutInflater "+layoutInflater, "CodeThemeScript1Plug "+codeThemeScript1Plug );
		
		// The incoming view argument is ignored and a new ImageView is handed to the base class
		// instead, which the casts in update rely on.
		view = new ImageView( context );
		
		if( mBegin != null ) {
			mBitmapDrawableBegin = new BitmapDrawable( resources, mBegin );
			((ImageView)view).setImageDrawable( mBitmapDrawableBegin );
		}
		
		if( mEnd != null ) {
			mBitmapDrawableEnd = new BitmapDrawable( resources, mEnd );
		}
		
		for( Frame frame : mFrame ) {
			if( frame.mDuration > 0 ) {
				// Each window starts where the previous one ended: durations 100 and 200 give
				// [0,100) and [100,300).
				int timeBegin = 0;
				int size = mShowFrame.size();
				if( size != 0 ) {
					ShowFrame showFrame = mShowFrame.get( size - 1 );
					timeBegin = showFrame.mTimeEnd;
				}
				mShowFrame.add( new ShowFrame( resources, timeBegin, frame.mBitmap, frame.mDuration ) );
			}
		}
		
		super.createView( view, viewGroup, context, resources, layoutInflater, codeThemeScript1Plug );
		
	}

	private class EventListener extends DrawItem_Base.EventListener {
		private int mTimes;
		private boolean mTimes_On;
		
		private EventListener( EventItem_Base eventItem ) {
			super( eventItem );
		}
		
		public String toString() {
			if( XmlString.DEBUG_N ) XmlString.log( LOG_CLASS_NAME, "EventListener.toString" );
			return super.toString()
					+ "/mTimes:" + (mTimes_On ? mTimes : null);
		}
	}

	final boolean loadEventListener( CodeThemeScript1Plug codeThemeScript1Plug, EventDispatch_Base eventDispatch, Node node, EventItem_Base.EventListener eventListener ) {
		if( XmlString.DEBUG_I ) XmlString.log( LOG_CLASS_NAME, "loadEventListener", "CodeThemeScript1Plug "+codeThemeScript1Plug, "EventDispatch_Base "+eventDispatch, "Node "+node, "EventItem_Base.EventListener "+eventListener );
		
		// This type builds its own listener, so a caller-supplied listener makes loading fail.
		if( eventListener != null ) {
			return false;
		}
		eventListener = new EventListener( this );
		
		if( ! super.loadEventListener( codeThemeScript1Plug, eventDispatch, node, eventListener ) ) {
			return false;
		}
		
		NamedNodeMap namedNodeMap = node.getAttributes();
		Node namedItem;
		if( namedNodeMap != null ) {
			
			// An unparsable times value is logged and leaves mTimes_On false, so such a listener
			// never restarts the animation.
			namedItem = namedNodeMap.getNamedItem( "times" );
			if( namedItem != null ) {
				String nodeValue = namedItem.getNodeValue();
				if( nodeValue != null ) {
					try {
	    				((EventListener)eventListener).mTimes = Integer.parseInt( nodeValue );
	    				((EventListener)eventListener).mTimes_On = true;
	    			} catch(NumberFormatException e) {
	    				e.printStackTrace();
	    			}
				}
			}
		}
		
		return true;
	}
	
	void dealEvent( EventDispatch_Base eventDispatch, EventItem_Base.EventListener eventListener ) {
		if( XmlString.DEBUG_I ) XmlString.log( LOG_CLASS_NAME, "dealEvent", "EventDispatch_Base "+eventDispatch, "EventItem_Base.EventListener "+eventListener );
		
		if( mView != null ) {
			// Only listeners with a times value restart the animation; every event with a view is
			// still passed to the base class.
			if( ((EventListener)eventListener).mTimes_On ) {
				start( ((EventListener)eventListener).mTimes );
			}
			
			super.dealEvent( eventDispatch, eventListener );
		}
	}
	
	void start( int times ) {
		if( XmlString.DEBUG_I ) XmlString.log( LOG_CLASS_NAME, "start", "int "+times );

		mTimeStart = SystemClock.uptimeMillis();
		
		mTimes = times;
		// mEnded only affects positive counts; a negative count keeps looping in update regardless
		// of this flag.
		if( mTimes > 0 ) {
			mEnded = false;
		} else {
			mEnded = true;
		}
		
		// Immediate update so the first frame shows without waiting for the next tick.
		update( mTimeStart );
	}
	
	/**
	 * One cycle lasts until the end of the last window, e.g. 300 ms for the 100 + 200 example, or
	 * 0 with no frames.
	 */
	private int getOneDuration() {
		if( XmlString.DEBUG_I ) XmlString.log( LOG_CLASS_NAME, "getOneDuration" );
		
		int duration = 0;
		
		int size = mShowFrame.size();
		if( size != 0 ) {
			ShowFrame showFrame = mShowFrame.get( size - 1 );
			duration = showFrame.mTimeEnd;
		}
		
		return duration;
	}
	
	void update( long time ) {
		if( XmlString.DEBUG_I ) XmlString.log( LOG_CLASS_NAME, "update", "long "+time );
		
		if( mView == null ) {
			return;
		}
		
		boolean running = false;
		
		int oneDuration = getOneDuration();

		if( mTimes > 0 ) {
			// With a 300 ms cycle and times 2, the run ends at mTimeStart + 600.
			if( time >= mTimeStart + mTimes * oneDuration ) {
				// The visibility change is applied once per run, but the end drawable is set on
				// every call after the end.
				if( ! mEnded ) {
					mEnded = true;
					
					// Uses the visibleEnd settings of the item stored as the view's tag under this
					// layout key; without such a tag, visibility is left unchanged.
					DrawItem_Image_Animator item = (DrawItem_Image_Animator)mView.getTag( R.layout.lenovo_ct_script_1 );
					if( item != null ) {
						if( item.mVisibleEnd_On ) {
							if( item.mVisibleEnd ) {
								mView.setVisibility( View.VISIBLE );
							} else {
								mView.setVisibility( View.INVISIBLE );
							}
						}
					}
				}
				((ImageView)mView).setImageDrawable( mBitmapDrawableEnd );
			} else {
				// A time before the recorded start shows the begin image.
				if( time < mTimeStart ) {
					((ImageView)mView).setImageDrawable( mBitmapDrawableBegin );
				} else {
					running = true;
				}
			}
		} else if( mTimes < 0 ) {
			if( time < mTimeStart ) {
				((ImageView)mView).setImageDrawable( mBitmapDrawableBegin );
			} else {
				running = true;
			}
		} else {
			((ImageView)mView).setImageDrawable( mBitmapDrawableBegin );
		}

		// With no frames the modulo below is skipped, which avoids dividing by zero and leaves the
		// image as set above.
		if( ! running || oneDuration == 0 ) {
			return;
		}
		
		long timePast = time - mTimeStart;
		// For example, 450 ms into a 300 ms cycle gives 150, which falls in the second window
		// [100,300).
		timePast %= oneDuration;
		
		// The first window containing timePast wins; if none matches, the current image stays.
		for( ShowFrame showFrame : mShowFrame ) {
			if( (timePast >= showFrame.mTimeBegin) && (timePast < showFrame.mTimeEnd) ) {
				((ImageView)mView).setImageDrawable( showFrame.mBitmapDrawable );
				break;
			}
		}
		
	}
}
