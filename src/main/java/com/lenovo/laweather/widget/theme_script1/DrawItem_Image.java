/*
 * A theme item that shows a single bitmap, named by the src attribute of its XML node and fetched
 * through getBitmap, in an ImageView stretched to the view's bounds. loadData must find that
 * bitmap before it returns true. createView then builds the view and keeps a reference to it, so
 * getImageView returns null until createView has run. Listener setup is handed to the base class
 * with a listener created for this item.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.graphics.Bitmap;
import android.widget.ImageView;

class DrawItem_Image extends DrawItem_Base {
	
	private static final String LOG_CLASS_NAME = "DrawItem_Image";
	
	@Override
	public String toString() {
		if (XmlString.DEBUG_N) {
			XmlString.log(LOG_CLASS_NAME, "toString");
		}
		return super.toString() +
			   "/mSrc:" + mSrc;
	}
	
	/**
	 * @return the mSrc
	 */
	public Bitmap getSrc() {
		return mSrc;
	}

	/**
	 * @return the mImageView
	 */
	public ImageView getImageView() {
		return mImageView;
	}

	private Bitmap mSrc;
	private ImageView mImageView;
	
	DrawItem_Image() {
		super();
		mType = "Image";
	}
	
	@Override
	final boolean loadData(CodeThemeScript1Plug codeThemeScript1Plug, org.w3c.dom.Node pDataNode, float scale) {
		if (XmlString.DEBUG_I) {
			XmlString.log(LOG_CLASS_NAME, "loadData", "CodeThemeScript1Plug " + codeThemeScript1Plug, "Node " + pDataNode);
		}
		boolean result = false;
		
		if (super.loadData(codeThemeScript1Plug, pDataNode, scale)) {
			do
			{
				org.w3c.dom.NamedNodeMap namedNodeMap = pDataNode.getAttributes();
				if (XmlString.DEBUG_I) {
					XmlString.log(LOG_CLASS_NAME, "loadData", "namedNodeMap " + namedNodeMap);
				}
				if (null == namedNodeMap)
				{
					break;
				}
				
				org.w3c.dom.Node namedItem = namedNodeMap.getNamedItem("src");
				
				if (null != namedItem)
				{
					String value = namedItem.getNodeValue();
					if (null != value)
					{
						mSrc = codeThemeScript1Plug.getBitmap(value);
					}
				}
			} while (false);
			
			if (null != mSrc) {
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	final void createView(android.view.View pView, android.view.ViewGroup pViewGroup, android.content.Context pContext, android.content.res.Resources pResources, android.view.LayoutInflater pLayoutInflater, CodeThemeScript1Plug codeThemeScript1Plug) {
		if (XmlString.DEBUG_I) {
			XmlString.log(LOG_CLASS_NAME, "createView", "View " + pView, "ViewGroup " + pViewGroup, "Context " + pContext, "Resources "  + pResources, "LayoutInflater " + pLayoutInflater, "CodeThemeScript1Plug " + codeThemeScript1Plug);
		}
		
		android.widget.ImageView imageView = new android.widget.ImageView(pContext);
		// FIT_XY stretches the bitmap to fill the view on both axes independently, so the aspect
		// ratio is not kept.
		imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(mSrc);
		// Stored so that getImageView can return the view after createView; the pView argument is
		// not used, and this new view goes to the base class instead.
		mImageView = imageView;
		
		super.createView(imageView, pViewGroup, pContext, pResources, pLayoutInflater, codeThemeScript1Plug);
	}
	
	@Override
	final boolean loadEventListener(CodeThemeScript1Plug codeThemeScript1Plug, EventDispatch_Base pEventDispatchBase, org.w3c.dom.Node pDataNode, EventItem_Base.EventListener pEventListener) {
		if (XmlString.DEBUG_I) {
			XmlString.log(LOG_CLASS_NAME, "loadEventListener", "CodeThemeScript1Plug " + codeThemeScript1Plug, "EventDispatch_Base " + pEventDispatchBase, "Node " + pDataNode, "EventItem_Base.EventListener " + pEventListener);
		}
		boolean result = false;
		
		if (null == pEventListener)
		{
			pEventListener = new DrawItem_Base.EventListener(this);
			result = super.loadEventListener(codeThemeScript1Plug, pEventDispatchBase, pDataNode, pEventListener);
		}
		
		return result;
	}
}
