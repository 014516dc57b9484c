/*
 * Lists four action kinds: download, open app, view and download by app.
 */
package com.zendalia.search.bean;

public enum HjBuinessActionType {
	action_download,
	action_openapp,
	action_view,
	action_download_by_app
}
