/*
 * Reads theme metadata JSON into a map the caller supplies, taking the JSON from a string, a
 * stream, a file or one entry of a zip archive. The overloads feed each other: the zip and file
 * versions open a stream, the stream version joins the text, and the string version does the
 * parsing. Each overload fills the given map in place and returns that same map, so callers can
 * ignore the return value. When anything fails, the map keeps whatever entries were added before
 * the failure, and the error is printed rather than thrown.
 */
package com.lenovo.launcher.theme.function;

import android.util.Log;

import com.lenovo.launcher.customui.SettingsValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    private final String TAG = "JsonParser";
    
    /**
     * Each get call throws JSONException when its key is missing or has the wrong type, which ends
     * the copying at that field. For example, if "resource_name" is absent, the map holds only
     * resource_id and resource_category. If either argument is null, the map comes back untouched.
     */
    public Map<String, String> parser(String jsonString, Map<String, String> map) {
        if((jsonString == null) || (map == null)) {
            if(SettingsValue.THEME_LOG_DEBUG) Log.e(TAG, "jasonString: " + jsonString);
            if(SettingsValue.THEME_LOG_DEBUG) Log.e(TAG, "map: " + map);
            return map;
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonString);

            // The id is read as an int and stored as decimal text, so a value of 42 becomes "42".
            String resourceId = String.valueOf(jsonObj.getInt("resource_id"));
            map.put("resource_id", resourceId);
            
            String resourceCategory = jsonObj.getString("resource_category");
            map.put("resource_category", resourceCategory);
            
            String resourceName = jsonObj.getString("resource_name");
            map.put("resource_name", resourceName);
            
            String versionCode = jsonObj.getString("resource_version");
            map.put("resource_version", versionCode);
            
            String resourceVersion = jsonObj.getString("resource_version");
            map.put("resource_version", resourceVersion);
            
            String resourceVersionname = jsonObj.getString("resource_versionname");
            map.put("resource_versionname", resourceVersionname);
            
            String resourceDescription = jsonObj.getString("resource_description");
            map.put("resource_description", resourceDescription);
            
            String resourceOriginate = jsonObj.getString("resource_originate");
            map.put("resource_originate", resourceOriginate);
            
            String resourceDeveloper = jsonObj.getString("resource_developer");
            map.put("resource_developer", resourceDeveloper);
            
            String resourceDesigner = jsonObj.getString("resource_designer");
            map.put("resource_designer", resourceDesigner);
            
            String resourcePlatform = jsonObj.getString("resource_platform");
            map.put("resource_platform", resourcePlatform);
           
            // Only the first element of "resource_contents" is read. An empty array throws
            // JSONException, which leaves just the top-level keys in the map.
            JSONObject obj = (JSONObject) jsonObj.getJSONArray("resource_contents").get(0);
            
            String category = obj.getString("category");
            map.put("category", category);
            
            String resourceTemplateversion = obj.getString("resource_templateversion");
            map.put("resource_templateversion", resourceTemplateversion);
            
            
        } catch (JSONException e) {
            // The exception is not rethrown, so callers can tell success only by checking which
            // keys are present.
            e.printStackTrace();
        }
        
        return map;
    }
    
    /**
     * Reads the whole stream with the platform default charset and concatenates the lines without
     * separators. This is harmless for JSON, because line breaks only ever sit between tokens.
     */
    public Map<String, String> parser(InputStream is, Map<String, String> map) {
        if(is == null) {
            if(SettingsValue.THEME_LOG_DEBUG) Log.e(TAG, "InputStream is null");
            return map;
        }
        InputStreamReader isr = null;
        BufferedReader br = null;
      try {
          isr = new InputStreamReader(is);
          br = new BufferedReader(isr);
        
          String line = null;
          StringBuilder builder = new StringBuilder();
          while ((line = br.readLine()) != null) {
              builder.append(line);
          }
          
          // The return value is ignored because the map is filled in place.
          parser(builder.toString(), map);
          
      } catch (IOException e) {
          e.printStackTrace();

      } finally {
          if(br != null) {
              try {
                // Closing the BufferedReader also closes the caller's stream, so that stream
                // cannot be reused after this call.
                br.close();
            } catch (IOException e) {
            }
          }
          if(isr != null) {
              try {
                isr.close();
            } catch (IOException e) {
            }
          }
      }

        return map;
    }

    /**
     * A null path, a missing path or a directory returns the map unchanged.
     */
    public Map<String, String> parser(File jsonFile, Map<String, String> map) {
        if ((jsonFile == null) || (!jsonFile.isFile())) {
            if(SettingsValue.THEME_LOG_DEBUG) Log.e(TAG, "jasonFile: " + jsonFile);
            return map;
        }
        FileInputStream fis = null;
        try {
            // A file that cannot be opened throws FileNotFoundException, an IOException that is
            // caught below.
            fis = new FileInputStream(jsonFile);

            parser(fis, map);
            
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        
        return map;
    }

    /**
     * contentPath names an entry inside the archive, such as "meta.json" as used by the extractor.
     */
    public Map<String, String> parser(File zipFile, String contentPath, Map<String, String> map) {
        if ((zipFile == null) || (!zipFile.isFile()) || (contentPath == null)) {
            if(SettingsValue.THEME_LOG_DEBUG) Log.e(TAG, "zipFile: " + zipFile);
            if(SettingsValue.THEME_LOG_DEBUG) Log.e(TAG, "contentPath: " + contentPath);
            return map;
        }
        ZipFile zf = null;
        try {
            // An archive that cannot be opened or is not a valid zip returns the map unchanged.
            zf = new ZipFile(zipFile);
        } catch (IOException e1) {
            e1.printStackTrace();
            return map;
        }
        // When the entry is absent, the archive is closed and the map is returned untouched.
        ZipEntry ze = zf.getEntry(contentPath);
        if (ze ==null) {
            try {
                zf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return map;
        }
        
        InputStream is = null;
        try {
            is = zf.getInputStream(ze);
            parser(is, map);
            
        } catch (IOException e) {
            e.printStackTrace();
            
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        
        
        // The archive is closed only after the entry stream, because that stream reads from the
        // open archive.
        if(zf != null) {
            try {
                zf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

}
