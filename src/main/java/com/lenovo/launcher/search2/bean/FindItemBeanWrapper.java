package com.lenovo.launcher.search2.bean;

import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common shape of topic sub items. TopicBean parcels each one with its type string in front.
 */
public interface FindItemBeanWrapper extends Parcelable {

    public static final String TOPIC_TYPE_APP = "app";
    public static final String TOPIC_TYPE_GAME = "game";
    public static final String TOPIC_TYPE_BOOK = "book";
    public static final String TOPIC_TYPE_PIC = "pic";
    public static final String TOPIC_TYPE_MIX = "joke";
    public static final String TOPIC_TYPE_BEAUTY = "beauty";
    public static final String TOPIC_TYPE_POSTER = "film";
    public static final String TOPIC_TYPE_EMPTY = "unknow";

    interface FindItemBeanWrapperCompat {
        public static final String TOPIC_TYPE_APP_COMPAT = "0";
        public static final String TOPIC_TYPE_GAME_COMPAT = "1";
        public static final String TOPIC_TYPE_BOOK_COMPAT = "3";
        public static final String TOPIC_TYPE_PIC_COMPAT = "2";
        public static final String TOPIC_TYPE_MIX_COMPAT = "4";
        public static final String TOPIC_TYPE_BEAUTY_COMPAT = "5";
        public static final String TOPIC_TYPE_POSTER_COMPAT = "6";
        public static final String TOPIC_TYPE_EMPTY_COMPAT = "-1";
    }

    /**
     * Implementations in this package write the keys their JSON constructors read.
     */
    JSONObject toJson() throws JSONException;

    /**
     * using to show in ui, can be modify by internal value, prefix like
     * "App_"/"Poster_"
     * 
     * @return String for the item name.
     */
    CharSequence getItemName();

    /**
     * getItemType
     * 
     * @return String
     */
    String getItemType();

    /**
     * get view layout id for subItem
     * 
     * @return
     */
    int getViewResourceId();

    /**
     * for some item like mix/beauty, we need to set background for the item
     * view. -1 in default.
     * 
     * @return
     */
    int getBackgroundViewResourceId();

    /**
     * @return the bean is valid or not!
     */
    boolean isInvalid();

    /**
     * @return the update time of the item
     */
    String getItemUpdateTime();
}
