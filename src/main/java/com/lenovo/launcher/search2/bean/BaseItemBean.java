package com.lenovo.launcher.search2.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: abstraction for topic item base bean.
 * 
 */
public abstract class BaseItemBean implements Parcelable, FindItemBeanWrapper {

    protected static final String TITLE = "title";
    protected static final String DESC = "desc";
    protected static final String URL = "url";
    protected static final String ICON = "icon";
    protected static final String TIME = "time";
    protected static final String TYPE_EXT = "type_ext";

    protected static final String PREFIX_UN_KNOW = "UnKnow_";

    public CharSequence title;
    public CharSequence desc;
    public String url;
    public String icon;
    public String type;
    public String time;

    protected BaseItemBean() {

    }

    /**
     * constructor with json object, reads the common item fields
     * 
     * @param jo
     */
    public BaseItemBean(JSONObject jo) {
        // optString turns missing keys into "", so a non-null object leaves no field null. A null
        // object leaves every field null.
        if (jo != null) {
            title = jo.optString(TITLE);
            desc = jo.optString(DESC);
            url = jo.optString(URL);
            icon = jo.optString(ICON);
            type = jo.optString(TYPE_EXT);
            time = jo.optString(TIME);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads these back in this same order. time is not written, so it is null
        // after a parcel round trip.
        TextUtils.writeToParcel(title, dest, flags);
        TextUtils.writeToParcel(desc, dest, flags);
        dest.writeString(url);
        dest.writeString(icon);
        dest.writeString(type);
    }

    /**
     * reads the fields through {@link #readFromParcel(Parcel)}, which
     * subclasses may override.
     */
    protected BaseItemBean(Parcel in) {
        // This dispatches to a subclass override before that subclass's field initializers run,
        // and those initializers then overwrite what was read. Subclasses with initialized fields
        // therefore call readFromParcel from their own constructor.
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        desc = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        url = in.readString();
        icon = in.readString();
        type = in.readString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lenovo.launcher.search2.bean.FindItemBeanWrapper#getItemName()
     */
    @Override
    public CharSequence getItemName() {
        // Example: title "Foo" gives "UnKnow_Foo", and a null title gives "UnKnow_null".
        return PREFIX_UN_KNOW + title;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lenovo.launcher.search2.bean.FindItemBeanWrapper#getItemType()
     */
    @Override
    public String getItemType() {
        return type;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lenovo.launcher.search2.bean.FindItemBeanWrapper#
     * getBackgroundViewResourceId()
     */
    @Override
    public int getBackgroundViewResourceId() {
        // -1 means no background resource.
        return -1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lenovo.launcher.search2.bean.FindItemBeanWrapper#
     * getItemUpdateTime()
     */
    @Override
    public String getItemUpdateTime() {
        return time;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lenovo.launcher.search2.bean.FindItemBeanWrapper#toJson() create
     * a jsonObject with the base fields, subclass can override the method and
     * add its own data to the jsonObject.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        // Writes the same keys the JSON constructor reads, except time. putOpt skips null values,
        // so null fields are left out instead of stored as null.
        JSONObject jo = new JSONObject();
        jo.putOpt(TITLE, title);
        jo.putOpt(DESC, desc);
        jo.putOpt(URL, url);
        jo.putOpt(ICON, icon);
        jo.putOpt(TYPE_EXT, type);
        return jo;
    }

}
