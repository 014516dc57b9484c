/*
 * Loads images by url through three tiers, memory cache, disk cache, then network download, and
 * delivers them either to an ImageView or to an ImageHandler callback. Each public request that
 * misses both caches becomes an InnerImageHandler stored in imageHandlerMap under its url, whose
 * Downloader is queued with the shared DownloadTaskManager and reports back through mImageHandler.
 * On completion the downloaded file is decoded (optionally down-sampled and thumbnailed), written
 * into both caches, handed to the callback or view, and the map entry and task are dropped. init
 * must run once on the main thread before getInstance or any load call.
 */
package com.lenovo.launcher.networksdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.lenovo.launcher.networksdk.LogUtil;
import com.lenovo.launcher.networksdk.MD5Util;
import com.lenovo.launcher.networksdk.cache.BitmapLruCache;
import com.lenovo.launcher.networksdk.cache.DiskLruCache;
import com.lenovo.launcher.networksdk.download.DownLoadConst;
import com.lenovo.launcher.networksdk.download.DownloadTaskManager;
import com.lenovo.launcher.networksdk.download.Downloader;

import java.io.File;
import java.util.HashMap;

public class ImageLoader {

	/**
	 * Single instance created by the first init call and never replaced afterwards.
	 */
	private static ImageLoader imageManager = null;
	private DownloadTaskManager dTaskManage = null;
	/**
	 * Application context kept from init; used for the cache directory, resources and each
	 * Downloader.
	 */
	private static Context sContext = null;
	/**
	 * In-flight requests keyed by url only: createImageTask adds an entry, removeMap drops it on
	 * success, final failure, path mismatch or cancel. While an entry exists, a repeat
	 * displayImage for the same tagged view returns early.
	 */
	private HashMap<String, InnerImageHandler> imageHandlerMap = new HashMap<String, InnerImageHandler>();
	/**
	 * Starting value copied into rcounts of every new InnerImageHandler.
	 */
	private int retrycounts = 3;// 重试次数

	/**
	 * Built with no Looper argument, so it binds to the thread constructing ImageLoader, which
	 * init forces to be the main thread; Downloader tasks send their messages here, so map changes
	 * and view updates run on that thread.
	 */
	private Handler mImageHandler = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -4889:// 下载进度或完成
				String path = msg.getData().getString(DownLoadConst.HANDLER_PARGRESS_PATH);
				boolean iscomplete = msg.getData().getBoolean(DownLoadConst.HANDLER_PARGRESS_COMPLETEDONE);
				String filePath = msg.getData().getString(DownLoadConst.HANDLER_PARGRESS_SAVEPATH);
				long done = msg.getData().getLong(DownLoadConst.HANDLER_PARGRESS_DONE);
				long totalLen = msg.getData().getLong(DownLoadConst.HANDLER_PROGRESS_TOTALLEN);

				// A message whose url has no entry (already finished or cancelled) is only logged.
				InnerImageHandler innerHandler = imageHandlerMap.get(path);
				ImageHandler handler = null;
				if(innerHandler == null){
					//不存在的图片
					LogUtil.e(TAG, "error 不存在的图片!!! url="+path);
				}else{
					handler = innerHandler.getHandler();

					// The message's save path must match the path this entry was created with;
					// when one is null and the other not, or they differ, the entry, its task and
					// the downloaded file are discarded and no callback fires.
					if( (filePath == null && innerHandler.getSavePath()!=null) || (filePath!=null && !filePath.equals(innerHandler.getSavePath()))){
						LogUtil.e(TAG, LogUtil.getLineInfo()+"error 图片路径不一致!!!url="+path);
						//删除map
						removeMap(path);
						//删除改任务
						innerHandler.getDownTask().deleteAll();
						//删除下载的文件就好了
						if(filePath!=null){
							File f = new File(filePath);
							if(f.exists())
								f.delete();
						}
						return;
					}

					if(iscomplete){
						LogUtil.d(TAG, LogUtil.getLineInfo()+"完成!!!  url="+path);
						try {
							// constructBitmap also writes the result into both caches, so the
							// bitmap is cached before any callback runs.
							Bitmap bitmap = constructBitmap(innerHandler.getImagebean(),filePath);
							if(handler!=null){
								if(bitmap!=null){
									ImageView imageView = innerHandler.getImagebean().imageView;
									handler.onUpdata(done, totalLen);
									// When the view is still tagged for this url (or untagged),
									// setImageBitmap finds this entry and its handler, so the
									// handler receives handlerImage, onSucess and onFinish there;
									// otherwise the handler gets onSucess and onFinish without
									// handlerImage.
									if(imageView!=null && isViewForUrl(imageView, path))
										setImageBitmap(imageView, bitmap, true, path);
									else{
										handler.onSucess(path, bitmap);
										handler.onFinish();
									}
								}else{
									handler.onFailue(path, "无法解析此图片!!!");
									handler.onFinish();
								}
							}else{
								// With no handler the bitmap is still cached and, if the view
								// still matches, shown with a cross-fade.
								if(bitmap!=null){//仅仅构造缓存
									ImageView imageView = innerHandler.getImagebean().imageView;
									if(imageView!=null && isViewForUrl(imageView, path))
										setImageBitmap(imageView, bitmap, true, path);
								}
							}
						} catch (Exception e) {
							if(handler!=null){
								handler.onFailue(path, "异常!!! e=" + e.toString());
								handler.onFinish();
							}
						}
						//删除下载文件
						if(filePath!=null && !innerHandler.imagebean.isexternpath){//存放在app内部目录
							File f = new File(filePath);
							if(f.exists())
								f.delete();
						}
						// Cleanup runs after the callbacks so setImageBitmap can still find the
						// entry; removing a key already removed there is a no-op for the HashMap.
						removeMap(path);
						//删除改任务
						innerHandler.getDownTask().deleteAll();
					}else{
						handler = innerHandler.getHandler();
						if(handler!=null){
							handler.onUpdata(done,totalLen);
						}
					}
				}
				break;
			case -4890:// 下载失败
				String failurePath = msg.getData().getString(DownLoadConst.HANDLER_PARGRESS_PATH);
				String msgerror = msg.getData().getString(DownLoadConst.HANDLER_PARGRESS_ERRORMSG);
				innerHandler = imageHandlerMap.get(failurePath);
				if(innerHandler !=null){
					// With rcounts starting at 3: first failure leaves 2 and retries, second
					// leaves 1 and retries, third leaves 0 and reports onFailue, so at most three
					// attempts are made. The same Downloader is queued again after its url is
					// cleared from the manager's id set.
					innerHandler.rcounts--;
					if(innerHandler.rcounts >0){//重试
						dTaskManage.removeTaskIdSet(failurePath);
						dTaskManage.addDownloadTask(innerHandler.getDownTask());
					}else{
						handler = innerHandler.getHandler();
						if(handler != null){
							handler.onFailue(failurePath, msgerror);
							handler.onFinish();
						}
						removeMap(failurePath);
					}
				}
				break;
			}
		};
	};

	/**
	 * Does not stop the download itself; callers that need that also call deleteAll on the task.
	 */
	private void removeMap(String url){
		imageHandlerMap.remove(url);
		dTaskManage.removeTaskIdSet(url);
	}

	/**
	 * A view reused for another url carries a different tag, so a late result is not drawn into
	 * it.
	 */
	private boolean isViewForUrl(ImageView imageView, String url){
		Object tag = imageView.getTag();
		return tag == null || tag.toString().equals(url);
	}

	/**
	 * Keys are the url, or url followed by width and height for sized requests.
	 */
	public BitmapLruCache mMemoryCache = new BitmapLruCache(); // 内存缓存

	public DiskLruCache mDiskCache ; // 磁盘缓存
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 32; // 32MB
    // 缓存子目录名
    private static final String DISK_CACHE_SUBDIR = "lelauncherthumb";

	/**
	 * The disk cache lives in a subdirectory of the cache dir with a 32MB limit; the download
	 * manager is a shared singleton.
	 */
	private ImageLoader(Context context){
		File cacheDir = DiskLruCache.getDiskCacheDir(context, DISK_CACHE_SUBDIR);
		mDiskCache = DiskLruCache.openCache(context, cacheDir, DISK_CACHE_SIZE);
		dTaskManage = DownloadTaskManager.getInstance();
	}


	/**
	 * One load request: target view (null for callback-only loads), url, local file path,
	 * placeholder resource, and target size where 0 means no scaling.
	 */
	class ImageBean {
		ImageView imageView;
		String url;
		String filePath;
		int resId;
		int width = 0;
		int height = 0;
		boolean isexternpath = false;//默认为内部存储
		/**
		 * 必须构造方法
		 * @param imageView
		 * @param url
		 * @param filePath
		 */
		ImageBean(ImageView imageView,String url,String filePath,int resId){
			this.imageView = imageView;
			this.url = url;
			this.filePath =filePath;
			this.resId = resId;

		}

		ImageBean(ImageView imageView,String url,String filePath,int resId,int width ,int height){
			this.imageView = imageView;
			this.url = url;
			this.filePath =filePath;
			this.resId = resId;
			this.width = width;
			this.height = height;
		}

		/**
		 * 针对外部存储的图片
		 * @param imageView
		 * @param url
		 * @param filePath
		 */
		ImageBean(ImageView imageView,String url,String filePath,boolean isexternpath){
			this.imageView = imageView;
			this.url = url;
			this.filePath =filePath;
			this.isexternpath = isexternpath;
		}
	}

	/**
	 * Per-url state of an in-flight download: the current callback, the request, the Downloader
	 * posting to mImageHandler, the save path checked on each message, and remaining attempts.
	 */
	private class InnerImageHandler{
		private ImageHandler handler = null;
		private ImageBean imagebean = null;
		private Downloader downTask = null;
		private String savePath = null;
		public int rcounts = 3;

		/**
		 *
		 * @param imageHandler ImageHandler
		 * @param imageBean ImageBean
		 * @param retryCount 重连次数
		 * @param path 保存路径，扩展sd 卡路径
		 */
		public InnerImageHandler(ImageHandler imageHandler,ImageBean imageBean,int retryCount,String path){
			setHandler(imageHandler);
			setImagebean(imageBean);
			setSavePath(path);
			this.rcounts = retryCount;
			//仅仅提供图片下载
			setDownTask(new Downloader(mImageHandler,imageBean.url,path,sContext));

		}

		public String getSavePath() {
			return savePath;
		}

		public void setSavePath(String savePath) {
			this.savePath = savePath;
		}

		public ImageBean getImagebean() {
			return imagebean;
		}

		public void setImagebean(ImageBean imagebean) {
			this.imagebean = imagebean;
		}

		public ImageHandler getHandler() {
			return handler;
		}

		public void setHandler(ImageHandler handler) {
			this.handler = handler;
		}

		public Downloader getDownTask() {
			return downTask;
		}

		public void setDownTask(Downloader downTask) {
			this.downTask = downTask;
		}


	}



	private static String TAG = ImageLoader.class.getSimpleName();

	/**
	 * 获取一个singleton ,所有生命周期的提供者
	 * @param context  getApplicationContext  进行隐式传递
	 * @return
	 */
	public static ImageLoader init(Context context){
		if(context==null)
			throw new RuntimeException("need one context!!!.");
		if (Looper.myLooper() != Looper.getMainLooper()) {
	        throw new RuntimeException("Cannot instantiate outside UI thread.");
	    }
		// Only the first call creates the instance; contexts passed later are ignored.
		if(imageManager==null){
			sContext = context.getApplicationContext();
			imageManager = new ImageLoader(sContext);
		}
		return imageManager;
	}

	/**
	 * 如果要加载图片，必须先调用初始化函数
	 * @return
	 */
	public static ImageLoader getInstance(){
		// Returns null until init has been called.
		return imageManager;
	}

	/**
	 * 取消当前任务
	 */
	public void cancelImageLoad(String url){
		// Drops the entry and deletes the task; the registered handler receives no further
		// callbacks.
		InnerImageHandler inner =imageHandlerMap.get(url);
		if(inner!=null){
			removeMap(url);
			Downloader dTask = inner.getDownTask();
			if(dTask!=null){
				dTask.deleteAll();
			}
		}
	}

	/**
	 * 获得一个图片
	 * @param url
	 * @param imagehandler
	 */
	public void getImage(String url, ImageHandler imagehandler){
        // Missing handler or url returns silently with no callback.
        if(imagehandler==null)
            return;
        if(url==null)
            return;

        // 首先从内存缓存中查询否有文件
        Bitmap bitmap = mMemoryCache.get(url);
        if (bitmap != null) {
            imagehandler.handlerImage(null, bitmap, url);
            imagehandler.onSucess(url, bitmap);
            imagehandler.onFinish();
        } else {
            // 然后从磁盘中查询
            bitmap = mDiskCache.get(url);
            if (bitmap != null) {
                imagehandler.handlerImage(null, bitmap, url);
                imagehandler.onSucess(url, bitmap);
                imagehandler.onFinish();
            }else{
                // A url with no '.' gives a null path, so nothing is downloaded and the handler is
                // never called.
                String filePath = urlToFilePath(url);
                if(filePath!=null){
                    ImageBean imagebean = new ImageBean(null,url,filePath,-1);
                    createImageTask(imagebean,imagehandler);
                }
            }
        }
    }

	/**
	 * 获得一个图片
	 * @param url
	 * @param iscache 是否先从缓存中读取
	 * @param imagehandler
	 */
	public void getImage(String url, String imagePath, boolean iscache, ImageHandler imagehandler){
        if(imagehandler==null)
            return;
        if(url==null)
            return;

        // When false, both caches are skipped and the image is always downloaded, though
        // constructBitmap still writes the result into the caches.
        if(iscache){
            // 首先从内存缓存中查询否有文件
            Bitmap bitmap = mMemoryCache.get(url);
            if (bitmap != null) {
                imagehandler.handlerImage(null, bitmap, url);
                imagehandler.onSucess(url, bitmap);
                imagehandler.onFinish();
                return;
            } else {
                // 然后从磁盘中查询
                bitmap = mDiskCache.get(url);
                if (bitmap != null) {
                    imagehandler.handlerImage(null, bitmap, url);
                    imagehandler.onSucess(url, bitmap);
                    imagehandler.onFinish();
                    return;
                }
            }
        }
        String filePath = null;
        boolean isextern = false;
        // A caller-given path marks the file as external so it survives after decoding.
        if(imagePath!=null){
            filePath = imagePath;
            isextern = true;
        }else{
            filePath = urlToFilePath(url);
            isextern = false;
        }

        if(filePath!=null){
            ImageBean imagebean = new ImageBean(null,url,filePath,isextern);
            createImageTask(imagebean,imagehandler);
        }

    }

	/**
	 * 获得一个图片
     *
	 * @param url
	 * @param imagehandler
	 */
	public void getImage(String url, ImageHandler imagehandler, int width, int height){
        if(imagehandler==null)
            return;
        if(url==null)
            return;

        // 首先从内存缓存中查询否有文件
        Bitmap bitmap = mMemoryCache.get(url+width+height);
        if (bitmap != null) {
            imagehandler.handlerImage(null, bitmap, url);
            imagehandler.onSucess(url, bitmap);
            imagehandler.onFinish();
        } else {
            // 然后从磁盘中查询
            bitmap = mDiskCache.get(url+width+height);
            if (bitmap != null) {
                imagehandler.handlerImage(null, bitmap, url);
                imagehandler.onSucess(url, bitmap);
                imagehandler.onFinish();
            }else{
                String filePath = urlToFilePath(url);
                if(filePath!=null){
                    ImageBean imagebean = new ImageBean(null,url,filePath,-1,width,height);
                    createImageTask(imagebean,imagehandler);
                }
            }
        }

    }

	/**
	 * 获得图片
	 * @param imageView 要加载的imageview
	 * @param url 地址
	 * @param resId 默认图片  如果负数表示无资源
	 * @param imagehandler 加载回调
	 */
	public void displayImage(ImageView imageView,String url,int resId,ImageHandler imagehandler){
		if (null == imageView)
			return;

        // The tag holds the last url requested for this view; asking again for the same url does
        // nothing while it is still loading or already shown.
        if (null != imageView.getTag() &&imageView.getTag().toString().equals(url)
                && (imageHandlerMap.containsKey(url) || imageView.getDrawable()!=null)) {
            return;
        }

		// A placeholder is applied as background only if none is set, and the foreground is
		// cleared so a previous image does not remain visible while loading.
		if(resId>=0){
			if(imageView.getBackground()==null)
			   imageView.setBackgroundResource(resId);
			imageView.setImageDrawable(null);
		}

        if(url!=null && !url.equals("")){
            // Tag is set before lookup so the completion path's isViewForUrl check matches this
            // request.
            imageView.setTag(url);
			// 首先从内存缓存中查询否有文件
	        Bitmap bitmap = mMemoryCache.get(url);
	        if (bitmap != null) {
	        	setImageBitmap(imageView, bitmap,false,url);
	        } else {
	            // 然后从磁盘中查询
	        	bitmap = mDiskCache.get(url);
	            if (bitmap != null) {
		            if(imagehandler == null){
		            	setImageBitmap(imageView, bitmap,false,url);
		            }else{
		            	imagehandler.handlerImage(imageView, bitmap, url);
		            	imagehandler.onSucess(url, bitmap);
		            	imagehandler.onFinish();
		            }
	            }else{
	            	//后从网络中查询
	            	String filePath = urlToFilePath(url);
	            	if(filePath!=null){
	            		ImageBean imagebean = new ImageBean(imageView, url, filePath,resId);
	            		createImageTask(imagebean, imagehandler);
	            	}
	            }
	        }
        }
	}

	/**
	 * 缩放一张图片到width/height
	 * @param imageView 要加载的imageview
	 * @param url 地址
	 * @param resId 默认图片  如果负数表示无资源
	 * @param width 缩放参考值
	 * @param height 缩放参考值
	 * @param imagehandler 加载回调
     */
	public void displayImage(ImageView imageView,String url,int resId,int width,int height,ImageHandler imagehandler){
		if (null == imageView)
			return;

		if(resId>=0){
			if(imageView.getBackground()==null)
			   imageView.setBackgroundResource(resId);
			imageView.setImageDrawable(null);
		}

        // No tag is set here, so completion accepts this view if its tag is null or already equals
        // the url.
        if(url!=null && !url.equals("")){
			// 首先从内存缓存中查询否有文件
	        Bitmap bitmap = mMemoryCache.get(url+width+height);
	        if (bitmap != null) {
	        	// The composite key is passed to setImageBitmap, so a map entry is found only if
	        	// one exists under that exact string.
	        	setImageBitmap(imageView, bitmap,false,url+width+height);
	        } else {
	            // 然后从磁盘中查询
	        	bitmap = mDiskCache.get(url+width+height);
	            if (bitmap != null) {
		            if(imagehandler == null){
		            	setImageBitmap(imageView, bitmap,false,url);
		            }else{
		            	imagehandler.handlerImage(imageView, bitmap, url);
		            	imagehandler.onSucess(url, bitmap);
		            	imagehandler.onFinish();
		            }
	            }else{
	            	//后从网络中查询
	            	String filePath = urlToFilePath(url);
	            	if(filePath!=null){
	            		ImageBean imagebean = new ImageBean(imageView, url, filePath,resId,width,height);
	            		createImageTask(imagebean, imagehandler);
	            	}
	            }
	        }
        }
	}

	public void createImageTask(ImageBean imageBean,ImageHandler handler){
		// A second request for the same url, even with another view or size, only swaps in the new
		// callback; the earlier ImageBean, save path and download stay, and the old handler gets
		// no callbacks.
		if(imageHandlerMap.containsKey(imageBean.url)){//如果在存在
        	InnerImageHandler inner = imageHandlerMap.get(imageBean.url);
        	inner.setHandler(handler);
        	imageHandlerMap.remove(imageBean.url);
        	imageHandlerMap.put(imageBean.url, inner);
		}else{
			// New entries start with retrycounts attempts and save to the bean's filePath.
			InnerImageHandler inner = new InnerImageHandler(handler, imageBean,retrycounts,imageBean.filePath);
        	imageHandlerMap.put(imageBean.url, inner);
        	Downloader dtask = inner.getDownTask();
        	dTaskManage.addDownloadTask(dtask);
		}

	}

	private Bitmap constructBitmap(ImageBean imagebean,String path){

		// First pass reads only dimensions so the sample size can be chosen before allocating
		// pixels.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 1;
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);

		// Estimates bytes at 4 per pixel: 800x600 gives 1,920,000, above about 1,258,291, so
		// inSampleSize is 2; 500x500 gives 1,000,000/1,200,000 = 0, which BitmapFactory treats
		// like 1.
		int bitmapSize = opt.outHeight * opt.outWidth * 4;
		if(bitmapSize>1024*1024*1.2){
			opt.inSampleSize = 2;
		}else{
			opt.inSampleSize = bitmapSize/1200000;
		}
		opt.inJustDecodeBounds = false;
		Bitmap decoded =  BitmapFactory.decodeFile(path, opt);

		if(decoded == null)
			return null;

		Bitmap bitmap = null;
		// Both dimensions must be non-zero to crop and scale; OPTIONS_RECYCLE_INPUT lets
		// ThumbnailUtils recycle the decoded bitmap when it creates a new one.
		if(imagebean.width != 0 && imagebean.height != 0){
			bitmap = ThumbnailUtils.extractThumbnail(decoded, imagebean.width, imagebean.height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}else{
			bitmap = decoded;
		}

		// The cache key mirrors the lookup keys used by the sized and unsized load methods.
		if(bitmap!=null && imagebean.url!=null){
			//保存一份，以后可以进行加载
			if(imagebean.width != 0 && imagebean.height != 0){
				mDiskCache.put(imagebean.url+imagebean.width+imagebean.height, bitmap);
				mMemoryCache.put(imagebean.url+imagebean.width+imagebean.height, bitmap);
			}else{
				mDiskCache.put(imagebean.url, bitmap);
				mMemoryCache.put(imagebean.url, bitmap);
			}
		}
		return bitmap;
	}


	private void setImageBitmap(ImageView imageView,Bitmap bitmap,boolean isTran,String url ){
		/*
		 * 同一路径可能有观察者存在，若有回调则交给回调处理，否则直接设置到imageView
		 * */

		InnerImageHandler innerHandler = imageHandlerMap.get(url);
		ImageHandler handler = null;
		if(innerHandler!=null && innerHandler.getHandler()!=null){
			handler = innerHandler.getHandler();
			handler.handlerImage(imageView, bitmap,innerHandler.getImagebean().url);
			handler.onSucess(url, bitmap);
	        handler.onFinish();
	        removeMap(innerHandler.getImagebean().url);

		}else if(isTran){
			Drawable drawable = new BitmapDrawable(sContext.getResources(), bitmap);
			Drawable backColor = new ColorDrawable(Color.TRANSPARENT);
			TransitionDrawable td = new TransitionDrawable(new Drawable[] { backColor, drawable });
			td.setCrossFadeEnabled(true);
			imageView.setImageDrawable(td);
			td.startTransition(300);
		}else{
			imageView.setImageBitmap(bitmap);
		}
	}

    public String urlToFilePath(String url) {

        String filePath = null;
        int index = url.lastIndexOf('.');
        if (index == -1) {
            filePath = null;
        } else {
            StringBuilder name = new StringBuilder();
            name.append(sContext.getCacheDir().toString()).append('/');
            name.append(MD5Util.md5To16(url)).append(url.substring(index));
            filePath = name.toString();
        }
        return filePath;
    }


	/**
	 * On success callers invoke handlerImage (when delivering to a view), then onSucess, then
	 * onFinish; on failure onFailue then onFinish; onUpdata reports bytes done and total.
	 */
	public interface ImageHandler {

		public void handlerImage(ImageView imageView,Bitmap bitmap,String url);

		// 下载完成并设置到imageview后
		public void onFinish();

		public void onFailue(String url,String msg);

		public void onSucess(String url,Bitmap bitmap);

		public void onUpdata(long curr,long all);
	}
}
