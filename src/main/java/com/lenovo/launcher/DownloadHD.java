/*
 * Fetches, downloads and installs one fixed companion package, reporting progress in a
 * notification and outcomes in toasts. start() chooses a path from two SharedPreferences entries
 * in "dummy_download_files", keyed by package name plus "_appurl" and "_filepath": resume a known
 * URL, install an already downloaded APK, or search a server for the URL first. A download writes
 * to external storage and then hands the APK to installApk(), which either installs it directly
 * through an observer that reports back via mHandler, or opens the system installer. The mLocked
 * flag marks a job in progress from start() until a success or failure path clears it, and
 * exists() reads it. notify() must run before progress(), because only notify() creates the
 * notification builder and manager.
 */
package com.lenovo.launcher;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lenovo.launcher.category.db.CategoryPreference;
import com.lenovo.launcher.category.proto.CategorysProto;
import com.lenovo.launcher.category.proto.ConstProtoValue;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.networksdk.api.FileDownLoad;
import com.lenovo.launcher.util.systemUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadHD {
    
    /**
     * Receives the install result from the package manager and posts it to mHandler, so the toast,
     * notification cancel and cleanup run on the handler's thread.
     */
    public class PackageInstallObserver extends IPackageInstallObserver.Stub {
        @Override
        public void packageInstalled(String packageName, int returnCode) {
            DownloadSpan.LOG.i("install ====INSTALL_COMPLETE\t"+ returnCode);
            Message msg = mHandler.obtainMessage(MESSAGE_INSTALL_COMPLETED);
            msg.arg1 = returnCode;
            mHandler.sendMessage(msg);
        }
    }
    
    /**
     * Set by start() and cleared on each reported failure and on install completion; exists() ORs
     * it in, so callers see a job in flight even before any URL is stored.
     */
    private boolean mLocked;

    private Context mAppcontext;

    /**
     * Static, so each new instance overwrites it with the title string from its own context.
     */
    private static String sTitle;

    /**
     * One shared id, so notify(), progress() and every cancel() address the same notification.
     */
    private static final int NOTIFICATION_ID = 100000;

    /**
     * Created on the first getInstance() call, from the application context, and reused
     * afterwards.
     */
    static DownloadHD sInstance;

    private static final String PACKAGE_NAME = "com.lenovo.launcherhdmarket";

    private static final int MESSAGE_INSTALL_COMPLETED = 10000;

    private NotificationManager mNotificationManager;

    /**
     * Built by notify() and reused by progress() to update text and bar in place.
     */
    private Notification.Builder mBuilder;
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object;
     * install results are delivered there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_INSTALL_COMPLETED) {
                // arg1 carries the raw package manager return code set in PackageInstallObserver.
                final int returnCode = msg.arg1;
                if (mNotificationManager != null) {
                    mNotificationManager.cancel(NOTIFICATION_ID);
                }
                
                // Only INSTALL_SUCCEEDED selects the success text; any other code selects the
                // failure text.
                final String res = mAppcontext.getString(returnCode ==
                        PackageManager.INSTALL_SUCCEEDED ?
                        R.string.install_success_hd_launcher : R.string.install_fail_hd_launcher);
                Toast.makeText(mAppcontext,
                        mAppcontext.getString(R.string.hd_launcher_title) + res,
                        Toast.LENGTH_LONG).show();
                // Clearing the lock and deleting the stored APK path and file here, together with
                // the URL already removed by installApk(), means the next start() falls through to
                // searchApp().
                mLocked = false;
                removeFile(PACKAGE_NAME);
            }
        }
    };

    /**
     * Stores the context as given; getInstance() passes the application context.
     */
    public DownloadHD(Context context) {
        mAppcontext = context;
        sTitle = context.getString(R.string.hd_launcher_title);
    }
    static DownloadHD getInstance(Context c) {
        if (sInstance == null) {
            sInstance = new DownloadHD(c.getApplicationContext());
        }
        return sInstance;
    }
    
    /**
     * Returns true as soon as any network reports CONNECTED; a null manager or a null info array
     * gives false.
     */
    private boolean isNetworkReady() {
        ConnectivityManager net = (ConnectivityManager)mAppcontext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (net != null) {
            NetworkInfo[] info = net.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Example: with a stored URL the download runs again to the same file; with no URL but a
     * stored path whose file exists, the APK is installed without network; otherwise the server is
     * searched.
     */
    public void start() {
        mLocked = true;
        String url = getDownloadUrl(PACKAGE_NAME);
        if (url == null || "".equals(url)) {// never download before.
            String path = getFilepath(PACKAGE_NAME);
            if (path != null && !"".equals(path) && new File(path).exists()) {// downloaded before but not installed.
                installApk(path, PACKAGE_NAME);
                return;
            }
            searchApp(sTitle, PACKAGE_NAME);
        } else {// downloading
            download(sTitle, PACKAGE_NAME, url);
        }
    }

    /**
     * Returns the stored download URL, or "" when none has been saved.
     */
    private String getDownloadUrl(String packageName) {
        SharedPreferences sp =
                mAppcontext.getSharedPreferences("dummy_download_files",
                        Context.MODE_PRIVATE);
        return sp.getString(packageName + "_appurl", "");
    }

    /**
     * Shows a toast and clears the lock without a request when no network is connected; otherwise
     * sends a search for the package and handles the reply in the callback.
     */
    private void searchApp(final String title, final String packageName) {
        final boolean isNetworkOk = isNetworkReady();
        DownloadSpan.LOG.i(" searchApp <F1><F1><F1><F1><F1><F1><F1><F1><F1><F1>"
                + isNetworkOk);
        if (!isNetworkOk) {
            Toast.makeText(mAppcontext,
                    R.string.dummy_app_network_disable, Toast.LENGTH_LONG)
                    .show();
            mLocked = false;
        } else {
            ConstProtoValue.CategoryHttpRequestCallback callback = new ConstProtoValue.CategoryHttpRequestCallback() {
                @Override
                public void onSuccess(String jsonOrstring) {
                    DownloadSpan.LOG.i(" searchApp jsonOrstring === " + jsonOrstring);
                    // found becomes true only when an entry yields a download URL; if the key is
                    // missing, getString throws, the catch logs it and the not-found toast
                    // follows.
                    boolean found = false;
                    try {
                        if (jsonOrstring != null) {
                            JSONObject json = new JSONObject(jsonOrstring);
                            JSONArray dataList = json
                                    .getJSONArray(ConstProtoValue.protodataList);
                            int size = dataList.length();
                            // The break stops at the first entry with a URL, so at most one
                            // download is started per reply.
                            for (int i = 0; i < size; i++) {
                                JSONObject data = dataList.getJSONObject(i);
                                String appUrl = data
                                        .getString(ConstProtoValue.protodownloadurl);
                                if (appUrl != null) {// application found
                                    found = true;
                                    DownloadSpan.LOG.i("searchApp url======" + appUrl);
                                    startTask(title, packageName, appUrl);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        DownloadSpan.LOG.e("Exception ~~~ " + e.toString());
                    }
                    if (!found) {// application not be found.
                        DownloadSpan.LOG.i("searchApp cannot find this app");
                        Toast.makeText(mAppcontext,
                                String.format(mAppcontext
                                        .getString(R.string.dummy_app_search_not_found), title),
                                Toast.LENGTH_LONG).show();
                        mLocked = false;
                    }
                }

                @Override
                public void onFailure(String json) {
                    DownloadSpan.LOG
                            .i(" searchApp onFailure ~~~json= " + json);
                    Toast.makeText(
                            mAppcontext,
                            String.format(
                                    mAppcontext
                                            .getString(R.string.dummy_app_search_failure),
                                    title), Toast.LENGTH_LONG).show();
                    mLocked = false;
                }

                @Override
                public void onFinish() {
                    DownloadSpan.LOG.i(" searchApp onFinish ~~~ ");
                }

                // Sends the package name, a device id and the client version code as the search
                // parameters.
                @Override
                public HashMap<String, String> getRequestData() {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put(ConstProtoValue.protopackgename, packageName);
                    data.put(ConstProtoValue.protodeviceId, systemUtil.getUniqueId());
                    data.put(ConstProtoValue.protoversionclinetCode,
                            CategoryPreference.getClinetVersionCode());
                    return data;
                }

            };
            CategorysProto.appsSearch(callback);
        }
    }

    /**
     * Saving the URL first means a later start() takes the download branch directly instead of
     * searching again.
     */
    private void startTask(String title, String packageName, String appUrl) {
        saveAppUrl(packageName, appUrl);
        download(title, packageName, appUrl);
    }

    private void saveAppUrl(String packageName, String appUrl) {
        SharedPreferences sp =
                mAppcontext.getSharedPreferences("dummy_download_files",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(packageName + "_appurl", appUrl);
        editor.commit();
    }

    /**
     * Returns null when external storage is not mounted; otherwise makes sure the directory exists
     * and returns e.g. ".../.IdeaDesktop/dummyApks/com.lenovo.launcherhdmarket.apk".
     */
    private String getFile(Context c, String packageName) {
        String filepath = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final String path = Environment.getExternalStorageDirectory().getPath()
                    + "/.IdeaDesktop/dummyApks";
            File destDir = new File(path);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            filepath = path + "/" + packageName + ".apk";
        }
        return filepath;
    }

    /**
     * Logs and does nothing when the title, package or URL is null; with a null file path it
     * reports unmounted storage and clears the lock.
     */
    private void download(final String title, final String packageName, final String url) {
        if (title != null && url != null && packageName != null) {
            final Context c = mAppcontext;
            final String file = getFile(c, packageName);
            DownloadSpan.LOG.i("download file ========" + file);
            if (file == null) {// SD unmounted.
                Toast.makeText(mAppcontext,
                        mAppcontext.getString(R.string.dummy_app_download_sd_unmounted),
                        Toast.LENGTH_LONG).show();
                mLocked = false;
            } else{
                // notify() must come before the download starts because onUpdata() calls
                // progress(), which uses the builder it creates.
                notify(title);
                // The path is recorded before the transfer begins, so start() can later find the
                // file at this location.
                saveFilepath(packageName, file);
                FileDownLoad.getInstance().downloadfile(c, url, file, new FileDownLoad.FileDownLoadCallback() {
                    @Override
                    public void onSucess(String filepath) {
                        DownloadSpan.LOG.i("download onSucess filepath===" + filepath);
                        // Sets the bar to full and switches the text to the install message before
                        // installation begins.
                        progress(100);
                        installApk(filepath, packageName);
                    }

                    @Override
                    public void onFailue(String errMsg) {
                        DownloadSpan.LOG.i(url + " download onFailue \n " + errMsg);
                        Toast.makeText(
                                mAppcontext,
                                String.format(
                                        mAppcontext
                                                .getString(R.string.dummy_app_download_failure),
                                        title), Toast.LENGTH_LONG).show();
                        // On failure the notification is removed and the lock cleared; the saved
                        // URL stays, so the next start() retries the download.
                        mNotificationManager.cancel(NOTIFICATION_ID);
                        mLocked = false;
                    }

                    @Override
                    public void onUpdata(long currentbyts, long totals) {
                        DownloadSpan.LOG.i("download currentbyts===" + currentbyts + ";totals===" + totals);
                        // totals may be unknown (0); avoid dividing by zero
                        DownloadSpan.LOG.i("percent ======"
                                + (totals != 0 ? (int) (currentbyts * 100 / totals) : 0));
                        // With an unknown total (0) no update is sent, so the bar stays
                        // indeterminate as set by notify().
                        if (totals > 0) {
                            progress((int) (currentbyts * 100 / totals));
                        }
                    }

                    @Override
                    public void onFinish() {
                        DownloadSpan.LOG.i(" download onFinish ~~~ " + url);
                    }
                });
            }
        } else {
            DownloadSpan.LOG.e("cannot download without url!!" + title + "  , "
                    + url);
        }
    }

    /**
     * The direct route leaves the notification and the lock to the observer's message; the intent
     * route clears them right away because the installer activity reports no result here. Either
     * way the stored URL is removed afterwards, even if the package lookup fails.
     */
    private void installApk(String filepath, String packageName) {
        DownloadSpan.LOG.i("filepath======" + filepath);
        PackageManager pm = mAppcontext.getPackageManager();
        try {
            // Looks up this app's own package info to decide, with the INSTALL_PACKAGES permission
            // check, which install route applies.
            PackageInfo pInfo = pm.getPackageInfo(mAppcontext.getPackageName(), 0);
            if (SettingsValue.isSystemUpdateApp(pInfo)
                    && mAppcontext.checkCallingOrSelfPermission(
                            android.Manifest.permission.INSTALL_PACKAGES) 
                            == PackageManager.PERMISSION_GRANTED) {
                
                installBatch(pm, filepath, packageName);
            } else {
                // Hands the file to the system installer as an APK; FLAG_ACTIVITY_NEW_TASK is
                // needed because the activity is started from a non-activity context.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(filepath)),
                        "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mAppcontext.startActivity(intent);
                if (mNotificationManager != null) {
                    mNotificationManager.cancel(NOTIFICATION_ID);
                }
                mLocked = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        removeDownloadUrl(packageName);
    }

    /**
     * Removes the URL entry only if present; afterwards start() no longer takes the download
     * branch.
     */
    private void removeDownloadUrl(String packageName) {
        SharedPreferences sp =
                mAppcontext.getSharedPreferences("dummy_download_files",
                        Context.MODE_PRIVATE);
        if (sp.contains(packageName + "_appurl")) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(packageName + "_appurl");
            editor.commit();
            editor.apply();
        }
    } 
    
    /**
     * Sets INSTALL_REPLACE_EXISTING when the package is already known, including packages that are
     * uninstalled but still listed, and passes the observer so the result comes back through
     * mHandler.
     */
    private void installBatch(PackageManager pm, String filepath, String packageName) {
        DownloadSpan.LOG.i("installBatch package:" + filepath);
        int installFlags = 0;
        Uri packageURI = Uri.fromFile(new File(filepath));
        try {
            PackageInfo pi = pm.getPackageInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            if (pi != null) {
                installFlags |= PackageManager.INSTALL_REPLACE_EXISTING;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not installed yet, so nothing to replace
        }
        if ((installFlags & PackageManager.INSTALL_REPLACE_EXISTING) != 0) {
            DownloadSpan.LOG.e("Replacing package:" + packageName);
        }
        PackageInstallObserver observer = new PackageInstallObserver();
        ShellUtil.installSilent(filepath, observer);
    }
    
    /**
     * Returns the stored APK path, or "" when none was saved.
     */
    private String getFilepath(String packageName) {
        SharedPreferences sp =
                mAppcontext.getSharedPreferences("dummy_download_files",
                        Context.MODE_PRIVATE);
        return sp.getString(packageName + "_filepath", "");
    }

    private void saveFilepath(String packageName, String file) {
        SharedPreferences sp =
                mAppcontext.getSharedPreferences("dummy_download_files",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(packageName + "_filepath", file);
        editor.commit();
    }
    /**
     * Removes the stored path entry and deletes the file it named; called after install completion
     * and from exists() when the package is already installed.
     */
    public void removeFile(String packageName) {
        DownloadSpan.LOG.i("removeFile, name ==========" + packageName);
        String filepath = "";
        SharedPreferences sp =
                mAppcontext.getSharedPreferences("dummy_download_files",
                        Context.MODE_PRIVATE);
        if (sp.contains(packageName + "_filepath")) {
            filepath = sp.getString(packageName + "_filepath", "");
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(packageName + "_filepath");
            editor.commit();
            editor.apply();
        }
        final File file = new File(filepath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Below 100 it shows "n % "; at 100 or more it shows the install message. The bar maximum is
     * fixed at 100. build() is used from JELLY_BEAN on and getNotification() before it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void progress(int progress) {
        if (progress < 100) {
            mBuilder.setContentText(progress + " % ");
        } else {
            mBuilder.setContentText(mAppcontext.getString(R.string.install_hd_launcher));
        }
        mBuilder.setProgress(100, progress, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        } else {
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.getNotification());
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void notify(String title) {
        final Context context = mAppcontext;
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(context)
                .setTicker(
                        context.getString(R.string.download_hd_launcher_ticker))
                        .setContentTitle(context.getString(R.string.download_hd_launcher_title))
                        .setSmallIcon(R.drawable.ic_launcher_home).setWhen(System.currentTimeMillis())
                        .setAutoCancel(false);
        mBuilder.setProgress(0, 0, true);
        final Notification notification ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = mBuilder.build();
        } else {
            notification = mBuilder.getNotification();
        }
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * True when the package is installed, a job is locked, or the download library reports the
     * stored URL as still downloading. When the package is installed it also clears the stored URL
     * and deletes the saved APK, so calling it has side effects.
     */
    public boolean exists() {
        boolean res = false;
        try {
            mAppcontext.getPackageManager()
                    .getApplicationInfo(PACKAGE_NAME, 0);
            removeDownloadUrl(PACKAGE_NAME);
            removeFile(PACKAGE_NAME);
            res = true;
        } catch (PackageManager.NameNotFoundException e) {
            // app is not installed.
        }
        // OR-ing keeps true from the installed check, so an installed package is reported even
        // with no job running.
        res |= mLocked;
        String url = getDownloadUrl(PACKAGE_NAME);
        if(url != null && !"".equals(url)){
            res |= FileDownLoad.getInstance().isDownLoading(url);
        }
        return res;
    }
}
