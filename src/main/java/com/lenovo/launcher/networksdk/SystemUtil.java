/*
 * Prepares the lelauncher storage folders and reports free space on them. A one-time init, run by
 * both space readers, creates the folder on mounted external storage and a second folder at
 * innerpath. It moves innerpath to another root when it matches the primary path, and sets it to
 * null if that folder cannot be created. readSDCard then measures the external storage root and
 * readSecondSdCard the innerpath folder, both in bytes.
 */
package com.lenovo.launcher.networksdk;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 来获得系统信息。
 */
public class SystemUtil {
    private final static String downloadPath = "lelauncher";
    private final static String sdkversion = "1.0";
    private final static String externalPath = Environment.getExternalStorageDirectory().getPath();
    public final static String sdcardpath = externalPath + File.separator + "lelauncher";
    /**
     * Not final: init may move it to the other root or set it to null, and readSecondSdCard
     * returns 0 once it is null.
     */
    public static String innerpath = "/storage/sdcard1" + File.separator + "lelauncher";

    /**
     * Makes init do its work only once; it is set before the folders are made, so a failure
     * partway is not retried.
     */
    private static boolean isInit = false;
    private static String TAG = SystemUtil.class.getSimpleName();

    /**
     * 获取网络 SDK 的版本号。
     * 
     * @return 网络 SDK 的版本号。
     */
    public static String getNetworkVersion() {
        return sdkversion;
    }

    private static void init() {

        if (!isInit) {
            isInit = true;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // 有存储的SDCard

                ToolUtils.makeSupDir(sdcardpath);
                // makeSupDir has already created the parent folders, so mkdir only needs to create
                // the final lelauncher folder.
                File f = new File(sdcardpath);
                if (f != null && !f.exists()) {
                    boolean issucess = f.mkdir();
                    LogUtil.d(TAG, "sdcardpath issucess=" + issucess);
                }
            }
            // If the primary path equals innerpath, ignoring case, innerpath switches to the other
            // root so the two readers do not measure the same folder.
            if (sdcardpath.equalsIgnoreCase(innerpath)) {

                innerpath = "/storage/sdcard0" + File.separator + "lelauncher";
            }
            ToolUtils.makeSupDir(innerpath);
            File f2 = new File(innerpath);
            if (f2 != null && !f2.exists()) {
                boolean issucess = f2.mkdir();
                // A failed mkdir makes innerpath null, which readSecondSdCard treats as no second
                // card; a folder that already exists keeps its path.
                if (!issucess) {
                    innerpath = null;
                }
                LogUtil.d(TAG, "sdcardpath issucess=" + issucess);
            }
        }
    }

    /**
     * 获取SDCARD剩余存储空间
     * 
     * @return 剩余空间（Byte）
     */
    public static long readSDCard() {
        // Runs the folder setup first; the space is then read from the external storage root
        // itself, not from sdcardpath.
        init();
        long length = 0;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();// 取得SD卡文件路径
            StatFs sf = new StatFs(sdcardDir.getPath());
            // 获取单个数据块的大小（Byte）
            long blockSize = sf.getBlockSize();
            // 空闲的数据块的数量
            long freeBlocks = sf.getAvailableBlocks();

            // SD卡空闲大小
            length = freeBlocks * blockSize;

            // 获取所有数据块数
            long allBlocks = sf.getBlockCount();

            // The logged figures are in KB (4096-byte blocks with 1000 free log 4000KB), while the
            // return value stays in bytes; 0 is returned when storage is not mounted.
            LogUtil.d("", "block大小:" + blockSize + ",block数目:" + allBlocks + ",总大小:" + blockSize * allBlocks / 1024 + "KB");
            LogUtil.d("", "可用的block数目：:" + freeBlocks + ",剩余空间:" + blockSize * freeBlocks / 1024 + "KB");
        }
        return length;
    }

    /**
     * Returns free bytes for the folder named by innerpath, or 0 when init left it null; unlike
     * readSDCard it does not check the mount state before calling StatFs.
     */
    public static long readSecondSdCard() {
        init();
        if (innerpath == null) {
            return 0;
        }
        File f = new File(innerpath);
        StatFs sf = new StatFs(f.getPath());
        // 获取单个数据块的大小（Byte）
        long blockSize = sf.getBlockSize();
        // 空闲的数据块的数量
        long freeBlocks = sf.getAvailableBlocks();

        // 获取所有数据块数
        long allBlocks = sf.getBlockCount();

        LogUtil.d("", "block大小:" + blockSize + ",block数目:" + allBlocks + ",总大小:" + blockSize * allBlocks / 1024 + "KB");
        LogUtil.d("", "可用的block数目：:" + freeBlocks + ",可用大小:" + blockSize * freeBlocks / 1024 + "KB");

        return blockSize * freeBlocks;
    }

}
