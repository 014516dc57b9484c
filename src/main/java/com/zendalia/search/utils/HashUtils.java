/*
 * Static helpers for a search client. They cover a resource-id lookup, a channel id kept in static
 * fields with a default from InfoManager, and MD5 hex digests of bytes, strings and files. Two
 * readers turn an HTTP entity body, plain or gzip-compressed, into one UTF-8 string. Every MD5
 * method feeds one shared MessageDigest created once when the class loads.
 */
package com.zendalia.search.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;

import com.zendalia.common.Logger2;
import com.zendalia.common.StringUtils;
import com.zendalia.search.ad.InfoManager;

public class HashUtils {
	private static String channel = null;
	private static boolean useDefaultChannel = true;
	/**
	 * Returns -1 for a null context or type; getIdentifier itself returns 0 when the resource is
	 * not found.
	 */
	public static int getResourceId(Context context, String type, String name) {
	      if(context != null && type != null){
	           return context.getResources().getIdentifier(name, type, context.getPackageName());
	      }    
	     return -1;
	  }
	 public static String getChannel2(Context context){
		 Logger2.debug("Utils", StringUtils.isEmpty(channel)+" :: "+channel);
		 // An unset channel, or the values "-1" and "0", fall back to the default seid from
		 // InfoManager.
		 if(StringUtils.isEmpty(channel)||(channel.equals("-1"))||channel.equals("0"))
		 {
			 return InfoManager.getInstance(context).getDefaultSeid();
		 }
		 else 
			 return channel;
	 }
	    
    protected static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    protected static MessageDigest md5Digest; 
    static {
        md5Digest = null;
        try {
            // Created once; each digest() call also resets it, so successive md5 calls do not mix
            // their inputs.
            md5Digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            System.out.println("Ex");
        }
    } 

    public static String md5(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            FileChannel ch = in.getChannel();
            // Maps the whole file read-only and hashes it in one update, so the file length
            // decides the mapped size.
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file
                    .length());
            md5Digest.update(byteBuffer);
            return toHex(md5Digest.digest());
        } finally {
            in.close();
        }
    }
    public static String md5(String s) {
        // getBytes uses the platform default charset, so non-ASCII strings are hashed in that
        // encoding.
        return md5(s.getBytes());
    }

    /** Lower-case hex md5 of a file's bytes, as the dictionary service gives it. */
    public static String fileMd5(File file) throws IOException {
        return md5(file);
    }
    /**
     * Joins the body's lines with their line breaks removed; a null entity, a failure to open the
     * content, or a read error all return "".
     */
    public static String readEntity(HttpEntity entity){
    	String response="";
    	InputStream instream = null;
    	if(entity==null)   return response;
    	try {
			instream=entity.getContent();
		} catch (Exception e) {
			e.printStackTrace();
			return response;
		}
    	try {
			StringBuilder builder = new StringBuilder();
			BufferedReader buff1 = new BufferedReader(new InputStreamReader(instream,"UTF-8"), 8*1024);
			String line;
			while ((line = buff1.readLine()) != null) {
				builder.append(line);
			}
			response = new String(builder);
			return response;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(instream != null){
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
		}
    	return response;
    	

    }

    public static String md5(byte[] s) {
        md5Digest.update(s);
        return toHex(md5Digest.digest());
    }
    private static String toHex(byte[] buffer) {
        return toHex(buffer, 0, buffer.length);
    }
    /**
     * Writes two lowercase hex digits per byte, so a 16-byte MD5 becomes 32 characters.
     */
    private static String toHex(byte[] buffer, int start, int len) {
        StringBuffer sb = new StringBuffer(len * 2);
        int end = start + len;
        for (int i = start; i < end; i++) {
            appendHex(buffer[i], sb);
        }
        return sb.toString();
    }
    private static void appendHex(byte b, StringBuffer sb) {
        // Masking before the shift avoids sign extension: byte -1 gives nibbles 15 and 15, written
        // as "ff".
        char high = HEX_DIGITS[(b & 0xf0) >> 4];
        char low = HEX_DIGITS[b & 0x0f];
        sb.append(high);
        sb.append(low);
    }
    
    /**
     * 设置渠道号：为 "1"、"2"、"3" 时使用该渠道号，否则使用默认渠道号
     * @param seid
     */
    public static  void setChannel(Context ctx,String seid){
    	// Only "1", "2" or "3" are stored as given; anything else, null included, stores the
    	// default seid and marks the channel as default.
    	if("1".equals(seid)||"2".equals(seid)||"3".equals(seid)){
    		useDefaultChannel = false;
    		channel = seid;
    	}else{
    		useDefaultChannel = true;
    		channel = InfoManager.getInstance(ctx).getDefaultSeid();
    	}
    }
    
    public static boolean isDefaultChannel(){
    	return useDefaultChannel;
    }
     /**
      * Same as readEntity but unwraps gzip first; a body that is not gzip data raises an
      * IOException, which is caught and yields "".
      */
     public static String readGzipEntity(HttpEntity entity){
    	String response="";
    	InputStream instream = null;
    	if(entity==null)   return response;
    	try {
			instream=entity.getContent();
		} catch (Exception e) {
			e.printStackTrace();
			return response;
		}
    	try {
			StringBuilder builder = new StringBuilder();
			GZIPInputStream gzin = new GZIPInputStream(instream);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gzin,"UTF-8"));
			String line="";
			while ((line = bufferedReader.readLine()) != null) {
				builder.append(line);
			}
			response = new String(builder);
			return response;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(instream != null){
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
		}
    	return response;
    	
    } 

}
