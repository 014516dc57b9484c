/*
 * Two hooks a page item implements around running its action.
 */
package com.lenovo.launcher.search2.topics;

public interface IPageAction {

	void beforeRunAction();

	void runActionInPrimaryPage();

}
