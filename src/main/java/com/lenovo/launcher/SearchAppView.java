/*
 * Searches installed apps by digits typed on a keypad panel, shows the matches in a grid, and
 * keeps a history of launched or located apps in shared preferences. Key presses reach updateEdit,
 * which builds the digit string and writes it to tv_search_title. The title's text watcher,
 * afterTextChanged, runs the lookup on a worker thread and posts the list to mHandler, which drops
 * stale replies and installs a new SearchLocalAdapter. Clicks and long clicks on icons record
 * history and then either launch the app or broadcast a locate request, and show(false) hides the
 * panel through the Launcher. onFinishInflate binds the views and creates mHandler, and
 * setLauncher must precede show(false) or any launch; after clean the view fields are null.
 */
package com.lenovo.launcher;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.lenovosearch.LenovoSearchActivity;
import com.lenovo.launcher.search2.PanelView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchAppView extends RelativeLayout implements TextWatcher, View.OnTouchListener, View.OnClickListener {
    /**
     * Cap on mLocationHistoryKeyword: when the list already holds this many entries,
     * addKeywordToHistory drops the last one before inserting.
     */
    private static final int SEARCH_HISTORY_MAX_LENGTH = 30;
    private static final String SEARCH_LOCATION_APP_HISTORY_SHARE_NAME = "search_location_app";
    public static final String SEARCH_LOCATION_CLICK_LOCATION = "location";
    public static final String SEARCH_LOCATION_CLICK_OPEN = "open";
    private static final String SEARCH_LOCATION_OPEN_OR_LOCATION = "open_or_location";
    /**
     * Message code that hides tv_prompt once the delay passed to showToast has elapsed.
     */
    public static final int SHOW_TOAST = 10;
    public SearchLocalAdapter adapter;
    private Context context;
    public LinearLayout ll;
    public Handler mHandler;
    /**
     * History entries as "package/class" strings, newest first after a save; joined with commas,
     * they are stored under SEARCH_LOCATION_HISTORY_SHARE_KEY.
     */
    private ArrayList<String> mLocationHistoryKeyword;
    private Launcher mXLauncher;
    /**
     * Digits entered so far; updateEdit keeps it at 20 characters or fewer.
     */
    private StringBuilder mImputStringBuilder;
    private PanelView panelView;
    private ScrollView scrollView;
    public TextView search_no_data;
    private GridView search_result_content;
    private PageGridView srv_search_result;
    public TextView tv_delete;
    public TextView tv_prompt;
    public TextView tv_search_title;
    public TextView tv_search_title1;
    SharedPreferences searchLocationHistoryShare;
    /**
     * Grid column count; onFinishInflate raises it to 5 for some devices.
     */
    private int COLUMN_COUNT = 4;
    private int TOAST_SHOW_TIME = 2000;
    private String TAG = "searchappview";
    private String SEARCH_LOCATION_HISTORY_SHARE_KEY = "keyword";
  /**
   * Message code for a finished search: arg1 is 1 for an empty query and 2 otherwise, and arg2
   * carries the query's sequence number.
   */
  public static final int REFRESH_ADAPTER = 11;
    /**
     * Latest query text; the adapter passes it to getColorString when building each title.
     */
    public String input = "";
   public String mLastInput = "";
   /**
    * Incremented for each query; the handler ignores any result whose sequence number is not the
    * current value.
    */
   private int mSearchSeq = 0;
   /**
    * Raw screen position of the last ACTION_DOWN, compared at ACTION_UP in onTouch to tell a tap
    * from a drag.
    */
   float downX = 0;
   float downY = 0;
    public SearchAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mLocationHistoryKeyword = new ArrayList<String>();
        this.context = context;
        this.mImputStringBuilder = new StringBuilder();
        this.searchLocationHistoryShare = context.getSharedPreferences("search_location_app", Context.MODE_PRIVATE);
        // Writes an exclude_from_backup flag into the same preferences file as the history.
        searchLocationHistoryShare.edit().putBoolean("exclude_from_backup", true).commit();
        String temp = searchLocationHistoryShare.getString(SEARCH_LOCATION_HISTORY_SHARE_KEY, null);
        // A stored value wrapped in square brackets, such as "[a/b,c/d]", is rewritten as
        // "a/b,c/d", the form saveHistory writes.
        if (!TextUtils.isEmpty(temp) && temp.startsWith("[") && temp.endsWith("]")) {
            searchLocationHistoryShare.edit().putString(SEARCH_LOCATION_HISTORY_SHARE_KEY, temp.substring(1, temp.length() - 1)).commit(); // update key value.
        }

    }
    
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    @Override
    public void afterTextChanged(final Editable s) {
        // Text equal to the history title string starts no search.
        if(!context.getString(R.string.search_history_title).equals(s.toString())){
	tv_delete.setVisibility(View.GONE);
	input = s.toString();
	// The sequence number is taken on the calling thread before the worker starts. If "2" and then
	// "23" get numbers 1 and 2 and the reply for 1 arrives last, the handler drops it, so the grid
	// always shows the newest query.
	final int seq = ++mSearchSeq;
	new Thread() {
	    public void run() {
		super.run();
		List<AppInfo> list = null;
		// The lookup runs off the main thread; a null result is turned into an empty list by the
		// handler.
		list = LoadData.getInstance(context).getSearchItems(s.toString()); 
		Message msg = Message.obtain();
		
		// arg1 lets the handler pick the empty-state text: 1 shows the T9 hint, 2 shows the
		// no-data text.
		if(TextUtils.isEmpty(s.toString())) {
		    msg.arg1 = 1;
		} else {
		    msg.arg1 = 2;
		}
		msg.obj = list;
		msg.arg2 = seq;
		msg.what = REFRESH_ADAPTER;
		mHandler.sendMessage(msg);
	    }
	}.start();
        }
    }
    /**
     * Slides panelView up from one panel height below its resting place to that place over 200 ms;
     * the listener callbacks do nothing.
     */
    public void playStartAnim() {
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(new TranslateAnimation(0.0F, 0.0F, panelView.getHeight(), 0.0F));
        animationSet.setDuration(200L);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

	    }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {

            }
        });
        panelView.startAnimation(animationSet);
    }
    /**
     * true makes the view visible and plays the slide-in. false clears the launcher's search flag,
     * refreshes the system bars, hides the view and asks the launcher to clear it, so mXLauncher
     * must already be set.
     */
    public void show(boolean flag) {
        if (flag) {
            this.setVisibility(View.VISIBLE);
            playStartAnim();
        } else {
            Log.i("searchview", "xlauncher: " + mXLauncher);
	    mXLauncher.mSearchRunFlag = false;
            mXLauncher.refreshSystemBarsForLmp(true);
	    setVisibility(View.INVISIBLE);
            mXLauncher.clearSearchAppView();
        }
    }
    public void setLauncher(Launcher xLauncher) {
        mXLauncher = xLauncher;
    }
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Returning true consumes every touch on this layout, so touches do not fall through to
        // views behind the panel.
        setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionevent) {
                return true;
            }
        });
        srv_search_result = (PageGridView) findViewById(R.id.search_result);
	search_result_content = (GridView) findViewById(R.id.search_result_content);
	tv_search_title = (TextView) findViewById(R.id.search_title);
	tv_search_title1 = (TextView) findViewById(R.id.search_title1);

	tv_search_title.addTextChangedListener(this);
	tv_prompt = (TextView) findViewById(R.id.tv_prompt);
	tv_delete = (TextView) findViewById(R.id.tv_delete);
	search_no_data = (TextView) findViewById(R.id.search_no_data);
	panelView = (PanelView) findViewById(R.id.panel_view);
	 // The panel gets true only when the stored choice is "open"; a missing value defaults to
	 // "location".
	 String changeStr = searchLocationHistoryShare.getString
	            (SEARCH_LOCATION_OPEN_OR_LOCATION, SEARCH_LOCATION_CLICK_LOCATION);

	 panelView.initView(this, changeStr.equals(SEARCH_LOCATION_CLICK_OPEN)); 
	 scrollView = (ScrollView) findViewById(R.id.search_scrollview);
	 scrollView.setOnTouchListener(this);
	 // Workspace padding is looked up with 0 for landscape and 1 for portrait, and only its left
	 // and right insets are applied to both grids.
	 final boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	
	 Rect padding = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile().getWorkspacePadding(
                 isLandscape ? 0 : 1);
	 srv_search_result.setPadding(padding.left, 0, padding.right, 0);
	 search_result_content.setPadding(padding.left, 0, padding.right, 0);
	 ll = (LinearLayout) findViewById(R.id.ll);
	 ll.setOnTouchListener(this);
	 // COLUMN_COUNT becomes 5 here, but the grids receive a column count only in the non-phone
	 // branch below.
	 if (SettingsValue.getCurrentMachineType(context) != -1) {
	     COLUMN_COUNT = 5;
	 } 

	 if (!LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile().isPhone()) {
	     COLUMN_COUNT = 5;
	     srv_search_result.setNumColumns(COLUMN_COUNT);
	     search_result_content.setNumColumns(COLUMN_COUNT);
	 }

	 // Clears stored history, puts an empty adapter on the history grid and shows the T9 hint.
	 // Setting the title to "" also fires afterTextChanged, which starts a search for the empty
	 // query.
	 tv_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
              deleteHistory();
              adapter = new SearchLocalAdapter(context,null);
	      srv_search_result.setAdapter(adapter);
              tv_delete.setVisibility(View.GONE);
              tv_search_title.setText("");
              tv_search_title1.setVisibility(View.GONE);
              search_no_data.setText(R.string.search_by_T9);
              search_no_data.setVisibility(View.VISIBLE);
            }
        });
	 // Initial state shows the stored history. mLocationHistoryKeyword is rebuilt from it in the
	 // same order as "package/class" strings, so the next saveHistory starts from what was stored.
	 List<AppInfo> historyList = LoadData.getInstance(context).getItems(false);
         if (historyList != null && historyList.size() > 0) {
             tv_search_title1.setVisibility(View.VISIBLE);
             tv_delete.setVisibility(View.VISIBLE);
             search_result_content.setVisibility(View.GONE);
             for (int i = 0; i < historyList.size(); i++) {
                 ComponentName cn = historyList.get(i).componentName;
	         mLocationHistoryKeyword.add(cn.getPackageName() + "/" + cn.getClassName());
             }
         } else {
	     search_no_data.setText(R.string.search_by_T9);
	     search_no_data.setVisibility(View.VISIBLE);  
         }
	 adapter = new SearchLocalAdapter(context,historyList);
	 srv_search_result.setAdapter(adapter);
         adapter.notifyDataSetChanged();
	 // Created with no looper argument, so it binds to the thread running onFinishInflate, and the
	 // adapter swaps below happen on that thread.
	 mHandler = new Handler(){
	     
	     @Override
	     public void handleMessage(Message msg) {
		 switch (msg.what) {
		 case SHOW_TOAST:
		     tv_prompt.setVisibility(View.INVISIBLE);
		     break;
		 	case REFRESH_ADAPTER:
		 	if (msg.arg2 != mSearchSeq) {
		 	    break;
		 	}
		 	List<AppInfo> list = (List<AppInfo>) msg.obj;
		 	// A null or empty result becomes an empty list so the adapter always has one; the
		 	// message text then depends on arg1.
		 	if(list == null || (list!=null&&list.size()==0)) {
		 	    list = new ArrayList<AppInfo>();
		 	    if(msg.arg1 == 1) {
		 		search_no_data.setText(R.string.search_by_T9);
			 	search_no_data.setVisibility(View.VISIBLE);
		 	    } else {
		 		search_no_data.setText(R.string.search_no_data);
			 	search_no_data.setVisibility(View.VISIBLE);
		 	    }
		 	     
		 	}
		 	else if(msg.arg1 == 2) {
		 	    search_no_data.setVisibility(View.INVISIBLE);
		 	}
		 	// Results go to search_result_content, not the history grid; the null check covers
		 	// messages handled after clean has cleared the field.
		 	adapter = new SearchLocalAdapter(context,list);
		 	if(search_result_content != null)
		 	    search_result_content.setAdapter(adapter);
			break ;
			
		 
		 }
	     }
	 };
        
    }
    
    /**
     * The prompt is shown only when text is non-empty or duration is positive, and only when
     * getChildAt returns null for the last index, which happens when the layout has no children.
     * Otherwise the call only logs.
     */
    private void showToast(CharSequence text, int duration) {
        if (!TextUtils.isEmpty(text) || duration > 0) {
            Log.i("1234", "childCount111=" + getChildCount());
            View view = getChildAt(getChildCount() - 1);
            if (view != null) {
                Log.i("1234", "do not click switch many times" + getChildAt(getChildCount() - 1));
            } else {
                tv_prompt.setText(text);
                tv_prompt.setVisibility(View.VISIBLE);
                Message msg = new Message();
                msg.what = SHOW_TOAST;
                mHandler.sendMessageDelayed(msg, duration);
            }
        }
    }
    /**
     * Maps a keypad position to an edit. 12 opens the search activity with the "t9" extra. 13
     * appends 0, 14 deletes the last digit, and 3 to 11 append position minus 2, so position 5
     * appends 3. Positions 0 to 2 change nothing but still switch grids.
     */
    public void updateEdit(int position) {
        LauncherAppState.getInstance().getLauncherContext();
        if (position == 12) {
	    Intent intent = new Intent(mXLauncher, LenovoSearchActivity.class);
            intent.putExtra("t9", true);
            getContext().startActivity(intent);
        } else {
            if (position == 13) {
                mImputStringBuilder.append(0);
            } else if (position == 14) {
                if (mImputStringBuilder.length() > 0) {
                    mImputStringBuilder.deleteCharAt(mImputStringBuilder.length() - 1);
                }
            } else if (position >= 3) {
                mImputStringBuilder.append(position - 2);
            }
            // Any key other than 12 switches from the history grid to the results grid.
            if (srv_search_result != null) {
                srv_search_result.setVisibility(View.GONE);
            }
            if (search_result_content != null) {
        	search_result_content.setVisibility(View.VISIBLE);
            }
            
            // A 21st character is removed again, and the title is not updated. With 20 digits,
            // pressing position 4 appends "2" and then drops it.
            if (mImputStringBuilder.length() > 20) {
                mImputStringBuilder.deleteCharAt(mImputStringBuilder.length() - 1);
            } else {
        	Log.i("test_search", "position is:" + position);
	        Log.i("test_search", "mImputStringBuilder is:" + mImputStringBuilder);
	        String editString = mImputStringBuilder.toString();
	        // Setting the title fires afterTextChanged, which starts the background search for
	        // this string.
	        mXLauncher.inputName = editString;
	        if (tv_search_title != null) {
	            tv_search_title.setText(editString);
	        }
	        if (tv_search_title1 != null) {
		    tv_search_title1.setVisibility(View.GONE);
	        }
            }
            
        }

    }
    /**
     * Only a non-empty title is cleared; clearing it fires the watcher, which searches for the
     * empty query.
     */
    public void resetEdit() {
        if (!TextUtils.isEmpty(tv_search_title.getText().toString())) {
            mImputStringBuilder.delete(0, mImputStringBuilder.length());
            tv_search_title.setText("");
        }
    }
    /**
     * Hides the panel, records the component in history and clears its new-app marker, keyed by
     * flattenToString. It then starts the launcher activity in a new task. If the activity is not
     * found or the start is refused, a toast is shown instead.
     */
    public void startSearchApp(ComponentName componentName) {
        show(false);
	String packageName = componentName.getPackageName();
	String className = componentName.getClassName();
	saveHistory(packageName, className);
	 // remove new add bg
        if (mXLauncher.getModel() != null && mXLauncher.getModel().getAllAppsList().isNewAddApk(mXLauncher, componentName.flattenToString())) {
            mXLauncher.clearNewBg(componentName.flattenToString());
	 }
        try {
	 Intent intent = new Intent(Intent.ACTION_MAIN);
	 intent.addCategory(Intent.CATEGORY_LAUNCHER);
	 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 intent.setComponent(componentName);
	 context.startActivity(intent);
	 mXLauncher.clearSearchAppView();
        } catch (ActivityNotFoundException|SecurityException e) {
	    Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
	}
    }
    public void appDatasChanged(List<String> pkgs) {
	if(adapter != null) {
	    for(String str:pkgs) {
		if("com.android.stk".equals(str)) {
		}
	    }
	}
    }
    /**
     * Marks the launcher as searching, reads the "component" extra to record history, broadcasts
     * the same intent and only then hides the panel.
     */
    public void startSearchLocation(Intent intent) {
        mXLauncher.mIsLocationEnd = false;
        mXLauncher.searchActive = true;
        ComponentName componentName = intent.getParcelableExtra("component");
	String packageName = componentName.getPackageName();
	String className = componentName.getClassName();
	saveHistory(packageName, className);
	context.sendBroadcast(intent);
	show(false);
    }
    /**
     * Moves a keyword to the front without duplicates: [a, b, c] plus b gives [b, a, c]. With 30
     * entries and a new keyword, the oldest is dropped first.
     */
    private void addKeywordToHistory(String keyword) {
        Log.d(TAG, "addKeywordToHistory >>> keyword: " + keyword);
        if (mLocationHistoryKeyword.contains(keyword)) {
            mLocationHistoryKeyword.remove(keyword);
        }
        if (mLocationHistoryKeyword.size() == SEARCH_HISTORY_MAX_LENGTH) {
            mLocationHistoryKeyword.remove(SEARCH_HISTORY_MAX_LENGTH - 1);
        }
        mLocationHistoryKeyword.add(0, keyword);

    }
    /**
     * The mLocationHistoryKeyword null check lets saving work after clean has nulled the list.
     */
    public void saveHistory(String packageName, String className) {
        if (mLocationHistoryKeyword == null) {
            mLocationHistoryKeyword = new ArrayList<String>();
        }
        addKeywordToHistory(packageName+"/"+className);
        // ArrayList.toString gives "[x, y]"; stripping the brackets and spaces stores "x,y". An
        // empty list gives "[]", which becomes "".
        String tmp = mLocationHistoryKeyword.toString();
        Log.i("yyyy", "tmp: " + tmp);
        if (tmp.length() > 1) {
            tmp = tmp.substring(1, tmp.length() - 1).replace(" ", "");
        }
        searchLocationHistoryShare.edit().putString(SEARCH_LOCATION_HISTORY_SHARE_KEY, "").commit();
        searchLocationHistoryShare.edit().putString(SEARCH_LOCATION_HISTORY_SHARE_KEY, tmp).commit(); 
    }
    /**
     * Drops only entries whose package and class both match; the result replaces the stored string
     * in the same comma-joined form as saveHistory.
     */
    public void deleteOneHistory(String packageName,String className) {
	List<AppInfo> historyList = LoadData.getInstance(context).getItems(false);
        // rebuild the keyword list from the stored history without the removed entry
        mLocationHistoryKeyword.clear();
        if (historyList != null && historyList.size() > 0) {
            for (int i = 0; i < historyList.size(); i++) {
                ComponentName cn = historyList.get(i).componentName;
                if(!cn.getPackageName().equals(packageName) || !cn.getClassName().equals(className)) {
                    mLocationHistoryKeyword.add(cn.getPackageName() + "/" + cn.getClassName());
                }
            }
            
        }
        String tmp = mLocationHistoryKeyword.toString();
        Log.i("yyyy", "tmp: " + tmp);
        if (tmp.length() > 1) {
            tmp = tmp.substring(1, tmp.length() - 1).replace(" ", "");
        }
        searchLocationHistoryShare.edit().putString(SEARCH_LOCATION_HISTORY_SHARE_KEY, "").commit();
        searchLocationHistoryShare.edit().putString(SEARCH_LOCATION_HISTORY_SHARE_KEY, tmp).commit(); 
    }
    /**
     * Clears the in-memory list and stores an empty string under the history key.
     */
    public void deleteHistory() {
        mLocationHistoryKeyword.clear();
        searchLocationHistoryShare.edit().putString(SEARCH_LOCATION_HISTORY_SHARE_KEY, "").commit();
    }
    
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    /**
     * Returns the canvas clip bounds shrunk on each side by this view's padding.
     */
    Rect getRect(Canvas canvas) {
	Rect rect = canvas.getClipBounds();
	rect.bottom = rect.bottom - getPaddingBottom(); 
	rect.right = rect.right - getPaddingRight();
	rect.left = rect.left + getPaddingLeft();
	rect.top = rect.top + getPaddingTop();
	return rect;
    }
    /**
     * An exception thrown while dispatching to children is logged and the event reported as
     * unhandled instead of propagating.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            Log.e("LeLauncher", "--SearchAppView dispatchTouchEvent catch exception : " + e);
            return false;
        }
    }
    /**
     * Long press handler for result and history icons; each view's tag must be a ShortcutInfo.
     */
    class ViewOnLongClickListener implements View.OnLongClickListener {
	@Override
	public boolean onLongClick(final View v) {
	    if (!LoadData.isFastDoubleClick()) {
		// The icon grows from 60% to full size about its
		// centre. The action runs only when the 50 ms animation ends.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.6F, 1.0F, 0.6F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, .5F);
		searchLocationHistoryShare.getString(SEARCH_LOCATION_OPEN_OR_LOCATION
			, SEARCH_LOCATION_CLICK_LOCATION);
		final ComponentName componentName = ((ShortcutInfo) v.getTag()).componentName;
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
		    @Override
		    public void onAnimationStart(Animation animation) {
		    }

		    @Override
		    public void onAnimationRepeat(Animation animation) {
		    }

		    @Override
		    public void onAnimationEnd(Animation animation) {
			Log.i("yyyy","onItemLongClick: "+componentName.toShortString());
			// An icon whose title equals the find_title string is launched. Any other icon sends a
			// locate broadcast that carries the component.
			if (((ShortcutInfo) v.getTag()).title.toString().equals(getContext().getString(R.string.find_title))) {
			    startSearchApp(componentName);
			} else {
			    Intent intent = new Intent("com.lenovo.action.ACTION_LOCATE_APP");
			    intent.putExtra("component", componentName);
			    startSearchLocation(intent);
			}
		    }
		});
		scaleAnimation.setDuration(50);
		scaleAnimation.setFillAfter(true);
		v.startAnimation(scaleAnimation);
	    }

	    // Returns true even when the press is ignored as a fast repeat, so the long press is
	    // always consumed.
	    return true;
	}
	
    }
    /**
     * Attached to the scroll view and ll: a tap with under 10 px of movement on both axes closes
     * the panel. Down at (100,200) and up at (105,207) closes it; up at (100,215) does not.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
	if(event.getAction()==MotionEvent.ACTION_DOWN) {
	    downX = event.getRawX();
	    downY = event.getRawY();
	    Log.i("1122"," downX: "+downX+" downY: "+downY);
	}else if(event.getAction() == MotionEvent.ACTION_UP) {
	    Log.i("1122","getRawX: "+event.getRawX()+" getRawY: "+event.getRawY()+" downX: "+downX+" downY: "+downY);
	    float minus_y = Math.abs(event.getRawY()-downY);
	    float minus_x = Math.abs(event.getRawX()-downX);
	    if(minus_y<10&&minus_x<10&& !LoadData.isFastDoubleClick()) {
		show(false);
	    }
	}
	// Returning false leaves the event to the view, so scrolling still works.
	return false;
    }
    /**
     * Plays the same 50 ms scale-up as the long press, then always launches the tapped app when
     * the animation ends.
     */
    @Override
    public void onClick(View v) {
	if (!LoadData.isFastDoubleClick()) {
	    ScaleAnimation scaleAnimation = new ScaleAnimation(0.6F, 1.0F, 0.6F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, .5F);
	    searchLocationHistoryShare.getString(SEARCH_LOCATION_OPEN_OR_LOCATION
		    , SEARCH_LOCATION_CLICK_LOCATION);
	    ShortcutInfo shortcutInfo = (ShortcutInfo) v.getTag();
	    final ComponentName componentName = shortcutInfo.componentName;
	    scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
		    Log.i("yyyy","onItemClick: "+componentName.toShortString());
		    startSearchApp(componentName);
		}
	    });
	    scaleAnimation.setDuration(50);
	    scaleAnimation.setFillAfter(true);
	    v.startAnimation(scaleAnimation);
	}
	
    }
    /**
     * While this view or the child has no parent, drawing is skipped and true is returned.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
	if(getParent() == null || child.getParent() == null) {
	    return true;
	} else{
	    return super.drawChild(canvas, child, drawingTime);
	}
    }
    /**
     * Releases keypad images, detaches listeners, empties both grids and the adapter, and nulls
     * the view fields and history list. Nothing that reads these fields may run afterwards.
     */
    public void clean() {
       
	int size = panelView.getChildCount();
	for(int i=0;i<size;i++) {
	    View view = panelView.getChildAt(i);
	    view.setBackgroundDrawable(null);
	    // Each panel child must contain an ImageView with id ime_number.
	    ImageView image = (ImageView) view.findViewById(R.id.ime_number);
	    image.setImageDrawable(null);
	    image.setBackgroundDrawable(null);
	}
	scrollView.setOnTouchListener(null);
	ll.setOnTouchListener(null);
	tv_delete.setOnClickListener(null);
	tv_search_title.removeTextChangedListener(this);
	search_result_content.clearFocus();
	search_result_content.removeAllViewsInLayout();
	search_result_content.setAdapter(null);
	srv_search_result.removeAllViewsInLayout();
	srv_search_result.setAdapter(null);
	if(adapter != null) {
	    adapter.clean();
	    adapter = null;
	    
	}
	
	this.clearFocus();
	this.removeAllViews();
	this.setOnTouchListener(null);
	srv_search_result=null;
	search_result_content=null;
	panelView=null;
	scrollView=null;
	ll=null;
	tv_delete=null;
	tv_search_title=null;
	
	mLocationHistoryKeyword.clear();
	mLocationHistoryKeyword=null;
    }
    /**
     * Backs both grids with a list of AppInfo; a null list counts as empty. mViewList records the
     * views it creates so clean can detach their listeners.
     */
    class SearchLocalAdapter extends BaseAdapter {
	public ArrayList<View> mViewList = new ArrayList<View>();
	public LayoutInflater mInflater;
	public List<AppInfo> list;
	public Context context;
	public SearchLocalAdapter(Context context, List<AppInfo> list) {
	    this.context = context;
	    if(list != null)
		Log.i("yyyy","SearchLocalAdapter list.size: "+list.size());
	    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    this.list = list;
	    notifyDataSetChanged();
	}

	@Override
	public int getCount() {
	    return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
	    // Requires a non-null list.
	    return list.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	/**
	 * Apps with an active icon under the default theme always get a freshly inflated
	 * ActiveIconView, which replaces convertView in mViewList. Other apps reuse convertView unless
	 * it is null or an ActiveIconView. Titles are rebuilt from the current input in both cases.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View view = null;
	    final AppInfo info = list.get(position);
	    final boolean isActiveIcon = (info.isActiveIconApp() && LauncherContext
                    .isCurrentThemeIsDefaultTheme(context));
	    if(isActiveIcon) {
		final ShortcutInfo si = new ShortcutInfo(info);
		si.title = LoadData.getInstance(getContext()).getColorString(info,input,si.title.toString());
		final View iconView = ActiveIconUtil.getActiveIconView(context, info.packageName, si, LauncherAppState.getInstance().getIconCache());  
    	    	ActiveIconView activeIconView = (ActiveIconView) mInflater.inflate(R.layout.application_active_icon, parent, false);
    	    	view = activeIconView;
    	    	activeIconView.applyFromShortcutInfoForT9(si, iconView);
    	    	activeIconView.setTag(si);
    	    	activeIconView.setOnClickListener(SearchAppView.this);
		activeIconView.setOnLongClickListener(new ViewOnLongClickListener());
		if (convertView != null) {
		    mViewList.remove(convertView);
		}
		mViewList.add(view);
	    } else {
		if ((convertView == null)||(convertView instanceof ActiveIconView)) {
		    convertView = mInflater.inflate(R.layout.application,null); 
        	    mViewList.add(convertView);    
        	}
	        final BubbleTextView btv = (BubbleTextView) convertView;
	        ShortcutInfo si = new ShortcutInfo(info);
		 si.title = LoadData.getInstance(getContext()).getColorString(info,input,si.title.toString());
        	btv.setTag(si);
        	btv.applyFromShortcutInfoForT9(si, LauncherAppState.getInstance().getIconCache());         	 
        	btv.setOnClickListener(SearchAppView.this);	   
        	btv.setOnLongClickListener(new ViewOnLongClickListener());
        	if(list.size() != 0) {
        	    view = btv;
        	}
	    }
	    return view;
	}
	 /** Remove by packageName */
        public void removeData(String pkg) {
            if (null != list) {
        	boolean neednotify = false;
        	Iterator<AppInfo> iterator = list.iterator();
        	while (iterator.hasNext()) {
        	    AppInfo appInfo = iterator.next();
        	    if (pkg.equals(appInfo.packageName)) {
        		iterator.remove();
        		neednotify = true;
        	    }
        	}
        	if (neednotify) {
        	    notifyDataSetChanged();
        	}
            }
        }
        /**
         * Empties and drops the list, then detaches the click and long-click listeners from every
         * view this adapter created.
         */
        public void clean() {
	    if(list != null) {
		list.clear();
		list = null;
	    }
	    mInflater = null;
	    context=null;
	    for(int i = 0;i<mViewList.size();i++) {
		View view = mViewList.get(i);
		view.setOnClickListener(null);
		view.setOnLongClickListener(null);
	    }
	    mViewList.clear();
        }
	
    }
    
}
