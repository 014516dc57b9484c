/*
 * Finds a single value in an XML document. It returns the text of the first element with the given
 * name whose first attribute equals argName. The path overload opens the file, passes the stream
 * to the stream overload and closes it in a finally block. Both return null when the input is
 * missing, nothing matches or parsing fails. The only instance is created lazily on the first
 * gatInstance call, without locking.
 */
package com.lenovo.launcher;

import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @description :常用工具类
 */
public class XmlPareserUtil {
    private static XmlPareserUtil instance;
    
    private final String TAG = "sky";
    
    private XmlPareserUtil(){
        
    }

    /**
     * Creates the instance on the first call and returns the same one on later calls.
     */
    public static XmlPareserUtil gatInstance(){
        if(instance == null){
            instance = new XmlPareserUtil();
        }
        return instance;
    }
    
    /**
     *  xml元素解析。根据指定键值获取xml中对应的值
     * @param is  xml文件流对象
     * @param elemt 对应需要解析的元素
     * @param argName 对应需要解析元素的ID名称
     * @return String
     */
    public String parser(InputStream is,final String elemt,final String argName){
        String resultStr = null;
        if(is == null){
            Log.e(TAG, "InputStream is null");
        }else{
            XmlPullParser pullParser = Xml.newPullParser();
            try {
                // The caller's stream is read but not closed here.
                pullParser.setInput(is, "UTF-8");
//              判断事件
                int currEventType = pullParser.getEventType();
//              事件循环， 无限循环直到文档结束
                while(currEventType != pullParser.END_DOCUMENT){
                    switch (currEventType) {
                        case XmlPullParser.START_TAG:
//                            数据解析
                            if(elemt.equals(pullParser.getName()) && argName.equals(pullParser.getAttributeValue(0))){
                                // nextText moves past the element's end tag. It throws
                                // XmlPullParserException if the element has child elements; that
                                // exception is caught below and the method returns null.
                                resultStr = pullParser.nextText();
                            }
                            break;
                    }
                    // The loop stops at the first match, even if nextText returned an empty
                    // string, because that is non-null.
                    if(resultStr != null){
                        break;
                    }
                    currEventType = pullParser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resultStr;
    }
    
    /**
     * xml文件解析
     * @param contentPath xml文件所对应的绝对路径
     * @param elemt 计划解析的标签名称 ， 例如：<text id="first_app">谷歌地图</text>  表示一个tag为text，key为first_app,value为谷歌地图的数据对
     * @param argName 对应tagName的key的值
     * @return
     */
    public String parser(String contentPath, String elemt, String argName){
        String s = null;
        
        if(contentPath == null){
            s = null;
            Log.e(TAG, "contentPath is null");
        }else{
//          待解析的路径
            File contentFile = new File(contentPath);
            // A missing file returns null without logging anything.
            if(contentFile.exists()){
                InputStream is = null;
                try {
                    is = new FileInputStream(contentFile);
                    s = parser(is, elemt, argName);
                } catch (FileNotFoundException e) {
                    // FileNotFoundException can still occur for an existing path that cannot be
                    // opened, such as a directory.
                    s = null;
                } finally{
                    // The stream is closed whether parsing succeeded or not.
                    if(is != null){
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return s;
    }
}
