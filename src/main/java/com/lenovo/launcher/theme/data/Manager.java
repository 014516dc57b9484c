/*
 * A single process-wide registry that creates one loader per ContentType on first use and routes
 * each call to it. getInstance keeps one Manager holding the application context. Every public
 * method looks up or lazily creates the loader for the type, then delegates to it. exit shuts the
 * loader down and drops it, so the next request for that type builds a fresh loader with empty
 * content.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.os.Bundle;

import java.util.Hashtable;
import java.util.Map;

public class Manager {
	private final Context mContext;
	/**
	 * This holds at most one loader per content type.
	 */
	private final Hashtable<ContentType, ContentLoad> mContentLoadTable;

	private static Manager mManager;

	public enum ContentType {
		ThemeLocal, ThemeLocalProject,
		ThemeNet, ThemeNetClassification, ThemeNetAlbum,
		WallpaperLocal, WallpaperNet, WallpaperNetClassification, WallpaperNetAlbum
	}

	private Manager(Context context) {
		// The application context is kept so the singleton does not hold on to the caller's
		// context.
		mContext = context.getApplicationContext();
		mContentLoadTable = new Hashtable<ContentType, ContentLoad>();
	}

	/**
	 * The first caller's context is used; the context passed in later calls is ignored.
	 */
	public static synchronized Manager getInstance(Context context) {
		if (null == mManager) {
			mManager = new Manager(context);
		}

		return mManager;
	}

	public ContentLoad getContentLoad(ContentType contentType) {
		ContentLoad contentLoad = mContentLoadTable.get(contentType);

		if (null == contentLoad) {
			// Each of the nine enum values has a case, so any non-null type yields a loader. A
			// null type throws when the switch reads it.
			switch (contentType) {
			case ThemeNet:
				contentLoad = new ContentLoadThemeNet(mContext, contentType);
				break;
			case ThemeNetAlbum:
				contentLoad = new ContentLoadThemeNetAlbum(mContext, contentType);
				break;
			case ThemeNetClassification:
				contentLoad = new ContentLoadThemeNetClassification(mContext, contentType);
				break;
			case ThemeLocal:
				contentLoad = new ContentLoadThemeLocal(mContext, contentType);
				break;
			case ThemeLocalProject:
				contentLoad = new ContentLoadThemeLocalProject(mContext, contentType);
				break;
			case WallpaperLocal:
				contentLoad = new ContentLoadWallpaperLocal(mContext, contentType);
				break;
			case WallpaperNet:
				contentLoad = new ContentLoadWallpaperNet(mContext, contentType);
				break;
			case WallpaperNetClassification:
				contentLoad = new ContentLoadWallpaperNetClassification(mContext, contentType);
				break;
			case WallpaperNetAlbum:
				contentLoad = new ContentLoadWallpaperNetAlbum(mContext, contentType);
				break;
			}

			if (null != contentLoad) {
				mContentLoadTable.put(contentType, contentLoad);
			}
		}

		return contentLoad;
	}

	public Content getContent(ContentType contentType, String identity) {
		ContentLoad contentLoad = getContentLoad(contentType);

		return contentLoad.getContent(identity);
	}

	/**
	 * Call this before loading for loaders that need parameters, such as the album loader, which
	 * reads "bannerId" from the bundle.
	 */
	public void init(ContentType contentType, Bundle bundle) {
		ContentLoad contentLoad = getContentLoad(contentType);

		contentLoad.init(bundle);
	}

	public boolean hasMore(ContentType contentType) {
		ContentLoad contentLoad = getContentLoad(contentType);
		return contentLoad.hasMore();
	}

	public Map<String, Content> loadContent(ContentType contentType, boolean isLoadMore) {
		ContentLoad contentLoad = getContentLoad(contentType);

		return contentLoad.loadContent(isLoadMore);
	}

	public void loadContentAsync(ContentType contentType, boolean isLoadMore) {
		ContentLoad contentLoad = getContentLoad(contentType);

		contentLoad.loadContentAsync(isLoadMore);
	}

	public boolean deleteContent(ContentType contentType, Content content) {
		ContentLoad contentLoad = getContentLoad(contentType);

		return contentLoad.deleteContent(content);
	}

	/**
	 * For a type with no loader yet, this first creates one and then exits it. exit runs before
	 * removal, so a loader such as the local wallpaper one unregisters from the EventBus.
	 */
	public void exit(ContentType contentType) {
		ContentLoad contentLoad = getContentLoad(contentType);
		contentLoad.exit();
		mContentLoadTable.remove(contentType);
	}
}
