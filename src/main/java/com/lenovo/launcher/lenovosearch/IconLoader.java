package com.lenovo.launcher.lenovosearch;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.lenovo.launcher.lenovosearch.util.NowOrLater;

/**
 * Retrieves icons from uris.
 */
public interface IconLoader {
    /**
     * Creates a URI for an icon.
     * <p>
     * The icon loader may need to perform I/O operations, so it should be called on a non UI
     * thread.
     * <p>
     * This method should only be called once for each use of an icon, and the resulting URI
     * cached. It may do all the work necessary to get the icon ready when it is called.
     *
     * @param drawableId The drawable identifier string
     * @return a URI that should be used for loading the icon
     */
    public Uri getIconUri(String drawableId);

    /**
     * Gets an icon that can be drawn.
     * <p>
     * The icon loader may need to perform I/O operations, so it should be called on a non UI
     * thread.
     * <p>
     * This method should only be called once for each use of an icon, and the resulting drawable
     * cached. It may do all the work necessary to get the icon ready when it is called.
     *
     * @param drawableId The drawable identifier string
     * @return a drawable for use as an icon, highly likely (almost always) backed by a bitmap
     */
    public NowOrLater<Drawable> getIcon(String drawableId);
}
