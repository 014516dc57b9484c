/*
 * Shows one of several configured texts and lets events switch which one is visible. Its parent,
 * the multi-text item, reads the Text children and builds the view; this subclass removes the cap
 * on how many Text children are kept. It also attaches its own listener type, which can carry an
 * "index" read from the event node. When the event reaches dealEvent, a listener that holds an
 * index swaps the displayed text to that entry, then passes the event up the chain.
 */
package com.lenovo.laweather.widget.theme_script1;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class DrawItem_Text_Event extends DrawItem_Text_Multi{
    private final static String LOG_CLASS_NAME = "DrawItem_Text_Event";

    DrawItem_Text_Event(){
        mType = "TextEvent";
        // The parent stops reading Text children once their count reaches mTextNumMax, and its
        // default of 0 would keep none; the maximum value lifts that limit.
        mTextNumMax = Integer.MAX_VALUE;
    }

    @Override
    void dealEvent(EventDispatch_Base dispatch, EventItem_Base.EventListener listener){
        if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "dealEvent", "EventDispatch_Base " + dispatch, "EventItem_Base.EventListener " + listener);

        if(mView != null){
            EventListener eventListener = (EventListener)listener;
            if(eventListener.mIndex_On){
                // The XML index counts from 1 and updateContent counts from 0. For example,
                // index="2" shows entry 1, and updateContent clamps values out of range.
                updateContent(eventListener.mIndex - 1);
            }
            super.dealEvent(dispatch, listener);
        }
    }

    @Override
    final boolean loadEventListener(CodeThemeScript1Plug codeThemeScript1Plug, EventDispatch_Base eventDispatch, Node node, EventItem_Base.EventListener el){
        if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "loadEventListener", "CodeThemeScript1Plug " + codeThemeScript1Plug, "EventDispatch_Base " + eventDispatch, "Node " + node, "EventItem_Base.EventListener " + el);

        boolean result = false;
        EventListener eventListener;
        if(el == null){
            eventListener = new EventListener(this);
        } else{
            eventListener = null;
        }
        if(eventListener != null){
            if(super.loadEventListener(codeThemeScript1Plug, eventDispatch, node, eventListener)){
                NamedNodeMap map = node.getAttributes();
                if(map != null){
                    Node n;
                    String value;
                    //index
                    do{
                        // When the attribute is absent or not an integer, mIndex_On stays false
                        // and the event leaves the shown text unchanged.
                        n = map.getNamedItem("index");
                        if(n == null){
                            break;
                        }
                        value = n.getNodeValue();
                        if(value == null){
                            break;
                        }
                        try{
                            eventListener.mIndex = Integer.parseInt(value);
                            eventListener.mIndex_On = true;
                        } catch(NumberFormatException e){
                            e.printStackTrace();
                        }
                    } while(false);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Carries an optional target index for this item's events; mIndex_On is what separates "no
     * index given" from an index value of 0.
     */
    private class EventListener extends DrawItem_Base.EventListener{
        private int mIndex;
        private boolean mIndex_On;

        private EventListener(EventItem_Base eventItem){
            super(eventItem);
        }

        @Override
        public String toString(){
            if(XmlString.DEBUG_N) XmlString.log(LOG_CLASS_NAME, "EventListener.toString");
            // An unset index prints as null, so it does not look like 0.
            return super.toString() + "/mIndex:" + (mIndex_On ? Integer.valueOf(mIndex) : null);
        }
    }
}
