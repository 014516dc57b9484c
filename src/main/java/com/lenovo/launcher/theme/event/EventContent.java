package com.lenovo.launcher.theme.event;

import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.Manager;

import java.util.List;

/**
 * Posted on the EventBus by a loader whenever its list changes; it carries the whole list.
 */
public class EventContent {
	public final Manager.ContentType mContentType;
	public final List<Content> mContentList;

	public EventContent(Manager.ContentType contentType, List<Content> contentList) {
		mContentType = contentType;
		mContentList = contentList;
	}
}
