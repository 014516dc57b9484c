/*
 * Decides which address a request targets before each attempt, given the failure that caused the
 * retry, if any. DefaultURIRoller cycles through a fixed array of URIs: it stays on the current
 * one while there is no failure, advances on each failure, and wraps from the last to the first.
 */
package com.lenovo.leos.cloud.lcp.common.httpclient;

import android.util.Log;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * <p>
 * Title: URIRoller.java
 * </p>
 */
public interface URIRoller extends Serializable{
    /**
     * <p>方法说明：返回滚动到的新地址</p>
     * @param reason reason
     * @return URI
     */
    URI roll(Exception reason);
    
    /**
     * Sets the URI that roll picks onto the request; HttpRequestMachine calls this at the start of
     * every attempt.
     */
    void rollHttpRequest(HttpRequestBase httpReq,Exception reason);
    
    /**
     * 默认URI滚动器
     * <p>
     * Description: 默认URI滚动器
     * </p>
     */
    static class DefaultURIRoller implements URIRoller {
        private static final long serialVersionUID = 1L;
        
        private static final String TAG="DefaultURIRoller";
        
        /**
         * 当前使用的url
         */
        protected int current=0;
        
        /**
         * 可以使用的url
         */
        protected URI[] uriArray = null;
        
        /**
         * 实例化URI滚动器
         * @param uriStringArray 可以用来滚动的url字符串数组
         */
        public DefaultURIRoller(String ...uriStringArray){
            // With no strings, uriArray stays null and roll returns null.
            if(uriStringArray== null || uriStringArray.length==0){
                return ;
            }
            URI[] tmpUriArray=new URI[uriStringArray.length];
            int i=0;
            for(String uriStr:uriStringArray){
                try {
                    tmpUriArray[i]=new URI(uriStr);
                    i++;
                } catch (URISyntaxException e) {
                    Log.d(TAG,"URI Format error. "+uriStr,e);
                }
            }
            // When nothing parses, uriArray stays null.
            if(i>0){
                uriArray = new URI[i];
                System.arraycopy(tmpUriArray, 0, uriArray, 0, i);
            }
        }
        /**
         * 实例化URI滚动器
         * @param uriArray 可以用来滚动的url数组
         */
        public DefaultURIRoller(URI ...uriArray){
            // The given array is used as it is, so later changes to it affect rolling.
            this.uriArray=uriArray;
        }
        
        @Override
        public synchronized void rollHttpRequest(HttpRequestBase httpReq, Exception reason) {
            if(httpReq!=null){
                final URI roll = roll(reason);
                httpReq.setURI(roll);
            }
        }
        
        @Override
        public synchronized URI roll(Exception reason) {
            final URI rollURI;
            if(uriArray==null || uriArray.length==0){
                rollURI=null;
            }else{
                // Any non-null reason advances the index; for example, with three URIs, index 2
                // plus a failure gives 3 % 3 = 0, the first URI again.
                if(reason!=null){
                    current ++;
                }
                current = current % uriArray.length;
                rollURI=uriArray[current];
            }
            return rollURI;
        }
    }

}
