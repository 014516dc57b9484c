/*
 * Receives package broadcasts and, when a package is removed, drops that package's entries from a
 * search history kept under "keyword" in the "search_location_app" preferences. The history is a
 * comma-separated list of package/class entries, possibly wrapped in brackets. It is parsed,
 * filtered against the removed package and written back in the same format.
 */
package com.lenovo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class PackageChangedReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        // The scheme-specific part of a package URI is the package name, e.g.
        // "package:com.example.app" gives "com.example.app". The intent is expected to carry data.
        String packageName = intent.getData().getSchemeSpecificPart();
       
        if (packageName == null || packageName.length() == 0) {
            // they sent us a bad intent
            return;
        }
        LauncherAppState.setApplicationContext(context.getApplicationContext());   

        Log.i("yyc1114", "yyc1114 uninstall ...........");
        final SharedPreferences searchLocationHistoryShare = context.getSharedPreferences("search_location_app", Context.MODE_PRIVATE);

        if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
        String tmp = searchLocationHistoryShare.getString("keyword", null);
            // A value stored as "[a/b, c/d]" loses its brackets here and is saved at once, before
            // any filtering.
            if (!TextUtils.isEmpty(tmp) && tmp.startsWith("[") && tmp.endsWith("]")) {
                tmp = tmp.substring(1, tmp.length() - 1); searchLocationHistoryShare.edit().putString("keyword", tmp).commit();
            }
            if ((tmp != null) && (tmp.length() != 0)) {
                ArrayList<String> remaining = new ArrayList<String>();
                String[] historyArray = tmp.split(",");
                for (int i1 = 0; i1 < historyArray.length; i1++) {
                    String pkg;
                    String className;
                    int split_position = historyArray[i1].indexOf("/");
                    int historylength = historyArray[i1].length();
                    // Each entry needs a '/' separating package from class. Only the part before
                    // it is compared with the removed package.
                    pkg = historyArray[i1].substring(0, split_position);
                    className = historyArray[i1].substring(split_position + 1, historylength);
                    if (!packageName.equals(pkg)) {
                        remaining.add(pkg + "/" + className);
                            }
                }
                // ArrayList.toString gives "[a/b, c/d]". Stripping brackets and spaces yields
                // "a/b,c/d", and an empty list "[]" yields "", which clears the history.
                String str = remaining.toString();
                if(str.length()>1){
                    str = str.substring(1, str.length() - 1).replace(" ","");
                }
                Log.i("yyc1114", "yyc1114 uninstall .." + str.toString());
                searchLocationHistoryShare.edit().putString("keyword","").commit();
                searchLocationHistoryShare.edit().putString("keyword", str).commit();
            }
        }
    }
}
