/*
 * Serves keyword suggestions for a typed word from a local keyword database, an app lookup and
 * network suggestion requests, and prepares that database. querySug fills and returns the shared
 * keywords list synchronously, using the database JSON or else SearchSugFetcher; queryWords
 * returns nothing and delivers results through listeners, falling back to network processors. Both
 * read InfoManager settings and record the last word and counts in static fields, which
 * InfoGatheringManager reads and clears. initDatabase runs on a thread started by
 * startDbInitThread, copies the database from an asset or downloads and MD5-checks it, then sets
 * the preference flag that isDbInited checks before any local lookup.
 */
package com.zendalia.search.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zendalia.search.bean.HjSearchKeywordItem;
import com.zendalia.search.listener.IHjMatchWordsListener;
import com.zendalia.search.listener.IHjSugListener;
import com.zendalia.search.utils.HjKeyWordsUtils;
import com.zendalia.search.data.TaskDispatcher;
import com.zendalia.search.data.NetworkUtils;
import com.zendalia.search.process.SugAppInfoProcessor;
import com.zendalia.search.process.SugProcessor;
import com.zendalia.search.process.WordListProcessor;
import com.zendalia.search.task.SearchSugFetcher;
import com.zendalia.search.utils.HashUtils;
import com.zendalia.search.utils.PayloadCodec;
import com.zendalia.common.Logger2;
import com.zendalia.common.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessWordManager {
    /**
     * Shared by all methods and replaced by every getInstance call, so the most recent caller's
     * Context is the one in use.
     */
    static Context context;

    private static BusinessWordManager instance;

    /**
     * Set to the current word by querySug and queryWords; InfoGatheringManager.recordSugResult
     * reads it to decide whether to count a result, then sets it back to null.
     */
    public static String lastKeyword = null;
    /**
     * Number of items the local database returned for the latest query; reset to 0 at the start of
     * every query.
     */
    public static int resultCount = 0;
    /**
     * Size of keywords after loadLocalKeywords; reset to 0 at the start of every query.
     */
    public static int localCount = 0;
    /**
     * Reset to false by every non-empty query; recordSugResult counts a success or a failure from
     * it and then resets it.
     */
    public static boolean lastSugHit = false;
    /**
     * Set to true whenever a one-character word is queried; nothing in this class sets it to
     * false.
     */
    public static boolean singleCharMode = true;
    /**
     * Words longer than this many characters skip the local database and take the "{}" fallback
     * path.
     */
    private static int maxLocalLength = 20;
    TaskDispatcher localSource;
    IHjSugListener sugListener;
    IHjMatchWordsListener matchListener;
    /**
     * The single list that querySug returns; it is cleared and refilled on every call, so a
     * reference held by a caller changes with the next query.
     */
    public ArrayList<HjSearchKeywordItem> keywords;

    /**
     * Lazily creates the singleton without synchronization; ctx is stored before the check because
     * the constructor reads the static context.
     */
    public static BusinessWordManager getInstance(Context ctx) { // 单例模式
        context = ctx;
        if (instance == null) {
            instance = new BusinessWordManager();
        }
        return instance;
    }

    /**
     * Needs context already set, which getInstance does before calling it.
     */
    private BusinessWordManager() {
        localSource = new TaskDispatcher(context);
        keywords = new ArrayList<>();
    }

    /**
     * Receives the network results started by requestNetSug; ForwardMatchListener is given this
     * manager.
     */
    IHjMatchWordsListener matchCallback = new ForwardMatchListener(this);


    /**
     * Replaces keywords with what SearchSugFetcher returns synchronously and records their count
     * in localCount; q_id is passed through as the id for the fetch.
     */
    private void loadLocalKeywords(String word, String q_id) {
        this.keywords.clear();
        SearchSugFetcher fetcher = new SearchSugFetcher(context, word, q_id);
        ArrayList<HjSearchKeywordItem> localResult = fetcher.fetchSuggestions();
        this.keywords.addAll(localResult);
        BusinessWordManager.localCount = this.keywords.size();
    }

    /**
     * Asynchronous: results reach matchCallback when the processor finishes and are never returned
     * to the caller.
     */
    final void requestNetSug(String word, String q_id) {
        SugProcessor processor = new SugProcessor(context, matchCallback, word, q_id, localSource);
        processor.execute();
    }

    /**
     * Returns suggestions directly, and in channel "0" may also start an app lookup that reports
     * to sugListener. An empty word calls onEmpty and returns an empty list. channel must be
     * non-null, since equals is called on it. Channel "0" uses the database and app lookup; any
     * other channel is saved and goes straight to SearchSugFetcher.
     */
    public ArrayList<HjSearchKeywordItem> querySug(IHjSugListener sugListener, String word, String channel) {
        Logger2.debug("HjBuinessWordManager","begin: " + word);
        resultCount = 0;
        localCount = 0;

        this.sugListener = sugListener;

        if (StringUtils.isEmpty(word)) {
            if (this.sugListener != null)
                this.sugListener.onEmpty();
            this.keywords.clear();
            return this.keywords;
        }

        int length = word.length();
        if (length == 1) {
            singleCharMode = true;
        }
        lastSugHit = false;

        lastKeyword = word;
        this.keywords.clear();// 清除旧数据！！！！！
        // Example: with an app query maximum of 5, "ab" starts the app lookup while "a" or a
        // six-character word gets onEmpty.
        if (channel.equals("0")) {
            if (this.sugListener != null) {
                if (InfoManager.getInstance(context).isSupportGetApp() && length > 1
                        && length <= InfoManager.getInstance(context).getAppQueryMaxLen()) {// 如果支持apk容许上去查找
                    Logger2.warn("HjBuinessWordManager",word);
                    SugAppInfoProcessor processor = new SugAppInfoProcessor(context, this.sugListener, word, localSource);
                    processor.execute();
                } else {
                    this.sugListener.onEmpty();
                }
            }

            // Id given to every database item when the plan is not "0", and used for the
            // SearchSugFetcher fallback.
            String seId = HashUtils.getChannel2(context);
            Logger2.debug("HjBuinessWordManager", "reaultSID: " + seId);

            // The "{}" default has no "list" key, so getJSONArray throws and the catch falls back
            // to loadLocalKeywords; this happens whenever the database flag is unset or the word
            // exceeds maxLocalLength.
            String keywordJson= "{}";
            if (this.isDbInited() && lastKeyword.length() <= maxLocalLength) {
                HjKeyWordsUtils utils = new HjKeyWordsUtils();
                 keywordJson = utils.getKeyWords(context, word);
            }

            Logger2.debug("HjBuinessWordManager","LocSug: "+keywordJson);
            try { // 以下处理的是JSONArray

                JSONObject jsonobject = new JSONObject(keywordJson);
                JSONArray itemarray = jsonobject.getJSONArray("list");

                ArrayList<HjSearchKeywordItem> localKeywords = new ArrayList<>();
                // With plan "0" each item keeps the se_id from the database JSON; otherwise every
                // item gets seId.
                boolean serverIdEqLocalId = InfoManager.getInstance(context).getPlan().equals("0");
                for (int i = 0; i < itemarray.length(); i = i + 1) {
                    // A non-object element or a missing "se_id"/"word" key throws, discarding the
                    // whole batch; nothing has been added to keywords yet, so no partial results
                    // leak.
                    JSONObject jitemobject = (JSONObject) itemarray.opt(i);                 //得到列表中的对象
                    HjSearchKeywordItem item = new HjSearchKeywordItem();
                    if (serverIdEqLocalId) {
                        item.setSe_id(jitemobject.getString("se_id"));
                    } else {
                        item.setSe_id(seId);
                    }
                    item.setWord(jitemobject.getString("word"));
                    localKeywords.add(item);
                }
                Logger2.verbose("HjBuinessWordManager","HJBuinessWordManager :"+localKeywords.toString());

                // An empty list, such as {"list":[]}, takes the same fallback as a parse error.
                if (localKeywords != null && localKeywords.size() != 0) {//本地成功
                    resultCount = localKeywords.size();
                    this.keywords.addAll(localKeywords);
                } else {
                    this.keywords.clear();
                    loadLocalKeywords(word, seId);            //本地失败取数据
                }
            } catch (Exception e) {
                loadLocalKeywords(word, seId);                //本地错误取数据
            }
        } else {
            // Saves the non-default channel before the lookup so later code can read it.
            HashUtils.setChannel(context, channel);
            if (sugListener != null)
                sugListener.onEmpty();
            loadLocalKeywords(word, channel);
        }

        return this.keywords;
    }


    /**
     * Starts a new thread on each call; initDatabase is synchronized and checks the flag first, so
     * extra runs wait and then do nothing once the database is ready.
     */
    public void startDbInitThread() {
        Thread dbThread = new Thread(new WordRefreshTask(this));
        dbThread.start();
    }

    // ============================================================
    // ======================数据库初始化================================
    // ============================================================

    protected synchronized void initDatabase() {


        if (!BusinessWordManager.getInstance(context).isDbInited()) {

            // The database folder may not exist on a fresh install, so it is created before the
            // file is written.
            String dir = context.getDatabasePath("hjsug.db").getParent();

            File databaseFolder = new File(dir);
            if (!databaseFolder.exists()) {
                databaseFolder.mkdirs();
            }

            String dbPath = dir + File.separator + "hjsug.db";
            File dbfile = new File(dbPath);

            // A file that exists while the flag is false is left from an unfinished attempt, so it
            // is removed and rebuilt from scratch.
            if (dbfile.exists()) {
                Logger2.debug("HjBuinessWordManager","DB has inited in a wrong way");
                dbfile.delete();
            }

            InputStream is = null;
            FileOutputStream fos = null;
            String url = null;
            String md5 = null;
            String str = null;

            // Any IOException, whether the asset is missing or the copy fails, moves on to the
            // download path below.
            try {
                // 先获取资产目录下的文件，没有再去下载

                dbfile.createNewFile();
                is = context.getResources().getAssets().open("hjwanka");

                fos = new FileOutputStream(dbfile);
                // Copies in 1024-byte chunks and writes only the bytes read, so the final partial
                // chunk is not padded.
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }

                Logger2.debug("HjBuinessWordManager","int BD From assets");

                // Set only after the whole asset has been copied without an exception.
                BusinessWordManager.getInstance(context).markDbInited();

            } catch (IOException ex) {

                Logger2.debug("HjBuinessWordManager","DownLoad BD From HjServer");
                // 不满足下载条件

                if (NetworkUtils.getNetworkType(context) == NetworkUtils.TYPE_NONE
                        || NetworkUtils.getNetworkType(context) == NetworkUtils.TYPE_MOBILE) {
                    Logger2.debug("HjBuinessWordManager","Net env can not download dbfile");

                } else {

                    // 下载条件符合
                    // 联网下载数据库
                    try {
                        // 1-获取md5校验值和数据库的下载地址
                        HttpURLConnection conn = null;
                        // The first request returns JSON with the database "url" and its expected
                        // "md5".
                        String remoteUrl = PayloadCodec.getInstance(context).buildUrl("http://api.example/search/getdicturl?");
                        URL url2 = new URL(com.zendalia.search.net.ServerAddress.of(remoteUrl));
                        conn = (HttpURLConnection) url2.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setUseCaches(false);
                        conn.setDoOutput(false); // 是否写入数据
                        conn.setDoInput(true); // 是否读取数据

                        InputStream istr = null;
                        BufferedInputStream bis = null;

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        try {
                            istr = conn.getInputStream();
                            bis = new BufferedInputStream(istr);
                            int b = 0;
                            // Reads the reply byte by byte into memory; streams are closed and the
                            // connection dropped in finally even if reading fails.
                            while (-1 != (b = bis.read()))
                                bos.write(b);
                        } finally {
                            if (bis != null)
                                bis.close();
                            if (istr != null)
                                istr.close();
                            conn.disconnect();
                        }

                        bos.flush();

                        byte[] db = bos.toByteArray();

                        // Decodes with the platform default charset.
                        str = new String(db);

                        JSONObject json = new JSONObject(str);
                        url = json.getString("url");
                        md5 = json.getString("md5");

                        // An empty url skips the download, leaving the flag unset.
                        if (!StringUtils.isEmpty(url)) {

                            String fileMD5 = null;
                            Logger2.debug("HjBuinessWordManager","DBE: " + dbfile.exists());
                            Logger2.debug("HjBuinessWordManager","DBP: " + dbfile.getPath());
                            Logger2.debug("HjBuinessWordManager","DBL: "
                                            + dbfile.length());

                            // Download errors are logged here and leave fileMD5 null, which the
                            // check below treats as a failure.
                            try {
                                // 3-下载
                                URL dbUrl = new URL(url);
                                HttpURLConnection dbConnection = (HttpURLConnection) dbUrl.openConnection();
                                dbConnection.setRequestMethod("GET");
                                dbConnection.setUseCaches(false);
                                dbConnection.setDoOutput(false); // 是否写入数据
                                dbConnection.setDoInput(true); // 是否读取数据

                                InputStream dbIs = null;
                                FileOutputStream dbFos = null;
                                // Overwrites dbfile; the nested finally closes the output before
                                // the input, and still closes the input and disconnects if closing
                                // the output throws.
                                try {
                                    dbIs = dbConnection
                                            .getInputStream();

                                    dbFos = new FileOutputStream(
                                            dbfile);

                                    byte[] buffer = new byte[1024];
                                    int dbcount = 0;
                                    while ((dbcount = dbIs.read(buffer)) != -1) {

                                        dbFos.write(buffer, 0, dbcount);
                                    }
                                } finally {
                                    try {
                                        if (dbFos != null)
                                            dbFos.close();
                                    } finally {
                                        if (dbIs != null)
                                            dbIs.close();
                                        dbConnection.disconnect();
                                    }
                                }

                                // 4-md5校验下载下来的数据库文件
                                fileMD5 = HashUtils
                                        .fileMd5(dbfile);
                                Logger2.debug("HjBuinessWordManager","MD5校验文件："
                                                + fileMD5);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger2.debug("HjBuinessWordManager","Exception :"
                                        + e.getMessage());
                            }
                            // Only an exact, case-sensitive match with the server value marks the
                            // database ready; any mismatch or failed download deletes the file so
                            // a later run starts clean.
                            if (fileMD5 != null && fileMD5.equals(md5)) {
                                // md5校验相同，文件正常
                                BusinessWordManager.getInstance(context).markDbInited();
                            } else {
                                // md5校验不同或下载失败，删除文件
                                Logger2.debug("HjBuinessWordManager","MD5校验失败删除错误文件："
                                                + fileMD5 + " : " + md5);
                                if (dbfile.exists())
                                    dbfile.delete();
                            }

                        }

                    } catch (Exception e) {
                        Logger2.debug("HjBuinessWordManager","JsonExcepton");
                        e.printStackTrace();
                    }

                }


            } finally {
                // Closes the asset stream and file output on every path, including the download
                // path where they may still be null.
                try {
                    if (null != is) {
                        is.close();
                    }
                    if (null != fos) {
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the "db_inited" flag from default shared preferences; a missing value counts as not
     * initialized.
     */
    public boolean isDbInited() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getBoolean("db_inited", false);
    }

    /**
     * commit writes synchronously, so the flag is stored before this returns.
     */
    public void markDbInited() {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("db_inited", true)
                .commit();
    }


    /**
     * Listener-based variant that leaves keywords untouched. Channel "0" with match sug "1" tries
     * the database first if suggestions come from the server, else matches on the server through
     * WordListProcessor; with match sug not "1" it goes straight to the network. Other channels
     * are saved and go to the network. An empty word sends onEmpty to each non-null listener.
     */
    public void queryWords(IHjMatchWordsListener wordsListener, IHjSugListener sugListener, String word, String channel) {
        Logger2.debug("HjBuinessWordManager", "begin: " + word);
        resultCount = 0;
        localCount = 0;

        this.matchListener = wordsListener;
        this.sugListener = sugListener;

        if (StringUtils.isEmpty(word)) {
            if (this.sugListener != null)
                this.sugListener.onEmpty();

            if (this.matchListener != null)
                this.matchListener.onEmpty();

        } else {


            int length = word.length();
            if (length == 1) {
                singleCharMode = true;
            }
            lastSugHit = false;

            lastKeyword = word;
            if (channel.equals("0")) {
                if (this.sugListener != null) {
                    if (InfoManager.getInstance(context).isSupportGetApp() && length > 1
                            && length <= InfoManager.getInstance(context).getAppQueryMaxLen()) {// 如果支持apk容许上去查找
                        Logger2.warn("HjBuinessWordManager", word);
                        SugAppInfoProcessor processor = new SugAppInfoProcessor(context, this.sugListener, word, localSource);
                        processor.execute();
                    } else {
                        this.sugListener.onEmpty();
                    }
                }

                String seId = HashUtils.getChannel2(context);// 获取渠道
                Logger2.debug("HjBuinessWordManager", "reaultSID: " + seId + " " + InfoManager.getInstance(context).getNeedHjMatchSug().equals("1"));

                if (InfoManager.getInstance(context).getNeedHjMatchSug().equals("1")) {
                    if (InfoManager.getInstance(context).isSugFromServer()) {              //本地和网路都访问
                        String keywordJson= "{}";
                        if (this.isDbInited() && lastKeyword.length() <= maxLocalLength) {
                            HjKeyWordsUtils utils = new HjKeyWordsUtils();
                             keywordJson = utils.getKeyWords(context, word);
                        }

                        Logger2.debug("HjBuinessWordManager","LocSug: "+keywordJson);

                        try { // 以下处理的是JSONArray

                            JSONObject jsonobject = new JSONObject(keywordJson);
                            JSONArray itemarray = jsonobject.getJSONArray("list");

                            ArrayList<HjSearchKeywordItem> localKeywords = new ArrayList<>();
                            boolean serverIdEqLocalId = InfoManager.getInstance(context).getPlan().equals("0");
                            for (int i = 0; i < itemarray.length(); i = i + 1) {
                                JSONObject jitemobject = (JSONObject) itemarray.opt(i);                 //得到列表中的对象
                                HjSearchKeywordItem item = new HjSearchKeywordItem();
                                if(serverIdEqLocalId){
                                    item.setSe_id(jitemobject.getString("se_id"));
                                }else{
                                    item.setSe_id(seId);
                                }
                                item.setWord(jitemobject.getString("word"));
                                localKeywords.add(item);
                            }
                            Logger2.verbose("HjBuinessWordManager", "HJBuinessWordManager :" + localKeywords.toString());

                            if (localKeywords != null && localKeywords.size() != 0) {//本地成功
                                resultCount = localKeywords.size();
                                // wordsListener must be non-null here; a null one throws inside
                                // the try, and the catch then requests network suggestions
                                // instead.
                                this.matchListener.onSuccess(localKeywords);
                            } else {
                                requestNetSug(word, seId);            //本地失败取网络数据
                            }
                        } catch (Exception e) {
                            Logger2.debug("HjBuinessWordManager", "Local Fail");
                            requestNetSug(word, seId);                //本地错误取网络数据
                        }
                    } else {

                        // 在服务器进行sug匹配
                        new WordListProcessor(context, word, new WordMatchListener(this, word, seId)).execute();

                    }
                } else {
                    if (this.sugListener != null)
                        this.sugListener.onEmpty();
                    requestNetSug(word, seId);          //直接取网络数据
                }
            } else {
                HashUtils.setChannel(context, channel);                // 保存渠道
                if (this.sugListener != null)
                    this.sugListener.onEmpty();
                requestNetSug(word, channel);                         //直接取网络数据
            }
        }
    }
}
