/*
 * Base for items that react to events: loadEventListener reads optional p1 and p2 attributes from
 * an XML node into a listener and registers it with a dispatcher, which later calls the subclass's
 * dealEvent with that listener. loadData reads the node's child list only to log it, and reports
 * success.
 */
package com.lenovo.laweather.widget.theme_script1;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

abstract class EventItem_Base {
	private static final String LOG_CLASS_NAME = "EventItem_Base";
	/**
	 * Links a dispatcher entry back to the item that created it; mP1 and mP2 are the values
	 * dispatch compares with its own when those filters are on.
	 */
	class EventListener {
		EventItem_Base mEventItem;

		int mP1, mP2;

		EventListener(EventItem_Base eventItem) {
			mEventItem = eventItem;
		}
		
		@Override
		public String toString() {
			if (XmlString.DEBUG_N)
				XmlString.log(LOG_CLASS_NAME, "EventListener.toString");
			return super.toString() + "/mP1:" + mP1 + "/mP2:" + mP2;
		}
	}

	boolean loadData(CodeThemeScript1Plug codeThemePlug, Node node, float widthDesign) {
		if (XmlString.DEBUG_I)
			XmlString.log(LOG_CLASS_NAME, "loadData", "CodeThemeScript1Plug " + codeThemePlug,
					"Node " + node);
		NodeList nodeList = node.getChildNodes();
		if (XmlString.DEBUG_I)
			XmlString.log(LOG_CLASS_NAME, "loadData", "nodeList " + nodeList);
		return true;
	}

	boolean loadEventListener(CodeThemeScript1Plug codeThemePlug,
			EventDispatch_Base eventDispatch, Node node, EventListener eventListener) {
		if (XmlString.DEBUG_I)
			XmlString.log(LOG_CLASS_NAME, "loadEventListener",
					"CodeThemeScript1Plug " + codeThemePlug,
					"EventDispatch_Base " + eventDispatch, "Node " + node,
					"EventItem_Base.EventListener " + eventListener);
		// Returns false without registering anything if either argument is null or the node has no
		// attributes.
		if (eventListener != null && eventDispatch != null) {
			NamedNodeMap namedNodeMap = node.getAttributes();
			if (namedNodeMap == null)
				return false;
			String content;
			// A value is read only when the dispatcher filters on it, and it is reset to 0 first,
			// so a missing, null or non-numeric attribute leaves 0; for example, p1="abc" gives 0.
			if (eventDispatch.mP1_On) {
				eventListener.mP1 = 0;
				node = namedNodeMap.getNamedItem("p1");
				if (node != null) {
					content = node.getNodeValue();
					if (content != null)
						try {
							eventListener.mP1 = Integer.parseInt(content);
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
						}
				}
			}
			if (eventDispatch.mP2_On) {
				eventListener.mP2 = 0;
				node = namedNodeMap.getNamedItem("p2");
				if (node != null) {
					content = node.getNodeValue();
					if (content != null)
						try {
							eventListener.mP2 = Integer.parseInt(content);
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
						}
				}
			}
			eventDispatch.addEventListener(eventListener);
			return true;
		}
		return false;
	}

	abstract void dealEvent(EventDispatch_Base eventDispatch, EventListener eventListener);

}
