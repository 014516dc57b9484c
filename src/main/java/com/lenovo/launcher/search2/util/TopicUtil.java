/*
 * Provides static helpers for the topic feature: reading a stream into a UTF-8 string, turning
 * byte sizes and download counts into short labels, normalizing Chinese punctuation, fading in
 * views, and building a synthetic "Daily Update" topic. View and bean creation are passed on to a
 * shared TopicIntegrationManager held in a static field. initTopicIntegrationManager must run
 * before createView, createBackgroundView, chooseCreator, createItemWithType or
 * convertOldType2New, and none of them may run after destroyTopicIntegrationManager.
 * createDailyTopic relies on the shared date format to match item update times.
 */
package com.lenovo.launcher.search2.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.lenovo.launcher.search2.app.AppUtil;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.rich.RichUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicUtil {

    /**
     * Byte units used by convertApkSize, each 1024 times the one before.
     */
    private final static long B = 1;
    private final static long KB = 1024 * B;
    private final static long MB = 1024 * KB;
    private final static long GB = 1024 * MB;
    
    /**
     * Month has no padding and day is always two digits, and createDailyTopic matches item update
     * times against this exact text.
     */
    private static final String YYYY_MM_DD = "yyyy.M.dd";
    

    /**
     * Set by initTopicIntegrationManager and nulled by destroyTopicIntegrationManager; every
     * delegating helper dereferences it, so calling one outside that window throws
     * NullPointerException.
     */
    private static TopicIntegrationManager sTopicManager;

    private static final SimpleDateFormat TIME_FORMAT =
            new SimpleDateFormat(YYYY_MM_DD, Locale.getDefault());

    public static void initTopicIntegrationManager(Context context) {
        sTopicManager = TopicIntegrationManager.getInstance(context);
    }

    @Deprecated
    public static void destroyTopicIntegrationManager() {
    	// Requires a prior initTopicIntegrationManager call, or this dereference throws.
    	sTopicManager.clear();
        sTopicManager = null;
    }

    public static String getTopicLastUpdateTime(Context context, boolean appRecommend) {
        // App-recommend topics read their update time from the app source, all others from the
        // rich source.
        return appRecommend ? AppUtil.getTopicAppLastUpdateTime(context) :
                RichUtil.getTopicLastUpdateTime(context);
    }

    /**
     * Read content from an input stream.
     * @param input The input stream to read
     * @return The read string
     */
    public static String readContentFromStream(InputStream input) {
        String jsonString = null;
        BufferedInputStream bin = null;
        try {
            // Closing this wrapper in the finally block also closes the caller's stream.
            bin = new BufferedInputStream(input);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int count;
            while ((count = bin.read(chunk)) != -1) {
                out.write(chunk, 0, count);
            }
            byte[] buffer = out.toByteArray();
            // Decoding only after the whole stream is buffered keeps multi-byte UTF-8 characters
            // from being split at 4096-byte chunk boundaries.
            jsonString = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            // Any failure leaves jsonString null, so callers get null rather than an exception.
            e.printStackTrace();
        } finally {
            safeCloseStream(bin);
        }
        return jsonString;
    }

    /**
     * Close the given closeable instance.
     */
    public static void safeCloseStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Convert size in byte to a readable text.
     * @param sizeOfByte how many bytes
     * @return readable text
     */
    public static String convertApkSize(long sizeOfByte) {
        String sizeText = null;
        // Integer division picks the largest unit with a quotient of at least 1 and truncates,
        // e.g. 1,610,612,736 bytes gives "1 G" and 1536 bytes gives "1 K".
        if (sizeOfByte / GB > 0) {
            sizeText = String.valueOf(sizeOfByte / GB);
            sizeText = sizeText + " G";

        } else if (sizeOfByte / MB > 0) {
            sizeText = String.valueOf(sizeOfByte / MB);
            sizeText = sizeText + " M";

        } else if (sizeOfByte / KB > 0) {
            sizeText = String.valueOf(sizeOfByte / KB);
            sizeText = sizeText + " K";

        } else {
            // Negative sizes show as "0 b".
            sizeText = (sizeOfByte < 0) ? "0" : String.valueOf(sizeOfByte);
            sizeText += " b";
        }
        return sizeText;
    }
    
    /**
     * Mapping downloadCount to a readable text.
     */
    public static String convertApkDownloadCount(int downloadCount) {
    	String downloadCountText = null;
    	// Example: 25000 gives "2 万", 4500 gives "4 千", 999 gives "999"; negative counts fail both
    	// tests and print as they are.
    	if(downloadCount / 10000 > 0) {
    		downloadCountText = downloadCount / 10000 + " 万";
    	} else if(downloadCount / 1000 > 0) {
    		downloadCountText = downloadCount / 1000 + " 千";
    	} else {
    		downloadCountText = downloadCount + "";
    	}
		return downloadCountText;
    }

    /**
     * Simply make view fade in.
     * @param view The target view
     */
    public static void viewFadeIn(View view) {
        // Resetting alpha first makes the animation start from fully transparent even if the view
        // was already visible.
        view.setAlpha(0);
        view.animate().alpha(1).setDuration(
                view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }
    
    public static View createView(FindItemBeanWrapper item, LayoutInflater inflater) {
        return sTopicManager.createViewWithItem(item, inflater);
    }
    
    public static View createBackgroundView(FindItemBeanWrapper item, LayoutInflater inflater) {
        return sTopicManager.createBackgroundViewWithItem(item, inflater);
    }

    public static Parcelable.Creator<FindItemBeanWrapper> chooseCreator(String type) {
        return sTopicManager.getItemBeanCreatorWithType(type);
    }
    
    public static FindItemBeanWrapper createItemWithType(String type, JSONObject srcBean) {
        return sTopicManager.createItemBeanWithType(type, srcBean);
    }
    
    public static String convertOldType2New(String oldType) {
        return sTopicManager.convertOldType2New(oldType);
    }
    
    public static String convertChineseTextPunctuation(String content) {
        // Each replaceAll takes a regex, applied in order; curly double quotes first become
        // straight ones and the last step turns every straight double quote into a single quote,
        // so “hi” ends up as 'hi'.
        content = content.replaceAll("【", "[").replaceAll("】", "]").replaceAll("，", ",")
                .replaceAll("。", ".").replaceAll("～", "~").replaceAll("~", "~").replaceAll("、", ".")
                .replaceAll("？", "?").replaceAll("！", "!").replaceAll("：", ":").replaceAll("；", ";")
                .replaceAll("\\“", "\"").replaceAll("\\”", "\"").replaceAll("\\‘", "'")
                .replaceAll("\\’", "'").replaceAll("\"", "'");
        return content;
    }

    public static int getViewPagerOffscreenLimit(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean largeHeap =
                (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        int memoryClass = activityManager.getMemoryClass();
        if (largeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            memoryClass = activityManager.getLargeMemoryClass();
        }
        // One seventh of the memory class, in bytes.
        int targetMemory = 1024 * 1024 * memoryClass / 7;
        
    	return 0;
    }

    /**
     * Check if the topic item type belongs to app recommend view.
     * @param itemType The item type of the topic item
     * @return If belongs to app recommend view
     */
    public static boolean isAppItemType(String itemType) {
        // Accepts both word types and numeric codes; a null itemType matches none and gives false.
        return TextUtils.equals("app", itemType)
                || TextUtils.equals("game", itemType)
                || TextUtils.equals("book", itemType)
                || TextUtils.equals("0", itemType)
                || TextUtils.equals("1", itemType)
                || TextUtils.equals("3", itemType);
    }

    public static DateFormat getTopicItemDateFormat() {
        return TIME_FORMAT;
    }

    /**
     * Gathers items updated today, or yesterday when today has none, from the given topics and
     * inserts them as a new topic at the front of the same list, so the caller's list is changed
     * in place.
     */
    public static void createDailyTopic(List<TopicBean> allData) {
        long currentTimeMillis = System.currentTimeMillis();
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(currentTimeMillis);
        Calendar dayBefore = (Calendar) today.clone();
        // Yesterday is taken as exactly 24 hours before now.
        dayBefore.setTimeInMillis(currentTimeMillis - TimeUnit.DAYS.toMillis(1));
        String todayFormatted = TIME_FORMAT.format(today.getTime());
        String dayBeforeFormatted = TIME_FORMAT.format(dayBefore.getTime());
        List<FindItemBeanWrapper> todayUpdate = new ArrayList<FindItemBeanWrapper>();
        List<FindItemBeanWrapper> dayBeforeUpdate = new ArrayList<FindItemBeanWrapper>();
        for (TopicBean topic : allData) {
            // Integer.MIN_VALUE marks the synthetic daily topic created below, so a daily topic
            // already in the list is skipped and its items are not collected twice.
            if (topic.version != Integer.MIN_VALUE) {
                List<FindItemBeanWrapper> items = topic.getItems();
                for (FindItemBeanWrapper item : items) {
                    if (TextUtils.equals(item.getItemUpdateTime(), todayFormatted)) {
                        todayUpdate.add(item);
                    } else if (TextUtils.equals(item.getItemUpdateTime(), dayBeforeFormatted)) {
                        dayBeforeUpdate.add(item);
                    }
                }
            }
        }
        // Falls back to yesterday's items only when today has none; both lists are never merged.
        if (todayUpdate.isEmpty() && !dayBeforeUpdate.isEmpty()) {
            todayUpdate.addAll(dayBeforeUpdate);
        }
        JSONObject todayTopicJson = null;
        try {
            // The topic is built even when both lists are empty, giving a daily topic with no
            // items.
            todayTopicJson = TopicBean.createJson("Daily Update", "joke",
                    "Daily Update", "http://static.example/img/topic_background/1080w/fusion.jpg", 360, 270,
                    true, true, true, todayUpdate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (todayTopicJson != null) {
            TopicBean todayTopicBean = new TopicBean(Integer.MIN_VALUE, todayFormatted,
                    todayTopicJson);
            // Index 0 makes the daily topic the first entry.
            allData.add(0, todayTopicBean);
        }
    }

}
