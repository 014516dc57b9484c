/*
 * Represents a topic card: its header fields read from JSON, plus a list of sub items, each built
 * through TopicUtil from a class chosen by its type string. The JSON constructor reads the header
 * first, because createSubItem copies the topic's type_ext and preview-icon flag into any sub-item
 * JSON that lacks them. isInvalid prunes sub items that report themselves invalid and then judges
 * the topic. The Parcel writer and the private constructor must keep the same field order, and
 * each sub item is parcelled after its type so the matching creator can be picked on read.
 */
package com.lenovo.launcher.search2.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.TopicUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: Topic bean
 */
public class TopicBean implements Parcelable {

    private static final String TITLE = "title";
    private static final String TYPE = "type";
    private static final String TYPE_EXT = "type_ext";
    private static final String ICON = "icon";
    private static final String DESC = "desc";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String ITEMS = "items";
    private static final String DEFEND = "defend";
    private static final String LIMIT_MAX = "limit_max";
    private static final String PREVIEW_ICON = "preview_icon";
    public static final Creator<TopicBean> CREATOR = new Creator<TopicBean>() {
        public TopicBean createFromParcel(Parcel source) {
            return new TopicBean(source);
        }

        public TopicBean[] newArray(int size) {
            return new TopicBean[size];
        }
    };

    /**
     * Static, so it is cached for the whole process by the first icon request that finds a
     * dimension token; later calls reuse it whatever width they pass.
     */
    private static String BEST_ICON_WIDTH = null;
    private static final int DIVIDER = 540;
    private static final String ICON_WIDTH_480 = "480w";
    private static final String ICON_WIDTH_1080 = "1080w";
    /**
     * Matches a dimension token of three or four digits followed by w or W, such as "480w";
     * REG_VALIDATOR checks whether the whole url contains one.
     */
    private static final String REG_DIMENSION = "\\d{3,4}[wW]";
    private static final String REG_VALIDATOR = ".*" + REG_DIMENSION + ".*";
    public List<FindItemBeanWrapper> topicItemList;
    @Deprecated
    public String type;
    public String type_ext;
    public CharSequence icon, title, desc;
    public int version;
    public CharSequence time;
    public int width, height;
    public boolean defend;
    /**
     * limit the topic card only show four items or not!
     */
    public boolean limit_max;
    public boolean showPreviewIcon = true;

    public TopicBean(int version, CharSequence content_time, JSONObject jo) {
        topicItemList = new ArrayList<FindItemBeanWrapper>();
        this.version = version;
        time = content_time;
        if (jo != null) {
            title = jo.optString(TITLE);
            type_ext = jo.optString(TYPE_EXT);
            // The older type key is read and converted through TopicUtil only when type_ext is
            // missing or empty; type_ext then copies it. Otherwise type stays null.
            if (TextUtils.isEmpty(type_ext)) {
                type = TopicUtil.convertOldType2New(jo.optString(TYPE));
                // to keep the version down-compatible, make the type_ext equal
                // with 'type'
                type_ext = type;
            }

            desc = jo.optString(DESC);
            icon = jo.optString(ICON);
            width = jo.optInt(WIDTH);
            height = jo.optInt(HEIGHT);
            defend = jo.optBoolean(DEFEND);
            // limit_max and preview_icon default to true when absent, while defend defaults to
            // false.
            limit_max = jo.optBoolean(LIMIT_MAX, true);
            showPreviewIcon = jo.optBoolean(PREVIEW_ICON, true);

            // Items are read last because createSubItem relies on type_ext and showPreviewIcon
            // being already set above.
            JSONArray jsonArray = jo.optJSONArray(ITEMS);
            if (jsonArray != null) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // JSON null entries are skipped; every other entry is converted and added.
                    if (!jsonArray.isNull(i)) {
                        JSONObject subItem = jsonArray.optJSONObject(i);

                        /**
                         * here we add the sub item, when sub item dismiss the
                         * type_ext, we put a new type_ext to the item using the
                         * old version way!
                         */
                        FindItemBeanWrapper subItemBean = createSubItem(subItem);
                        topicItemList.add(subItemBean);
                    }
                }
            }
        }
    }

    /**
     * removes the invalid sub items and checks whether the topic is still
     * valid.
     * 
     * @return true if the topic is invalid
     */
    public boolean isInvalid() {
        // Removal goes through the iterator so the list can shrink while it is walked. Example: of
        // three items, two with empty package names are removed, one remains, and the topic stays
        // valid.
        if (topicItemList != null) {
            Iterator<FindItemBeanWrapper> iterator = topicItemList.iterator();
            while (iterator.hasNext()) {
                FindItemBeanWrapper current = iterator.next();
                if (current.isInvalid()) {
                    iterator.remove();
                }
            }
        }
        return isInvalidInternal();
    }

    private boolean isInvalidInternal() {
        // A defended topic is never invalid, even with no items; otherwise a null or empty list
        // makes it invalid.
        return !defend && (topicItemList == null || topicItemList.isEmpty());
    }

    private FindItemBeanWrapper createSubItem(JSONObject subItem) {

        // The sub-item JSON is changed in place: a missing or null preview_icon takes the topic's
        // flag, so a card with preview_icon false passes false to each item that does not set its
        // own.
        if (subItem.isNull(PREVIEW_ICON)) {
            try {
                subItem.putOpt(PREVIEW_ICON, showPreviewIcon);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        FindItemBeanWrapper subItemBean;
        // An item without its own type_ext inherits the topic's and is created with it, while an
        // item that has one keeps it, so one topic can hold several item kinds.
        if (subItem.isNull(TYPE_EXT)) {

            try {
                subItem.putOpt(TYPE_EXT, type_ext);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            subItemBean = TopicUtil.createItemWithType(type_ext, subItem);
        } else {
            String itemInternalTypeExt = subItem.optString(TYPE_EXT);
            subItemBean = TopicUtil.createItemWithType(itemInternalTypeExt,
                    subItem);
        }
        return subItemBean;
    }

    public List<FindItemBeanWrapper> getItems() {
        return topicItemList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the private Parcel constructor field by field; the item list sits
        // between icon and width.
        dest.writeInt(version);
        TextUtils.writeToParcel(time, dest, flags);
        TextUtils.writeToParcel(title, dest, flags);
        dest.writeString(type);
        dest.writeString(type_ext);
        TextUtils.writeToParcel(desc, dest, flags);
        TextUtils.writeToParcel(icon, dest, flags);
        writeTypedList(dest);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(defend ? 1 : 0);
        dest.writeInt(limit_max ? 1 : 0);
        dest.writeInt(showPreviewIcon ? 1 : 0);
    }

    /**
     * Each item is preceded by its getItemType string, which readTypedList passes to
     * TopicUtil.chooseCreator to pick the creator that reads that item back.
     */
    private void writeTypedList(Parcel dest) {
        dest.writeInt(topicItemList.size());
        for (FindItemBeanWrapper wrapper : topicItemList) {
            dest.writeString(wrapper.getItemType());
            wrapper.writeToParcel(dest, 0);
        }
    }

    private TopicBean(Parcel in) {
        topicItemList = new ArrayList<FindItemBeanWrapper>();
        version = in.readInt();
        time = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        type = in.readString();
        type_ext = in.readString();
        desc = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        icon = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        readTypedList(in);
        width = in.readInt();
        height = in.readInt();
        defend = in.readInt() == 1;
        limit_max = in.readInt() == 1;
        showPreviewIcon = in.readInt() == 1;
    }

    private void readTypedList(Parcel in) {
        int size = in.readInt();
        // The list set up by the constructor is replaced with one sized from the parcelled count.
        topicItemList = new ArrayList<FindItemBeanWrapper>(size);
        for (int i = 0; i < size; i++) {
            String type_ext = in.readString();
            Creator<FindItemBeanWrapper> creator = TopicUtil
                    .chooseCreator(type_ext);
            topicItemList.add(creator.createFromParcel(in));
        }
    }

    @Override
    public String toString() {
        return "TopicBean{" + "topicItemList=" + topicItemList + ", icon="
                + icon + ", desc=" + desc + ", type='" + type + '\''
                + ", type_ext='" + type_ext + '\'' + ", title=" + title
                + ", time=" + time + ", version=" + version + '}';
    }

    /**
     * Builds topic JSON with the same keys the constructor reads, serialising each item through
     * its own toJson. A null or empty list still yields an empty items array, and only type_ext is
     * written, never the older type key.
     */
    public static JSONObject createJson(CharSequence title,
            CharSequence type_ext, CharSequence desc, CharSequence icon,
            int width, int height, boolean defend, boolean limitMax,
            boolean preview_icon, List<FindItemBeanWrapper> itemList)
            throws JSONException {

        JSONObject jo = new JSONObject();
        jo.putOpt(TopicBean.TITLE, title);
        jo.putOpt(TopicBean.TYPE_EXT, type_ext);
        jo.putOpt(TopicBean.DESC, desc);
        jo.putOpt(TopicBean.ICON, icon);
        jo.putOpt(TopicBean.WIDTH, width);
        jo.putOpt(TopicBean.HEIGHT, height);
        jo.putOpt(TopicBean.DEFEND, defend);
        jo.putOpt(TopicBean.LIMIT_MAX, limitMax);
        jo.putOpt(TopicBean.PREVIEW_ICON, preview_icon);
        JSONArray jsonArray = new JSONArray();
        if (itemList != null && !itemList.isEmpty()) {
            for (FindItemBeanWrapper itemBean : itemList) {
                jsonArray.put(itemBean.toJson());
            }
        }
        jo.putOpt(TopicBean.ITEMS, jsonArray);

        return jo;
    }

    /**
     * @param expectWidth
     *            the expected width for the icon, used to pick the icon
     *            dimension when the icon url has several
     * @return the icon url for the picked dimension
     */
    public String getProperTopicIcon(int expectWidth) {
        String iconString = null;
        if (icon != null) {
            iconString = icon.toString();
            // A url without a dimension token is returned unchanged.
            if (!iconString.matches(REG_VALIDATOR)) {
                LogUtil.d(getClass(),
                        "Multi dimens icon not found, using default!");
            } else {
                // Example: a first call with expectWidth 720 exceeds 540, so the cached width
                // becomes "1080w" and ".../a_480w.png" turns into ".../a_1080w.png". A later call
                // with 360 still gets "1080w".
                if (BEST_ICON_WIDTH == null) {
                    BEST_ICON_WIDTH = expectWidth <= DIVIDER ? ICON_WIDTH_480
                            : ICON_WIDTH_1080;
                }
                // replaceAll rewrites every dimension token in the url, not just the first one.
                iconString = iconString.replaceAll(REG_DIMENSION,
                        BEST_ICON_WIDTH);
            }
        }
        // Null when icon is null.
        return iconString;
    }
}
