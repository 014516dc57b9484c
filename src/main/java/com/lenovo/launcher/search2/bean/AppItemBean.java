/*
 * Holds one app, game or book entry of a topic card, built either from a JSON object or from a
 * Parcel. The JSON constructor lets the base class read the shared title, description, links and
 * type, then reads the package name, size, download count, extra description and snapshot URLs.
 * The Parcel path goes through readFromParcel, which must read fields in exactly the order
 * writeToParcel writes them, base fields first. An entry with no package name counts as invalid,
 * and the display name gets a prefix chosen from the item's type.
 */
package com.lenovo.launcher.search2.bean;

import android.os.Parcel;
import android.text.TextUtils;

import com.lenovo.launcher.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:AppItem class
 */
@ItemClassify(types = { FindItemBeanWrapper.TOPIC_TYPE_APP,
        FindItemBeanWrapper.TOPIC_TYPE_GAME,FindItemBeanWrapper.TOPIC_TYPE_BOOK,
        FindItemBeanWrapper.FindItemBeanWrapperCompat.TOPIC_TYPE_APP_COMPAT,
        FindItemBeanWrapper.FindItemBeanWrapperCompat.TOPIC_TYPE_GAME_COMPAT,
        FindItemBeanWrapper.FindItemBeanWrapperCompat.TOPIC_TYPE_BOOK_COMPAT })
public class AppItemBean extends BaseItemBean {

    private static final String DESC_EXT = "desc_ext";
    private static final String PKG = "pkgName";
    private static final String SIZE = "size";
    private static final String SNAPSHOT = "snapshot";
    private static final String COUNT = "download_count";

    private static final String PREFIX_GAME = "Game_";
    private static final String PREFIX_APP = "App_";
    private static final String PREFIX_BOOK = "Book_";

    public static final Creator<FindItemBeanWrapper> CREATOR = new Creator<FindItemBeanWrapper>() {
        public AppItemBean createFromParcel(Parcel source) {
            return new AppItemBean(source);
        }

        public AppItemBean[] newArray(int size) {
            return new AppItemBean[size];
        }
    };

    public int size;
    public int downloadCount;
    public CharSequence desc_ext;
    // Starts empty with room for two entries; readFromParcel replaces it with a fresh list.
    public List<String> snapshotList = new ArrayList<String>(2);
    public String pkg;
    public boolean isExist;

    // The implicit no-argument base constructor runs first, then the field initializers, then
    // readFromParcel fills every field from the Parcel.
    protected AppItemBean(Parcel in) {
        readFromParcel(in);
    }

    public AppItemBean(JSONObject jo) {
        super(jo);
        if (jo != null) {
            size = jo.optInt(SIZE);
            pkg = jo.optString(PKG);
            downloadCount = jo.optInt(COUNT);
            desc_ext = jo.optString(DESC_EXT);

            // isNull is true both when the key is missing and when it holds JSON null, so the list
            // stays empty in those cases. Each array element is an object keyed by its own index:
            // element 0 is read under "0", element 1 under "1".
            if (!jo.isNull(SNAPSHOT)) {
                JSONArray jsonArray = jo.optJSONArray(SNAPSHOT);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    String result = jsonArray.optJSONObject(i).optString(
                            String.valueOf(i));
                    snapshotList.add(result);
                }
            }

            // The JSON never sets this flag; it starts false here and travels through a Parcel as
            // 1 or 0.
            isExist = false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lenovo.launcher.search2.bean.BaseItemBean#isInvalid()
     */
    @Override
    public boolean isInvalid() {
        // An empty or null package name marks the entry invalid, and TopicBean.isInvalid then
        // drops it from its list.
        return TextUtils.isEmpty(pkg);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lenovo.launcher.search2.bean.BaseItemBean#getItemName()
     */
    @Override
    public CharSequence getItemName() {
        String prefix = PREFIX_UN_KNOW;
        // Only the word types "app", "game" and "book" choose a prefix; any other type, including
        // the numeric codes in the class annotation, keeps "UnKnow_". For example, a game titled
        // Chess gives "Game_Chess".
        if (TextUtils.equals(TOPIC_TYPE_APP, type)) {
            prefix = PREFIX_APP;
        } else if (TextUtils.equals(TOPIC_TYPE_GAME, type)) {
            prefix = PREFIX_GAME;
        }else if (TextUtils.equals(TOPIC_TYPE_BOOK, type)) {
            prefix = PREFIX_BOOK;
        }
        return prefix + title;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lenovo.launcher.search2.bean.BaseItemBean#getViewResourceId()
     */
    @Override
    public int getViewResourceId() {
        return R.layout.search_custom_sub_item_app;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(size);
        dest.writeString(pkg);
        dest.writeInt(isExist ? 1 : 0);

        dest.writeInt(downloadCount);
        TextUtils.writeToParcel(desc_ext, dest, flags);
        dest.writeStringList(snapshotList);
    }

    // Must mirror writeToParcel exactly: base fields, then size, pkg, isExist, downloadCount,
    // desc_ext and snapshots. Changing one order without the other makes every later field
    // misread.
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        size = in.readInt();
        pkg = in.readString();
        isExist = in.readInt() == 1;

        downloadCount = in.readInt();
        desc_ext = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        // A new list is made first because readStringList fills the list it is given in place.
        snapshotList = new ArrayList<String>(2);
        in.readStringList(snapshotList);
    }

    @Override
    public String toString() {
        return "AppItemBean{" + "title=" + title + ", desc=" + desc
                + ", icon='" + icon + '\'' + ", url='" + url + '\'' + ", size="
                + size + ", pkg='" + pkg + '\'' + ", type=" + type
                + ", downloadCount=" + downloadCount + ", desc_ext="
                + desc_ext + ", snapshotList=" + snapshotList + ", isExist="
                + isExist + '}';
    }
}
