/*
 * Loads images into ImageViews off the UI thread, backed by a shared LazyCache keyed by the
 * caller's key. On a cache miss, loadDrawable starts an AsyncTask and tags the view with a
 * container that weakly references the task. Later calls and the finished task use that tag to
 * tell whether the view still belongs to this load. Subclasses do the real loading in the abstract
 * loadDrawable(data, width, height), which runs on a background thread. A new key for the same
 * view cancels the old task, while a load already running for the same key is left alone.
 */
package com.lenovo.launcher.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * @param <E>
 *           type of the data an image is loaded from
 */
public abstract class AsyncImageViewLoader<E> {
	private static final String TAG = "AsyncImageViewLoader";
	/**
	 * Load AsyncImage from source, like url
	 * 
	 * @param key
	 *           Like url of image
	 * @param data
	 *           In current it will be the key for load image.
	 * @param imageView
	 *           ImageView for show image
	 * @param errorResID
	 *           Set whe error to show.
	 */
	public void loadDrawable(String key, E data, ImageView imageView, int errorResID, int width, int height) {
		// check cache first
		Bitmap bitmap = (Bitmap) LazyCache.cache().get(key);

		// On a hit, the pending task is cancelled and the tag cleared, so a late result fails the
		// identity check and cannot overwrite the cached bitmap.
		if (bitmap != null) {
		    log("Hit cached : " + key + " bitmap :" + bitmap);
		    removePotentialWork(key, imageView);
		    imageView.setImageBitmap(bitmap);
		} else {
			// Returns false only when the view's running task already has this key, in which case
			// nothing is restarted.
			if (cancelPotentialWork(key, imageView)) {
				AsyncDrawableTask asyncDrawableTask = new AsyncDrawableTask(imageView, data, errorResID, width, height, errorResID);
				AsyncDrawableTaskContainer asyncDrawableTaskContainer = new AsyncDrawableTaskContainer(asyncDrawableTask);
				// The error image serves as a placeholder; the tag must be set before execute so
				// that onPostExecute finds this task on the view.
				imageView.setImageResource(errorResID);
                imageView.setTag(asyncDrawableTaskContainer);
                asyncDrawableTask.execute(key);
			} else {
                log("!cancelPotentialWork");
            }
		}

	}

	class AsyncDrawableTask extends AsyncTask<String, Integer, Drawable> {
		/**
		 * Weak, so a pending task does not keep a discarded view alive.
		 */
		private final WeakReference<ImageView> mImageViewReference;
		protected E mData;
		protected String mKey = null;
		protected int mWidth;
		protected int mHeight;
		protected int mErrorResID;

		public AsyncDrawableTask(ImageView imageView, E data, int error, int width, int height, int errorResID) {
			mData = data;
			mImageViewReference = new WeakReference<ImageView>(imageView);
			mWidth = width;
			mHeight = height;
			mErrorResID = errorResID;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			// mKey is set only once the background work starts; until then, cancelPotentialWork
			// sees null and cancels even a task for the same key.
			mKey = params[0];
			Drawable drawable = null;
			drawable = loadDrawable(mData, mWidth, mHeight);

			// Cache if not null.
			if (drawable != null && drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				// Stores only if the key is absent, so when two tasks load the same key the first
				// bitmap stored is the one kept.
				if (bitmap != null && LazyCache.cache().get(mKey) == null) {
					LazyCache.cache().put(mKey, bitmap);
				}
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// A task that was replaced or dropped leaves the view untouched.
			if (isCancelled()) {
				log("Cancelled");
				return;
			}

			log("mImageViewReference " + mImageViewReference);
			if (mImageViewReference != null) {
				ImageView imageView = mImageViewReference.get();

				if (result != null) {
					AsyncDrawableTask asyncDrawableTask = getAsyncDrawableTask(imageView);
					// Change drawable only if this loading process is still associated with it
					if (imageView != null && this == asyncDrawableTask) {
						imageView.setImageDrawable(result);
					}
				} else {
					// Unlike the success path, this sets the error image without checking that the
					// view still belongs to this task.
					log("Error happen, need to set error drawable.");
					if (imageView != null) {
						log("set ErrorResID");
						imageView.setImageResource(mErrorResID);
					}
				}
			}
		}

	}

	/**
	 * Runs on a background thread; only a BitmapDrawable result is cached, and a null result makes
	 * the view show the error image.
	 */
	protected abstract Drawable loadDrawable(E data, int width, int height);

	private boolean cancelPotentialWork(String key, ImageView imageView) {
		boolean cancelled = true;
		final AsyncDrawableTask asyncDrawableTask = getAsyncDrawableTask(imageView);

		if (asyncDrawableTask != null) {
			log("Potential key: " + asyncDrawableTask.mKey + " current key: " + key);
			if (asyncDrawableTask.mKey != null && asyncDrawableTask.mKey.equals(key)) {
				// The same work is already in progress
				cancelled = false;
			} else {
				// Cancel previous task
				asyncDrawableTask.cancel(true);
			}
		}
		// No task associated with the ImageView, or an existing task was cancelled
		return cancelled;
	}

	class AsyncDrawableTaskContainer {
		/**
		 * A weak reference, so the tag does not keep a finished task alive; once it is collected,
		 * get returns null and the view counts as having no task.
		 */
		private final WeakReference<AsyncDrawableTask> mAsyncDrawableTaskReference;

		public AsyncDrawableTaskContainer(AsyncDrawableTask asyncDrawableTask) {
			mAsyncDrawableTaskReference = new WeakReference<AsyncDrawableTask>(asyncDrawableTask);
		}

		public AsyncDrawableTask getAsyncDrawableTask() {
			return mAsyncDrawableTaskReference.get();
		}
	}

	/**
	 * Returns null when the view is null, has no tag, or has a tag of another type.
	 */
	private AsyncDrawableTask getAsyncDrawableTask(ImageView imageView) {
		if (imageView != null) {
			final Object drawable = imageView.getTag();
			if (drawable != null && drawable instanceof AsyncImageViewLoader.AsyncDrawableTaskContainer) {
				AsyncDrawableTaskContainer asyncDrawableTaskContainer = (AsyncDrawableTaskContainer) drawable;
				return asyncDrawableTaskContainer.getAsyncDrawableTask();
			}
		}
		return null;
	}

	private void removePotentialWork(String key, ImageView imageView) {
		AsyncDrawableTask asyncDrawableTask = getAsyncDrawableTask(imageView);
		if (asyncDrawableTask != null) {
			asyncDrawableTask.cancel(true);
			imageView.setTag(null);
		}
	}
	
	/**
	 * Empties the cache returned by LazyCache.cache(), which every instance of this loader reads
	 * and fills.
	 */
	public void clear(){
		LazyCache.cache().evictAll();
	}
	
	private void log(String msg){
	    Log.d(TAG, msg);
	}
}
