/*
 * Keeps a process-wide list of URI paths that HttpRequestMachine refuses to request; response
 * headers handled by HttpRequestMachine add paths to it and remove them. The list can be saved to
 * a private app file as one path per line and read back, and reading only adds paths, so entries
 * already in memory stay.
 */
package com.lenovo.leos.cloud.lcp.common.httpclient;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * <p>
 * Description:此类主要用来标识不支持的域名
 * </p>
 * 
 */
public class LcpHttpOptions {

    private static final String BAN_LIST_FILE = "banListFile";

    /**
     * getBanList hands out this live synchronized list, so callers see later changes and single
     * calls such as contains are synchronized.
     */
    private static final List<String> URL_BAN_LIST = Collections
            .synchronizedList(new ArrayList<String>());

    /**
     * Removes every equal entry, although addBanUri keeps at most one copy.
     */
    public static synchronized void removeBanUri(String urlBan) {
        Iterator<String> iterator = URL_BAN_LIST.iterator();
        while (iterator.hasNext()) {
            String nextUri = iterator.next();
            if (nextUri.equals(urlBan)) {
                iterator.remove();
            }
        }
    }

    public static synchronized void addBanUri(String urlBan) {
        if (!URL_BAN_LIST.contains(urlBan)) {
            URL_BAN_LIST.add(urlBan);
        }
    }

    public static List<String> getBanList() {
        return URL_BAN_LIST;
    }

    /**
     * Overwrites the file, so an empty list leaves an empty file; errors are logged, not thrown.
     */
    public static synchronized void saveBanListToFile() {
        BufferedWriter writer = null;
        Context context = ContextUtil.getContext();
        try {
            FileOutputStream output = context.openFileOutput(BAN_LIST_FILE, Context.MODE_PRIVATE);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(output);
            writer = new BufferedWriter(outputStreamWriter);
            if (URL_BAN_LIST.size() > 0) {
                for (String path : URL_BAN_LIST) {
                    writer.write(path);
                    writer.newLine();
                }
            } else {
                writer.write("");
            }
            writer.flush();
        } catch (Exception e) {
            LogUtil.w(e);
        } finally {
            IOUtil.close(writer);
        }
    }

    /**
     * Blank lines are skipped and duplicates are dropped by addBanUri; a missing file is logged
     * and leaves the list unchanged.
     */
    public static synchronized void getBanListFormFile(Context context) {
        BufferedReader reader = null;
        try {
            FileInputStream fileInputStream = context.openFileInput(BAN_LIST_FILE);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            reader = new BufferedReader(inputStreamReader);
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    LcpHttpOptions.addBanUri(line);
                }
            }
        } catch (Exception e) {
            LogUtil.w(e);
        } finally {
            IOUtil.close(reader);
        }
    }
}
