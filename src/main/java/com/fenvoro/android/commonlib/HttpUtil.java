/*
 * Holds one shared asynchronous and one synchronous loopj HTTP client, both configured once in a
 * static initializer, and exposes thin get and post wrappers over them. Both clients are given the
 * same fixed pool of three threads, allow up to 20 connections and use a 20 s timeout.
 */
package com.fenvoro.android.commonlib;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpEntity;

public class HttpUtil {

   public final static String SERVER_URL = "http://www.appserver.example/APP";
   
   private static final int nThreads = 3;
   
   private static ThreadPoolExecutor sExecutorService = (ThreadPoolExecutor) Executors
           .newFixedThreadPool(nThreads);
   
   private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
   private static SyncHttpClient syncHttpClient = new SyncHttpClient();
   
   static {
       
       // Both clients receive the same executor, so their work shares its three threads; 20 * 1000
       // is the timeout in milliseconds.
       asyncHttpClient.setThreadPool(sExecutorService);
       asyncHttpClient.setMaxConnections(20);
       asyncHttpClient.setTimeout(20 * 1000);
       
       syncHttpClient.setThreadPool(sExecutorService);
       syncHttpClient.setMaxConnections(20);
       syncHttpClient.setTimeout(20 * 1000);
       
   }
   
   public static AsyncHttpClient getHttpClient() {
       return asyncHttpClient;
   }
   
   /**
    * Returns at once; the handler is called back when the response or failure arrives.
    */
   public static void get(String urlString, AsyncHttpResponseHandler responseHandler) {
       asyncHttpClient.get(urlString, responseHandler);
   }
   
   public static void get(String urlString, TextHttpResponseHandler responseHandler) {
       asyncHttpClient.get(urlString, responseHandler);
   }
   
   
   public static void post(String urlString, TextHttpResponseHandler responseHandler) {
       
       asyncHttpClient.post(urlString, responseHandler);
   }
   
   /**
    * Asynchronous like get; contentType is passed with the entity as the request's content type.
    */
   public static void post(Context context, String url, HttpEntity entity, String contentType, ResponseHandlerInterface responseHandler) {
       asyncHttpClient.post(context, url, entity, contentType, responseHandler);
   }
   
   /**
    * Uses the synchronous client, so the call returns only after responseHandler has handled the
    * result.
    */
   public static void post_sync(Context context, String url, HttpEntity entity, String contentType, ResponseHandlerInterface responseHandler) {
       syncHttpClient.post(context, url, entity, contentType, responseHandler);
   }
   
}
