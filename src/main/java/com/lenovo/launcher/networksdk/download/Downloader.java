/*
 * Downloads one URL into a local file with resume support, keeping a progress row in a content
 * provider keyed by the URL (the "path" column) and reporting progress and errors to a Handler.
 * The constructors settle the save path and, when given a Context, restore done and max from an
 * existing row. run() first probes the URL without a Range header to read the length and response
 * code, follows at most one redirect via Location, and checks free space. It then calls getBody(),
 * which streams a ranged request into a RandomAccessFile starting at done. pause/resume and
 * deleteAll/deleteDB come from other threads; they set flags that the read loop polls between
 * buffers, and the dao monitor coordinates the pause wait.
 */
package com.lenovo.launcher.networksdk.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.lenovo.launcher.networksdk.LogUtil;
import com.lenovo.launcher.networksdk.MD5Util;
import com.lenovo.launcher.networksdk.SystemUtil;
import com.lenovo.launcher.networksdk.db.DBOpenHelper;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class Downloader implements Runnable {
	
	private static String TAG=Downloader.class.getSimpleName();
	/**
	 * Byte offset to resume from, taken from the constructor argument or the provider row; getBody
	 * resets it to 0 when the file is missing, the server length changed, or custom headers are
	 * set.
	 */
	private long done = 0l;//已经下载的数据
	/**
	 * Created with new, so it is a private instance; it is used only as the monitor for the pause
	 * wait in getBody and the notifyAll in resume().
	 */
	private Integer dao= new Integer(0);
	private Handler handler = null;
	private boolean isPause = false;//标识是否下载暂停
	private boolean isRemove=false;//标识是否删除下载
	/**
	 * Outcome of the read loop in getBody; the switch after the loop picks the final message from
	 * it, and the loop never resets it.
	 */
	private int flag=DownLoadConst.flag_success;
	private String downUrl = null;//该任务的路径
	private String savefilename = null;//该任务的存储路径
	
	/**
	 * Set by the download thread just before it waits on dao, and cleared by resume(), so
	 * isPause() reports true only once the thread is actually parked.
	 */
	private boolean iswait=false;
	/**
	 * Set by the Context constructor when the row shows done equal to a nonzero max and the file
	 * exists; run() then only reports completion and skips the network.
	 */
	private boolean isalreadyget=false;
	/**
	 * Byte step between progress writes to the database and Handler; getBody replaces it with
	 * fileLen/100, e.g. 5,000,000 bytes gives 50,000, and an unknown length of -1 gives 0 by
	 * integer division, so every buffer is reported.
	 */
	private long freshFrequency=1024;
	/**
	 * Value of done at the last progress update; while it is 0, the next progress call always
	 * updates.
	 */
	private long templen=0;
	private Context mContext = null;
	private Uri CONTENT_URI =DownloadContentProvider.CONTENT_URI;
	private File file=null;
	/**
	 * -1 means unknown; it is later filled from the provider row, Content-Length, or a custom
	 * header.
	 */
	private long fileLen=-1;
	/**
	 * Single argument for every "path=?" selection, so all queries, updates and deletes target the
	 * row of this URL.
	 */
	private String[] selectionArgs = new String[1];
	
	/**
	 * Free space of the card picked by checkPathfileName; -1 means a caller-supplied path, and
	 * run() skips the space check in that case.
	 */
	private long cardfreespce=0l;
	/**
	 * Without a Context, mContext stays null, so every provider call here becomes a no-op and
	 * resumption relies only on startpositon.
	 */
	public Downloader(Handler handler, String path,long startpositon,String savepathfilename) {
			this.handler = handler;
			this.downUrl = path;
			this.done = startpositon;
			selectionArgs[0] = downUrl;
			checkPathfileName(savepathfilename,path);
			LogUtil.d(TAG,LogUtil.getLineInfo()+"no c"+" done="+done+";fileLen="+fileLen+";savefilename="+savefilename);
	}
	
	/**
	 * If the stored row names a different save path than the one requested, the row is deleted and
	 * the download starts afresh; otherwise done, max and the path come from the row.
	 */
	public Downloader(Handler handler, String path, String savepathfilename,Context context) {
			LogUtil.d(TAG,LogUtil.getLineInfo()+"Downloader");
			this.handler = handler;
			this.downUrl = path;
			this.mContext =context.getApplicationContext();
			this.savefilename = null;
			
			selectionArgs[0] = downUrl;
			// querySavepathByPath leaves the cursor on the first row, which is why the getLong
			// calls below read that same row.
			Cursor cursor=queryByPath(selectionArgs);
			String pathfilename=querySavepathByPath(cursor);
				if(pathfilename!=null){
					if(savepathfilename!=null &&!pathfilename.equals(savepathfilename)){
						LogUtil.d(TAG,LogUtil.getLineInfo()+"文件存储路径不一致!!!file path is not same!!!");
						deleteInnerDB();
					}else{
						done=cursor.getLong(cursor.getColumnIndex("done"));
					    fileLen=cursor.getLong(cursor.getColumnIndex("max"));
					    savefilename=pathfilename;
					    savepathfilename=pathfilename;
					    // A zero max is excluded, so a row with no known length is never treated
					    // as finished.
					    if(done==fileLen && fileLen !=0){
					    	File tempFile=new File(pathfilename);
					    	if(tempFile.exists() && tempFile.isFile()){
					    		isalreadyget=true;
					    	}
					    }
					}
				}
			 closeCursor(cursor);
			 // When a row matched, savefilename and the argument are now equal, so the stored path
			 // is kept and the space check is disabled.
			 checkPathfileName(savepathfilename,path);
			ContentValues values = new ContentValues();
			values.put("savepath", savefilename);
			// Update affects only an existing row; with none, nothing is stored until getBody
			// inserts one.
			updataDataToDbByPath(values);
			LogUtil.d(TAG,LogUtil.getLineInfo()+"done="+done+";fileLen="+fileLen+";savefilename="+savefilename);
	}

	/**
	 * 确定文件存储路径
	 */
	private void checkPathfileName(String savepathfilename,String pathString ){
		if(savefilename==null && savepathfilename==null)
		{
			long sdc = SystemUtil.readSDCard();
			long sdcsec = SystemUtil.readSecondSdCard();
			String savePathDir;
			if(sdc>=sdcsec)
			{
				savePathDir = SystemUtil.sdcardpath;
				cardfreespce=sdc;
			}
			else{
				savePathDir = SystemUtil.innerpath;
				cardfreespce=sdcsec;
			}
			savefilename=savePathDir + File.separator + MD5Util.md5To16(pathString);
		}
		else{
			// run() tests cardfreespce!=-1, so this value turns off the free-space comparison
			// there.
			cardfreespce=-1l;//注意，不去判断cardfreespce
			savefilename=savepathfilename;
		}
	}
	
	
	/**
	 * Returns null without a Context; callers treat null as "no row".
	 */
	private Cursor queryByPath(String selectionArgs[]){
		Cursor cursor =null;
		if(mContext!=null ){
			cursor=mContext.getContentResolver().query(CONTENT_URI, null, "path=?", selectionArgs, null);
		}
		return cursor;
	}
	
	/**
	 * 读取第一条记录的存储路径，游标停留在该记录上
	 */
	private String querySavepathByPath(Cursor cursor){
		String pathname = null;
		if (cursor == null) {
			pathname=null;
		}else if(cursor.getCount()>0 && cursor.moveToNext()){
			pathname=cursor.getString(cursor.getColumnIndex("savepath"));
		}
		return pathname;
	}
	
	
	private void closeCursor(Cursor cursor){
		if(cursor !=null)
			cursor.close();
	}
	
	/**
	 * Updates the row by URL through selectionArgs; without a Context nothing is written.
	 */
	private void updataDataToDbByPath(ContentValues values){
		if(mContext!=null && values !=null ){
			mContext.getContentResolver().update(CONTENT_URI, values, "path=?", selectionArgs);
		}
	}
	
	/**
	 * 获取文件存储路径
	 */
	public String getSavefilename(){
		return savefilename;
	}
	
	/**
	 * 改变handler
	 * @param handler
	 */
	public void changeHandler(Handler handler){
		if(handler!=null ){
			this.handler =	handler;
		}
	}
	private String getLenByHeadFiled=null;
	/**
	 * Names a response header whose value Integer.valueOf parses as the length in place of
	 * Content-Length, on the first probe only. A missing header makes valueOf throw, and run()
	 * reports that as an error.
	 */
	public void setGetLenByHeadFiled(String filedstring){
		getLenByHeadFiled=filedstring;
	}
	private	HashMap<String,String> headfiledmap=null;
	/**
	 * When set, these headers replace the Range header in getBody and force a start from 0;
	 * getDownloadConnByUrl clears the map after sending it.
	 */
	public void setHeadFiled(HashMap<String,String> heads){
		headfiledmap=heads;
	}
	
	/**
	 * 发送handler实时更新值
	 */
	private void  sendHandlerMessage(String errorMsg,String path,long maxfileLen,long donelen,int what,boolean completeupdate){
		if(handler!=null){
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.getData().putLong(DownLoadConst.HANDLER_PROGRESS_TOTALLEN, maxfileLen);// 回调文件大小
			msg.getData().putLong(DownLoadConst.HANDLER_PARGRESS_DONE, donelen);// 回调下载进度
			msg.getData().putString(DownLoadConst.HANDLER_PARGRESS_PATH, path);//原来的下载路径
			msg.getData().putString(DownLoadConst.HANDLER_PARGRESS_SAVEPATH, savefilename);//存储路径
			msg.getData().putString(DownLoadConst.HANDLER_PARGRESS_ERRORMSG, errorMsg);//返回信息
			msg.getData().putBoolean(DownLoadConst.HANDLER_PARGRESS_COMPLETEDONE,completeupdate);
			handler.sendMessage(msg);
		}
	}
	
	private  String errDwonMsg="";
	/**
	 * 发送下载出错消息(what=-4890)，并把数据库状态置为暂停
	 */
	private void sendDwonLoadErrorMessage(boolean error,String errorMsg,String path,long maxfileLen,long donelen){
		LogUtil.e(TAG,"sendDwonLoadMessage "+"下载出错!"+" path="+path);
		ContentValues values = new ContentValues();
		values.clear();
		values.put("status",DBOpenHelper.pauseStatus);
		updataDataToDbByPath(values);
		sendHandlerMessage(errorMsg,path,maxfileLen,done,-4890,false);
		setRunDone(true);
	}
	
	
	/**
	 * 发送下载进度消息(what=-4889)，通知更新界面/通知更新数据库
	 */
	private void sendDwonLoadSucessMessage(boolean error,String errorMsg,String path,long maxfileLen,long donelen){
		boolean updatelen=false;
		boolean completeupdate=false;
		ContentValues values = new ContentValues();
		values.clear();
		//固定步长速度，加速首次数据更新
		if((donelen-templen>freshFrequency) || (templen==0)){
			//通知更新数据库
			templen=donelen;
			updatelen=true;
			if(donelen>=0){
				values.put("done", donelen);
			}
		}
		
		if(maxfileLen==donelen ){
			if(maxfileLen!=0){
				updatelen=true;
				completeupdate=true;
			values.put("status",DBOpenHelper.finshStatus);
			}
		}
		if(updatelen){
			updataDataToDbByPath(values);
			sendHandlerMessage(errorMsg,path,maxfileLen,donelen,-4889,completeupdate);
		}
		if(completeupdate){
			setRunDone(true);
		}
	}
	
	/**
	 * 发送handler实时更新下载/通知更新界面/通知更新数据库
	 */
	private void sendDwonLoadMessage(boolean error,String errorMsg,String path,long maxfileLen,long donelen){
		if(error){
			sendDwonLoadErrorMessage(error,errorMsg,path,maxfileLen,donelen);
		}else{
			sendDwonLoadSucessMessage(error,errorMsg,path,maxfileLen,donelen);
		}
	}
	
	/**
	 * 暂停下载
	 */
	public void pause() {
		this.isPause = true;
		LogUtil.d(TAG, "pause isPause="+isPause);
	}

	/**
	 * 恢复下载
	 */
	public void resume() {
		this.isPause = false;
		LogUtil.d(TAG, "resume isPause="+isPause);
		synchronized (dao) {
			iswait=false;
			dao.notifyAll();
		}
	}
	/**
	 * 获取下载长度
	 */
	public long getDone() {
		return done;
	}

	/**
	 * 获取文件的最大长度
	 */
	public long getMax() {
		return fileLen;
	}
	
	/**
	 * 获取下载结果
	 */
	public int getFlag(){
		return flag;
	}

	public String getPath() {
		return this.downUrl;
	}

	/**
	 * 暂停且下载线程已进入等待时才为true
	 */
	public boolean isPause() {
		return (isPause && iswait);
	}
	
	/**
	 * isDeleteAll is polled by the read loop; isRunDone is set on errors and on completion,
	 * telling deleteAll/deleteDB whether to act themselves.
	 */
	private boolean isDeleteAll=false;
	private boolean isRunDone=false;

	/**
	 * 删除任务数据库和文件
	 */
	public void deleteAll(){
		LogUtil.d(TAG, LogUtil.getLineInfo()+"deleteAll");
		isDeleteAll=true;
		if(getRunDone()){
		deleteFileAndDB();
		}
	}
	
	/**
	 * file is assigned only in getBody, so before that nothing is removed from disk.
	 */
	private void  deleteFile(){
		if(file!=null ){
			if(file.exists()){
				file.delete();
				}
			LogUtil.d(TAG, LogUtil.getLineInfo()+ "deleteFileAndDB file!!! path=" + file.getAbsolutePath());
		}
	}
	
	private void deleteFileAndDB(){
		
		deleteInnerDB();
		deleteFile();
	}
	
	/**
	 * 删除任务数据库
	 */
	public void deleteDB(){
		LogUtil.d(TAG, LogUtil.getLineInfo()+"deleteDB");
		isRemove=true;
		if(getRunDone()){
			deleteInnerDB();
			}
	}
	
	private void setRunDone(boolean is){
		isRunDone=is;
	}
	
	private boolean getRunDone(){
		return isRunDone;
	}
	
	private void deleteInnerDB(){
		if(mContext!=null ){
			mContext.getContentResolver().delete(CONTENT_URI, "path=?", selectionArgs);
		}
	}
	
	/**
	 * 获取下载连接
	 * @param url
	 * @param header 请求头，使用后会被清空
	 * @return URLConnection，失败时返回null
	 */
	private URLConnection getDownloadConnByUrl(String url,HashMap<String,String> header) {
		LogUtil.d(TAG, LogUtil.getLineInfo()+"getDownloadConnByUrl url="+url);
		try {
			URL tempurl = new URL(url);
			URLConnection conn = (URLConnection) tempurl.openConnection();
			if (header != null && header.size() > 0) {
				for (Map.Entry<String, String> entry : header.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
				header.clear();
			}
			conn.setConnectTimeout(60 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.connect();
			LogUtil.d(TAG, LogUtil.getLineInfo()+"getDownloadConnByUrl url="+url);
			return conn;
		} catch (Exception e) {
			 e.printStackTrace();
			errDwonMsg=e.toString();
			LogUtil.e(TAG,LogUtil.getLineInfo()+"getDownloadConnByUrl e="+e.toString());
			return null;
		}
	}
	
	@Override
	public void run() {
		
		// Reporting the stored equal, nonzero done and length makes the success path mark the
		// download finished.
		if(isalreadyget){
			LogUtil.d(TAG, LogUtil.getLineInfo()+"isalreadyget="+isalreadyget);
			sendDwonLoadMessage(false,null,downUrl,fileLen,done);
			return;
		}
		 
		HttpURLConnection conn = null;
                            try {
	                    	 LogUtil.d(TAG, LogUtil.getLineInfo()+ "download start1");
	                    	 //此处不设置Range，只获取长度和响应码
	                    	 conn  = (HttpURLConnection)getDownloadConnByUrl(downUrl,null);
	                    	 if(conn==null){
	                    		 LogUtil.e(TAG, LogUtil.getLineInfo()+"download conn==null");
	                    		 sendDwonLoadMessage(true,errDwonMsg,downUrl,fileLen,done);
	                    		 return;
	                    		 }
	                    	int responseCode = conn.getResponseCode();
	                    	if(getLenByHeadFiled!=null){
	                    		 String v=conn.getHeaderField(getLenByHeadFiled);
	                    		 fileLen = Integer.valueOf(v);
	                    	}else{
	                    		fileLen = conn.getContentLength();
	                    	}
	                    	String tempPath = conn.getHeaderField("Location");
	                    	LogUtil.d(TAG, LogUtil.getLineInfo()+"ResponseCode:" + responseCode + ";fileLen="+fileLen+ ";msg=" + conn.getResponseMessage());
	                    	// The probe connection is closed here; getBody opens a new one
	                    	// carrying the Range header.
	                    	conn.disconnect();
	                    	switch (responseCode) {
	                    		case HttpURLConnection.HTTP_OK:							
	                    		// Example: 4,000,000 bytes free and a 5,000,000-byte file fail
	                    		// here, and an unknown length of -1 always passes.
	                    		if(cardfreespce<=fileLen && cardfreespce!=-1){
	                    			sendDwonLoadMessage(true,"空间不够!!!",downUrl,fileLen,done);
							}else{
								getBody(downUrl);
								}
							break;
							case HttpURLConnection.HTTP_MOVED_PERM:
							case HttpURLConnection.HTTP_MOVED_TEMP:
							case HttpURLConnection.HTTP_SEE_OTHER:
							case DownLoadConst.Temporary_Redirect:
							// A redirect without Location is reported with the status code as its
							// message.
							if(tempPath == null || "".equals(tempPath)){
								sendDwonLoadMessage(true,String.valueOf(responseCode),downUrl,fileLen,done);
								return;
							}
                    		// Only one redirect is followed, and its length always comes from
                    		// Content-Length. The provider row and all messages still use the
                    		// original downUrl as their key.
                    		conn = (HttpURLConnection)getDownloadConnByUrl(tempPath,null);
                    		if(conn==null){	                   
                    			sendDwonLoadMessage(true,errDwonMsg,downUrl,fileLen,done);
	                    		return;
	                    		}
                    		responseCode = conn.getResponseCode();
                    		fileLen = conn.getContentLength();
                    		
                    		LogUtil.e(TAG, LogUtil.getLineInfo()+"Redirect path="+tempPath+";ResponseCode=" + responseCode+";fileLen="+fileLen);
                    		conn.disconnect();
                    		if(cardfreespce<=fileLen && cardfreespce!=-1){
                    			sendDwonLoadMessage(true,"空间不够!!!",downUrl,fileLen,done);
							}else{
								getBody(tempPath);
								}
								break;
							default:
								LogUtil.e(TAG, LogUtil.getLineInfo()+"download error code :"+responseCode);
								sendDwonLoadMessage(true,String.valueOf(responseCode),downUrl,fileLen,done);
								break;
						}
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				LogUtil.e(TAG, LogUtil.getLineInfo()+"ConnectTimeoutException",e);
				sendDwonLoadMessage(true,e.toString(),downUrl,fileLen,done);
			} catch (UnknownHostException eu) {
				eu.printStackTrace();
				LogUtil.e(TAG, LogUtil.getLineInfo()+"UnknownHostException",eu);
				sendDwonLoadMessage(true,eu.toString(),downUrl,fileLen,done);
			} catch (Exception ex) {
				LogUtil.e(TAG, LogUtil.getLineInfo()+"Exception ",ex);
				sendDwonLoadMessage(true,ex.toString(),downUrl,fileLen,done);
				ex.printStackTrace();
			} finally {
				// conn may still be the redirect probe or the first probe here; disconnecting
				// again after the earlier disconnect happens on every exit.
				if (conn != null) {
					conn.disconnect();
				}
			}
	}
	
	/**
	 * Ensures a provider row exists for the URL, reconciles the stored progress with the current
	 * length, then streams the body from done to the end of the file.
	 */
	private void getBody(String path){
		HttpURLConnection conn = null;
		InputStream in = null;
		RandomAccessFile raf = null;
		RandomAccessFile tempraf =null;
		try {
			long maxfilelen=0;

			LogUtil.d(TAG, LogUtil.getLineInfo()+"download start2---"+"fileLen="+fileLen);
			selectionArgs[0] = downUrl;
			Cursor cursor=queryByPath(selectionArgs);
			// A new row starts at done 0 with init status; for an existing row, the values of its
			// last row are taken.
			if(cursor!=null ){
				if(cursor.getCount()<=0 ){
					ContentValues values = new ContentValues();
					values.put("path", downUrl);
					values.put("max", fileLen);
					values.put("done", 0l);
					values.put("status",DBOpenHelper.initStatus);
					values.put("savepath", savefilename);
					mContext.getContentResolver().insert(CONTENT_URI, values);
				}else{
					while (cursor.moveToNext()) {
					    done=cursor.getLong(cursor.getColumnIndex("done"));
					    maxfilelen=cursor.getLong(cursor.getColumnIndex("max"));
					}
					LogUtil.d(TAG, LogUtil.getLineInfo()+"done="+done+";maxfilelen="+maxfilelen+";fileLen="+fileLen);
					//如果文件大小有变化，重新从0开始
					if(maxfilelen!=fileLen && maxfilelen>0 && fileLen>=0){
						done=0l;
						file=new File(savefilename);
						deleteFile();
					}
				}
			}
				
				closeCursor(cursor);
				
				// Sets the progress step to about 1% of the file, as traced at freshFrequency.
				freshFrequency=fileLen/100;
				// 文件不存在则创建
				file = new File(savefilename);
				// A missing file invalidates any stored progress, so the download restarts from 0.
				if (!file.exists()) {
				done=0l;
				file.createNewFile();
				}
				tempraf = new RandomAccessFile(file, "rws");
				
				// The file is preallocated to its full length before the ranged writes; an
				// unknown length (-1) is not.
				if(fileLen>=0) tempraf.setLength(fileLen);
				tempraf.close();
	 
				// Custom headers carry no Range, so the body arrives from byte 0 and must be
				// written from the start.
				if(headfiledmap != null) done=0l;
				// 开始位置
				long start = done;
				// 结束位置
				long end = fileLen - 1;
				LogUtil.d(TAG, LogUtil.getLineInfo()+"download start3---"+"done:"+done+";start="+start+";end="+end);
				// 设置当前线程下载的进度
				sendDwonLoadMessage(false,null,downUrl,fileLen,done);
				// Example: done 1000 and fileLen 5000 give "bytes=1000-4999"; an unknown length
				// (-1) gives "bytes=1000-".
				HashMap<String,String> req;
				if(headfiledmap == null){
					req=new HashMap<String,String>();
					req.put("Range", "bytes=" + start + "-" + (fileLen>=0 ? end : ""));
				}else{
					req=headfiledmap;
				}
				// getDownloadConnByUrl clears the map it is given after sending it.
				conn = (HttpURLConnection)getDownloadConnByUrl(path,req);
				if(conn==null){
					sendDwonLoadMessage(true,errDwonMsg,downUrl,fileLen,done);
            		return;
            		}

				{
				 // 构造输入流
				in = conn.getInputStream();

				// 随机写文件
				raf = new RandomAccessFile(file, "rws");

				// 设置开始写文件的位置
				raf.seek(start);
				LogUtil.e(TAG, LogUtil.getLineInfo()+"download start4---getInputStream"+" raflen="+raf.length()+";start="+start);
				int len = 0;
				byte[] buf = new byte[1024 * 10];
				ContentValues values = new ContentValues();
				// Start status is stored only once the connection succeeded.
				values.put("status", DBOpenHelper.startStatus);
				updataDataToDbByPath(values);
				
				// The delete and remove checks run before the write, so the buffer read after such
				// a request is discarded.
				while ((len = in.read(buf)) != -1) {
					if(isDeleteAll){
						LogUtil.e(TAG, LogUtil.getLineInfo()+"download start12---DeleteAll");
						flag=DownLoadConst.flag_delete;
						deleteFileAndDB();
						break;
					}
					if(isRemove){
						flag=DownLoadConst.flag_remove;
						deleteInnerDB();
						LogUtil.e(TAG, LogUtil.getLineInfo()+"download start7---"+"remove");
						break;
					}
					// 写数据
					raf.write(buf, 0, len);
					// 累加本线程下载的总大小
					done += len;
					// 超过则删除
					if(fileLen>=0 && done>fileLen){
						deleteFileAndDB();
						flag=DownLoadConst.flag_error;
						LogUtil.e(TAG, LogUtil.getLineInfo()+"download start6---error done > fileLen"+" ---"+" fileLen:"+fileLen+", done:"+done);
						break;
					}
						sendDwonLoadMessage(false,null,downUrl,fileLen,done);
						
					// 是否暂停
					if (isPause) {
						ContentValues values1 = new ContentValues();
						values1.put("status", DBOpenHelper.pauseStatus);
						updataDataToDbByPath(values1);
						synchronized (dao) {
							try {
								LogUtil.e(TAG,LogUtil.getLineInfo()+"download start10---isPause");
								iswait=true;
								// The loop re-tests isPause, so a notifyAll or spurious wakeup
								// that arrives while still paused keeps the thread waiting.
								while (isPause)
								dao.wait();								
								LogUtil.e(TAG,LogUtil.getLineInfo()+"download start9---isPause");
							} catch (InterruptedException ie ) {
								flag=DownLoadConst.flag_exception;
								ie.printStackTrace();
								sendDwonLoadMessage(true, ie.toString(), downUrl, fileLen, done);
								break;
							} catch (Exception ex) {
								flag=DownLoadConst.flag_exception;
								ex.printStackTrace();
								sendDwonLoadMessage(true,ex.toString(),downUrl,fileLen,done);
								break;
							}
						}
					}
				}
				}	
				LogUtil.e(TAG,LogUtil.getLineInfo()+"download start11 end!!!"+" flag="+flag);
				
				// Flag meanings: 1 removed, 3 overflow, 5 deleteAll (silent), 6 failure while
				// waiting (already reported). Flag 2 is the normal end of the stream, with
				// completion reported by the progress path; an unknown length becomes the bytes
				// read, so that path reports it.
				switch (flag) {
				case DownLoadConst.flag_remove:
					sendDwonLoadMessage(true,"file is remove!!!",downUrl,fileLen,done);
					break;
				case DownLoadConst.flag_success:
					// For an unknown length, done becomes the length, so the success path sees
					// them equal and records completion.
					if(fileLen<0){
						fileLen=done;
						sendDwonLoadMessage(false,null,downUrl,fileLen,done);
					}
					break;
				case DownLoadConst.flag_error:
					sendDwonLoadMessage(true,"file is error,delete file!!!",downUrl,fileLen,done);
					break;
				case DownLoadConst.flag_cancel:
					break;
				case DownLoadConst.flag_delete:
					break;
				case DownLoadConst.flag_exception:
					break;
				default:
					sendDwonLoadMessage(true,"error!!!",downUrl,fileLen,done);
					break;
				}
			} catch (Exception e) {

				LogUtil.e(TAG,LogUtil.getLineInfo()+"Exception="+e.toString());
				e.printStackTrace();
				sendDwonLoadMessage(true,e.toString(),downUrl,fileLen,done);
			}finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					LogUtil.e(TAG,LogUtil.getLineInfo()+"111Exception",e);
					e.printStackTrace();
				}
				// Only one of raf and tempraf is closed here, chosen by whether the streaming file
				// was opened.
				try {
					if (raf != null) {
						raf.close();
					} else if (tempraf != null) {
						tempraf.close();
					}
				} catch (Exception e) {
					LogUtil.e(TAG,LogUtil.getLineInfo()+"222 Exception",e);
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}				
				}
	}


}
