/*
 * Stand-in for com.tencent.mm.sdk.modelmsg.WXWebpageObject of the WeChat open SDK (not served): a
 * web page link shared through WeChat.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public static final int TYPE_URL = 5;

	public String webpageUrl;

	public WXWebpageObject() {
	}

	public WXWebpageObject(String url) {
		webpageUrl = url;
	}

	@Override
	public int type() {
		return TYPE_URL;
	}
}
