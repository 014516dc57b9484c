package com.lenovo.launcher.theme.downloads;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.lenovo.launcher.customui.SettingsValue;

import java.io.File;

/*
 * This class tracks how much space Downloads is using. It also
 * periodically trims old entries from the downloads database.
 */

class StorageManager {
    /** Frequency aspect of the accounting */
    private static final int FREQUENCY_OF_CHECKS_ON_SPACE_AVAILABILITY = 1 * 1024 * 1024;
    private static final int FREQUENCY_OF_DATABASE_N_FILESYSTEM_CLEANUP = 250;

    private static StorageManager sSingleton = null;

    private final Context mContext;

    /** cache directory of the application. that's where downloads are stored */
    private final File mDownloadDataDir;

    /** root directory for external storage */
    private final File mExternalStorageDir;

    /** cache partition or directory */
    private final File mSystemCacheDir;

    /**
     * Approximate number of bytes downloaded since the time of the last check
     * for available space.
     */
    private int mBytesDownloadedSinceLastCheckOnSpace = 0;

    /** number of downloads since this instance was created */
    private int mNumDownloadsSoFar = 0;

    /** The thread that trims old entries from the database. */
    private Thread mCleanupThread = null;
    
    /* These constants relate to the space checks on the download data dir */
    private static final long sDownloadDataDirLowSpaceThreshold = 10L * 1024 * 1024;
    private static final long sMaxdownloadDataDirSize = 100L * 1024 * 1024;
    
    public static final String XLOGTAG = "DownloadManager/StorageManager";
    private static final boolean LOGV = true;

    private StorageManager(Context context) {
        mContext = context;
        mDownloadDataDir = context.getCacheDir();
        mExternalStorageDir = Environment.getExternalStorageDirectory();
        mSystemCacheDir = Environment.getDownloadCacheDirectory();
        
        startThreadToCleanupDatabaseAndPurgeFileSystem();
    }

    /**
     * Caches the singleton instance of {@link StorageManager}
     */
    static synchronized StorageManager getInstance(Context context) {
        if (sSingleton == null) {
            sSingleton = new StorageManager(context);
        }

        return sSingleton;
    }

    synchronized void incrementNumDownloadsSoFar() {
        mNumDownloadsSoFar++;

        if (mNumDownloadsSoFar % FREQUENCY_OF_DATABASE_N_FILESYSTEM_CLEANUP == 0) {
            startThreadToCleanupDatabaseAndPurgeFileSystem();
        }
    }

    private synchronized void startThreadToCleanupDatabaseAndPurgeFileSystem() {
        if (mCleanupThread == null || !mCleanupThread.isAlive()) {
            mCleanupThread = new Thread() {
                @Override
                public void run() {
                    trimDatabase();
                }
            };
            mCleanupThread.start();
        }
    }

    /**
     * Invoked before writing bytes to the filesystem. Once enough bytes have
     * been written since the last check, it verifies that enough space remains
     * on the filesystem to write the given number of bytes.
     * Throws StopRequestException() if not. This method should be called before
     * every write.
     * 
     * @param destination destination type of the download
     * @param path target path to verify
     * @param length number of bytes being written
     * @throws StopRequestException thrown if an error occurrs
     */
    void verifySpaceBeforeWritingToFile(int destination, String path, long length)
            throws StopRequestException {
        long bytesDownloadedSoFar = incrementBytesDownloadedSinceLastCheckOnSpace(length);

        if (bytesDownloadedSoFar >= FREQUENCY_OF_CHECKS_ON_SPACE_AVAILABILITY) {
            verifySpace(destination, path, length);
        }
    }

    /**
     * Ensures enough storage is available at the target location to write the
     * given amount of bytes. If there is not enough space, throws
     * StopRequestException(), which should cause the download to fail.
     * 
     * @param destination destination type of the download
     * @param path target path to verify for the given download
     * @param length number of bytes to be written
     * @throws StopRequestException thrown if there is not enough space.
     */
    void verifySpace(int destination, String path, long length) throws StopRequestException {
        resetBytesDownloadedSinceLastCheckOnSpace();

        File dir = null;

        if (Constants.LOGV) {
            Log.i("DownloadManager", "in verifySpace, destination: " + destination + ", path: " + path + ", length: " + length);
        }
        if (path == null) {
            throw new IllegalArgumentException("path can't be null");
        }
        switch (destination) {
            case 0: // external storage
                dir = mExternalStorageDir;
                break;
            case 1: // cache partitions
            case 2:
            case 3:
                dir = mDownloadDataDir;
                break;
            case 4: // file uri
                if (path.startsWith(mExternalStorageDir.getPath())) {
                    dir = mExternalStorageDir;
                } else if (path.startsWith(mDownloadDataDir.getPath())) {
                    dir = mDownloadDataDir;
                } else if (path.startsWith(mSystemCacheDir.getPath())) {
                    dir = mSystemCacheDir;
                }
                break;
            case 5: // system cache partition
                dir = mSystemCacheDir;
                break;
            default:
                break;
        }
        if (dir == null) {
            throw new IllegalStateException("invalid combination of destination: " + destination +
                    ", path: " + path);
        }

        findSpace(dir, length, destination);
    }

    /**
     * Checks that there is enough space to store the given number of bytes.
     * Throws StopRequestException if the download should be stopped.
     */
    private synchronized void findSpace(File root, long targetBytes, int destination) throws StopRequestException {
        if (targetBytes == 0) {
            return;
        }

        if (destination == 4 || destination == 0) {
            String extStorageState = Environment.getExternalStorageState();
            if (!extStorageState.equals(Environment.MEDIA_MOUNTED)) {
                throw new StopRequestException(199,
                        "external media not mounted");
            }
        }

        long bytesAvailable = getAvailableBytesInFileSystemAtGivenRoot(root);
        /**
         * stop if the filesystem is below the low space threshold. if it is
         * the download data dir, then also check how much of its maximum
         * size is left.
         */

        if (bytesAvailable < sDownloadDataDirLowSpaceThreshold) {
            throw new StopRequestException(198,
                    "space in the filesystem rooted at: " + root
                    + " is below 10% availability. stopping this download.");
        }

        /** test if the download data directory is running low on space */
        if (root.equals(mDownloadDataDir)) {
            bytesAvailable = getAvailableBytesInDownloadsDataDir(mDownloadDataDir);
            if (bytesAvailable < sDownloadDataDirLowSpaceThreshold) {
                if (SettingsValue.THEME_LOG_DEBUG) {
                    Log.w("DownloadManager", "Downloads data dir: " + root 
                            + " is running low on space. space available (in bytes): "
                            + bytesAvailable);
                }
            }
        }
        if (bytesAvailable < targetBytes) {
            throw new StopRequestException(198,
                    "not enough free space in the filesystem rooted at: " + root
                    + " and unable to free any more");
        }
        return;
    }

    /**
     * returns the maximum download data dir size minus the sizes of the files
     * in the root directory.
     */
    private long getAvailableBytesInDownloadsDataDir(File root) {
        long size = sMaxdownloadDataDirSize;
        File[] files = root.listFiles();
        if (files != null) {
            // number of files in the root directory
            int count = files.length;
            for (int i = 0; i < count; i++) {
                File file = files[i];
                size -= file.length();
            }
            if (Constants.LOGV) {
                Log.i("DownloadManager", "available space (in bytes) in downloads data dir: " + size);
            }
        }
        return size;
    }

    /**
     * Returns the number of available bytes at the given root directory.
     *
     * @param root the root path to get available bytes of.
     * @return the number of available bytes at the given root.
     */
    private long getAvailableBytesInFileSystemAtGivenRoot(File root) {
        StatFs stat = new StatFs(root.getPath());
        // put a bit of margin (in case creating the file grows the system by a
        // few blocks)
        long availableBlocks = (long) stat.getAvailableBlocks() - 4;
        long size = stat.getBlockSize() * availableBlocks;
        if (Constants.LOGV) {
            Log.i("DownloadManager", "available space (in bytes) in filesystem rooted at: "
                    + root.getPath() + " is: " + size);
        }
        return size;
    }

    /**
     * Locates the directory where a download with the given destination
     * should be stored. For external storage the downloads directory is
     * created if needed; if that fails, StopRequestException() is thrown,
     * that will cause the download to fail.
     * @param mimeType mimeType of the file
     * @param destination destination type of the download
     * @param contentLength 'total length' of file, if known
     * @return the destination where the file should be stored
     * @throws StopRequestException if an error occurs
     */
    File locateDestinationDirectory(String mimeType, int destination, long contentLength)
            throws StopRequestException {
        File base = null;

        switch (destination) {
            case 0: // external storage
                base = new File(mExternalStorageDir.getPath() + Constants.DEFAULT_DL_SUBDIR);
                if (!base.isDirectory() && !base.mkdirs()) {
                    // Can't create download directory, e.g. because a file called "download"
                    // already exists at the root level, or the SD card filesystem is read-only.
                    throw new StopRequestException(Downloads.Impl.STATUS_FILE_ERROR,
                            "unable to create external downloads directory " + base.getPath());
                }
                break;
            case 1: // cache partitions
            case 2:
            case 3:
                base = mDownloadDataDir;
                break;
            case 5: // system cache partition
                base = mSystemCacheDir;
                break;
            default:
                throw new IllegalStateException("unexpected value for destination: " +
                        destination);
        }

        return base;
    }

    File getDownloadDataDirectory() {
        return mDownloadDataDir;
    }

    /** Removes old downloads from database entries. */
    private void trimDatabase() {
        if (Constants.LOGV) {
            Log.i("DownloadManager", "in trimDatabase");
        }
        final int maxRecordsInDatabase = 1000;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI,
                             new String[] { "_id" },
                             "status >= '200'",
                             null,
                             //order is by last modified. 
                             "lastmod");
            if (cursor == null) {
                // This isn't good - if we can't do basic queries in our database, nothing's gonna work
                if(SettingsValue.THEME_LOG_DEBUG) Log.e("DownloadManager", "null cursor in trimDatabase");
                return;
            }
            if (cursor.moveToFirst()) {
                int numDelete = cursor.getCount() - maxRecordsInDatabase;
                int columnId = cursor.getColumnIndexOrThrow("_id");
                while (numDelete > 0) {
                    Uri downloadUri = ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI,
                                                                 cursor.getLong(columnId));                
                    mContext.getContentResolver().delete(downloadUri,"", new String[0]);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                    numDelete--;
                }
            }
        } catch (SQLiteException e) {
            // trimming the database can wait
            Log.w("DownloadManager", "trimDatabase failed with exception: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private synchronized int incrementBytesDownloadedSinceLastCheckOnSpace(long val) {
        mBytesDownloadedSinceLastCheckOnSpace += val;
        return mBytesDownloadedSinceLastCheckOnSpace;
    }

    private synchronized void resetBytesDownloadedSinceLastCheckOnSpace() {
        mBytesDownloadedSinceLastCheckOnSpace = 0;
    }
}
