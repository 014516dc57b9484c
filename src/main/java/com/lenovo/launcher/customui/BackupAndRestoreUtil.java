/*
 * Provides constants and static helpers for backup and restore: naming and cleaning backup files,
 * finding the newest numeric timestamp in a directory, and keeping a BackupAndRestoreProcessUtil
 * mirrored in a private SharedPreferences file. The setProcessType, setTime, setResultType and
 * setProcessUtil wrappers update the in-memory object and then write the matching keys, so the two
 * stay in step. setCloudUtilByPrefs reads those keys back and either loads a cloud task that
 * belongs to the current process or clears both copies through resetPrefsAndUtil. Every writer
 * tries apply first and falls back to commit.
 */
package com.lenovo.launcher.customui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.io.File;

public class BackupAndRestoreUtil {

    /**
     * Stored as the default for the cloud id and both size keys, so a missing or cleared value
     * reads back as -1.
     */
    public static final long CLOUD_NONE = -1;
    public static final String DEFAULT_NAME = "default";
    public static final String NO_PROFILE_NAME = "nofile";
    /**
     * Backup file names are a base name plus one of these suffixes; cleanDir keeps only
     * base+suffix, and getLatestTimeStampBySuffix parses the base as a number.
     */
    public static final String LBK_SUFFIX = ".lbk";
    public static final String CLOUD_SUFFIX = ".none";
    public static final String TIME_NONE = "0";
    /**
     * createCloudRecordFile writes its empty marker files into CLOUD_BACKUP_DIR.
     */
    public static final String LOCAL_BACKUP_DIR = SettingsValue.DIR_PARENT_OF_STORAGE_BACKUP_FILE + "//.backup//.localbackup/";
    public static final String LOCAL_BACKUP_FOLDERCLASSIFY_DIR = SettingsValue.DIR_PARENT_OF_STORAGE_BACKUP_FILE + "//.backup//.localbackupfolderclassify/";
    public static final String CLOUD_BACKUP_DIR = SettingsValue.DIR_PARENT_OF_STORAGE_BACKUP_FILE + "//.backup//.cloudbackup/";

    public static final String SDCARD_BACKUP_DIR = "/storage/sdcard0/";

    public static final String ACTION_LOCAL_BACKUP_FINISHED = "com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP_FINISHED";
    public static final String ACTION_LOCAL_RESTORE_FINISHED = "com.lenovo.launcher.Intent.ACTION_LOCAL_RESTORE_FINISHED";
    public static final String ACTION_CLOUD_BACKUP_FINISHED = "com.lenovo.launcher.Intent.ACTION_CLOUD_BACKUP_FINISHED";
    public static final String ACTION_CLOUD_RESTORE_FINISHED = "com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE_FINISHED";

    public static final String ACTION_LOCAL_BACKUP = "com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP";
    public static final String ACTION_LOCAL_RESTORE = "com.lenovo.launcher.Intent.ACTION_LOCAL_RESTORE";
    public static final String ACTION_CLOUD_BACKUP = "com.lenovo.launcher.Intent.ACTION_CLOUD_BACKUP";
    public static final String ACTION_CLOUD_RESTORE = "com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE";

    public static final String ACTION_CLOUD_QUERY = "com.lenovo.launcher.Intent.ACTION_CLOUD_QUERY";
    public static final String ACTION_CLOUD_QUERY_FINISHED = "com.lenovo.launcher.Intent.ACTION_CLOUD_QUERY_FINISHED";
    public static final String ACTION_CLOUD_UPDATE = "com.lenovo.launcher.Intent.ACTION_CLOUD_UPDATE";
    public static final String ACTION_CLOUD_SERVICE = "com.lenovo.launcher.Intent.ACTION_CLOUD_SERVICE";
    public static final String ACTION_CLOUD_RESTORE_DOWNLOAD_SUCCESSED = "om.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE_DOWNLOAD_SUCCESSED";

    public static final String ACTION_NOTIFICATION_DLETE = "com.lenovo.launcher.Intent.ACTION_NOTIFICATION_DLETE";
    public static final String ACTION_NOTIFICATION_CLOUD_BACKUP = "com.lenovo.launcher.Intent.ACTION_NOTIFICATION_CLOUD_BACKUP";
    public static final String ACTION_NOTIFICATION_CLOUD_RESTORE = "com.lenovo.launcher.Intent.ACTION_NOTIFICATION_CLOUD_RESTORE";

    public static final String KEY_PROCESS_TYPE = "process_type";
    public static final String KEY_RESULT_TITLE = "result_title";
    public static final String KEY_RESULT_MSG = "result_msg";
    public static final String KEY_RESULT_POSITIVE = "result_positive";
    public static final String KEY_RESULT_NEGATIVE = "result_negative";
    public static final String KEY_FAIL_TYPE = "fail_type";

    public static final String PREF_TYPE = "pref_type";
    public static final String PREF_CLOUD_FILE = "pref_cloud_file";
    public static final String PREF_CLOUD_DEFAULT = "pref_cloud_default";
    public static final String PREF_CLOUD_ID = "pref_cloud_id";
    public static final String PREF_CLOUD_CURRENT_SIZE = "pref_cloud_current_size";
    public static final String PREF_CLOUD_TOTAL_SIZE = "pref_cloud_total_size";
    public static final String PREF_RESULT_TYPE = "pref_result";
    public static final String PREF_TIME = "pref_time";
    public static final String PREF_PID = "pref_pid";
    public static final String PREF_SHOW = "pref_show";

    public static final int MSG_LOCAL_BACKUP_INIT = 1;
    public static final int MSG_LOCAL_BACKUP = 2;
    public static final int MSG_LOCAL_RESTORE = 3;
    public static final int MSG_CLOUD_BACKUP_INIT = 4;
    public static final int MSG_CLOUD_BACKUP = 5;
    public static final int MSG_CLOUD_RESTORE_INIT = 6;
    public static final int MSG_CLOUD_BACKUP_CANCEL = 8;
    public static final int MSG_CLOUD_RESTORE_CANCEL = 9;
    public static final int MSG_STOP = 10;

    /**
     * Stored in mProcessType and under PREF_TYPE; setCloudUtilByPrefs accepts only the two cloud
     * values, 2 and 3.
     */
    public static final int TYPE_FROM_LOCAL_BACKUP = 0;
    public static final int TYPE_FROM_LOCAL_RESTORE = 1;
    public static final int TYPE_FROM_CLOUD_BACKUP = 2;
    public static final int TYPE_FROM_CLOUD_RESTORE = 3;
    public static final int TYPE_FROM_NONE = -1;

    /**
     * The preference default for the result type is -1, which matches none of these values.
     */
    public static final int RESULT_TYPE_ACTIVE = 0;
    public static final int RESULT_TYPE_OK = 1;
    public static final int RESULT_TYPE_ERROR = 2;
    public static final int RESULT_TYPE_CANCEL = 3;

    /**
     * The path type lives only in BackupAndRestoreProcessUtil; none of the preference writers here
     * store it.
     */
    public static final int PATHTYPE_DEFAULT = 0;
    public static final int PATHTYPE_FOLDER_CLASSIFY = 1;
    public static final String LELAUNCHER_REALM = "realm.example";

    public static final String EXTRA_CLOUD_FILE = "extra_cloud_file";
    public static final String EXTRA_PROCESS_UTIL = "extra_process_util";
    public static final String EXTRA_CLOUD_MSG_TYPE = "extra_cloud_msg_type";
    public static final String EXTRA_PROCESS_BUNDLE = "extra_process_bundle";

    /**
     * Creates an empty file named filename + ".none" in CLOUD_BACKUP_DIR; for example "12345"
     * becomes CLOUD_BACKUP_DIR + "12345.none". An existing file is left as it is, and any
     * exception is printed and swallowed, so the caller gets no failure signal.
     */
    public static void createCloudRecordFile(String filename) {
        Debug.R2.echo("createCloudRecordFile---filename:" + filename);

        File file = new File(CLOUD_BACKUP_DIR + filename + CLOUD_SUFFIX);
        try {
            File f = new File(CLOUD_BACKUP_DIR);
            // mkdir creates only the last directory level and returns false if it already exists;
            // the result is ignored and createNewFile proceeds either way.
            f.mkdir();
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every entry in dirPath except fileName + ".lbk" and fileName + ".none". With
     * fileName "12345", "12345.lbk" and "12345.none" survive and "999.lbk" is removed. A null
     * fileName deletes everything, and a missing directory lists as null, so nothing happens.
     */
    public static void cleanDir(String dirPath, String fileName) {
        File f = new File(dirPath);
        File[] files = f.listFiles();
        if (files != null) {
            for (File temp : files) {
                String filename = temp.getName();
                if (filename == null || fileName == null
                        || (!filename.equals(fileName + LBK_SUFFIX)
                                && !filename.equals(fileName + CLOUD_SUFFIX))) {
                    // File.delete removes only files and empty directories; a non-empty
                    // subdirectory stays.
                    temp.delete();
                }
            }
        }
    }

    /**
     * Returns, as a string, the largest positive number found as a base name among files ending
     * with suffix. For example, 100.lbk, 250.lbk and abc.lbk give "250", and abc is skipped. The
     * result is TIME_NONE when nothing qualifies; for the cloud suffix it is "nofile" when only
     * that marker exists.
     */
    public static String getLatestTimeStampBySuffix(String dirPath, String suffix) {
        Debug.R2.echo("getLatestFileBySuffix--dir:" + dirPath + ", suffix:" + suffix);
        File f = new File(dirPath);
        if (!f.exists()) {
            // A missing directory is created and reported as having no timestamp without being
            // scanned.
            f.mkdir();
            return TIME_NONE;
        }
        File[] fs = f.listFiles();
        long maxResultLong = 0;
        String cloudDefault = null;
        String maxResultStr = TIME_NONE;
        String resultStr;
        int ret;
        if (fs != null) {
            for (File temp : fs) {
                if (temp.getName().endsWith(suffix)) {
                    String timeStamp = temp.getName();
                    Debug.R2.echo("getLatestFileBySuffix--timeStamp is " + timeStamp);
                    if (timeStamp != null && timeStamp.length() > 0) {
                        // Cuts at the last dot, so "nofile.none" gives "nofile" and "12.5.lbk"
                        // gives "12.5", which then fails to parse.
                        ret = timeStamp.lastIndexOf('.');
                        if (ret > -1 && ret < timeStamp.length()) {
                            resultStr = timeStamp.substring(0, ret);
                            // The cloud "nofile" marker is only remembered; it is used as the
                            // result only if no numeric timestamp wins below.
                            if (suffix.equals(CLOUD_SUFFIX) && resultStr.equals(NO_PROFILE_NAME)) {
                                cloudDefault = NO_PROFILE_NAME;
                                continue;
                            } else {
                                try {
                                    // Non-numeric bases throw NumberFormatException, which is
                                    // ignored. Because the maximum starts at 0, zero or negative
                                    // values never count.
                                    long currentResult = Long.parseLong(resultStr);
                                    if (currentResult > maxResultLong) {
                                        maxResultLong = currentResult;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }
            // A numeric timestamp takes precedence over the "nofile" marker; with neither, the
            // result stays TIME_NONE.
            if (maxResultLong > 0) {
                maxResultStr = String.valueOf(maxResultLong);
            } else if (suffix.equals(CLOUD_SUFFIX) && cloudDefault != null) {
                maxResultStr = cloudDefault;
            }
        }
        Debug.R2.echo("getLatestFileBySuffix---result timeStamp:" + maxResultStr);
        return maxResultStr;
    }

    /**
     * Loads the saved task into processUtil and returns true only when it belongs to this process,
     * is a cloud backup or restore with a set id, is not a finished or cancelled backup, and has
     * usable sizes. In every other case both preferences and processUtil are cleared and false is
     * returned.
     */
    public static boolean setCloudUtilByPrefs(Context con, BackupAndRestoreProcessUtil processUtil) {
        SharedPreferences pref = con.getSharedPreferences(
                "com.lenovo.launcher.profiles", Context.MODE_PRIVATE);
        long id = pref.getLong(PREF_CLOUD_ID, CLOUD_NONE);
        long current = pref.getLong(PREF_CLOUD_CURRENT_SIZE, CLOUD_NONE);
        long total = pref.getLong(PREF_CLOUD_TOTAL_SIZE, CLOUD_NONE);
        int type = pref.getInt(PREF_TYPE, TYPE_FROM_NONE);
        int resultType = pref.getInt(PREF_RESULT_TYPE, -1);
        String time = pref.getString(PREF_TIME, TIME_NONE);
        int pid = pref.getInt(PREF_PID, -1);
        int percent = 0;

        // Saved progress is only valid for a cloud task started by this process
        if (pid != android.os.Process.myPid()
                || !(type == TYPE_FROM_CLOUD_BACKUP || type == TYPE_FROM_CLOUD_RESTORE)
                || id == CLOUD_NONE) {
            resetPrefsAndUtil(con, processUtil);
            return false;
        }

        // A finished or cancelled cloud backup is discarded; a cloud restore with any result type
        // passes this check.
        if (type == TYPE_FROM_CLOUD_BACKUP
                && (resultType == RESULT_TYPE_OK
                || resultType == RESULT_TYPE_CANCEL)) {
            resetPrefsAndUtil(con, processUtil);
            return false;
        }

        // current < 0 catches the CLOUD_NONE default, and total <= 0 also keeps the division below
        // from dividing by zero.
        if (current < 0 || total <= 0) {
            resetPrefsAndUtil(con, processUtil);
            return false;
        }
        // Computed in float and truncated: current 512 and total 2048 give 25, and 1023 and 2048
        // give 49.95, stored as 49.
        percent = (int) ((current * 1.0f / total) * 100);
        processUtil.setCloudId(id);
        processUtil.setCloudCurrent(current);
        processUtil.setCloudTotal(total);
        processUtil.setCloudPercent(percent);
        processUtil.setProcessType(type);
        processUtil.setResultType(resultType);
        processUtil.setTime(time);
        // The path type is not restored from preferences, so processUtil keeps whatever it held.
        processUtil.setPid(pid);
        Debug.R2.echo("BackupAndRestoreUtil.setCloudUtilByPrefs--id:"
                + id + ", current:" + current + ", total:" + total
                + ", type:" + type + ", resultType:" + resultType
                + ", time:" + time + ", pid:" + pid);
        return true;
    }

    /**
     * Writes the same "no task" defaults that BackupAndRestoreProcessUtil starts with, then resets
     * the object, which also sets its path type to PATHTYPE_DEFAULT. PREF_SHOW is left untouched.
     */
    public static void resetPrefsAndUtil(
            Context context, BackupAndRestoreProcessUtil processUtil) {
        Debug.R2.echo("BackupAndRestoreUtil.resetPrefsAndUtil");
        SharedPreferences pref = context.getSharedPreferences(
                "com.lenovo.launcher.profiles", Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean("exclude_from_backup", true);
        editor.putLong(PREF_CLOUD_ID, CLOUD_NONE);
        editor.putLong(PREF_CLOUD_CURRENT_SIZE, CLOUD_NONE);
        editor.putLong(PREF_CLOUD_TOTAL_SIZE, CLOUD_NONE);
        editor.putInt(PREF_RESULT_TYPE, -1);
        editor.putInt(PREF_TYPE, TYPE_FROM_NONE);
        editor.putString(PREF_TIME, TIME_NONE);
        editor.putInt(PREF_PID, -1);
        // apply saves asynchronously; an Editor implementation without apply raises
        // AbstractMethodError, and the synchronous commit is used instead. The other writers
        // repeat this pattern.
        try {
            editor.apply();
        } catch (AbstractMethodError unused) {
            editor.commit();
        }
        processUtil.reset();
    }

    /**
     * Stores every field except the percent and the path type; the percent is recomputed from
     * current and total on load.
     */
    public static void saveProcessUtilPrefs(Context con, BackupAndRestoreProcessUtil cloudUtil) {
        SharedPreferences pref = con.getSharedPreferences(
                "com.lenovo.launcher.profiles", Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean("exclude_from_backup", true);
        editor.putLong(PREF_CLOUD_ID, cloudUtil.getCloudId());
        editor.putLong(PREF_CLOUD_CURRENT_SIZE, cloudUtil.getCloudCurrent());
        editor.putLong(PREF_CLOUD_TOTAL_SIZE, cloudUtil.getCloudTotal());
        editor.putInt(PREF_RESULT_TYPE, cloudUtil.getResultType());
        editor.putInt(PREF_TYPE, cloudUtil.getProcessType());
        editor.putString(PREF_TIME, cloudUtil.getTime());
        editor.putInt(PREF_PID, cloudUtil.getPid());
        try {
            editor.apply();
        } catch (AbstractMethodError unused) {
            editor.commit();
        }
    }

    /**
     * Writes only PREF_TYPE (plus the exclude flag), so the other saved task fields keep their
     * values; the next two writers work the same way for their single keys.
     */
    public static void saveTypePrefs(Context con, int type) {
        SharedPreferences pref = con.getSharedPreferences(
                "com.lenovo.launcher.profiles", Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean("exclude_from_backup", true);
        editor.putInt(PREF_TYPE, type);
        try {
            editor.apply();
        } catch (AbstractMethodError unused) {
            editor.commit();
        }
    }

    public static void saveResultTypePrefs(Context con, int resultType) {
        SharedPreferences pref = con.getSharedPreferences(
                "com.lenovo.launcher.profiles", Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean("exclude_from_backup", true);
        editor.putInt(PREF_RESULT_TYPE, resultType);
        try {
            editor.apply();
        } catch (AbstractMethodError unused) {
            editor.commit();
        }
    }

    public static void saveTimePrefs(Context con, String time) {
        SharedPreferences pref = con.getSharedPreferences(
                "com.lenovo.launcher.profiles", Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean("exclude_from_backup", true);
        editor.putString(PREF_TIME, time);
        try {
            editor.apply();
        } catch (AbstractMethodError unused) {
            editor.commit();
        }
    }

    public static void saveProfileSettingsShowPrefs(Context con, boolean isShow) {
        SharedPreferences pref = con.getSharedPreferences(
                "com.lenovo.launcher.profiles", Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean("exclude_from_backup", true);
        editor.putBoolean(PREF_SHOW, isShow);
        try {
            editor.apply();
        } catch (AbstractMethodError unused) {
            editor.commit();
        }
    }

    /**
     * Returns true when the flag has never been saved.
     */
    public static boolean getProfileSettingsShowByPrefs(Context con) {
        SharedPreferences pref = con.getSharedPreferences(
                "com.lenovo.launcher.profiles", Context.MODE_PRIVATE);
        boolean isShow = pref.getBoolean(PREF_SHOW, true);
        return isShow;
    }

    /**
     * Updates the object first and then the stored key, so setCloudUtilByPrefs later sees the same
     * value; setTime and setResultType follow the same order.
     */
    public static void setProcessType(Context con, BackupAndRestoreProcessUtil cloud, int type) {
        cloud.setProcessType(type);
        saveTypePrefs(con, type);
    }

    public static void setTime(Context con, BackupAndRestoreProcessUtil cloud, String time) {
        cloud.setTime(time);
        saveTimePrefs(con, time);
    }

    public static void setResultType(Context con, BackupAndRestoreProcessUtil cloud, int result) {
        cloud.setResultType(result);
        saveResultTypePrefs(con, result);
    }

    /**
     * Calls set, which keeps the current path type, and then saves the whole object to
     * preferences.
     */
    public static void setProcessUtil(
            Context con, BackupAndRestoreProcessUtil processUtil, int processType, long id,
            int percent, long current, long total, String time, int resultType, int pid) {
        processUtil.set(processType, id,
                percent, current, total, time, resultType, pid);
        saveProcessUtilPrefs(con, processUtil);
    }
}
