package com.lenovo.launcher;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sorts apps into one container (folder) per category. The data source gives the apps of each
 * category; the subclass knows the containers and pages of its host (workspace, hotseat). For
 * each category an existing container of that name gets the apps, otherwise a new one is made on
 * a page with a free cell (a page is added when none has one). Afterwards emptied pages are
 * removed and the pages are reordered. The behaviour, if set, runs before and after.
 *
 * @param <T> the container type of the host (a folder icon)
 */
public abstract class CategoryAppsAction<T> {
	private static final String TAG = "CategoryAppsAction";

	protected Context mContext;
	private CategoryAppsDataInterface mData;
	private CategoryAppBehavior mBehavior;

	public CategoryAppsAction(Context context) {
		this(context, null);
	}

	public CategoryAppsAction(Context context, CategoryAppsDataInterface data) {
		mContext = context;
		mData = data;
	}

	public void setAppCategoryBehavior(CategoryAppBehavior behavior) {
		mBehavior = behavior;
	}

	/** Cells of one page. */
	public abstract int getWrokSpaceCellCount();

	/** Pages of the host. */
	public abstract int getWorkSpaceScreenNums();

	/** Index of a page with at least needCellCount free cells, or -1. */
	public abstract int findEngouhSapce(int needCellCount);

	/** Adds up to addScreenNums empty pages; returns how many were added. */
	public abstract int addNewScreen(int addScreenNums);

	/** The container titled classificationName, or null. */
	public abstract T findContainerByName(String classificationName);

	/** Moves the apps ("package/class/title") into the container. */
	public abstract void addCategoryAppsToContainer(T container, List<String> intentUris);

	/** Makes a container named folderName on page pageIndex and moves the apps into it. */
	public abstract void createContainerAndAddCateoryApps(String folderName, List<String> intentUris, int pageIndex);

	/** Removes the containers of these names. */
	public abstract void deleteContainer(String[] oldCategory);

	/** Removes the pages left empty. */
	public abstract void appsClassFictionDeleteEmptyScreen();

	/** Closes the gaps on the pages. */
	public abstract void reorderScreen();

	/**
	 * Runs the sort: before-behaviour, one container per category, clean-up of emptied pages,
	 * reorder, after-behaviour. Without a data source there is nothing to sort and only the
	 * behaviours run.
	 */
	public void show() {
		if (mBehavior != null) {
			mBehavior.beforeShowBehavior();
		}
		try {
			Map<String, ArrayList<String>> categories = mData == null ? null : mData.getCategoryApps();
			if (categories != null && !categories.isEmpty()) {
				for (Map.Entry<String, ArrayList<String>> e : categories.entrySet()) {
					classify(e.getKey(), e.getValue());
				}
				appsClassFictionDeleteEmptyScreen();
				reorderScreen();
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "sorting apps into categories failed", e);
		}
		if (mBehavior != null) {
			mBehavior.afterShowBehavior();
		}
	}

	private void classify(String name, List<String> apps) {
		if (name == null || apps == null || apps.isEmpty()) {
			return;
		}
		T container = findContainerByName(name);
		if (container != null) {
			addCategoryAppsToContainer(container, apps);
			return;
		}
		int page = findEngouhSapce(1);
		if (page < 0) {
			if (addNewScreen(1) <= 0) {
				Log.w(TAG, "no page left for category " + name);
				return;
			}
			page = getWorkSpaceScreenNums() - 1;
		}
		createContainerAndAddCateoryApps(name, apps, page);
	}
}
