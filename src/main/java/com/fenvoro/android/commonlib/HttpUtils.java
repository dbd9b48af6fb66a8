/*
 * Sends a text body as an HTTP POST to a fixed service URL and returns the response body as a
 * string. sendHttpPost hands the body to sendHttpClientPost, which builds the request and runs it
 * on the single shared client from getHttpClient. On status 200 the body stream is decoded by
 * changeInputStream; on any other status the entity is consumed and discarded. Every failure path
 * ends in an empty string or a null response instead of an exception.
 */
package com.fenvoro.android.commonlib;

import android.app.Application;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpUtils
{
    static final String TAG = "HttpUtils";
    private static final String encode = "utf-8";
    /**
     * Shared by all callers and all instances; stays null until the first getHttpClient call
     * builds it.
     */
    private static HttpClient mHttpClient = null;
    private String username = "";
    private String password = "";
    private String reqEntity = "";
    IHttpOpResult opResultCb = null;
    Application mStoveApplication = null;

    public HttpUtils(Application app)
    {
        mStoveApplication = app;
        Log.d(TAG, "wf+++ HttpUtils construct.");
    }

    /**
     * Synchronized on the class so two threads making the first call build only one client; the
     * thread-safe connection manager lets that one client serve several threads.
     */
    public static synchronized HttpClient getHttpClient()
    {
        if (mHttpClient == null)
        {
            HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
            // With expect-continue the client sends an "Expect: 100-continue" header and waits for
            // the server's go-ahead before sending the body.
            HttpProtocolParams.setUseExpectContinue(httpParams, true);
            // Only the connect timeout is set, at 20000 ms (20 seconds); no socket read timeout is
            // configured here.
            HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            ClientConnectionManager ccManager = new ThreadSafeClientConnManager(httpParams, schReg);

            mHttpClient = new DefaultHttpClient(ccManager, httpParams);
        }
        return mHttpClient;
    }

    public void setCallback(Object callback)
    {
        // A null callback is stored as null, but a non-null object that does not implement
        // IHttpOpResult throws ClassCastException here.
        opResultCb = (IHttpOpResult)callback;
    }

    /**
     * Returns "" when no response arrives, when the status is not 200, or when reading the body
     * fails.
     */
    public static String sendHttpPost(String reqEntity)
    {
        HttpResponse httpResponse = null;
        String result = "";
        String url = "http://www.stove-service.example/";
        int return_code = 0;

        httpResponse = sendHttpClientPost(url, reqEntity, encode);
        if (httpResponse != null)
        {
            return_code = httpResponse.getStatusLine().getStatusCode();
            Log.d(TAG, "wf+++ sendHttpClientPost-2,return_code = " + return_code);
            if (return_code == HttpStatus.SC_OK)
            {
                try
                {
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    Log.d(TAG, "wf+++ sendHttpClientPost-3, 我成功了，" + inputStream);
                    // mHttpClient is already non-null here, because sendHttpClientPost built it
                    // through getHttpClient; changeInputStream uses it only in a log line.
                    result = changeInputStream(mHttpClient, inputStream, encode);
                }
                catch (IOException e)
                {
                    Log.d(TAG, "wf+++ sendHttpClientPost-4, e= " + e);
                }
            }
            else
            {
                Log.d(TAG, "wf+++ sendHttpClientPost-5, return_code = " + return_code);
                try
                {
                    // Consuming the entity frees the pooled connection for reuse even though the
                    // error body is ignored.
                    if (httpResponse.getEntity() != null)
                    {
                        httpResponse.getEntity().consumeContent();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Synchronized, so POSTs through this path run one at a time. Each of the three caught
     * exceptions is logged and turned into a null return, which the caller treats as "no
     * response".
     */
    private static synchronized HttpResponse sendHttpClientPost(String path, String reqEntity, String encode)
    {
        Log.d(TAG, "wf+++ sendHttpClientPost-entry, reqEntity = " + reqEntity);
        try
        {
            HttpPost httpPost = new HttpPost(path);
            StringEntity myEntity = new StringEntity(reqEntity, HTTP.UTF_8);

            // Replaces the content type set on the StringEntity with an explicit text/plain UTF-8
            // header.
            httpPost.setHeader("Content-Type", "text/plain; charset=UTF-8");
            httpPost.setEntity(myEntity);
            Log.d(TAG, "wf+++ sendHttpClientPost-1,httpPost = " + httpPost);

            return getHttpClient().execute(httpPost);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            Log.d(TAG, "wf+++ sendHttpClientPost-5, Unsupported encoding Exception,  e = " + e);
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
            Log.d(TAG, "wf+++ sendHttpClientPost-6, Client Protocol Exception,  e = " + e);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.d(TAG, "wf+++ sendHttpClientPost-7, IO Exception,  e = " + e);
        }
        return null;
    }

    /**
     * Reads at most 1024 bytes per call and decodes only after the whole body is collected, so a
     * multi-byte UTF-8 character split across two reads still decodes correctly. A 2500-byte body
     * might arrive as reads of 1024, 1024 and 452. A null stream, or an IOException anywhere in
     * the loop, gives "".
     */
    private static String changeInputStream(HttpClient httpClient, InputStream inputStream, String encode)
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Log.d(TAG, "wf+++ changeInputStream-0 entry.");
        byte[] data = new byte[1024];
        String result = "";

        if (inputStream != null)
        {
            try
            {
                int len = 0;
                while ((len = inputStream.read(data)) != -1)
                {
                    Log.d(TAG, "wf+++ changeInputStream-1, len = " + len + ", data = " + data);
                    outputStream.write(data, 0, len);
                }
                result = new String(outputStream.toByteArray(), encode);
                Log.d(TAG, "wf+++ changeInputStream-2, result = " + result);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "wf+++ changeInputStream-4,will quit, httpClient = "+httpClient);

        return result;
    }
}
