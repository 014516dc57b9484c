/*
 * Hosts a theme-driven clock and weather widget view. On attach it finds a density-specific theme
 * folder, parses its XML config into drawable items, has each item build its view inside an
 * inflated layout, and then fills them with the current time, date, weather and colors. Parsed
 * items live in one master list in document order and also in per-kind lists that the refresh
 * methods walk, while bitmaps sit in a static cache whose widget count decides when they are
 * recycled. A broadcast receiver registered on attach refreshes the clock every minute and reloads
 * weather on day rollover, on forecast updates for the shown city, and on city or unit changes.
 * create() must run before the refresh methods, and onDestroy() clears every list so the next
 * attach rebuilds from scratch.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lenovo.laweather.R;
import com.lenovo.laweather.activity.CommandReceiver;
import com.lenovo.laweather.activity.MainActivity;
import com.lenovo.laweather.util.DateUtil;
import com.lenovo.laweather.util.WeatherIconUtil;
import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.api.WeatherApi;
import com.lenovo.weather.data.AddedCity;
import com.lenovo.weather.data.Forcast;
import com.lenovo.weather.utlis.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implements AutoColorHelper.UpdateColorCallback so that multi-image items can pass their
 * drawables through updateDrawable before display; the bitmap and text color callbacks return
 * their input unchanged.
 */
public class CodeThemeScript1Plug extends FrameLayout implements AutoColorHelper.UpdateColorCallback {
    static final int DATA_TAG_KEY=R.layout.lenovo_ct_script_1;
    private static final String LOG_CLASS_NAME = "CodeThemeScript1Plug";
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, so the
     * animation runnable is posted back to that thread.
     */
    private Handler mHandler=new Handler();
    private int mVersion;
    private int mW;
    private int mH;
    int mFrameRate;
    private int mFrameInterval;
    private float mUnlockValidVelocityThreshold;
    float mUnlockValidDistanceThreshold;

    private float mUnlockDitherThreshold;
    float mUnlockValidVelocityThreshold2;
    float mUnlockValidDistanceThreshold2;
    float mUnlockDitherThreshold2;
    private boolean mForce;
    private boolean mShow;
    private FrameLayout mPlugView;
    private LayoutInflater mInflater;
    private Resources mResources;
    private Locale mLocale;
    private String mLanguage;
    private DrawItem_Screen mScreen;
    private ViewGroup mScreenView;
    private float mDensity;
    private HashMap<String, String> mTextColorCache=new HashMap<String, String>();
    /**
     * Every successfully loaded item in document order, with mScreen always at index 0 because
     * loadData adds it before reading any child node; create() builds views in this order, and
     * setupAutoColor and isBgTransparent depend on it.
     */
    private ArrayList<DrawItem_Base> mDrawItem=new ArrayList<DrawItem_Base>();
    /**
     * The per-kind lists below hold the same objects as mDrawItem, grouped so each refresh method
     * touches only its kind; every one of them must also be cleared in deinitDrawItemClassList.
     */
    private ArrayList<DrawItem_Image_Animator> mDrawItem_Image_Animator=new ArrayList<DrawItem_Image_Animator>();
    private ArrayList<DrawItem_Text_Animator> mDrawItem_Text_Animator=new ArrayList<DrawItem_Text_Animator>();
    private ArrayList<DrawItem_Text> mDrawItem_Text=new ArrayList<DrawItem_Text>();
    private ArrayList<DrawItem_Text_Event> mDrawItem_Text_Event=new ArrayList<DrawItem_Text_Event>();
    /**
     * Items whose own animator list is non-empty after loading; updateAnimator advances only
     * these.
     */
    private ArrayList<DrawItem_Base> mAnimator=new ArrayList<DrawItem_Base>();
    /**
     * Translation tables from Translate nodes, kept in document order, which sets the search
     * priority in translate().
     */
    private ArrayList<TranslateItem_Base> mTranslateItem=new ArrayList<TranslateItem_Base>();
    private ArrayList<DrawItem_Text_TemperatureUnit> mDrawItem_Text_TemperatureUnit=new ArrayList<DrawItem_Text_TemperatureUnit>();
    private ArrayList<DrawItem_Text_Date> mDrawItem_Text_Date=new ArrayList<DrawItem_Text_Date>();
    private ArrayList<DrawItem_Text_WeatherCity> mDrawItem_Text_WeatherCity=new ArrayList<DrawItem_Text_WeatherCity>();
    private ArrayList<DrawItem_Text_WeatherDescription> mDrawItem_Text_WeatherDescription=new ArrayList<DrawItem_Text_WeatherDescription>();
    private ArrayList<DrawItem_Text_WeatherTemperature> mDrawItem_Text_WeatherTemperature=new ArrayList<DrawItem_Text_WeatherTemperature>();
    private ArrayList<DrawItem_Text_Week> mDrawItem_Text_Week=new ArrayList<DrawItem_Text_Week>();
    private ArrayList<DrawItem_Image_AmPm> mDrawItem_Image_AmPm=new ArrayList<DrawItem_Image_AmPm>();
    private ArrayList<DrawItem_Image_Hour10> mDrawItem_Image_Hour10=new ArrayList<DrawItem_Image_Hour10>();
    private ArrayList<DrawItem_Image_Hour1> mDrawItem_Image_Hour1=new ArrayList<DrawItem_Image_Hour1>();
    private ArrayList<DrawItem_Image_Min10> mDrawItem_Image_Min10=new ArrayList<DrawItem_Image_Min10>();
    private ArrayList<DrawItem_Image_Min1> mDrawItem_Image_Min1=new ArrayList<DrawItem_Image_Min1>();
    private ArrayList<DrawItem_Image_Weather> mDrawItem_Image_Weather=new ArrayList<DrawItem_Image_Weather>();
    private ArrayList<DrawItem_Image_Weather_Background> mDrawItem_Weather_Background=new ArrayList<DrawItem_Image_Weather_Background>();

    private ArrayList<DrawItem_Text_Temperature_Break> mDrawItem_Text_Temperature_Break=new ArrayList<DrawItem_Text_Temperature_Break>();
    private ArrayList<DrawItem_Text_Temperature_Min> mDrawItem_Text_Temperature_Min=new ArrayList<DrawItem_Text_Temperature_Min>();
    private ArrayList<DrawItem_Text_Temperature_Max> mDrawItem_Text_Temperature_Max=new ArrayList<DrawItem_Text_Temperature_Max>();

    /**
     * Pattern for the day string kept in oldDateStr; two such strings differ exactly when the
     * calendar day has changed.
     */
    private static final String datePattern="yyyyMMdd";

    /**
     * Prefix for the fallback theme root; getZipThemeConfigFileDir appends the package name and
     * the themefolder path to it.
     */
    public static String mDataPath="/data/data/";
    private static String TAG="CodeThemeScript1Plug";
    private static final String XML_FILE_NAME = "weatherconfig.xml";
    /**
     * Upper bound of 1048576 bytes; loadData refuses to parse a larger config file and reports
     * failure.
     */
    private static final int XML_FILE_SIZE_MAX = 1024 * 1024;
    public static String Path_xhdpi = "drawable-xhdpi";
    public static String Path_hdpi = "drawable-hdpi";
    public static String Path_xxhdpi = "drawable-xxhdpi";
    public static String Path_xxxhdpi = "drawable-xxxhdpi";
    public static String Path = "/data/data/com.lenovo.launcher/files";
    /**
     * Static, so shared by every instance: getZipThemeConfigFileDir writes both from the current
     * display, and loadData compares them to derive the scale factor.
     */
    public static int scriptWidth = 0;
    public static int screenWidth = 0;
    /**
     * Folder from which getBitmap reads every image; it is always the xxhdpi folder of the chosen
     * theme root, whatever the density.
     */
    public String mIconPath;
    /**
     * Density-specific folder that holds the config XML, set at the start of create().
     */
    String mPath;

    /**
     * Context used for resources, broadcasts, activity launches and the bitmap cache count; only
     * the one-argument constructor assigns it.
     */
    public Context mApp;
    float mUnlockAnimatorSpeed;
    boolean mTranslucent;
    int mWindowW;
    int mWindowH;
    Typeface mTypeface;

    /**
     * Animation loop: each run advances the frame animators and then the per-item animators, and
     * reposts itself after mFrameInterval milliseconds, so it keeps going until
     * switchAnimatorMechanism removes the callback.
     */
    private Runnable mAnimatorMechanismRunnable=new Runnable() {
        @Override
        public void run() {
            if(XmlString.DEBUG_N){
                XmlString.log(LOG_CLASS_NAME, "mAnimatorMechanismRunnable.run");
            }
            // One uptime value is shared by both updates so every animation in a frame sees the
            // same time.
            long uptimeMillis=SystemClock.uptimeMillis();
            updateFrameAnimator(uptimeMillis);
            updateAnimator(uptimeMillis);
            // The repost is unconditional; stopping depends entirely on removeCallbacks in
            // switchAnimatorMechanism.
            mHandler.postDelayed(mAnimatorMechanismRunnable, mFrameInterval);
        }
    };

    /**
     * Click handler that opens the clock app through CommandReceiver with mApp; the date and
     * weather handlers below follow the same pattern.
     */
    View.OnClickListener Timelistener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(XmlString.DEBUG_I){
                XmlString.log(TAG, "Timelistener onClick");
            }
            CommandReceiver.startDeskClock(mApp);
        }
    };

    View.OnClickListener DateAndWeeklistener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(XmlString.DEBUG_I){
                XmlString.log(TAG, "DateAndWeeklistener onClick");
            }
            CommandReceiver.startCalendar(mApp);
        }
    };

    View.OnClickListener Weatherlistener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(XmlString.DEBUG_I){
                XmlString.log(TAG, "Weatherlistener onClick");
            }
            // The launch intent is built from the view's own context, but the activity is started
            // through mApp.
            Intent launchIntent=MainActivity.getLaunchIntent(getContext());
            if(XmlString.DEBUG_I){
                XmlString.log(TAG, "PackageName:"+mApp.getPackageName());
            }
            mApp.startActivity(launchIntent);
        }
    };

    public CodeThemeScript1Plug(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(XmlString.DEBUG_I){
            Log.d(LOG_CLASS_NAME, "CodeThemeScript1View+ Context "+context+"AttributeSet "+attrs+"int "+defStyle);
        }

    }
    /**
     * Only this constructor assigns mApp, which create(), timeChange(), the receiver and the click
     * handlers read. It first chains through the two- and three-argument constructors, so mApp is
     * set after super() has run.
     */
    public CodeThemeScript1Plug(Context context) {
        this(context, null);
        mApp = context;
        if(XmlString.DEBUG_I){
            Log.d(LOG_CLASS_NAME, "CodeThemeScript1View Context "+context);
        }
    }
    public CodeThemeScript1Plug(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        if(XmlString.DEBUG_I){
            Log.d(LOG_CLASS_NAME, "CodeThemeScript1View Context "+context+"AttributeSet "+attrs);
        }
    }
    
    /**
     * Picks the config folder from display density and, as side effects, sets scriptWidth,
     * screenWidth and mIconPath. Density up to 1.5 gives hdpi and 540, up to 2 gives xhdpi and
     * 720, up to 3 gives xxhdpi and 1080, and above 3 gives xxxhdpi and 1440; each upper bound is
     * inclusive, so exactly 2.0 is xhdpi. For density 2.625 it returns the xxhdpi folder and sets
     * scriptWidth to 1080.
     */
    public String getZipThemeConfigFileDir(Context context){
        String themeDir=null;
        DisplayMetrics displayMetrics=context.getResources().getDisplayMetrics();
        Log.d(TAG, "mDisplayMetrics:"+displayMetrics.toString());
        float density = displayMetrics.density;
        screenWidth = displayMetrics.widthPixels;
        String tempdir = context.getApplicationContext().getFilesDir()+ "/themefolder/res/" + Path_xxhdpi;
        // Only the presence of the xxhdpi config under the app files directory decides the theme
        // root. The density folder returned is not checked here, so a missing file there is caught
        // by the existence test in loadData.
        File xxhdpiConfigFile = new File(tempdir,XML_FILE_NAME);
        if (xxhdpiConfigFile.exists()) {
            if (density <= 1.5) {
                scriptWidth = 540;
                themeDir = context.getApplicationContext().getFilesDir()+ "/themefolder/res/" + Path_hdpi;
            } else if (density > 1.5 && density <= 2) {
                scriptWidth = 720;
                themeDir = context.getApplicationContext().getFilesDir()+ "/themefolder/res/" + Path_xhdpi;
            } else if (density > 2 && density <= 3) {
                scriptWidth = 1080;
                themeDir = context.getApplicationContext().getFilesDir()+ "/themefolder/res/" + Path_xxhdpi;
            } else if (density > 3) {
                scriptWidth = 1440;
                themeDir = context.getApplicationContext().getFilesDir()+ "/themefolder/res/" + Path_xxxhdpi;
            }
            // Icons always come from the xxhdpi folder of the chosen root, while the config comes
            // from the density folder picked above.
            mIconPath = context.getApplicationContext().getFilesDir()+ "/themefolder/res/" + Path_xxhdpi;
        } else {
            // Fallback root: mDataPath plus the package name, used when the files-directory copy
            // has no xxhdpi config.
            if (density <= 1.5) {
                scriptWidth = 540;
                themeDir = mDataPath + context.getPackageName() + "/themefolder/res/" + Path_hdpi;
            } else if (density > 1.5 && density <= 2) {
                scriptWidth = 720;
                themeDir = mDataPath + context.getPackageName() + "/themefolder/res/" + Path_xhdpi;
            } else if (density > 2 && density <= 3) {
                scriptWidth = 1080;
                themeDir = mDataPath + context.getPackageName() + "/themefolder/res/" + Path_xxhdpi;
            } else if (density > 3) {
                scriptWidth = 1440;
                themeDir = mDataPath + context.getPackageName() + "/themefolder/res/" + Path_xxxhdpi;
            }
            mIconPath = mDataPath + context.getPackageName() + "/themefolder/res/" + Path_xxhdpi;
        }
        return themeDir;
    }
    /**
     * Builds the widget from scratch: resolves paths, inflates the host layout, parses the theme
     * and asks each item to create its view in the animator_view container. Returns the inflated
     * layout on success. On failure it shows a toast, runs onDestroy(), adds nothing to this view
     * and returns null.
     */
    public View create() {
        if(XmlString.DEBUG_I){
            XmlString.log(LOG_CLASS_NAME, "create");
        }
        // Must run first, because loadData reads mPath and getBitmap reads the mIconPath set here.
        mPath=getZipThemeConfigFileDir(mApp);
        Log.d(TAG, "mPath:"+mPath+";mIconPath="+mIconPath);
        // Removes any layout from an earlier create so repeated attaches do not stack views.
        removeAllViews();
        mResources = mApp.getResources();
        mInflater = LayoutInflater.from(mApp);
        mPlugView = (FrameLayout)mInflater.inflate(R.layout.lenovo_ct_script_1, null, false);
        if (mPlugView != null) {
            mScreenView=(ViewGroup)mPlugView.findViewById(R.id.animator_view);
            // Needs mResources from above. It sets mLanguage before loadData; on a fresh instance
            // the text lists are still empty, so this call only computes the language.
            configurationChange();
            if (loadData()) {
                // mScreen is first in mDrawItem, so its view is created before any other item's.
                for (DrawItem_Base drawItem_Base : mDrawItem) {
                    if(drawItem_Base != null) {
                        Log.d("widgetkkk", "drawItem_Base:type: " +drawItem_Base.mType);
                        // Each item receives the animator_view container, resources, inflater and
                        // this plug; the first argument is always null here.
                        drawItem_Base.createView(null, mScreenView,mApp, mResources, mInflater, this);
                    }
                }
                XmlString.log(TAG,"createPlugView");
            } else {
                // A failed parse discards the inflated layout, so the branch below reports failure
                // and cleans up.
                mPlugView = null;
            }
        }
        if (mPlugView != null) {
            addView(mPlugView);
        }else{
            Toast.makeText(mApp, "NO weather resource in Theme",Toast.LENGTH_LONG).show();
            // Also lowers the shared widget count and clears the lists; onDetachedFromWindow then
            // skips its own onDestroy because mPlugView is null.
            onDestroy();
        }
        return mPlugView;
    }
    /**
     * Parses weatherconfig.xml in mPath into mScreen, mTranslateItem, mDrawItem and the per-kind
     * lists, and sets mVersion, mW and mH from the root attributes. Returns true only when the
     * document, root element, its attributes and its child list were all obtained. A missing file,
     * a file above 1 MiB or a parse error gives false; errors are logged, never thrown.
     */
    private boolean loadData() {
        boolean ret=false;
        if(XmlString.DEBUG_E){
            XmlString.log(LOG_CLASS_NAME, "loadData");
        }
        // Stays 1.0 unless the root attributes are read and scriptWidth exceeds screenWidth; the
        // same value is passed to every item.
        float scale = 1.0f;
        File file=new File(mPath,XML_FILE_NAME);
        if(XmlString.DEBUG_E){
            XmlString.log(LOG_CLASS_NAME, "loadData", "file "+file, "exists "+file.exists(), "length "+file.length());
        }
        if (file.exists() && file.length() <= XML_FILE_SIZE_MAX) {
            DocumentBuilderFactory documentBuilderFactory=DocumentBuilderFactory.newInstance();
            // Refuse DOCTYPE declarations so the theme file cannot pull in external entities
            try {
                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // If the parser does not support the feature, the failure is only logged and the
                // factory is still used.
                e.printStackTrace();
            }
            DocumentBuilder documentBuilder=null;
            try {
                // A null builder skips all parsing, and the method returns false.
                documentBuilder=documentBuilderFactory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
            if(XmlString.DEBUG_E){
                XmlString.log(LOG_CLASS_NAME, "loadData", "documentBuilder "+documentBuilder);
            }
            if (documentBuilder != null) {
                InputStream inputStream=null;
                Document document=null;
                Element element=null;
                NamedNodeMap namedNodeMap=null;
                NodeList nodeList=null;
                try {
                    // exists() was checked just before; a file that vanished in between throws
                    // FileNotFoundException, which is caught by the IOException handler below.
                    inputStream=new FileInputStream(file);
                    if(XmlString.DEBUG_E){
                        XmlString.log(LOG_CLASS_NAME, "loadData", "inputStream "+inputStream);
                    }
                    if (inputStream != null) {
                        try {
                            // On IOException or SAXException the document stays null, every later
                            // step is skipped and the method returns false.
                            document=documentBuilder.parse(inputStream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        }
                    }
                    if(XmlString.DEBUG_E){
                        XmlString.log(LOG_CLASS_NAME, "loadData", "document "+document);
                    }
                    if (document != null) {
                        element=document.getDocumentElement();
                    }
                    if(XmlString.DEBUG_E){
                        XmlString.log(LOG_CLASS_NAME, "loadData", "element "+element);
                    }
                    if (element != null) {
                        namedNodeMap=element.getAttributes();
                        nodeList=element.getChildNodes();
                    }
                    // The screen item is created and added even when parsing failed, so mDrawItem
                    // is never empty after this point.
                    mScreen=new DrawItem_Screen();
                    mDrawItem.add(mScreen);
                    if(XmlString.DEBUG_E){
                        XmlString.log(LOG_CLASS_NAME, "loadData", "namedNodeMap "+namedNodeMap);
                    }
                    if (namedNodeMap != null) {
                        mVersion=1;
                        Node node=namedNodeMap.getNamedItem("version");
                        // A missing or non-numeric version attribute keeps the default of 1; a
                        // NumberFormatException is only logged.
                        if (node != null) {
                            String version=node.getNodeValue();
                            if (version != null) {
                                try {
                                    mVersion=Integer.parseInt(version);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Clamping to the range 1..1 leaves mVersion at 1 whatever the attribute
                        // holds.
                        mVersion=Math.min(Math.max(mVersion, 1), 1);
                        // Default width when the attribute is missing or not an integer; w="abc"
                        // logs a NumberFormatException and leaves 1.
                        mW=1;
                        node=namedNodeMap.getNamedItem("w");
                        if (node != null) {
                            String w=node.getNodeValue();
                            if (w != null) {
                                try {
                                    mW=Integer.parseInt(w);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The floor of 1 applies before scaling, so zero or negative widths become
                        // 1.
                        mW=Math.max(mW, 1);
                        Log.e("tlm", " script mW = "+mW+", screen width = "+screenWidth);
                        // Scaling only ever shrinks. scale stays 1.0 unless the bucket width
                        // exceeds the physical width. Example: scriptWidth 1080 and screenWidth
                        // 720 give scale 0.6667, so w=1080 becomes 720. The same factor goes to
                        // every item's loadData().
                        if (scriptWidth > screenWidth) {
                            scale = screenWidth / (scriptWidth * 1.0f);
                            Log.e("tlm", " script new scriptWidth = "+scriptWidth+"   sScale = "+scale);
                        }
                        // The cast truncates toward zero: w=1000 with scale 0.6667 gives 666.
                        mW = (int) (mW * scale);
                        Log.e("tlm", " script new mW = "+mW+"   sScale = "+scale);
                        // Height is only floored at 1 and is not multiplied by scale.
                        mH=1;
                        node=namedNodeMap.getNamedItem("h");
                        if (node != null) {
                            String h=node.getNodeValue();
                            if (h != null) {
                                try {
                                    mH=Integer.parseInt(h);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Same parsing and floor as the width, so a missing h gives 1.
                        mH=Math.max(mH, 1);
                    }
                    if(XmlString.DEBUG_E){
                        XmlString.log(LOG_CLASS_NAME, "loadData", "nodeList "+nodeList);
                    }
                    if (nodeList != null) {
                        // Children are handled in document order, which fixes the order of
                        // mDrawItem and of each per-kind list. Text and comment nodes have names
                        // such as #text that match no branch and are skipped.
                        for (int li=0; li < nodeList.getLength(); li++) {
                            Node node=nodeList.item(li);
                            // Translate nodes become translation tables and are not drawn.
                            if ("Translate".equals(node.getNodeName())) {
                                TranslateItem_Base translateItem_Base=new TranslateItem_Base();
                                if (translateItem_Base.loadData(this, node)) {
                                    mTranslateItem.add(translateItem_Base);
                                }
                            } else if ("Screen".equals(node.getNodeName())) {
                                // A Screen node configures the screen item created above; several
                                // Screen nodes all load into that same object.
                                mScreen.loadData(this, node, scale);
                            }
                            else {
                                // Drawable nodes: each branch builds the item for its tag and
                                // keeps it only if the item's loadData accepts the node, and most
                                // branches also file it in a per-kind list for the refresh
                                // methods.
                                DrawItem_Base drawItem_Base=null;
                                if ("Image".equals(node.getNodeName())) {
                                    // Plain images and image events join only mDrawItem; no time,
                                    // weather or translation refresh reaches them, though plain
                                    // images still take part in auto-color.
                                    drawItem_Base=new DrawItem_Image();
                                    if (!drawItem_Base.loadData(this, node, scale)) {
                                        drawItem_Base=null;
                                    }
                                } else if ("ImageEvent".equals(node.getNodeName())) {
                                    drawItem_Base=new DrawItem_Image_Event();
                                    if (!drawItem_Base.loadData(this, node, scale)) {
                                        drawItem_Base=null;
                                    }
                                } else if ("TextEvent".equals(node.getNodeName())) {
                                    drawItem_Base=new DrawItem_Text_Event();
                                    if (drawItem_Base.loadData(this, node, scale)) {
                                        mDrawItem_Text_Event.add((DrawItem_Text_Event)drawItem_Base);
                                    } else {
                                        drawItem_Base=null;
                                    }
                                } else if ("ImageAnimator".equals(node.getNodeName())) {
                                    drawItem_Base=new DrawItem_Image_Animator();
                                    if (drawItem_Base.loadData(this, node, scale)) {
                                        mDrawItem_Image_Animator.add((DrawItem_Image_Animator)drawItem_Base);
                                    } else {
                                        drawItem_Base=null;
                                    }
                                } else if ("TextAnimator".equals(node.getNodeName())) {
                                    drawItem_Base=new DrawItem_Text_Animator();
                                    if (drawItem_Base.loadData(this, node, scale)) {
                                        mDrawItem_Text_Animator.add((DrawItem_Text_Animator)drawItem_Base);
                                    } else {
                                        drawItem_Base=null;
                                    }
                                } else if ("Text".equals(node.getNodeName())) {
                                    drawItem_Base = new DrawItem_Text();
                                    if (drawItem_Base.loadData(this, node, scale)) {
                                        mDrawItem_Text.add((DrawItem_Text) drawItem_Base);
                                    } else {
                                        drawItem_Base = null;
                                    }
                                } else if ("TextDate".equals(node.getNodeName())) {
                                    drawItem_Base = new DrawItem_Text_Date();
                                    if (drawItem_Base.loadData(this, node, scale)) {
                                        mDrawItem_Text_Date.add((DrawItem_Text_Date) drawItem_Base);
                                    } else {
                                        drawItem_Base = null;
                                    }
                                }else if ("TextWeatherCity".equals(node.getNodeName())) {
                                    drawItem_Base = new DrawItem_Text_WeatherCity();
                                    if (drawItem_Base.loadData(this, node, scale)) {
                                        mDrawItem_Text_WeatherCity.add((DrawItem_Text_WeatherCity) drawItem_Base);

                                    } else {
                                        drawItem_Base = null;
                                    }
                                }else if ("TextWeatherTemperature".equals(node.getNodeName())) {
                                    drawItem_Base = new DrawItem_Text_WeatherTemperature();
                                    if (drawItem_Base.loadData(this, node, scale)) {
                                        mDrawItem_Text_WeatherTemperature.add((DrawItem_Text_WeatherTemperature) drawItem_Base);

                                    } else {
                                        drawItem_Base = null;
                                    }
                                }else if ("TextWeatherDescription".equals(node.getNodeName())) {
                                    drawItem_Base = new DrawItem_Text_WeatherDescription();
                                    if (drawItem_Base.loadData(this, node, scale)) {
                                        mDrawItem_Text_WeatherDescription.add((DrawItem_Text_WeatherDescription) drawItem_Base);

                                    } else {
                                        drawItem_Base = null;
                                    }
                                }else if ("TextWeek".equals(node.getNodeName())) {
                                    drawItem_Base = new DrawItem_Text_Week();
                                    if (drawItem_Base.loadData(this, node, scale)) {
                                        mDrawItem_Text_Week.add((DrawItem_Text_Week) drawItem_Base);

                                    } else {
                                        drawItem_Base = null;
                                    }
                                }else if ("ImageAmPm".equals(node.getNodeName())) {
                                    drawItem_Base = new DrawItem_Image_AmPm();
                                    if (drawItem_Base.loadData(this, node, scale)) {
                                        mDrawItem_Image_AmPm.add((DrawItem_Image_AmPm) drawItem_Base);

                                    } else {
                                        drawItem_Base = null;
                                    }
                                }
                                else if ("ImageHour10".equals(node.getNodeName())) {
                                    drawItem_Base = new DrawItem_Image_Hour10();
                                    if (drawItem_Base.loadData(this, node, scale)) {
                                        mDrawItem_Image_Hour10.add((DrawItem_Image_Hour10) drawItem_Base);

                                    } else {
                                        drawItem_Base = null;
                                    }
                                }else if ("ImageHour1".equals(node.getNodeName())) {
                                    drawItem_Base = new DrawItem_Image_Hour1();
                                    if (drawItem_Base.loadData(this, node, scale)) {
                                        mDrawItem_Image_Hour1.add((DrawItem_Image_Hour1) drawItem_Base);

                                    } else {
                                        drawItem_Base = null;
                                    }
                                }else if ("ImageMin10".equals(node.getNodeName())) {
                                    drawItem_Base = new DrawItem_Image_Min10();
                                    if (drawItem_Base.loadData(this, node, scale)) {
                                        mDrawItem_Image_Min10.add((DrawItem_Image_Min10) drawItem_Base);

                                    } else {
                                        drawItem_Base = null;
                                    }
                                }else if ("ImageMin1".equals(node.getNodeName())) {
                                    drawItem_Base = new DrawItem_Image_Min1();
                                    if (drawItem_Base.loadData(this, node, scale)) {
                                        mDrawItem_Image_Min1.add((DrawItem_Image_Min1) drawItem_Base);

                                    } else {
                                        drawItem_Base = null;
                                    }
                                }else if ("ImageWeather".equals(node.getNodeName())) {
                                    drawItem_Base = new DrawItem_Image_Weather();
                                    if (drawItem_Base.loadData(this, node, scale)) {
                                        mDrawItem_Image_Weather.add((DrawItem_Image_Weather) drawItem_Base);

                                    } else {
                                        drawItem_Base = null;
                                    }
                                }
                                else if ("TemperatureUnit".equals(node.getNodeName())) {
                                    drawItem_Base = new DrawItem_Text_TemperatureUnit();
                                    if (drawItem_Base.loadData(this, node, scale)) {
                                        mDrawItem_Text_TemperatureUnit.add((DrawItem_Text_TemperatureUnit) drawItem_Base);

                                    } else {
                                        drawItem_Base = null;
                                    }
                                }else if ("ImageWeatherBackground".equals(node.getNodeName())) {
                                    drawItem_Base = new DrawItem_Image_Weather_Background();
                                    if (drawItem_Base.loadData(this, node, scale)) {
                                        mDrawItem_Weather_Background.add((DrawItem_Image_Weather_Background) drawItem_Base);

                                    } else {
                                        drawItem_Base = null;
                                    }
                                }else if ("TemperatureBreak".equals(node.getNodeName())) {
                                    drawItem_Base = new DrawItem_Text_Temperature_Break();
                                    if (drawItem_Base.loadData(this, node, scale)) {
                                        mDrawItem_Text_Temperature_Break.add((DrawItem_Text_Temperature_Break) drawItem_Base);

                                    } else {
                                        drawItem_Base = null;
                                    }
                                }else if ("TemperatureMin".equals(node.getNodeName())) {
                                    drawItem_Base = new DrawItem_Text_Temperature_Min();
                                    if (drawItem_Base.loadData(this, node, scale)) {
                                        mDrawItem_Text_Temperature_Min.add((DrawItem_Text_Temperature_Min) drawItem_Base);

                                    } else {
                                        drawItem_Base = null;
                                    }
                                }else if ("TemperatureMax".equals(node.getNodeName())) {
                                    drawItem_Base = new DrawItem_Text_Temperature_Max();
                                    if (drawItem_Base.loadData(this, node, scale)) {
                                        mDrawItem_Text_Temperature_Max.add((DrawItem_Text_Temperature_Max) drawItem_Base);

                                    } else {
                                        drawItem_Base = null;
                                    }
                                }

                                // Null here means an unknown tag or an item whose loadData
                                // rejected the node.
                                if(drawItem_Base!=null){
                                    mDrawItem.add(drawItem_Base);
                                    if(XmlString.DEBUG_I){
                                        XmlString.log(LOG_CLASS_NAME, "loadData", "String "+drawItem_Base.toString());
                                    }
                                    // Only items with animators go into mAnimator, so the
                                    // animation loop skips static items.
                                    if (drawItem_Base.mAnimator.size() > 0) {
                                        mAnimator.add(drawItem_Base);
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }finally{
                    // The stream is closed whether parsing succeeded or not; a failure to close is
                    // only logged.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs even when parsing failed, over whatever mDrawItem holds, which always
                // includes mScreen.
                setupAutoColor();
                ret=!(document == null || element == null || namedNodeMap == null || nodeList == null);
            }
        }

        return ret;
    }

    /**
     * Loads an image from mIconPath by relative name. The static BitmapCacheUtil map serves as a
     * shared cache keyed by that name, so instances asking for the same name get the same Bitmap.
     * An empty or null name returns null. A missing file or an out-of-memory error is logged and
     * returns null, and because failures are not cached the next call tries again.
     */
    Bitmap getBitmap(String src) {
        Bitmap bitmap=null;
        if(XmlString.DEBUG_I){
            XmlString.log(LOG_CLASS_NAME, "getBitmap", "String "+src);
        }
        if (!TextUtils.isEmpty(src)) {
            // A key mapped to null still falls through to a fresh decode below.
            if(BitmapCacheUtil.mBitmapCache.containsKey(src)){
                bitmap=BitmapCacheUtil.mBitmapCache.get(src);
            }
            if (bitmap == null) {
                InputStream iStream=null;
                try {
                    // Names resolve against mIconPath, not mPath, so images always come from the
                    // xxhdpi folder.
                    iStream=new FileInputStream(new File(mIconPath,src));
                    if (iStream != null) {
                        BitmapFactory.Options options=new BitmapFactory.Options();
                        options.inPreferredConfig=Bitmap.Config.RGB_565;
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = 2;
                        bitmap=BitmapFactory.decodeStream(iStream);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }finally {
                    try {
                        if (iStream != null) {
                            iStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    
                }
                if (bitmap != null) {
                    BitmapCacheUtil.mBitmapCache.put(src, bitmap);
                }
            }
        }
        
        return bitmap;
    }

    /**
     * Tears down one widget: drops item views, clears every list and the typeface, and recycles
     * the shared bitmaps only when BitmapCacheUtil reports no widgets left. It balances the
     * addWidgetCount done in onAttachedToWindow and runs either on detach or when create() fails.
     */
    protected void onDestroy() {
        if(XmlString.DEBUG_I){
            XmlString.log(LOG_CLASS_NAME, "onDestroy");
        }
        for (DrawItem_Base drawItem_Base : mDrawItem) {
            if (drawItem_Base != null) {
                // Items keep their data objects, but their view references are dropped so the
                // views can be collected.
                drawItem_Base.mView=null;
            }
        }
        mPlugView=null;
        // removeWidgetCount returns the remaining count; recycling walks the map's values, so it
        // has to run before clear(), and while other widgets remain the cache is left untouched.
        if(BitmapCacheUtil.removeWidgetCount()<= 0){
            recycleBitmap();
            BitmapCacheUtil.mBitmapCache.clear();
        }
        mDrawItem.clear();
        mAnimator.clear();
        mTranslateItem.clear();
        // Cleared so that the next create's setupAutoColor does not append duplicates.
        mOtherColorItems.clear();
        mScreen=null;
        deinitDrawItemClassList();
        mTypeface=null;
    }

    /**
     * Recycles every cached bitmap without clearing the map or changing the widget count.
     */
    protected void onThemeChanged() {
        if(XmlString.DEBUG_I){
            XmlString.log(LOG_CLASS_NAME, "onThemeChanged");
        }
        recycleBitmap();
    }

    /**
     * Walks the shared cache and recycles each bitmap that is not null or already recycled, so a
     * second call over the same cache is harmless; the entries stay in the map.
     */
    private void recycleBitmap(){
        if(XmlString.DEBUG_I){
            XmlString.log(LOG_CLASS_NAME, "recycleBitmap");
        }
        Collection<Bitmap> col = BitmapCacheUtil.mBitmapCache.values();
        Iterator<Bitmap> it = col.iterator();
        while(it.hasNext()){
            Bitmap bitmap = it.next();
            if(bitmap!=null&&(!bitmap.isRecycled())){
                bitmap.recycle();
            }
        }
    }
    
    /**
     * Clears every per-kind list. A new per-kind list added to loadData also needs clearing here;
     * otherwise its old items stay listed after onDestroy and the next create adds new ones beside
     * them.
     */
    private void deinitDrawItemClassList(){
        if(XmlString.DEBUG_I){
            XmlString.log(LOG_CLASS_NAME, "deinitDrawItemClassList");
        }
        mDrawItem_Image_Animator.clear();
        mDrawItem_Text_Animator.clear();
        mDrawItem_Text_Date.clear();
        mDrawItem_Text_Week.clear();
        mDrawItem_Text_WeatherCity.clear();
        mDrawItem_Text_WeatherTemperature.clear();
        mDrawItem_Text_WeatherDescription.clear();
        mDrawItem_Image_AmPm.clear();
        mDrawItem_Image_Hour10.clear();
        mDrawItem_Image_Hour1.clear();
        mDrawItem_Image_Min10.clear();
        mDrawItem_Image_Min1.clear();
        mDrawItem_Text.clear();
        mDrawItem_Text_Event.clear();
        mDrawItem_Text_TemperatureUnit.clear();
        mDrawItem_Image_Weather.clear();
        mDrawItem_Weather_Background.clear();
        mDrawItem_Text_Temperature_Break.clear();
        mDrawItem_Text_Temperature_Min.clear();
        mDrawItem_Text_Temperature_Max.clear();
    }
    
    /**
     * Pushes the current time, date and weekday into the digit, date, week and AM/PM items. Each
     * clock digit item gets one decimal digit. In 12-hour mode at 15:47 the hour is 3, so hour10
     * is 0, hour1 is 3, min10 is 4 and min1 is 7. At 00:05, Calendar.HOUR is 0, which is shown as
     * 12, giving hour10 1 and hour1 2.
     */
    public void timeChange(){
        if(XmlString.DEBUG_I){
            XmlString.log(LOG_CLASS_NAME, "timeChange");
        }
        Time t = new Time();
        t.setToNow();
        int weekDay = t.weekDay;
        Calendar calendar = Calendar.getInstance();
        int hour = 0;
        if (!DateFormat.is24HourFormat(mApp)) {
            hour = calendar.get(Calendar.HOUR);

            // Calendar.HOUR runs from 0 to 11, so both midnight and noon show as 12.
            if (hour == 0)
                hour = 12;
        } else {
            // In 24-hour mode, 09:30 gives hour10 0 and hour1 9.
            hour = calendar.get(Calendar.HOUR_OF_DAY);
        }
        int hour10 = hour / 10;
        int hour1 = hour%10;

        int min = t.minute;
        int min10 = min/10;
        int min1 = min % 10;

        // The date text follows the user's locale date format. The weekday name comes from
        // WeatherIconUtil for Time's weekDay, where 0 is Sunday.
        java.text.DateFormat df = DateFormat.getDateFormat(mApp);
        String date = df.format(new Date());
        String day = WeatherIconUtil.getDayofWeek(mApp, weekDay);
        Log.d(TAG, " date:"+date);
        for (DrawItem_Image_Hour10 item : mDrawItem_Image_Hour10) {
            item.updateContent(hour10);
        }
        for (DrawItem_Image_Hour1 item : mDrawItem_Image_Hour1){
            item.updateContent(hour1);
        }
        for (DrawItem_Image_Min10 item : mDrawItem_Image_Min10){
            item.updateContent(min10);
        }
        for (DrawItem_Image_Min1 item : mDrawItem_Image_Min1){
            item.updateContent(min1);
        }
        for (DrawItem_Text_Date item : mDrawItem_Text_Date) {
            item.updateContent(date);
        }
        for (DrawItem_Text_Week item : mDrawItem_Text_Week){
            item.updateContent(day);
        }
        // The AM/PM item receives 1 for hours 12 to 23, 0 for hours 0 to 11, and -1 in 24-hour
        // mode.
        if (!DateFormat.is24HourFormat(mApp)) {
            Log.d("ROWAN", "is Show AM PM");
            if (t.hour > 11) {
                for (DrawItem_Image_AmPm item : mDrawItem_Image_AmPm){
                    item.updateContent(1);
                }
            }else {
                for (DrawItem_Image_AmPm item : mDrawItem_Image_AmPm){
                    item.updateContent(0);
                }
            }
        } else {
            for (DrawItem_Image_AmPm item : mDrawItem_Image_AmPm){
                item.updateContent(-1);
            }
        }
    }
    /**
     * Server id of the default city last loaded, which the receiver compares against forecast
     * broadcasts; it is empty when no default city is set.
     */
    private String mCityServerId = "";
    /**
     * Reads the default city and today's forecast, then pushes the city name, temperature text,
     * icon index and condition text into the weather items. No city gives the city_unset string.
     * No forecast gives "--/--" plus the unit string and icon index 0. With a forecast, min "12",
     * max "20" and unit string "°C" give "12/20°C".
     */
    public void updateWeatherContent(){
        if(XmlString.DEBUG_I){
            XmlString.log(LOG_CLASS_NAME, "updateWeatherContent");
        }
        int imgIndex = 0;
        String cityName = null;
        String temperature = null;
        String currentConditionStatus = null;
        try {
        	final AddedCity addedCity = CityApi.getDefCity(mApp);
            Forcast forcast = null;
            Log.d(TAG, "updateWeatherLayout defCity:"+addedCity);
            if (addedCity != null) {
                cityName = addedCity.getmCityName();
                // Stored before the forecast lookup so the receiver filters by the city now shown,
                // even if the lookup then throws.
                mCityServerId = addedCity.getmCityServerId();
                forcast = WeatherApi.getTodayForcasts(mApp, addedCity.getmCityServerId(), addedCity.getmTimeZone());
            } else {
                mCityServerId = "";
                cityName = mApp.getString(R.string.city_unset);
            }
            if (forcast != null) {

                //weather description
            	currentConditionStatus = WeatherIconUtil.getStatus(mApp, forcast);
                // The weather id is mapped to an index into the theme's weather icons, which the
                // image items receive.
                int weatherID = WeatherIconUtil.getWeatherId(mApp, forcast);
                Log.d(TAG, " weatherID:"+weatherID);
                imgIndex = WeatherIconUtil.getWidgetThemeIconIndex(mApp, weatherID);
                String minTemp = WeatherConfig.getTemperatureValue(mApp, forcast.getmMinTemperature());
                String maxTemp = WeatherConfig.getTemperatureValue(mApp, forcast.getmMaxTemperature());
                final String unitTemp = WeatherConfig.getTemperatureUnitString(mApp);
                Log.d(TAG, "updateWeatherWidget minTemp:" + minTemp + ";maxTemp" + maxTemp+";unitTemp:"+unitTemp+";weatheimgIndex1:"+imgIndex);
                // minTemp is a String, so the char '/' is appended as text rather than added as a
                // number.
                temperature = minTemp + '/'+ maxTemp + unitTemp;
                if(XmlString.DEBUG_I){
                    XmlString.log(LOG_CLASS_NAME, "updateWeatherContent weatherTemperature: "+temperature);
                }
            } 
            else {
                // The condition text stays null on this path and is passed to the description
                // items as null.
                Log.d(TAG, "updateWeatherWidget null == forcast");
                String unitTemp = null;
                imgIndex = 0;
                unitTemp = WeatherConfig.getTemperatureUnitString(mApp);            
            	temperature = "--/--" + unitTemp;
            }
        } catch (Exception e) {
            Logging.e("WeatherWidget updateWeatherWidget", e);
        }

        for (DrawItem_Text_WeatherCity item : mDrawItem_Text_WeatherCity){
            item.updateContent(cityName);
        }
        for (DrawItem_Text_WeatherTemperature item : mDrawItem_Text_WeatherTemperature){
            item.updateContent(temperature);
        }
        for (DrawItem_Image_Weather item : mDrawItem_Image_Weather){
            item.updateContent(imgIndex);
        }
        for (DrawItem_Text_WeatherDescription item : mDrawItem_Text_WeatherDescription){
            item.updateContent(currentConditionStatus);
        }

    }

    /**
     * Rebuilds mLanguage from the current locale in resource-qualifier form: language zh with
     * country CN gives "zh-rCN", and an empty country leaves just "zh". It then re-translates
     * every text, animated text and text event item, and translate() uses this string to pick
     * translations.
     */
    public void configurationChange() {
        if(XmlString.DEBUG_I){
            XmlString.log(LOG_CLASS_NAME, "configurationChange");
        }
        mLocale=mResources.getConfiguration().locale;
        mLanguage=mLocale.getLanguage();
        String country=mLocale.getCountry();
        if (!TextUtils.isEmpty(country)) {
            mLanguage = mLanguage + "-r" + country;
        }
        if(XmlString.DEBUG_E){
            XmlString.log(LOG_CLASS_NAME, "configurationChange", "language "+mLanguage);
        }
        long uptimeMillis=SystemClock.uptimeMillis();
        for (DrawItem_Text drawItem_Text : mDrawItem_Text) {
            drawItem_Text.translate(this);
        }
        for (DrawItem_Text_Animator drawItem_Text_Animator : mDrawItem_Text_Animator) {
            // Text animators also receive the current uptime, unlike the static text items.
            drawItem_Text_Animator.translate(this, uptimeMillis);
        }
        for (DrawItem_Text_Event drawItem_Text_Event : mDrawItem_Text_Event) {
            drawItem_Text_Event.translate(this);
        }
    }

    /**
     * Removes any pending frame first, then on start runs one frame at once; that frame reposts
     * itself, so calling with true twice still leaves a single loop.
     */
    void switchAnimatorMechanism(boolean start) {
        if(XmlString.DEBUG_I){
            XmlString.log(LOG_CLASS_NAME, "mechanism", "boolean " + start);
        }
        mHandler.removeCallbacks(mAnimatorMechanismRunnable);
        if (start) {
            mAnimatorMechanismRunnable.run();
        }
    }

    /**
     * Advances the frame-based image and text animators with the shared timestamp.
     */
    void updateFrameAnimator(long uptimeMillis) {
        if(XmlString.DEBUG_I){
            XmlString.log(LOG_CLASS_NAME, "updateFrameAnimator", "long " + uptimeMillis);
        }
        for (DrawItem_Image_Animator drawItem_Image_Animator : mDrawItem_Image_Animator) {
            drawItem_Image_Animator.update(uptimeMillis);
        }
        for (DrawItem_Text_Animator drawItem_Text_Animator : mDrawItem_Text_Animator) {
            drawItem_Text_Animator.update(uptimeMillis);
        }
    }

    /**
     * Advances every animator of every item listed in mAnimator.
     */
    void updateAnimator(long uptimeMillis) {
        if(XmlString.DEBUG_I){
            XmlString.log(LOG_CLASS_NAME, "updateAnimator", "long " + uptimeMillis);
        }
        for (DrawItem_Base drawItem_Base : mAnimator) {
            for (DrawItem_Base.Animator animator : drawItem_Base.mAnimator) {
                animator.update(uptimeMillis);
            }
        }
    }

    EventDispatch_Base getEventDispatch(String name) {
        if(XmlString.DEBUG_I){
            XmlString.log(LOG_CLASS_NAME, "getEventDispatch", "String " + name);
        }
        if (!TextUtils.isEmpty(name)) {
        }
        return null;
    }

    /**
     * Finds a translation of src for mLanguage across all Translate tables, trying them in
     * document order. The first pass calls each table with true and returns the first non-null
     * result. Only if none matches does the second pass call them with false and take the first
     * result. src comes back unchanged when the language or src is empty or nothing matches.
     */
    String translate(String src) {
        String ret=src;
        if(XmlString.DEBUG_I){
            XmlString.log(LOG_CLASS_NAME, "translate", "String " + src);
        }
        if (!TextUtils.isEmpty(mLanguage) && !TextUtils.isEmpty(src)) {
            for (TranslateItem_Base translateItem_Base : mTranslateItem) {
                String translate=translateItem_Base.translate(mLanguage, src, true);
                if (translate != null) {
                    return translate;
                }
            }
            for (TranslateItem_Base translateItem_Base : mTranslateItem) {
                String translate=translateItem_Base.translate(mLanguage, src, false);
                if (translate != null) {
                    ret=translate;
                    break;
                }
            }
        }
        return ret;
    }

	/**
	 * Each attach rebuilds everything. It counts the widget first so the decrement in onDestroy
	 * stays balanced, then builds views, fills the time, records today's date for rollover checks,
	 * loads weather, applies auto-color and finally starts listening for broadcasts. If create
	 * failed, the refresh steps still run and find empty lists.
	 */
	@Override
    protected void onAttachedToWindow() {
		Log.d(TAG, "onAttachedToWindow");
    	BitmapCacheUtil.addWidgetCount(mApp);
        create();
        timeChange();
        // Recorded after the first fill so that a tick later the same day does not reload weather
        // again.
        oldDateStr=DateUtil.getDateStr(datePattern);
        updateWeatherContent();
        updateOtherColorItems();
        registerWeatherIntentReceiver(mApp);
    }

    /**
     * Unregisters before teardown so no broadcast refreshes items that are being cleared.
     * onDestroy is skipped when a failed create has already cleaned up, so the widget count cannot
     * drop twice.
     */
    @Override
    protected void onDetachedFromWindow() {
    	Log.d(TAG, "onDetachedFromWindow");
    	unregisterWeatherIntentReceiver(mApp);
    	if (mPlugView != null) {
    		onDestroy();
    	}
    }
    private BroadcastReceiver mIntentReceiver=null;

    /**
     * Registers at most once per instance; a second call while registered only logs. It covers the
     * minute tick, manual time and time-zone changes, and the default-city, forecast, unit and
     * current-conditions broadcasts.
     */
    public void registerWeatherIntentReceiver(Context context) {
        if (mIntentReceiver == null) {
            mIntentReceiver=new IntentReceiver();
            IntentFilter eventFilter=new IntentFilter();
            eventFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            eventFilter.addAction(Intent.ACTION_TIME_TICK);
            eventFilter.addAction(Intent.ACTION_TIME_CHANGED);
            eventFilter.addAction("com.lenovo.weather.action.DEF_CITY_CHANGE");
            eventFilter.addAction("com.lenovo.weather.action.FORCAST_UPDATE");
            eventFilter.addAction("com.lenovo.weather.action.TEMPERATURE_UNIT_CHANGE");
            eventFilter.addAction("com.lenovo.weather.action.CURRENT_CONDITIONS_UPDATE");
            context.registerReceiver(mIntentReceiver, eventFilter);
        } else {
            if(XmlString.DEBUG_I){
                XmlString.log(TAG, "register mIntentReceiver not null");
            }
        }
    }

    /**
     * Clearing the field lets the next attach register a fresh receiver; a call while unregistered
     * does nothing.
     */
    public void unregisterWeatherIntentReceiver(Context context) {
        if (mIntentReceiver != null) {
            context.unregisterReceiver(mIntentReceiver);
            mIntentReceiver=null;
            if(XmlString.DEBUG_I){
                XmlString.log(TAG, "unregisterWeatherIntentReceiver");
            }
        }
    }
    /**
     * Last day string seen, which the receiver compares to detect a change of calendar day.
     */
    private String oldDateStr=null;
    /**
     * Time actions refresh the clock, forecast and condition updates refresh weather only for the
     * displayed city, and city or unit changes always refresh weather.
     */
    private class IntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action=intent.getAction();
                Log.d(TAG,"action:"+action);
                if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)||Intent.ACTION_TIME_CHANGED.equals(action)||Intent.ACTION_TIME_TICK.equals(action)) {
                    Log.d(TAG,"update time");
                    timeChange();
                    // Time broadcasts refresh weather only when the yyyyMMdd date string changes.
                    // That happens on the first tick after midnight, for example 20240101 to
                    // 20240102. A broadcast with no recorded date only records the current date.
                    if(oldDateStr==null){
                        oldDateStr=DateUtil.getDateStr(datePattern);
                    }else{
                        String today=DateUtil.getDateStr(datePattern);
                        if (!oldDateStr.equals(today)) {
                            oldDateStr=today;
                            updateWeatherContent();
                        }
                    }
                } else if ("com.lenovo.weather.action.FORCAST_UPDATE".equals(action) || "com.lenovo.weather.action.CURRENT_CONDITIONS_UPDATE".equals(action)) {
                    // Broadcasts for other cities, or without a cityServerId extra, are ignored;
                    // with no default city mCityServerId is empty, so only an empty extra matches.
                    String serverCityId = intent.getStringExtra("cityServerId");
                    Log.e("tlm", "serverCityId = " + serverCityId + "  current cityId = [" + mCityServerId+"]");
                    if (serverCityId != null && serverCityId.equals(mCityServerId)) {
                    	Log.d(TAG,"update weather for UPDATE");
                        updateWeatherContent();
                    }
                } else if ("com.lenovo.weather.action.DEF_CITY_CHANGE".equals(action) || "com.lenovo.weather.action.TEMPERATURE_UNIT_CHANGE".equals(action)) {
                	// City and unit changes carry no city filter, because either one changes what
                	// every weather item shows.
                	Log.d(TAG,"update weather  for CHANGE");
                	updateWeatherContent();
                }
            }
        }
    }

    /**
     * Images after the first one and all text items, whose colors updateOtherColorItems flips when
     * the background is transparent.
     */
    private List<DrawItem_Base> mOtherColorItems = new ArrayList<DrawItem_Base>();
    /**
     * Sorts items for auto-color in mDrawItem order. Multi-image items get this plug as their
     * color callback. The first item that reaches the DrawItem_Image branch is treated as the
     * background and left alone, and later images and every text item go to mOtherColorItems.
     * Because the multi-image test comes first, those items never reach the later branches.
     */
    private void setupAutoColor() {
        boolean ignoreBg = true;
        for (Iterator<DrawItem_Base> iterator = mDrawItem.iterator(); iterator.hasNext(); ) {
            DrawItem_Base item = iterator.next();
            if (item instanceof DrawItem_Image_Multi) {
                ((DrawItem_Image_Multi) item).setUpdateColorCallback(this);
            } else if(item instanceof DrawItem_Image) {
                if (ignoreBg) {
                    ignoreBg = false;
                } else {
                    mOtherColorItems.add(item);
                }
            } else if(item instanceof DrawItem_Text) {
                mOtherColorItems.add(item);
            }
        }
    }

    /**
     * Callback for multi-image items: when color adaptation is on, the background is transparent
     * and the image is white, it returns a new drawable built from the negative bitmap; otherwise
     * it returns the same drawable.
     */
    @Override
    public BitmapDrawable updateDrawable(BitmapDrawable bitmapDrawable) {
        if (AutoColorHelper.isNeedUpdateColor() && isBgTransparent() && AutoColorHelper.isBitmapWhite(bitmapDrawable)) {
            bitmapDrawable = new BitmapDrawable(getResources(), AutoColorHelper.convertToNegative(bitmapDrawable.getBitmap()));
        }
        return bitmapDrawable;
    }

    /**
     * Any call to invalidate() first re-reads the time, the weather and the color state before the
     * redraw is requested, so frequent invalidation repeats the weather lookup.
     */
    @Override
    public void invalidate() {
        Log.d(TAG, "Avery - invalidate weather theme");
        timeChange();
        updateWeatherContent();

        updateOtherColorItems();

        super.invalidate();
    }

    /**
     * Applies or undoes auto-color on mOtherColorItems. When adaptation is on and the background
     * is transparent, white images are swapped for their negative and white text becomes opaque
     * black (0xFF000000), while other items keep their look. Otherwise every item is reset to its
     * original bitmap and color, which undoes an earlier swap.
     */
    private void updateOtherColorItems() {
        Log.d("", "Avery - AutoColorHelper.isNeedUpdateColor()=" + AutoColorHelper.isNeedUpdateColor() + "|isBgTransparent()=" + isBgTransparent());
        if (AutoColorHelper.isNeedUpdateColor() && isBgTransparent()) {
            Log.d("", "Avery - updateOtherColorItems - update");
            for (Iterator<DrawItem_Base> iterator = mOtherColorItems.iterator(); iterator.hasNext(); ) {
                DrawItem_Base item = iterator.next();
                if (item instanceof DrawItem_Image) {
                    DrawItem_Image imageItem = (DrawItem_Image) item;
                    // The check uses the item's original source bitmap, so repeated calls always
                    // convert from the original, not from a bitmap that was already inverted.
                    if (AutoColorHelper.isBitmapWhite(imageItem.getSrc())) {
                        imageItem.getImageView().setImageBitmap(AutoColorHelper.convertToNegative(imageItem.getSrc()));
                    }
                } else if (item instanceof DrawItem_Text) {
                    DrawItem_Text textItem = (DrawItem_Text) item;
                    if (AutoColorHelper.isColorWhite(textItem.getColor())) {
                        textItem.getTextView().setTextColor(0xFF000000);
                    }
                }
            }
        } else {
            Log.d("", "Avery - updateOtherColorItems - restore");
            for (Iterator<DrawItem_Base> iterator = mOtherColorItems.iterator(); iterator.hasNext(); ) {
                DrawItem_Base item = iterator.next();
                if (item instanceof DrawItem_Image) {
                    DrawItem_Image imageItem = (DrawItem_Image) item;
                    // Restoring from getSrc and getColor relies on the items keeping their
                    // originals apart from what is shown.
                    imageItem.getImageView().setImageBitmap(imageItem.getSrc());
                } else if (item instanceof DrawItem_Text) {
                    DrawItem_Text textItem = (DrawItem_Text) item;
                    textItem.getTextView().setTextColor(textItem.getColor());
                }
            }
        }
    }

    /**
     * Returns the bitmap unchanged; no color adaptation is applied on this path.
     */
    @Override
    public Bitmap updateBitmap(Bitmap bitmap) {
        return bitmap;
    }

    /**
     * Returns the color unchanged.
     */
    @Override
    public int updateTextColor(int color) {
        return color;
    }

    /**
     * True when the bitmap of the first image item is transparent; computed once and cached.
     */
    private Boolean mBgTransparent = null;
    /**
     * Uses the first DrawItem_Image in mDrawItem; with no such item the answer is false. Nothing
     * in this class resets the cached value, so later creates keep the first answer. It is
     * synchronized so concurrent first calls compute the value only once.
     */
    private synchronized boolean isBgTransparent() {
        Log.d("", "Avery - Weather - Invoke isBgTransparent");
        if (mBgTransparent == null) {
            mBgTransparent = false;
            for (Iterator<DrawItem_Base> iterator = mDrawItem.iterator(); iterator.hasNext(); ) {
                DrawItem_Base item = iterator.next();
                if (item instanceof DrawItem_Image) {
                    mBgTransparent = AutoColorHelper.isBitmapTransparent(((DrawItem_Image) item).getSrc());
                    break;
                }
            }
            Log.d("", "Avery - Weather - isBgTransparent=" + mBgTransparent);
            return mBgTransparent;
        } else {
            return mBgTransparent;
        }
    }
}
