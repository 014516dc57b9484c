package com.lenovo.launcher.search2.topics;

/**
 * A view that can share a snapshot of its page: onPreShare runs before the snapshot, onPostShare
 * after it (on success and on failure).
 */
public interface IShare {
	boolean isShareEnable();

	void sharePage();

	void onPreShare();

	void onPostShare();
}
