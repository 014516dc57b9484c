/*
 * Loads images into ImageViews by key, first from the shared LazyCache and otherwise off the UI
 * thread through the subclass's loadDrawable(E, int, int). Each view's tag holds a container that
 * weakly references its pending AsyncDrawableTask. A new request for a different key cancels that
 * task, and a finished task shows its drawable only if it is still the view's current task.
 * Decoded BitmapDrawables are put into the cache under their key for later calls.
 */
package com.lenovo.launcher.theme;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.lenovo.launcher.customui.SettingsValue;

import java.lang.ref.WeakReference;

public abstract class AsyncImageViewLoader <E>
{
	private static final String TAG = "AsyncImageViewLoader";

	public void loadDrawable(String key, E data, ImageView imageView, int errorResId, int width, int height)
	{
		Bitmap bitmap = LazyCache.cache().get(key);
		if (bitmap != null)
		{
			log("Hit cached : " + key + " bitmap :" + bitmap);
			// On a cache hit, any pending task for this view is cancelled and the tag is cleared,
			// so that task cannot later replace the cached bitmap.
			removePotentialWork(key, imageView);
			imageView.setImageBitmap(bitmap);
		}
		else
		{
			// A false result means the view's pending task already has this key, so no new task is
			// started and the current image is left as is.
			if (cancelPotentialWork(key, imageView))
			{
				AsyncDrawableTask loadBitmapTask = new AsyncDrawableTask(imageView, data, errorResId, width, height,
						errorResId);
				AsyncDrawableTaskContainer container = new AsyncDrawableTaskContainer(loadBitmapTask);
				// The error resource also serves as the placeholder while loading. The tag is set
				// before execute so that onPostExecute can recognise this task as the view's
				// current one.
				imageView.setImageResource(errorResId);
				imageView.setTag(container);
				loadBitmapTask.execute(key);
			}
			else
			{
				log("!cancelPotentialWork");
			}
		}
	}

	protected abstract Drawable loadDrawable(E data, int width, int height);

	private boolean cancelPotentialWork(String key, ImageView imageView)
	{
		boolean result = true;
		final AsyncDrawableTask task = getAsyncDrawableTask(imageView);

		if (task != null)
		{
			log("Potential key: " + task.mKey + " current key: " + key);
			// mKey is assigned only in doInBackground, so a task that is still queued has a null
			// key and gets cancelled even if it was started for the same key.
			if (task.mKey != null && task.mKey.equals(key))
			{
				result = false;
			}
			else
			{
				task.cancel(true);
			}
		}

		return result;
	}

	private AsyncDrawableTask getAsyncDrawableTask(ImageView imageView)
	{
		if (imageView != null)
		{
			Object obj = imageView.getTag();
			if (obj != null && obj instanceof AsyncImageViewLoader.AsyncDrawableTaskContainer)
			{
				final AsyncDrawableTaskContainer container = (AsyncDrawableTaskContainer) obj;
				return container.getAsyncDrawableTask();
			}
		}
		return null;
	}

	private void removePotentialWork(String key, ImageView imageView)
	{
		final AsyncDrawableTask task = getAsyncDrawableTask(imageView);
		if (task != null)
		{
			task.cancel(true);
			imageView.setTag(null);
		}
	}

	public void clear()
	{
		LazyCache.cache().evictAll();
	}

	class AsyncDrawableTaskContainer
	{
		/**
		 * The weak reference keeps the tag from holding the task alive; once the task is
		 * collected, get() returns null and the view counts as having no pending work.
		 */
		private final WeakReference<AsyncDrawableTask> mAsyncDrawableTaskReference;

		public AsyncDrawableTaskContainer(AsyncDrawableTask task)
		{
			mAsyncDrawableTaskReference = new WeakReference<AsyncDrawableTask>(task);
		}

		public AsyncDrawableTask getAsyncDrawableTask()
		{
			return mAsyncDrawableTaskReference.get();
		}
	}

	class AsyncDrawableTask extends AsyncTask<String, Integer, Drawable>
	{
		protected String mKey = null;
		protected E mData;
		private final WeakReference<ImageView> mImageViewReference;
		protected int mWidth;
		protected int mHeight;
		protected int mErrorResID;

		public AsyncDrawableTask(ImageView imageView, E data, int resId, int width, int height, int errorResId)
		{
			mData = data;
			mImageViewReference = new WeakReference<>(imageView);
			mWidth = width;
			mHeight = height;
			mErrorResID = errorResId;
		}

		@Override
		protected Drawable doInBackground(String... params)
		{
			mKey = params[0];
			Drawable drawable = loadDrawable(mData, mWidth, mHeight);
			if (drawable != null && drawable instanceof BitmapDrawable)
			{
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null)
				{
					// Only the first bitmap stored for a key is kept. Drawables that are not
					// BitmapDrawables are still returned but are never cached.
					if (LazyCache.cache().get(mKey) == null)
					{
						LazyCache.cache().put(mKey, bitmap);
					}
				}
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(Drawable drawable)
		{
			if (isCancelled())
			{
				log("Cancelled");
				return;
			}

			log("mImageViewReference " + mImageViewReference);
			if (mImageViewReference != null)
			{
				final ImageView imageView = mImageViewReference.get();
				// make sure there was not an error
				if (drawable != null)
				{
					final AsyncDrawableTask bitmapWorkerTask = getAsyncDrawableTask(imageView);
					// If the view was reused for another key, its tag now points to a different
					// task, so this result is dropped.
					if (this == bitmapWorkerTask && imageView != null)
					{
						imageView.setImageDrawable(drawable);
					}
				}
				else
				{
					log("Error happen, need to set error drawable.");
					if (imageView != null)
					{
						log("set ErrorResID");
						imageView.setImageResource(mErrorResID);
					}
				}
			}
		}
	}

	private void log(String msg)
	{
		// Logging happens only when the THEME_LOG_DEBUG flag is set.
		if (SettingsValue.THEME_LOG_DEBUG)
		{
			Log.d(TAG, msg);
		}
	}
}
