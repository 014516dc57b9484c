package com.lenovo.leos.cloud.lcp.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * sdcard0:mount to storage/sdcard0 or mnt/sdcard sdcard1:mount to /storage/sdcard1 or /mnt/sdcard1
 */
public final class ExternalStorage {
    /**
     * Folder name appended to a chosen root by getStorageRootPath, getBiggestStorageRootPath and
     * getFirstAvailableStorageInfo, e.g. /storage/sdcard0/LesyncDownload.
     */
    public static final String ROOT_NAME = "LesyncDownload";
    /**
     * Prefixes that getInnerSDCard accepts for persist.sys.emmc; STORAGE_SDCARD also replaces
     * /storage/emulated/ in checkAndReplaceEmulatedPath.
     */
    private static final String STORAGE_SDCARD = "/storage/sdcard";
    private static final String MNT_SDCARD = "/mnt/sdcard";

    private static final String STORAGE_SDCARD0 = "/storage/sdcard0";
    private static final String STORAGE_SDCARD1 = "/storage/sdcard1";

    private static final String MNT_SDCARD0 = "/mnt/sdcard0";
    private static final String MNT_SDCARD1 = "/mnt/sdcard1";
    private static final String MNT_SDCARD2 = "/mnt/sdcard2";

    private static final String TAG = "ExternalStorage";
    public static final byte YES = 1;
    public static final byte NO = 0;

    /**
     * Tri-state cache: null until initGetExternalStorageStateExtraSd first runs, then true only
     * when both Environment methods were found, false once a lookup threw.
     */
    private static Boolean isCanGetRealSDCardState = null;
    private static Method getRealSDCardState = null;
    private static Method getRealSDCardDirectory = null;

    /**
     * -1 means not yet checked, 0 means getVolumePaths is unavailable, 1 means
     * GETVOLUMEPATHS_METHOD holds it; checkGetVolumePathsMethod moves it off -1 once and never
     * back.
     */
    private static byte HAS_GETVOLUMEPATHS_METHOD = -1;
    private static Method GETVOLUMEPATHS_METHOD = null;

    /**
     * Set after the first lookup of Environment.isExternalStorageRemovable whether it succeeded or
     * not, so the search runs at most once and the Method field stays null after a failure.
     */
    private static boolean initIsExternalStorageRemovable = false;
    private static Method isExternalStorageRemovable;
    private static final String STORAGE_EMULATED = "/storage/emulated/";

    private ExternalStorage() {
    }
    
	/**
	 * Answers from the map filled by the last FstabReader.getStorages call: the first volume root
	 * in the map's unordered iteration that prefixes the path supplies the removable flag.
	 * Example: with {/storage/sdcard1=true}, /storage/sdcard1/a.jpg gives true. An empty map, no
	 * matching root or a null path falls through to a prefix test against the primary external
	 * directory (null path gives false).
	 */
	public static boolean isExternalStorageDirectory(Context context, String fileRealPath) {
		if (fileRealPath == null) return false;
		try {
			Set<String> storages = sStorageRemovabe.keySet();
			for (String storage:storages) {
				if (fileRealPath.startsWith(storage)) {
					return sStorageRemovabe.get(storage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileRealPath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

    /**
     * get internal sdcard path
     */
    public static String getInnerSDCard() {
        Context context = ContextUtil.getContext();
        String path = null;
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // Device hints come first, only when getVolumePaths is available. OTG type 2 trusts
        // persist.sys.emmc when it starts with /storage/sdcard or /mnt/sdcard; type 2 otherwise,
        // and type 1, consult persist.sys.fuse, where "false" means no inner card (null) and
        // "true" means the first volume path. Any other outcome drops to the scans below.
        if (checkGetVolumePathsMethod(storageManager)) {
            Log.d(TAG, "GetVolumePaths");
            String[] paths = getVolumePathsByInvoke(storageManager);
            switch (getOTGType(paths)) {
                case 0:
                    break;
                case 2:
                    Log.d(TAG, "OTGType: 2");
                    String emmc = SystemPropertiesProxy.get(context, "persist.sys.emmc");
                    Log.d(TAG, "EMMC: " + emmc);
                    if (emmc != null && (emmc.startsWith(STORAGE_SDCARD) || emmc.startsWith(MNT_SDCARD))) {
                        return emmc;
                    }
                    // fall through to the fuse check
                case 1:
                    Log.d(TAG, "OTGType: 1");
                    String fuse = SystemPropertiesProxy.get(context, "persist.sys.fuse");
                    Log.d(TAG, "fuse: " + fuse);
                    if ("false".equals(fuse)) {
                        return null;
                    } else if ("true".equals(fuse)) {
                        // getOTGType returns 1 or 2 only for a non-null array of at least two
                        // entries, so paths[0] exists here.
                        return paths[0];
                    }
                    break;
                default:
                    break;
            }
        }
        // The two vendor layouts that nest a card under /mnt/sdcard are returned as-is when that
        // directory exists; building this FstabReader also refreshes sStorageRemovabe.
        FstabReader fsReader = new FstabReader();
        List<StorageInfo> storages = fsReader.getStorages();
        for (StorageInfo storage : storages) {
            path = storage.rootPath;
            File rootPath = new File(path);
            if (rootPath.exists() && rootPath.isDirectory()) {
                if ("/mnt/sdcard/sdcard2".equals(path) || "/mnt/sdcard/extra_sd".equals(path)) {
                    Log.d(TAG, "ODM");
                    return path;
                }
            }

        }
        Log.d(TAG, "getInternalSDDirectory");
        path = getInternalSDDirectory();

        return path;

    }

    /**
     * Picks the first volume tagged emulated, or failing that the first existing volume or the
     * system default, then rewrites /storage/emulated/N into /storage/sdcardN.
     */
    private static String getInternalSDDirectory() {
        String path = findSDDirectory(StorageInfo.DISK_TYPE_EMULATED);
        return checkAndReplaceEmulatedPath(path);
    }

    /**
     * Returns the first volume whose diskType matches, even if its directory is missing; only when
     * none matches does it return the first existing volume directory it passed, and finally the
     * primary external storage path.
     */
    private static String findSDDirectory(int externalStorageType) {
        FstabReader fsReader = new FstabReader();
        List<StorageInfo> storages = fsReader.getStorages();
        String path = null;
        for (StorageInfo storage : storages) {
            File rootPath = new File(storage.rootPath);
            // 记住第一个存在的目录, 作为找不到指定类型时的备选
            if (path == null && rootPath.exists() && rootPath.isDirectory()) {
                path = storage.rootPath;
            }

            if (storage.diskType == externalStorageType) {
                return storage.rootPath;
            }
        }
        if (path == null)
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path;

    }

    /**
     * 获取外置sd
     */
    @Deprecated
    public static String getExternalSDDirectory() {
        // Same search for a removable volume; when none is tagged removable, the fallback returns
        // the first existing volume or the default storage whatever its type, whereas
        // getExternalSDCard returns null in that case.
        String path = findSDDirectory(StorageInfo.DISK_TYPE_REMOVABLE);
        return checkAndReplaceEmulatedPath(path);
    }

    /**
     * Example: /storage/emulated/0 matches and becomes /storage/sdcard0. Null or empty input is
     * returned unchanged, and because the replace needs the full /storage/emulated/ prefix, a
     * match lacking the leading slash also stays unchanged.
     */
    private static String checkAndReplaceEmulatedPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            Pattern pattern = Pattern.compile("/?storage/emulated/\\d{1,2}");// /storage/emulated/0,
                                                                             // /storage/emulated/1
            Matcher matcher = pattern.matcher(path);
            if (matcher.find()) {
                path = path.replace(STORAGE_EMULATED, STORAGE_SDCARD);
            }
        }
        return path;
    }

    /**
     * 判斷指定位存儲器是否存在
     */
    public static boolean isStorageExist(Context context) {
        // A mounted primary external storage is enough; otherwise constructing FstabReader scans
        // volume paths and fstab files, and any volume found counts as present.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FstabReader fsReader = new FstabReader();
            if (fsReader.size() <= 0)
                return false;
        }
        return true;
    }

    @Deprecated
    public static String getStorageRootPath() {
        String availableRootPath = getFirstAvailableStorage();

        return availableRootPath + (File.separator) + ROOT_NAME;
    }

    public static String getBiggestStorageRootPath(Context context) {
        String availableRootPath = getBiggestAvailableStorage(context);

        return availableRootPath + (File.separator) + ROOT_NAME;
    }

    /**
     * Starts from the first listed volume and swaps in any one that passes the write test, has
     * more than 10 MB free (availableSpace is KB, so /1024 gives MB) and strictly more space than
     * the current pick. Example: entries with 8,000 KB and 900,000 KB free, the second writable,
     * yield the second. The first entry stays when nothing beats it, even if it failed the test;
     * an empty list uses the primary external directory.
     */
    public static String getBiggestAvailableStorage(Context context) {
        FstabReader fsReader = new FstabReader();
        List<StorageInfo> list = fsReader.getStorages();
        if (list != null && list.size() != 0) {
            StorageInfo storageInfo = (StorageInfo) list.get(0);
            for (StorageInfo st : list) {
                // isValidStorage runs first in the condition, so on API 14 and later this loop
                // writes and deletes a probe file on every listed volume.
                if (isValidStorage(st) && st.availableSpace / 1024 > 10
                        && storageInfo.availableSpace < st.availableSpace) {
                    storageInfo = st;
                }
            }
            return storageInfo.rootPath;
        }
        return Environment.getExternalStorageDirectory() == null ? null : Environment
                .getExternalStorageDirectory().getAbsolutePath();
    }

    public static long getBiggestStorageAvailableSpace(Context context) {
        String path = getBiggestAvailableStorage(context);
        if (path == null || "".equals(path)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        StatFs stat = new StatFs(path);
        // Casting the first operand makes the product 64-bit: 3,000,000 blocks of 4096 bytes give
        // 12,288,000,000 bytes without int overflow. The result is in bytes, not the KB stored in
        // StorageInfo.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    /**
     * 查找第一个有效的存储目录,可能为外置TF卡和手机内置存储，如果都没有，就以第一个为准
     */
    public static String getFirstAvailableStorage() {
        // Returns the first volume in list order that passes the write test with more than 10 MB
        // free, else the first volume regardless; only an empty list uses the primary external
        // directory.
        FstabReader fsReader = new FstabReader();
        List<StorageInfo> list = fsReader.getStorages();
        if (list == null || list.size() == 0) {
        	return Environment.getExternalStorageDirectory() == null ? null:Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
        } else {
            // 侯选的存储设备
            for (StorageInfo st : list) {
                if (isValidStorage(st) && st.availableSpace / 1024 > 10) {
                    return st.rootPath;
                }
            }
            return list.get(0).rootPath;
        }
    }

    /**
     * Like getFirstAvailableStorage but returns a new StorageInfo pointing at ROOT_NAME inside the
     * chosen root and carrying only its free KB; other fields keep their defaults. Null when
     * nothing qualifies, including for an empty list, with no fallback to the first entry.
     */
    public static StorageInfo getFirstAvailableStorageInfo() {
        FstabReader fsReader = new FstabReader();
        List<StorageInfo> list = fsReader.getStorages();
        if (list.size() > 0) {
            for (StorageInfo st : list) {
                if (isValidStorage(st) && st.availableSpace / 1024 > 10) {
                    StorageInfo storageInfo = new StorageInfo();
                    storageInfo.rootPath = st.rootPath + File.separator + ROOT_NAME;
                    storageInfo.availableSpace = st.availableSpace;
                    return storageInfo;
                }
            }

        }
        return null;
    }

    /**
     * Probes writability by creating and then deleting touch.txt.tmp in the root; a leftover probe
     * file only has to be deletable. Any exception, for example createNewFile in a missing
     * directory, gives false. Below API 14 no probe runs and every volume counts as valid.
     */
    private static boolean isValidStorage(StorageInfo storageInfo) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // 通过创建并删除临时文件检测目录是否可写
            try {
                File tempFile = new File(storageInfo.rootPath + "/touch.txt.tmp");
                if (tempFile.exists()) {
                    result = tempFile.delete();
                } else {
                    result = tempFile.createNewFile();
                    if (result) {
                        result = tempFile.delete();
                    }
                }
            } catch (Exception ex) {
                LogUtil.d(ex.getMessage());
                result = false;
            }
        }
        return result;
    }

    /**
     * Free space in KB, or 0 for a null argument or when StatFs throws; e.g. 2,560 free blocks of
     * 4096 bytes give 10,240 KB.
     */
    private static long getSystemAvailableSize(File folderPath) {
        long availableSize = 0;

        if (folderPath != null) {
            try {
                StatFs stat = new StatFs(folderPath.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                availableSize = availableBlocks * blockSize / 1024;
            } catch (Exception e) {
                LogUtil.w(e.getMessage());
            }
        }

        return availableSize;
    }

    /**
     * 判断SDcard是不是有10M的容量
     */
    public static boolean hasAvailableSize() {
        // 10240 KB is 10 MB, so this accepts exactly 10 MB, while the availableSpace / 1024 > 10
        // checks elsewhere need more than 10 MB.
        File file = new File(getFirstAvailableStorage());
        return getSystemAvailableSize(file) >= 10240;
    }

    /**
     * Volume root to removable flag, cleared and refilled by every FstabReader.getStorages call
     * and read by isExternalStorageDirectory.
     */
    private static Map<String, Boolean> sStorageRemovabe = new ConcurrentHashMap<String, Boolean>();

    @SuppressWarnings("unchecked")
    private static void loadStorageVolumneList(Map<String, Boolean> deviceList) {
        // When persist.sys.switch_storage selects "sdcard", only the primary external directory is
        // recorded, marked removable. Otherwise each volume from getVolumeList contributes its
        // mPath field (a String or a File) and its mRemovable field.
        deviceList.clear();
        if (!"sdcard".equalsIgnoreCase(getSwitchStorage())) {
            Object storageManager = getStorageManager();
            Method getVolumeListMethod = null;
            if (storageManager != null) {

                // The method is matched by name among those declared on the StorageManager built
                // by getStorageManager; a null from that factory skips the lookup and leaves the
                // map empty.
                Method[] ms = storageManager.getClass().getDeclaredMethods();
                for (Method m : ms) {
                    if ("getVolumeList".equals(m.getName())) {
                        getVolumeListMethod = m;
                        break;
                    }
                }

            }

            if (getVolumeListMethod != null) {
                try {
                    getVolumeListMethod.setAccessible(true);

                    Object[] storageVolumes = (Object[]) getVolumeListMethod.invoke(storageManager);
                    for (Object storageVolume : storageVolumes) {
                        String pathString = null;
                        Boolean isRemovable = null;
                        Field[] fs = storageVolume.getClass().getDeclaredFields();
                        for (Field field : fs) {
                            String name = field.getName();
                            if ("mPath".equals(name)) {
                                field.setAccessible(true);
                                Object path = field.get(storageVolume);
                                if (path == null) {
                                    continue;
                                }
                                if (path instanceof String) {
                                    pathString = (String) path;
                                } else if (path instanceof java.io.File) {
                                    java.io.File file = (java.io.File) path;
                                    pathString = file.getAbsolutePath();
                                } else {
                                    Log.d("DEBUG", "Unsupport this type: " + path.getClass());
                                }
                            }
                            if ("mRemovable".equals(name)) {
                                field.setAccessible(true);
                                isRemovable = (Boolean) field.get(storageVolume);
                            }
                        }
                        // A volume is recorded only when both fields were read; paths containing
                        // "usb" are left out, as in findStorageInfoListByVolumePaths, so OTG
                        // drives get no entry here.
                        if (pathString != null && isRemovable != null && !pathString.contains("usb")) {
                            deviceList.put(pathString, isRemovable);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        } else {
            deviceList.put(Environment.getExternalStorageDirectory().getAbsolutePath(), Boolean.TRUE);
        }
    }

    /**
     * The first call looks getVolumePaths up and caches both the answer and the Method; a true
     * result must come before getVolumePathsByInvoke, which invokes the cached Method.
     */
    private static boolean checkGetVolumePathsMethod(StorageManager storageManager) {
        if (HAS_GETVOLUMEPATHS_METHOD != 1) {
            if (HAS_GETVOLUMEPATHS_METHOD == 0) {
                return false;
            }
            try {
                Method getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
                if (Modifier.isPublic(getVolumePaths.getModifiers())) {
                    GETVOLUMEPATHS_METHOD = getVolumePaths;
                    getVolumePaths.setAccessible(true);
                    HAS_GETVOLUMEPATHS_METHOD = 1;
                    return true;
                }
            } catch (NoSuchMethodException e) {
                Log.d(TAG, "checkGetVolumePathsMethod exception:", e);
            }

            HAS_GETVOLUMEPATHS_METHOD = 0;
            return false;
        }
        return true;
    }

    /**
     * Returns null when the invocation fails, which getOTGType treats as type 0.
     */
    private static String[] getVolumePathsByInvoke(StorageManager storageManager) {
        String[] paths = null;
        try {
            paths = (String[]) GETVOLUMEPATHS_METHOD.invoke(storageManager);
        } catch (Exception e) {
            Log.d(TAG, "getVolumePathsByInvoke exception:", e);
        }
        return paths;
    }

    /**
     * Classifies volume order: 1 when the second path mentions usbotg, 2 when only the third does,
     * 0 otherwise or for null. Examples: [/storage/sdcard0, /storage/usbotg] gives 1;
     * [/storage/sdcard0, /storage/sdcard1, /storage/usbotg] gives 2; [/storage/sdcard0,
     * /storage/sdcard1] gives 0.
     */
    private static int getOTGType(String[] paths) {
        int otg = 0;
        if (paths != null) {
            if (paths.length > 2 && paths[2].contains("usbotg")) {
                if (paths[1].contains("usbotg")) {
                    otg = 1;
                } else {
                    otg = 2;
                }
            } else if (paths.length > 1 && paths[1].contains("usbotg")) {
                otg = 1;
            }
        }
        return otg;
    }

    /**
     * Resolves getRealSDCardState and getRealSDCardDirectory once. getDeclaredMethod throws when a
     * method is missing, so the flag ends true only if both exist; if the second lookup throws,
     * the catch sets it false although the first Method was already stored. A non-null flag is
     * never recomputed.
     */
    private static boolean initGetExternalStorageStateExtraSd() {
        if (isCanGetRealSDCardState == null) {
            try {
                Method method = Environment.class.getDeclaredMethod("getRealSDCardState");
                if (method != null) {
                    method.setAccessible(true);
                    getRealSDCardState = method;
                    isCanGetRealSDCardState = true;
                    Log.d(TAG, "init getRealSDCardState yes");
                } else {
                    Log.d(TAG, "init getRealSDCardState no");
                }
                method = Environment.class.getDeclaredMethod("getRealSDCardDirectory");
                if (method != null) {
                    method.setAccessible(true);
                    getRealSDCardDirectory = method;
                    Log.d(TAG, "init getRealSDCardDirectory yes");
                } else {
                    Log.d(TAG, "init getRealSDCardDirectory no");
                }
            } catch (Exception e) {
                isCanGetRealSDCardState = false;
                Log.d(TAG, "init getRealSDCardState|getRealSDCardDirectory exception", e);
            }
        }
        return isCanGetRealSDCardState;
    }

    /**
     * Call only after initGetExternalStorageStateExtraSd returned true; the static method is
     * invoked with a null receiver, and any failure, including a null Method, reads as not
     * mounted.
     */
    private static boolean isMountedByGetRealSDCardState() {
        boolean isMounted = false;
        try {
            String state = (String) getRealSDCardState.invoke(null);
            isMounted = Environment.MEDIA_MOUNTED.equalsIgnoreCase(state);
        } catch (Exception e) {
            Log.d(TAG, "isMountedByGetExternalStorageStateExtraSd", e);
        }
        return isMounted;
    }

    /**
     * Returns the path only when the reflected method yields an existing file; null otherwise or
     * on failure.
     */
    private static String getExternalSDCardByGetRealSDCardDirectory() {
        String path = null;
        try {
            File file = (File) getRealSDCardDirectory.invoke(null);
            if (file != null && file.exists()) {
                path = file.getAbsolutePath();
            }
        } catch (Exception e) {
            Log.d(TAG, "getExternalSDCardByGetRealSDCardDirectory", e);
        }
        return path;
    }

    /**
     * 获取外置SD卡路径
     */
    public static String getExternalSDCard() {
        Context context = ContextUtil.getContext();
        boolean usePersistSys = false;
        String path = null;
        // Resolution order: the reflected Environment methods answer outright when present, with
        // null when the card is unmounted. Otherwise the getVolumePaths layout may set path with
        // usePersistSys true, and that path must then pass isValidMountPoint. Without such an
        // answer the fstab scan returns /mnt/sdcard for the two vendor layouts, else the first
        // existing removable volume, else null.
        if (initGetExternalStorageStateExtraSd()) {
            if (!isMountedByGetRealSDCardState()) {
                return null;
            }
            if (getRealSDCardDirectory != null) {
                return getExternalSDCardByGetRealSDCardDirectory();
            }
        }
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (checkGetVolumePathsMethod(storageManager)) {
            Log.d(TAG, "GetVolumePaths");
            String[] paths = getVolumePathsByInvoke(storageManager);
            switch (getOTGType(paths)) {
                case 0: {
                    // Type 0 with volume paths: the primary external directory counts as the
                    // external card only if Environment reports it removable and it appears in the
                    // list. Otherwise usePersistSys stays false and the scan below decides.
                    if (paths == null || paths.length <= 0) {
                        break;
                    }

                    String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        // initIsExternalStorageRemovable is set in finally, so a failed lookup is
                        // not retried on later calls.
                        if (!initIsExternalStorageRemovable) {
                            try {
                                Method isExternalStorageRemovableMethodTemp = Environment.class.getMethod("isExternalStorageRemovable");
                                if (Modifier.isPublic(isExternalStorageRemovableMethodTemp.getModifiers())
                                    && Modifier.isStatic(isExternalStorageRemovableMethodTemp.getModifiers())) {
                                    isExternalStorageRemovable = isExternalStorageRemovableMethodTemp;
                                }
                            } catch (Exception e) {

                            } finally {
                                initIsExternalStorageRemovable = true;
                            }
                        }
                        if (isExternalStorageRemovable != null) {
                            try {
                                boolean isRemovable = (Boolean) isExternalStorageRemovable.invoke(null);
                                if (isRemovable) {
                                    for (String pathItem : paths) {
                                        if (defaultPath.equals(pathItem)) {
                                            return pathItem;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                    break;
                case 2: {
                    Log.d(TAG, "OTGType: 2");
                    String emmc = SystemPropertiesProxy.get(context, "persist.sys.emmc");
                    Log.d(TAG, "EMMC: " + emmc);
                    // Type 2 maps persist.sys.emmc to the other slot: emmc /storage/sdcard1 or
                    // /mnt/sdcard2 puts the external card at sdcard0, emmc /storage/sdcard0 or
                    // /mnt/sdcard puts it at sdcard1; a /mnt/ emmc tries the /mnt/ form first and
                    // uses /storage/ when it is missing. Example: emmc /mnt/sdcard with no
                    // /mnt/sdcard1 gives /storage/sdcard1. Any other value, null included, leaves
                    // path null.
                    if (!"/storage/sdcard1".equals(emmc) && !"/mnt/sdcard2".equals(emmc)) {
                        if ("/storage/sdcard0".equals(emmc) || "/mnt/sdcard".equals(emmc)) {
                            usePersistSys = true;
                            if (emmc.startsWith("/mnt/")) {
                                path = "/mnt/sdcard1";
                                if (!(new File(path).exists())) {
                                    path = "/storage/sdcard1";
                                }
                            } else {
                                path = "/storage/sdcard1";
                            }
                        }
                    } else {
                        usePersistSys = true;
                        if (emmc.startsWith("/mnt/")) {
                            path = "/mnt/sdcard0";
                            if (!(new File(path).exists())) {
                                path = "/storage/sdcard0";
                            }
                        } else {
                            path = "/storage/sdcard0";
                        }
                    }
                    // fall through to the fuse check
                }
                case 1: {
                    Log.d(TAG, "OTGType: 1");
                    // persist.sys.fuse overrides the type 2 result: "false" makes the first volume
                    // path the external card, "true" means there is none. Any other value keeps
                    // the path chosen above, or nothing for type 1.
                    String fuse = SystemPropertiesProxy.get(context, "persist.sys.fuse");
                    Log.d(TAG, "fuse: " + fuse);
                    if ("false".equals(fuse)) {
                        usePersistSys = true;
                        path = paths[0];
                    } else if ("true".equals(fuse)) {
                        return null;
                    }
                    break;
                }
            }
        }
        // Whatever branch produced it, the candidate must be an existing readable, writable
        // directory with nonzero size; a null or failing one clears usePersistSys so the scan
        // runs.
        if (!isValidMountPoint(path)) {
            usePersistSys = false;
            path = null;
        }

        if (!usePersistSys) {
        	FstabReader fsReader = new FstabReader();
            List<StorageInfo> storages = fsReader.getStorages();
            for (StorageInfo storage: storages) {
                // path is reassigned on each pass, but the result comes only from the vendor match
                // or from the removable-volume search after the loop.
                path = storage.rootPath;
                File rootPath = new File(path);
                if (rootPath.exists() && rootPath.isDirectory()) {
                    if ("/mnt/sdcard/sdcard2".equals(path) || "/mnt/sdcard/extra_sd".equals(path)) {
                        Log.d(TAG, "ODM");
                        // For these layouts the /mnt/sdcard mount is returned rather than the
                        // matched subdirectory.
                        return MNT_SDCARD;
                    }
                }
            }
            Log.d(TAG, "getExternalSDNullDirectory");
            return getExternalSDNullDirectory(context);
        }

        if (path != null && !new File(path).exists()) {
            return null;
        }

        return path;
    }
    
    /**
     * Unlike findSDDirectory there is no fallback: it returns the first volume that exists as a
     * directory and carries the requested type, or null. Entries with a null root are skipped.
     */
    private static String findSDNullDirectory(int externalStorageType) {
        FstabReader fsReader = new FstabReader();
        List<StorageInfo> storages = fsReader.getStorages();
        String path = null;
        for (StorageInfo storage : storages) {
            path = storage.rootPath;
            if (path == null) {
                continue;
            }
            
            File rootPath = new File(path);
            if (rootPath.exists() && rootPath.isDirectory()) {
                if (storage.diskType == externalStorageType) {
                    return path;
                }
            }
        }

        return null;
    }

    private static String getExternalSDNullDirectory(Context context) {
        return findSDNullDirectory(StorageInfo.DISK_TYPE_REMOVABLE);
    }

    /**
     * Valid means non-empty, an existing readable and writable directory, and a total size of at
     * least 1 KB after integer division. Example: 8 blocks of 4096 bytes give 32 KB and pass; a
     * zero block count fails.
     */
    private static boolean isValidMountPoint(String rootPath) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(rootPath)) {
            File filePath = new File(rootPath);
            if (filePath.exists() && filePath.isDirectory() && filePath.canRead()
                && filePath.canWrite()) {
                StatFs statFs = new StatFs(rootPath);
                long totalBlocks = statFs.getBlockCount();
                long totalBlocksSize = totalBlocks * statFs.getBlockSize() / 1024;
                isValid = (totalBlocksSize > 0);
            }
        }
        return isValid;
    }

    /**
     * Builds a new StorageManager through its constructor instead of getSystemService: KITKAT and
     * later take a ContentResolver and the main Looper, earlier releases only the Looper. Any
     * reflection failure returns null.
     */
    private static Object getStorageManager() {
        try {
            Class<?> managerClazz = Class.forName("android.os.storage.StorageManager");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Constructor<?> constructor = managerClazz.getConstructor(ContentResolver.class, Looper.class);
                return constructor.newInstance(ContextUtil.getContext().getContentResolver(), Looper.getMainLooper());
            }

            Constructor<?> constructor = managerClazz.getConstructor(Looper.class);
            return constructor.newInstance(Looper.getMainLooper());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads persist.sys.switch_storage through Build.getString by reflection. The value must split
     * on commas into exactly two parts with the second not "0", and then the first part is
     * returned. Examples: "sdcard,1" gives "sdcard"; "sdcard,0" and "sdcard" give null, as does
     * any failure.
     */
    private static String getSwitchStorage() {
        try {
            Method getMethod = Build.class.getDeclaredMethod("getString", String.class);
            if (getMethod != null) {
                getMethod.setAccessible(true);
                String characteristics = (String) getMethod.invoke(null, "persist.sys.switch_storage");
                if (characteristics != null) {
                    String[] sp = characteristics.split(",");
                    if (sp.length == 2 && !"0".equals(sp[1])) {
                        return sp[0];
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.w(e);
        }
        return null;
    }

    /**
     * One storage volume. FstabReader fills availableSpace and totalSpace in KB, and getStorages
     * reassigns diskType from sStorageRemovabe on every call.
     */
    public static class StorageInfo {

        public static final int DISK_TYPE_UNKNOWN = 0;

        public static final int DISK_TYPE_EMULATED = 1;

        public static final int DISK_TYPE_REMOVABLE = 2;

        /**
         * Free block count at scan time; likes compares it and treats zero as never alike.
         */
        public int availableBlocks;

        public long availableSpace;

        public long totalSpace;

        public String rootPath;

        public int diskType;

        /**
         * Spots one filesystem seen under two paths: equal free blocks, free KB and total KB, with
         * this side's availableBlocks nonzero. The path is not compared, which complements equals.
         */
        public boolean likes(Object obj) {
            boolean result = false;
            if (obj != null && obj instanceof StorageInfo) {
                StorageInfo other = (StorageInfo) obj;

                result = (availableBlocks != 0 && availableSpace == other.availableSpace
                    && availableBlocks == other.availableBlocks && totalSpace == other.totalSpace);
            }
            return result;
        }

        /**
         * Equality is by rootPath alone and tolerates null, so List.contains rejects a second
         * entry for the same path whatever its sizes.
         */
        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj != null && obj instanceof StorageInfo) {
                StorageInfo other = (StorageInfo) obj;

                result = (rootPath == other.rootPath || (rootPath != null && rootPath.equals(other.rootPath)));
            }
            return result;
        }

        @Override
        public int hashCode() {
            // Concatenating with an empty string turns a null path into "null", so two null roots
            // hash alike, as equals requires.
            return ("" + rootPath).hashCode();
        }

    }

    /**
     * The volume list is built once in the constructor; getStorages only reclassifies it, so a new
     * FstabReader is needed to see volumes mounted later.
     */
    public static final class FstabReader {
        public FstabReader() {
            init();
        }

        List<StorageInfo> storages;

        private String etcDirectoryPath = "/system/etc/";

        String fstabFileSubfix = ".fstab";

        /**
         * Counts the volumes found at construction without refreshing the removable map.
         */
        public int size() {
            return storages == null ? 0 : storages.size();
        }

        /**
         * Refreshes sStorageRemovabe, then sets each diskType: true gives REMOVABLE, false
         * EMULATED. A ConcurrentHashMap holds no null values, so a null lookup means the path is
         * absent; it then becomes UNKNOWN when the map is empty and EMULATED otherwise. The
         * returned list is this reader's own field.
         */
        public List<StorageInfo> getStorages() {
            loadStorageVolumneList(sStorageRemovabe);
            for (StorageInfo si: storages) {
                Boolean removable = sStorageRemovabe.get(si.rootPath);
                if (removable == null) {
                    si.diskType = sStorageRemovabe.containsKey(si.rootPath) || sStorageRemovabe.isEmpty()
                        ?StorageInfo.DISK_TYPE_UNKNOWN: StorageInfo.DISK_TYPE_EMULATED;
                } else {
                    if (removable) {
                        si.diskType = StorageInfo.DISK_TYPE_REMOVABLE;
                    } else {
                        si.diskType = StorageInfo.DISK_TYPE_EMULATED;
                    }
                }
            }
            return storages;
        }

        private void init() {
            storages = getStorageInfoList();
        }
        
        /**
         * Every non-empty, non-usb volume path that exists, is readable and writable and reports
         * nonzero block count and size becomes a StorageInfo with KB sizes. Returns true only when
         * the list ends non-empty, which skips the fstab scan; false when getVolumePaths is
         * unavailable or returns null.
         */
        protected boolean findStorageInfoListByVolumePaths(List<StorageInfo> storageList) {
            Context context = ContextUtil.getContext();
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (checkGetVolumePathsMethod(storageManager)) {
            	String[] paths = getVolumePathsByInvoke(storageManager);
                if (paths != null) {
                    for (String path : paths) {
                        if (!TextUtils.isEmpty(path) && !path.contains("usb")) {
                            File rootPath = new File(path);
                            if (rootPath.exists()) {
                                StatFs stat = new StatFs(path);
                                if (rootPath.canRead() && rootPath.canWrite()) {
                                    if (stat.getBlockCount() > 0 && stat.getBlockSize() > 0) {
                                        StorageInfo storageInfo = new StorageInfo();
                                        storageInfo.availableBlocks = stat.getAvailableBlocks();
                                        // Multiplying by 1L first keeps the product 64-bit:
                                        // 4,000,000 free blocks of 4096 bytes is 16,384,000,000
                                        // bytes, beyond int range, or 16,000,000 KB after the
                                        // division.
                                        storageInfo.availableSpace = stat.getAvailableBlocks()
                                            * 1L * stat.getBlockSize() / 1024;
                                        storageInfo.totalSpace = stat.getBlockCount()
                                            * 1L * stat.getBlockSize() / 1024;
                                        storageInfo.rootPath = path;
                                        // contains uses path equality, so a path listed twice is
                                        // kept once.
                                        if (!storageList.contains(storageInfo)) {
                                            storageList.add(storageInfo);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    return storageList.size() > 0;
                }
            }
            return false;
        }

        private List<StorageInfo> getStorageInfoList() {
            final List<StorageInfo> storageList = new ArrayList<StorageInfo>();
            
            // The fstab or default-storage scan runs only when volume paths gave nothing; it drops
            // entries equal by path or alike by sizes, so one filesystem under two mount points
            // appears once, under the first path seen.
            if (!findStorageInfoListByVolumePaths(storageList)) {
	            iterateFileSystem(new OnFsFoundListener() {
	                @Override
	                public void onFsFound(StorageInfo storageInfo) {
	                    boolean alikes = isExistsLikeStorage(storageList, storageInfo);
	                    if (!storageList.contains(storageInfo) && !alikes) {
	                        storageList.add(storageInfo);
	                    }
	                }
	
	                private boolean isExistsLikeStorage(List<StorageInfo> storages, StorageInfo storageInfo) {
	                    boolean alikes = false;
	                    for (StorageInfo storage : storages) {
	                        if (storage.likes(storageInfo)) {
	                            alikes = true;
	                            break;
	                        }
	                    }
	                    return alikes;
	                }
	            });
            }
            return storageList;
        }

        /**
         * Lists files ending in .fstab in /system/etc; null when the directory is missing or is a
         * regular file, and listFiles itself returns null on an I/O error.
         */
        private File[] findFstabFiles() {
            File etcDirectory = new File(etcDirectoryPath);
            if (etcDirectory.exists() && !etcDirectory.isFile()) {
                File[] fstabFiles = etcDirectory.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename != null && filename.endsWith(fstabFileSubfix);
                    }
                });
                return fstabFiles;
            } else {
                return null;
            }
        }

        /**
         * Without fstab files the primary external directory is the only candidate; otherwise each
         * file is parsed in listFiles order.
         */
        protected void iterateFileSystem(OnFsFoundListener listener) {
            File[] fstabFiles = findFstabFiles();
            if (fstabFiles == null || fstabFiles.length == 0) {
                browseDefaultStorage(listener);
            } else {
                for (File fstabFile : fstabFiles) {
                    browseFstabFile(listener, fstabFile);
                }
            }
        }

        /**
         * Reports the primary external directory when it exists, with sizes in KB; unlike the
         * fstab parser it does not require read and write access or a nonzero total size.
         */
        public void browseDefaultStorage(OnFsFoundListener listener) {
            File externalStoraegFile = Environment.getExternalStorageDirectory();
            if (externalStoraegFile != null && externalStoraegFile.exists()) {
                String path = externalStoraegFile.getAbsolutePath();
                StatFs stat = new StatFs(path);

                StorageInfo storageInfo = new StorageInfo();
                storageInfo.availableBlocks = stat.getAvailableBlocks();
                storageInfo.availableSpace = stat.getAvailableBlocks() * 1L * stat.getBlockSize() / 1024;
                storageInfo.totalSpace = stat.getBlockCount() * 1L * stat.getBlockSize() / 1024;
                storageInfo.rootPath = path;
                listener.onFsFound(storageInfo);
            }
        }

        /**
         * Parses dev_mount lines, whose third whitespace-separated token is the mount point:
         * "dev_mount sdcard /mnt/sdcard auto" yields /mnt/sdcard. The split is on single
         * whitespace characters, so two separators in a row produce an empty token and shift the
         * fields. A mount point must be readable and writable and report nonzero total KB; a read
         * error ends this file's scan but keeps volumes already reported.
         */
        @SuppressWarnings("resource")
        private void browseFstabFile(OnFsFoundListener listener, File fstabFile) {
            if (fstabFile.exists()) {
                InputStreamReader inputStreamReader = null;
                BufferedReader bufferedReader = null;
                try {
                    inputStreamReader = new InputStreamReader(new FileInputStream(fstabFile), "UTF-8");
                    if (inputStreamReader != null) {
                        bufferedReader = new BufferedReader(inputStreamReader);
                        String line = bufferedReader.readLine();
                        while (line != null) {
                            if (line.startsWith("dev_mount")) {
                                String[] paths = line.split("\\s");
                                // The next line must be read before continue, or the loop would
                                // test the same line again.
                                if (paths == null || paths.length < 3) {
                                    line = bufferedReader.readLine();
                                    continue;
                                }
                                String path = paths[2];
                                File rootPath = new File(path);
                                if (rootPath.canRead() && rootPath.canWrite()) {
                                    StatFs stat = new StatFs(path);

                                    StorageInfo storageInfo = new StorageInfo();
                                    storageInfo.availableBlocks = stat.getAvailableBlocks();
                                    storageInfo.availableSpace = stat.getAvailableBlocks() * 1L * stat.getBlockSize() / 1024;
                                    storageInfo.totalSpace = stat.getBlockCount() * 1L * stat.getBlockSize() / 1024;
                                    storageInfo.rootPath = path;
                                    if (storageInfo.totalSpace > 0) {
                                        listener.onFsFound(storageInfo);
                                    }

                                }
                            }
                            line = bufferedReader.readLine();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the file stream even after a parse error.
                    IOUtil.close(inputStreamReader);
                    IOUtil.close(bufferedReader);
                }
            }
        }

        // 文件系统发现监听器
        public interface OnFsFoundListener {
            /**
             * Called once per discovered volume, before any de-duplication; the listener decides
             * whether to keep it.
             */
            void onFsFound(StorageInfo storageInfo);
        }
    }

    /**
     * Free bytes on the root chosen by getFirstAvailableStorage, using the primary external
     * directory when that choice is null or empty.
     */
    public static long getFirstAvailableSize() {
        String path = getFirstAvailableStorage();
        if (path == null || "".equals(path)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        StatFs stat = new StatFs(path);
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }
    
    /**
     * 系统默认存储, 即getExternalStorageDirectory
     */
    public static String getSystemDefaultStorage() {
        // The primary external directory, only when it is mounted and exists; null otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalRoot = Environment.getExternalStorageDirectory();
            if (externalRoot.exists()) {
                return externalRoot.getAbsolutePath();
            }
        }
        return null;
    }
    
    
    /**
     * Free bytes at the given path; unlike getSystemAvailableSize, no exception from StatFs is
     * caught here.
     */
    public static long getStorageSize(String path){
        StatFs stat = new StatFs(path);
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }
    
    private static long getBlockCountLong(StatFs statFs) {
        // The long-returning StatFs getters exist from JELLY_BEAN_MR2; older releases widen the
        // int results.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getBlockCountLong();
        } else {
            return (long) statFs.getBlockCount();
        }
    }

    private static long getAvailableBlocksLong(StatFs statFs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getAvailableBlocksLong();
        } else {
            return (long) statFs.getAvailableBlocks();
        }
    }
    
    private static long getBlockSizeLong(StatFs statFs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getBlockSizeLong();
        } else {
            return (long) statFs.getBlockSize();
        }
    }

    /**
     * Null unless primary external storage is mounted. The external card wins when it exists,
     * reports blocks and has more than 10 MB free, here computed in MB rather than KB; otherwise
     * getInnerSDCard's answer is returned, which may itself be null.
     */
    public static String getDefaultDownloadSDCard(Context context) {
        String path = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = getExternalSDCard();
            String backupPath = null;
            boolean useExt = false;
            if (path != null) { // 有扩展卡
                try {
                    File externalStorageFile = new File(path);
                    if (externalStorageFile.exists()) {
                        StatFs stat = new StatFs(path);
                        if (getBlockCountLong(stat) > 0
                            && (1L * getAvailableBlocksLong(stat) * getBlockSizeLong(stat) / 1024 / 1024) > 10) {
                            return path;
                        }
                    }
                } catch (Exception e) {
                    Log.e("BackupLocationHelper", "getDefaultDownloadSDCard", e);
                }
            }
            backupPath = getInnerSDCard();
            Log.d(TAG, "useExternal:" + useExt);
            Log.d(TAG, "getExternalSDCard:" + path);
            Log.d(TAG, "getInnerSDCard:" + backupPath);
            // Reaching this point means the external card was absent, missing, too small or failed
            // StatFs, so the inner card path is returned.
            if (!useExt || path == null) {
                path = backupPath;
            }
        }
        return path;
    }

}
