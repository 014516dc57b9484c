/*
 * Builds and drives the category side screen: a slide menu whose rows name pages, each page a view
 * that also implements CustomLeftContentCallbacks. getLeftScreenView must run first; it stores the
 * activity, fills listdata and listViewdata with the default pages and creates the adapter. The
 * launcher talks to this class through leftscreenCustomContentCallbacks, which forwards show,
 * hide, scroll and data events to the page held in callback. Menu clicks and setCurrentView change
 * that page, and data messages from CategoryUtil reach it through contentHandler.
 */
package com.lenovo.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lenovo.launcher.category.api.CategoryInit;
import com.lenovo.launcher.category.api.CategoryUtil;
import com.lenovo.launcher.category.db.CategoryPreference;
import com.lenovo.launcher.category.proto.ConstProtoValue;
import com.lenovo.launcher.networksdk.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CategoryContentScreen {
	private static String TAG=CategoryContentScreen.class.getSimpleName();
    private static CategoryContentScreen sInstance=null; 
    public static boolean categoryLeftViewIsUsed = false; 
    /**
     * Runs only on the first getInstance call, so the handler is registered once, on the looper of
     * that calling thread.
     */
    private CategoryContentScreen(){
    	CategoryUtil.regesterNotifyHandler(contentHandler);
    }
    
    public static CategoryContentScreen getInstance(){
    	if(sInstance==null){
    		sInstance=new CategoryContentScreen();
    	}
    	return sInstance;
    }
    
    
   
	/**
	 * what carries an offset; for example, CATEGORYDATA_BASE + 3 gives type 3. msg.obj is not
	 * passed on, because notifyDataChange forwards null data.
	 */
	public Handler contentHandler=new Handler(){
		public void handleMessage(Message msg) {
			Object data=msg.obj;
			int type=msg.what-CategoryUtil.CATEGORYDATA_BASE;
			getInstance().notifyDataChange(data,type);
		}
	};
    
	
	
    
	   /**
	    * Each page view implements this; the view cast from listViewdata receives the forwarded
	    * events.
	    */
	   public interface CustomLeftContentCallbacks {
	        public void onShow();
	        public void onHide();
	        public void onScrollProgressChanged(float progress);
	        
	        public void customLeftSetData(Object data,int result);
	    }

	/**
	 * Rows for the menu adapter, each holding the page name under LIST_TEXT.
	 */
	private List<Map<String,Object>>listdata=new ArrayList<Map<String,Object>>();
	private final String LIST_TEXT = "lefttext";
	// insertion order keeps key indexes in step with listdata
	private HashMap<String,View> listViewdata=new LinkedHashMap<String,View>();
	private SlideMenu slidemenu=null;
	private SimpleAdapter listMenuAdapter=null;
	private ListView menuListView=null;
	private Activity mActivity=null;
	/**
	 * Position of the current page in both lists, or -1 after setCurrentView with an unknown key.
	 */
	private int currentlistview_item=0;
	private CustomLeftContentCallbacks callback=null;
	/**
	 * Login attempts made by onShow; retries stop after five.
	 */
	int logincounts=0;
	
	public void notifyDataChange(Object o,int type){
		leftscreenCustomContentCallbacks.customLeftSetData(null,type);
	}
	/**
	 * Needs mInflater, mActivity and listMenuAdapter, so it must follow getLeftScreenView.
	 * layoutId is used only when v is null, and name_id only when name is null. A repeated key
	 * replaces the view in place but still appends a menu row.
	 */
	public void addLeftScreenView(String name,int name_id,int layoutId,View v){
		Map<String, Object> map = new HashMap<String, Object>();
		View leftView=null;
		  if(v==null){
			  leftView=mInflater.inflate(layoutId,null);
		  }else{
			  leftView=v;
		  }
		  String key;
		  if(name!=null){
			  key=name;
		  }else{
			   key=mActivity.getResources().getString(name_id);
		  }
		listViewdata.put(key, leftView);
		map.put(LIST_TEXT, key);
		listdata.add(map);
		listMenuAdapter.notifyDataSetChanged();
	}
	
	
	
	        /**
	         * Counts keys in insertion order; with alphabet, collections and card pages, "card"
	         * gives 2, and an absent key gives -1.
	         */
	        public int getCurrentIndex(String keyvalue){
	        	int i=0;
	        	boolean isfind=false;
	        	if(listViewdata!=null&&listViewdata.size()>0){
		    		Set<String> set=listViewdata.keySet();
		    		Iterator<String> its=set.iterator();
		    		while(its.hasNext()){
		    			String key=its.next();
		    			if(key!=null&&key.equals(keyvalue)){
		    				isfind=true;
		    				break;
		    			}
		    			i++;
		    		}
		    	}
		    	if(!isfind){
		    		i=-1;
		    	}
		    	return i;
	        }
	        
	/**
	 * An unknown key makes callback null but leaves the selection unchanged. The previous page
	 * receives no onHide here.
	 */
	public void setCurrentView(String keyvalue){
		
		if(listViewdata!=null&&listViewdata.size()>0){
			callback=((CustomLeftContentCallbacks)listViewdata.get(keyvalue));
		}
		 
		currentlistview_item=getCurrentIndex(keyvalue);
		
		if(menuListView!=null&&currentlistview_item>=0){
			menuListView.setSelection(currentlistview_item);
		}

	}

	

	/**
	 * The alphabet page is always built; the collections and card pages are built only when
	 * CategoryInit.categoryisopen is set.
	 */
	private void getLeftScreenContentView() {
		// A launcher built again in the same process asks again: its pages replace the old ones.
		listdata.clear();
		listViewdata.clear();
		Map<String, Object> map = new HashMap<String, Object>();
		View leftView=mInflater.inflate(R.layout.category_alphabet_layout, null);
		
		String key=mActivity.getResources().getString(R.string.apps_alphacategory);
		listViewdata.put(key, leftView);
		map.put(LIST_TEXT, key);
		listdata.add(map);
		if(CategoryInit.categoryisopen){
			Map<String, Object> map1 = new HashMap<String, Object>();
			leftView=mInflater.inflate(R.layout.category_collections_layout, null);
			key=mActivity.getResources().getString(R.string.apps_autocategory);
			listViewdata.put(key, leftView);
			map1.put(LIST_TEXT, mActivity.getResources().getString(R.string.apps_autocategory));
			listdata.add(map1);
			
			
			Map<String, Object> map2 = new HashMap<String, Object>();
			leftView=mInflater.inflate(R.layout.category_cardsortpage_layout, null);
			key=mActivity.getResources().getString(R.string.apps_cardcategory);
			listViewdata.put(key, leftView);
			map2.put(LIST_TEXT, mActivity.getResources().getString(R.string.apps_cardcategory));
			listdata.add(map2);
			
			
			// key still holds the card page's name here, so reset it to make the collections
			// page the initial one.
			key=mActivity.getResources().getString(R.string.apps_autocategory);
		}
		
		// The starting page becomes child 1 of slidemenu, at index 0 or 1.
		if(listViewdata.size()>0){
			callback=((CustomLeftContentCallbacks)listViewdata.get(key));
			currentlistview_item=getCurrentIndex(key);
			slidemenu.addView(listViewdata.get(key),1);
		}	
	}
	/**
	 * After a login attempt, whatever the result, onShow runs again so the token check repeats.
	 */
	private ConstProtoValue.CategoryLogInCallback loginCallback=new ConstProtoValue.CategoryLogInCallback() {
	    
	    @Override
	    public void onResule(boolean result,String  jsonOrstring) {
	    	leftscreenCustomContentCallbacks.onShow();
	    }

		@Override
		public void onFinish() {

	    }
	};
	private LayoutInflater mInflater =null;
	 public  Launcher.CustomContentCallbacks leftscreenCustomContentCallbacks= new Launcher.CustomContentCallbacks() {
	    
	        // While a network is available, a registration state of 0 is set to -1 and the
	        // register screen opens instead of the page. In state 2, an empty token starts a
	        // login, up to five times, and its callback re-enters onShow. Otherwise the window
	        // goes full screen and the current page is shown.
	        @Override
	        public void onShow() {
            if(CategoryUtil.getNetWorkstate()){
            	if(CategoryPreference.isRegisterClinet() == 0){
                	CategoryPreference.setRegisterClinet(-1);
            		leftScreenRegisterActivity();
            		return;
            	}else if(CategoryPreference.isRegisterClinet() == 2){
            		String token = CategoryPreference.getToken();
            		if(token == null || token.equals("")){
	            		if(logincounts<5){
	            			logincounts++;
	            			CategoryUtil.loginclinet(true, loginCallback);
	            			return;
	            		}
            		}
            	}
            }
            setLeftfullScreen(mActivity,true);
            if(callback!=null){
	    			callback.onShow();
	    		}
	        }
			
	        @Override
	        public void onHide() {
	        	setLeftfullScreen(mActivity,false);
	            if(callback!=null){
	    			callback.onHide();
	    		}
	        }

	        @Override
	        public void onScrollProgressChanged(float progress) {
	        	if(callback!=null){
	    			callback.onScrollProgressChanged(progress);
	    		}
	        }

			@Override
			public void customLeftSetData(Object o, int type) {
				if(callback!=null){
					callback.customLeftSetData(o, type);
		        }
			}

			// False without an instance; otherwise true unless the menu screen is hidden and
			// getFilingIsLeft is true.
			@Override
			public boolean customisLeftisvisiton() {
				if(sInstance!=null&&slidemenu.isMenuScreenShowing()){
					return true;
				}else if(sInstance!=null&&slidemenu.getFilingIsLeft()){
					return false;
				}
				return sInstance!=null;
			}
		};
		
		/**
		 * Changes the window only when the full-screen flag differs, so repeated calls do nothing;
		 * FLAG_LAYOUT_NO_LIMITS is added and cleared along with it.
		 */
		public void setLeftfullScreen(Activity activity,boolean enable){
			WindowManager.LayoutParams attr=activity.getWindow().getAttributes();
			if(enable){
				if((attr.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)==0){
					attr.flags|=WindowManager.LayoutParams.FLAG_FULLSCREEN;
					activity.getWindow().setAttributes(attr);
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				}
			}else{
				if((attr.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)!=0){
					attr.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
					activity.getWindow().setAttributes(attr);
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				}
			}
				
			
		}
		
		
	public void leftScreenRegisterActivity(){
		Intent intent=new Intent(mActivity, CategoryScreenRegisterActivity.class);
			mActivity.startActivity(intent);
	}
	
	/**
	 * c must be an Activity. mActivity, mInflater and slidemenu must be set before the default
	 * pages are built, and the adapter is created afterwards so listdata is already filled.
	 */
	public View getLeftScreenView(final Context c){
		 LogUtil.d(TAG, LogUtil.getLineInfo()+"getLeftScreenView ");
		 mActivity=(Activity)c;
		 mInflater = mActivity.getLayoutInflater();
		 View newLeftScreenView= mInflater.inflate(R.layout.category_slidemenulayout, null);
		 slidemenu=((SlideMenu)newLeftScreenView.findViewById(R.id.slide_menu));
		 // The login button opens the register screen directly, without the checks in onShow.
		 ImageButton logImage=(ImageButton) slidemenu.findViewById(R.id.login_login);
		 logImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				leftScreenRegisterActivity();
			}
		});
		getLeftScreenContentView();
		menuListView = (ListView) slidemenu.findViewById(R.id.category_behind_list_show); 
		listMenuAdapter = new SimpleAdapter(c, listdata,  
		        R.layout.category_behind_list_item_show,
		        new String[]{LIST_TEXT},  
		        new int[]{R.id.textview_behind_title}){
			@Override
                public View getView(int position, View convertView,ViewGroup parent) {
                        View view =super.getView(position, convertView, parent);
                        // Rows may be recycled, so every row not at currentlistview_item is reset
                        // to transparent. The modulo keeps the index in range; for example,
                        // position 4 with 3 rows gives 1.
                        int p=position % (listdata.size());
                        if(p==currentlistview_item){
                                view.setBackgroundResource(R.drawable.category_back_behind_list);
                        }else{
                                view.setBackgroundColor(0x00000000);
                        }
                        return view;
                }
			};
		menuListView.setAdapter(listMenuAdapter); 
		menuListView.setOnItemClickListener(menulistItemOnClickListener); 
		menuListView.setSelection(currentlistview_item);

		LogUtil.e(TAG, LogUtil.getLineInfo()+"getLeftScreenView end");
		return newLeftScreenView;
	}
	
	private AdapterView.OnItemClickListener menulistItemOnClickListener =new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				final int position, long id) {

			// A click on the selected row does nothing. Otherwise the old row, found as the child
			// at the old index, loses its highlight and the old page gets onHide. The clicked
			// page's view is then shown in slidemenu and becomes the callback before onShow.
			if(currentlistview_item!=position&&currentlistview_item<listdata.size()){
				if(parent!=null){
					View v=parent.getChildAt(currentlistview_item);
					if(v!=null){
						 v.setBackgroundColor(0x00000000);
					}
				}
				 currentlistview_item=position;
				 
				 if(view!=null){
					 view.setBackgroundResource(R.drawable.category_back_behind_list);
				 }
				 if(callback!=null){
					 callback.onHide();
				 }
				 LogUtil.d(TAG, LogUtil.getLineInfo()+"leftscreen menulistItemOnClickListener ");
				 
				 // Rows map to pages by name through listViewdata, not by position.
				 String key=(String) listdata.get(position).get(LIST_TEXT);
				 View v=listViewdata.get(key);
					slidemenu.changedscreenmain(v);
					callback=((CustomLeftContentCallbacks)v);
					if(callback!=null){
	        			callback.onShow();
	        		}	 
			}		
		}
	};
}
