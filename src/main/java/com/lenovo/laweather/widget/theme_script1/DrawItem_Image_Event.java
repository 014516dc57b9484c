/*
 * Switches a multi-image item to a chosen image when an event fires. Each listener loaded from the
 * script may carry an index attribute, and dealEvent passes that index to updateContent before the
 * base class handles the event.
 */
package com.lenovo.laweather.widget.theme_script1;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class DrawItem_Image_Event extends DrawItem_Image_Multi {
	private static final String LOG_CLASS_NAME = "DrawItem_Image_Event";

	DrawItem_Image_Event() {
		mType = "ImageEvent";
		
		// Set to Integer.MAX_VALUE, while the hour and minute items set 10.
		mImageNumMax = Integer.MAX_VALUE;
	}
	
	private class EventListener extends DrawItem_Base.EventListener {
		private int mIndex;
		/**
		 * Records whether index parsed; toString prints null otherwise.
		 */
		private boolean mIndex_On;
		
		private EventListener( EventItem_Base eventItem ) {
			super( eventItem );
		}
		
		public String toString() {
			if( XmlString.DEBUG_N ) XmlString.log( LOG_CLASS_NAME, "EventListener.toString" );
			return super.toString()
					+ "/mIndex:" + (mIndex_On ? mIndex : null);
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
			
			// An unparsable index is logged and leaves mIndex_On false, so the event then changes
			// no image.
			namedItem = namedNodeMap.getNamedItem( "index" );
			if( namedItem != null ) {
				String nodeValue = namedItem.getNodeValue();
				if( nodeValue != null ) {
					try {
	    				((EventListener)eventListener).mIndex = Integer.parseInt( nodeValue );
	    				((EventListener)eventListener).mIndex_On = true;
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
			if( ((EventListener)eventListener).mIndex_On ) {
				// The script index counts from 1: index 1 passes 0 to updateContent.
				updateContent( ((EventListener)eventListener).mIndex - 1 );
			}
			
			super.dealEvent( eventDispatch, eventListener );
		}
	}

}
