/*
 * Sorts launcher apps into titled folders by supplying the workspace operations declared by
 * CategoryAppsAction: counting free cells per page, picking a page with room, adding pages up to a
 * cap, finding a folder by title on the workspace or hotseat, creating and filling folders,
 * deleting old category folders, and posting page removal and reordering to the handler. Each app
 * arrives as a string split on "/" into three parts, the first two naming package and class, and a
 * stored copy found in the database is removed from its page and database before a fresh shortcut
 * goes into the folder. mShowScreenIndex records the page to snap to when classification ends.
 * classifyAppsWithBehavior is the entry point that builds and shows the action.
 */
package com.lenovo.launcher;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.lenovo.launcher.category.api.CategoryQuery;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.networksdk.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class XAppsClassifictionAction extends CategoryAppsAction<XFolderIcon>{

	public static final String TAG="XAppsClassifictionAction";
	private Workspace mWorkspace;
	private Hotseat mHotseat;
	private LauncherModel mModel;
	/**
	 * Snap target read by afterShowBehavior; starts at the default page and is overwritten by the
	 * last fill step that places a folder on a desktop page.
	 */
	private int mShowScreenIndex=-1;
	/**
	 * Page cap used by addNewScreen; with 16 pages and a request for 5, only 2 are added.
	 */
	private int MAX_SCREEN=18;
	private Handler mHandler = null;
	private Launcher mLauncher = null;
	public static boolean classfictionisopen=false;
	/**
	 * Used in single-layer mode with category data; context must be a Launcher, since it is cast.
	 */
	public XAppsClassifictionAction(Context context,CategoryAppsDataInterface data,Workspace workspace,Hotseat hotseat,LauncherModel model,Handler handler) {
		super(context, data);
		mWorkspace = workspace;
		mHotseat = hotseat;
		mModel = model;
		mHandler = handler;
		mLauncher = (Launcher)context;
		mShowScreenIndex = mWorkspace.getDefaultPageIndex();
	}
	
	/**
	 * Used by classifyAppsWithBehavior when single-layer mode is off, so no category data is
	 * passed.
	 */
	public XAppsClassifictionAction(Context context,Workspace workspace,Hotseat hotseat,LauncherModel model,Handler handler) {
		super(context);
		mWorkspace = workspace;
		mHotseat = hotseat;
		mModel = model;
		mHandler = handler;
		mLauncher = (Launcher)context;
		mShowScreenIndex = mWorkspace.getDefaultPageIndex();
	}
	
	public int getSnapToScreenIndex(){
		return mShowScreenIndex;
	}
	
	@Override
	public int getWrokSpaceCellCount() {
		CellLayout l = (CellLayout)mWorkspace.getChildAt(0);
		return l.getCountX()*l.getCountY();
	}
	
	@Override
	public int getWorkSpaceScreenNums(){
		return mWorkspace.getPageCount();
	}
	
	/**
	 * Scans row by row with y outer, so the first entry is the top-left free cell, which
	 * createContainerAndAddCateoryApps uses for the folder. A cell whose occupancy check throws is
	 * logged and left out of the list.
	 */
	private ArrayList<Point> findVacantCellNumber(CellLayout layout){
		ArrayList<Point> vacantCells = new ArrayList<Point>();
		vacantCells.clear();
		int countx = layout.getCountX() ;
		int county = layout.getCountY();
		for(int y = 0; y < county; y++) {
			for(int x = 0; x < countx; x++) {
				try {
				if(!layout.isOccupied(x, y)) {
					vacantCells.add(new Point(x, y));
				}
				}catch (Exception e) {
					LogUtil.e(TAG, LogUtil.getLineInfo()+"arrayindexoutofbounds x="+";y="+y+";mCountY="+county+";mCountX="+countx);
				}
			}
		}
		return vacantCells;
	}
	
	@Override
	public int findEngouhSapce(int needCellCount){
		int screenCount = getWorkSpaceScreenNums();
		int screen = -1;
		int defaultindex =mWorkspace.getDefaultPageIndex();
		int j = 0;
		if (mLauncher.hasCustomContentToLeft()){
			j = 1;
		}
		LogUtil.d(TAG, LogUtil.getLineInfo()+"findEngouhSapce " +" screenCount="+screenCount+";needCellCount="+needCellCount+";defaultindex="+defaultindex);
		for(int i=screenCount-1;i>=j;i--){
			if(defaultindex != i){
				CellLayout l = (CellLayout)mWorkspace.getChildAt(i);
				int count = 0;
				// If the scan throws, count stays 0, so the page is treated as having no room.
				try{
					ArrayList<Point> celllist = findVacantCellNumber(l);
					count = celllist.size();
				}catch(Exception e){
				}
				LogUtil.d(TAG, LogUtil.getLineInfo()+"findEngouhSapce CellLayout i="+i+";count="+count);
				if(needCellCount <= count){
					screen = i;
					break;
				}
			}
		}
		return screen;
	}
	@Override
	public int addNewScreen(int addScreenNums) {
		int countToAdd=MAX_SCREEN-getWorkSpaceScreenNums();
		countToAdd =Math.min(addScreenNums, countToAdd);
		for(int i=0;i < countToAdd ;i++){
			mWorkspace.addEmptyAddScreen();
		}
		return countToAdd;
	}
	
	/**
	 * Returns the first folder across all workspace containers whose title equals title, or null
	 * when none match.
	 */
	public static XFolderIcon getFolderIconByTitle(String title, Workspace workspace) {
		ArrayList<ShortcutAndWidgetContainer> childrenLayouts = workspace.getAllShortcutAndWidgetContainers();
		for (ShortcutAndWidgetContainer layout: childrenLayouts) {
			int count = layout.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = layout.getChildAt(i);
				if (child instanceof XFolderIcon) {
					XFolderIcon icon = (XFolderIcon) child;
					if (icon.getFolderInfo().title.equals(title)) {
						return icon;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Probes each hotseat cell by its coordinates; a null or empty title returns null before any
	 * lookup.
	 */
	public static XFolderIcon getFolderIconByTitleByHotseat(String title, Hotseat seat) {
		if (title == null || title.equals("")) {
			return null;
		}
		int x = seat.getLayout().getCountX();
		int y = seat.getLayout().getCountY();
		for (int i = 0; i < x; i++) {
			for (int k = 0; k < y; k++) {
				View item = seat.getLayout().getChildAt(i, k);
				if (item instanceof XFolderIcon) {
					XFolderIcon icon = (XFolderIcon) item;
					if (title.equals(icon.getFolderInfo().title)) {
						return icon;
					}
				}
			}
		}
		return null;
	}

	@Override
	public XFolderIcon findContainerByName(String classificationName) {
		XFolderIcon icon = getFolderIconByTitle(classificationName, mWorkspace);
		if (icon == null)
			icon = getFolderIconByTitleByHotseat(classificationName, mHotseat);
		return icon;
	}
	
	/**
	 * Loads every application row from the favorites provider, parses each stored intent URI and
	 * compares its component with cname. Returns the id, container and position of the first
	 * match, or null when nothing matches, no rows come back, or any row throws while being read,
	 * which abandons the whole lookup.
	 */
	private ItemInfo getAppByComponentInDatabase(ComponentName cname){
		ContentResolver cr=mContext.getContentResolver();
		final Cursor c=cr.query(LauncherSettings.Favorites.CONTENT_URI, new String[] {
	                LauncherSettings.Favorites._ID,
	                LauncherSettings.Favorites.CONTAINER,
	                LauncherSettings.Favorites.SCREEN,
	                LauncherSettings.Favorites.CELLX,
	                LauncherSettings.Favorites.CELLY,
	                LauncherSettings.Favorites.INTENT
	                },LauncherSettings.Favorites.ITEM_TYPE + "=?", new String[]{LauncherSettings.Favorites.ITEM_TYPE_APPLICATION+""}, null);
		ItemInfo info= null;
		// The cursor is closed on every path: in finally when rows exist, otherwise in the else
		// branch.
		if (c != null && c.getCount() > 0){
            try{
            final int idIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID);
            final int containerIndex=c.getColumnIndexOrThrow(LauncherSettings.Favorites.CONTAINER);
            final int screenIndex=c.getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN);
            final int cellxIndex=c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX);
            final int cellyIndex=c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLY);
            final int intentIndex=c.getColumnIndexOrThrow(LauncherSettings.Favorites.INTENT);
            while(c.moveToNext()){
                final String intentDescription = c.getString(intentIndex);
                if(intentDescription==null || intentDescription.equals(""))
                	continue;
                final Intent intent=Intent.parseUri(intentDescription, 0);
                final ComponentName component=intent.getComponent();
                if(component.equals(cname)){
                	info=new ItemInfo();
                	info.id= c.getLong(idIndex);
                	info.container=c.getInt(containerIndex);
                	info.screenId=c.getInt(screenIndex);
                	info.cellX=c.getInt(cellxIndex);
                	info.cellY=c.getInt(cellyIndex);
                	break;
                }
            }
            }catch(Exception e)
            {
            	LogUtil.i(TAG, LogUtil.getLineInfo()+"e="+e.toString());
            	e.printStackTrace();
            	info = null;
            }finally{
            	c.close();
    		}
		}else{
			LogUtil.i(TAG, LogUtil.getLineInfo()+"c==null");
			if(c!=null)
               c.close();
		}
		return info;
	}
	
	/**
	 * Removes the view only when the item sits directly on a desktop page found by its screen id;
	 * items in a folder or the hotseat keep their views, and the database row goes only when
	 * isdeletedb is true.
	 */
	private void deleteItemInfo(ItemInfo info,boolean isdeletedb){
		CellLayout cellLayout = info.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
				? mWorkspace.getScreenWithId(info.screenId) : null;
		if (cellLayout != null){
			LogUtil.d(TAG, LogUtil.getLineInfo()+"deleteItemInfo x="+info.cellX+";y="+info.cellY+";screenId="+info.screenId+";title="+info.title);
			if (cellLayout.getChildAt(info.cellX, info.cellY) != null){
				cellLayout.removeViewAt(info.cellX, info.cellY);
			}else{
				LogUtil.d(TAG, LogUtil.getLineInfo()+"deleteItemInfo is not view!!!");
			}
		}else{
			LogUtil.d(TAG, LogUtil.getLineInfo()+"deleteItemInfo is not cellLayout!!! screenId="+info.screenId);
		}
		if (isdeletedb){
			LauncherModel.deleteItemFromDatabase(mContext, info);
		}
	}
	@Override
	public void addCategoryAppsToContainer(XFolderIcon folderIcon,List<String> intentUris) {
		if(folderIcon!=null){
         for(int i = 0; i < intentUris.size(); i++) {
        	    // An entry such as "pkg/pkg.Main/5" splits into three parts; entries with any
        	    // other part count are skipped.
        	    String[] parts = intentUris.get(i).split("/");
        	    if(parts.length != 3) continue;
        		Intent cellintent = new Intent(Intent.ACTION_MAIN, null);
                cellintent.addCategory(Intent.CATEGORY_LAUNCHER);
                cellintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                cellintent.setClassName(parts[0],parts[1]);
                ItemInfo dbInfo=getAppByComponentInDatabase(new ComponentName(parts[0],parts[1]));
                LogUtil.d(TAG, LogUtil.getLineInfo()+"str1[0]="+parts[0]+";str1[1]"+parts[1]);
                // A matching stored container means the app already lives in this folder; a
                // non-positive container never counts as a match.
                if(dbInfo!=null && folderIcon.getFolderInfo()!=null && (folderIcon.getFolderInfo().id == dbInfo.container) && dbInfo.container > 0)
                		continue;
                ShortcutInfo info = mModel.getShortcutInfo(mContext.getPackageManager(), cellintent, mContext);
				if (info != null) {
					info.setActivity(mContext,cellintent.getComponent(),Intent.FLAG_ACTIVITY_NEW_TASK|
							Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					// Cleared to -1 so the item enters the folder with no id or position of its
					// own.
					info.id=-1;
					info.container=-1;
					info.cellX=-1;
					info.cellY=-1;
					info.screenId=-1;
					// The old copy is deleted only once a shortcut was built, so an app that
					// cannot be resolved keeps its existing icon.
					if (dbInfo!=null){
						LogUtil.d(TAG, LogUtil.getLineInfo()+"dbinfo id="+dbInfo.id);
						deleteItemInfo(dbInfo,true);
					}
					folderIcon.addItem(info);
					LogUtil.d(TAG, LogUtil.getLineInfo()+"add info title="+info.title+";container="+info.container+";id="+info.id);
				}
			}
             FolderInfo shownInfo = folderIcon.getFolderInfo();
             // shownPage >= 0 guards against a screen id with no page; the snap target changes
             // only for a folder on a desktop page.
             int shownPage = mWorkspace.getPageIndexForScreenId(shownInfo.screenId);
             if (shownInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP && shownPage >= 0)
                 mShowScreenIndex = shownPage;
		}
        LogUtil.d(TAG, LogUtil.getLineInfo()+"addCategoryAppsToContainer end");
	}

	@Override
	public void createContainerAndAddCateoryApps(String folderName,
			List<String> intentUris, int pagescreenid) {
		if (pagescreenid < 0 || pagescreenid >= getWorkSpaceScreenNums() ||
				intentUris == null || intentUris.isEmpty())
			return;
		LogUtil.d(TAG, LogUtil.getLineInfo()+"pagescreenid="+pagescreenid+
			";folderName="+folderName+";size="+intentUris.size());
		CellLayout l = (CellLayout)mWorkspace.getChildAt(pagescreenid);
		if(l==null){
			LogUtil.d(TAG, LogUtil.getLineInfo()+"not celllayout");
			return;
		}
		ArrayList<Point> emptyPoints = null;
		int pointcount = 0;
		try{
			emptyPoints = findVacantCellNumber(l);
			pointcount = emptyPoints.size();
		}catch(Exception e){
		}
		// A page with no free cell ends here with no folder created; getVacantCell's result feeds
		// the log line.
		if (pointcount <= 0){
			int[] vacant=new int[2];
			boolean hasNext = l.getVacantCell(vacant, 1, 1);
			LogUtil.d(TAG, LogUtil.getLineInfo()+"size="+pointcount+";hasNext="+hasNext+";x="+vacant[0]+";y="+vacant[1]);
			return;
		}else{
			long container=LauncherSettings.Favorites.CONTAINER_DESKTOP;
			int cellx = emptyPoints.get(0).x;
			int celly = emptyPoints.get(0).y;
			long screenid = mWorkspace.getScreenIdForPageIndex(pagescreenid);
			LogUtil.e(TAG, LogUtil.getLineInfo()+"cellxy cellx="+cellx+";celly="+celly+";size="+emptyPoints.size()
				+";screenid="+screenid);
			BaseFolderIcon folderIcon=mLauncher.addFolder(l,container,screenid,cellx,celly);
			if(folderIcon==null){
				LogUtil.d(TAG, LogUtil.getLineInfo()+"add Folder is null");
				return;
			}else {
				FolderInfo folderInfo=folderIcon.getFolderInfo();
				CharSequence title;
				// A null name falls back to the default folder name resource.
				if (folderName == null) {
					title = mContext.getText(R.string.folder_name);
				} else {
					title = folderName;
				}
				folderInfo.setTitle(title);
				LauncherModel.updateItemInDatabase(mContext, folderInfo);
				Reaper.processReaper(mContext, "AppClassify", "FolderNew", folderInfo.title.toString(), -1);
				for(int i = 0; i < intentUris.size(); i++) {
	        	    String[] parts = intentUris.get(i).split("/");
	        	    if(parts.length != 3) continue;
	        		Intent cellintent = new Intent(Intent.ACTION_MAIN, null);
	                cellintent.addCategory(Intent.CATEGORY_LAUNCHER);
	                cellintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	                cellintent.setClassName(parts[0],parts[1]);
	                ShortcutInfo info = mModel.getShortcutInfo(mContext.getPackageManager(), cellintent, mContext);
	                ItemInfo dbInfo=getAppByComponentInDatabase(new ComponentName(parts[0],parts[1]));
	                if(info != null){
	                	info.setActivity(mContext,cellintent.getComponent(),Intent.FLAG_ACTIVITY_NEW_TASK|
								Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						info.container=-1;
						info.id = -1;
						info.cellX = -1;
						info.cellY = -1;
						info.screenId = -1;
						if (dbInfo!=null){
							LogUtil.d(TAG, LogUtil.getLineInfo()+"dbinfo id="+dbInfo.id);
							deleteItemInfo(dbInfo,true);
						}
	                	folderIcon.addItem(info);
	                	LogUtil.d(TAG, LogUtil.getLineInfo()+"add info title="+info.title+";container="+info.container+";id="+info.id
	                			+";str1[0]="+parts[0]);
	                }
				}
				LogUtil.d(TAG, LogUtil.getLineInfo()+"update info");
				// Called after every app is added, so the history receives the filled folder.
				mLauncher.getFolderHistory().updateFolder(folderInfo);
			}
		}
		mShowScreenIndex=pagescreenid;
	}
	
	@Override
	public void deleteContainer(String[] oldCategory) {
		if(oldCategory==null){
			return;
		}
		int len=oldCategory.length;
		for (int i = 0; i < len; i++) {
			XFolderIcon f = findContainerByName(oldCategory[i]);
			if (f != null) {
				LogUtil.i(TAG, LogUtil.getLineInfo()+"deleteContainer "+oldCategory[i]);
				FolderInfo folderInfo=f.getFolderInfo();
				Reaper.processReaper(mContext, "AppClassify", "FolderDel", folderInfo.title.toString(), -1);
				mLauncher.removeFolder(folderInfo);
				LauncherModel.deleteFolderContentsFromDatabase(mContext,folderInfo);
			}
		}
	}
	@Override
	public void appsClassFictionDeleteEmptyScreen(){
		int pages = getWorkSpaceScreenNums();
		int cellCount = getWrokSpaceCellCount();
		int j = 0;
		if (mLauncher.hasCustomContentToLeft()){
			j = 1;
		}
		LogUtil.i(TAG, LogUtil.getLineInfo()+"pages="+pages+";cellCount="+cellCount);
		for(int i=pages-1;i>=j;i--){  
			if (mWorkspace.getDefaultPageIndex() != i){
				CellLayout l = (CellLayout)mWorkspace.getChildAt(i);
				ArrayList<Point> emptyPoints  = findVacantCellNumber(l);
				int lastCount = emptyPoints.size();
				if(emptyPoints != null && lastCount == cellCount){
					LogUtil.i(TAG, LogUtil.getLineInfo()+"appsClassFictionDeleteEmptyScreen ="+i);
					mHandler.post(new RemoveScreenRunnable(i));
				}
			}
		}
	}
	
	private class RemoveScreenRunnable implements Runnable{
		int mScreen = -1;
		public RemoveScreenRunnable(int screen){
			mScreen = screen;
		}
		public void run(){	
			mWorkspace.removeEmptyScreenAt(mScreen);
		}
	}
	
	@Override
	public synchronized void reorderScreen(){
		int pages = getWorkSpaceScreenNums();
		int j = 0;
		if (mLauncher.hasCustomContentToLeft()){
			j = 1;
		}
		for(int i=pages-1;i >=  j;i--){  
			if (mWorkspace.getDefaultPageIndex() != i){
				LogUtil.i(TAG, LogUtil.getLineInfo()+"reorderScreen screen="+i);
				mHandler.post(new ReorderRunnable(i));
			}
		}
	}
	
	private class ReorderRunnable implements Runnable{
		int mScreen = -1;
		public ReorderRunnable(int screen){
			mScreen = screen;
		}
		public void run(){	
		   mWorkspace.reorderItemsManualPositive(mScreen);
		}
	}
	/**
	 * Static form of findContainerByName for callers without an action instance.
	 */
	public static XFolderIcon classfindContainerByName(String classificationName,Workspace workspace,Hotseat seat) {
		XFolderIcon icon = getFolderIconByTitle(classificationName, workspace);
		if (icon == null)
			icon = getFolderIconByTitleByHotseat(classificationName, seat);
		return icon;
	}
	
	/**
	 * Static form of deleteContainer; oldCategory must not be null, as there is no null check.
	 */
	public static void classDeleteContainer(String[] oldCategory,Launcher l,Workspace workspace,Hotseat hotseat){
		for (int i = 0; i < oldCategory.length; i++) {
			XFolderIcon f = classfindContainerByName(oldCategory[i],workspace,hotseat);
			if (f != null) {
				LogUtil.i(TAG, LogUtil.getLineInfo()+"classDeleteContainer "+oldCategory[i]);
				FolderInfo folderInfo=f.getFolderInfo();
				Reaper.processReaper(l, "AppClassify", "FolderDel", folderInfo.title.toString(),  -1);
				l.removeFolder(folderInfo);
				LauncherModel.deleteFolderContentsFromDatabase(l,folderInfo);
			}
		}
	}
	
	/**
	 * First deletes folders named in CategoryQuery.OLD_DEFAULT_INDEX_OF_DB. In single-layer mode
	 * it then gathers the apps to classify, stops with a toast when there are none, and builds the
	 * action with category data; otherwise it builds the action without data. The behavior shows a
	 * progress dialog before the run and afterwards dismisses it and snaps to the recorded page.
	 * context must be a Launcher.
	 */
	public static void classifyAppsWithBehavior(final Context context,final Workspace workspace,IconCache iconCache,final Hotseat hotseat,final LauncherModel model,final Handler handler) {
		final boolean isSingleLayer = SettingsValue.getSingleLayerValue(context);
		LogUtil.e(LogUtil.getLineInfo()+"isSingleLayer="+isSingleLayer);
		//delete old app classfiction	
		classDeleteContainer(CategoryQuery.OLD_DEFAULT_INDEX_OF_DB,(Launcher)context,workspace,hotseat);
		XAppsClassifictionAction x=null;
		if(isSingleLayer){
		CategoryAppInfos.findTobeClassifiedApps(context,workspace ,iconCache ,LauncherModel.sBgItemsIdMap);
		List<CategoryAppInfos.CategoryInfo> apps = CategoryAppsDatas.getAppsList();
		if(apps==null || apps.size()==0){
			LogUtil.e(TAG, LogUtil.getLineInfo()+"not need classfication app!!!");
			Toast.makeText(context, R.string.classfication_no_application, Toast.LENGTH_SHORT).show();
			return;
		}
		LogUtil.e(TAG, LogUtil.getLineInfo()+"classifyAppsWithBehavior need class apps size="+apps.size());
		CategoryAppsDataInterface data = CategoryAppsDatas.getAppsClassficationJNI();
		 x=new XAppsClassifictionAction(context,data,workspace,hotseat,model,handler);
		}else{
			 x=new XAppsClassifictionAction(context,workspace,hotseat,model,handler);
		}
		// Final copy so the anonymous behavior can read the action's snap page.
		final XAppsClassifictionAction apps_class = x;
		CategoryAppBehavior behavior = new CategoryAppBehavior() {
			private ProgressDialog mClassificationProgressDlg;
			@Override
			public void beforeShowBehavior() {
				showClassificationDialog();
			}

			@Override
			public void afterShowBehavior() {
				if(mClassificationProgressDlg != null && mClassificationProgressDlg.isShowing()){
					mClassificationProgressDlg.dismiss();
				}
				// Read only at the end, so the snap target reflects the last folder placed on a
				// desktop page.
				workspace.snapToPage(apps_class.getSnapToScreenIndex());
			}
			private void showClassificationDialog(){
				mClassificationProgressDlg =  new ProgressDialog(context);
                if(mClassificationProgressDlg != null){
                	mClassificationProgressDlg.setTitle(R.string.app_categroy );
                	mClassificationProgressDlg.show();
                }
			}
		};
		x.setAppCategoryBehavior(behavior);
		x.show();
	}

}
