/*
 * Runnable that POSTs a text body to the /APP path of either a default host or an IP given through
 * setIp, then reports the outcome to an IHttpOpResult. setIp and setOpCallback take effect only if
 * called before run. A transport exception reports 0xff with the exception message, a non-200
 * status reports that status with "", and a 200 response reports its decoded body. A 200 response
 * with no entity produces no callback.
 */
package com.fenvoro.android.commonlib;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SendMessageRunnable implements Runnable
{
    static final String TAG = "SendMessageRunnable";
    String sendEntity = "";
    IHttpOpResult opResultCb = null;
    private String ip = null;

    public SendMessageRunnable(String msgEntity, IHttpOpResult callback)
    {
        this.sendEntity = msgEntity;
        this.opResultCb = callback;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    void setOpCallback(IHttpOpResult callback)
    {
        opResultCb = callback;
    }

    @Override
    public void run()
    {
        HttpResponse httpResponse = null;
        Log.d(TAG, "wf+++ run-0, entry");
        String strResponse = "";
        String uri = "http://www.stove-service.example/APP";
        if (!TextUtils.isEmpty(this.ip))
        {
            uri = "http://" + this.ip + "/APP";
        }

        HttpPost request = new HttpPost(uri);
        request.addHeader("Connection", "keep-alive");
        request.addHeader("Content-Type", "text/plain; charset=utf-8");

        try
        {
            // If this fails, the request is still sent, just without a body.
            StringEntity myEntity = new StringEntity(sendEntity, HTTP.UTF_8);
            request.setEntity(myEntity);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            Log.d(TAG, "wf+++ run-1, Had exception, e = " + e.getMessage());
        }
        HttpClient client = CustHttpClient.getHttpClient();
        try
        {
            httpResponse = client.execute(request);
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
            Log.d(TAG, "wf+++ run-2, Had exception, e = " + e.getMessage());
            if (opResultCb != null)
            {
                // 0xff is 255, which lies outside the HTTP status range, so the callback can tell
                // a transport failure apart from a server reply.
                opResultCb.httpOpResultFeedBack(0xff, e.getMessage());
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.d(TAG, "wf+++ run-3, Had exception, e = " + e.getMessage());
            if (opResultCb != null)
            {
                opResultCb.httpOpResultFeedBack(0xff, e.getMessage());
            }
        }
        // After either caught exception httpResponse is still null, so no second callback fires.
        if (httpResponse != null)
        {
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            if (responseCode != HttpStatus.SC_OK)
            {
                Log.d(TAG, "wf+++ run-4, Had exception, responseCode = " + responseCode);
                try
                {
                    if (httpResponse.getEntity() != null)
                    {
                        // Consuming the unread error body releases the connection back to the
                        // client.
                        httpResponse.getEntity().consumeContent();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                if (opResultCb != null)
                {
                    opResultCb.httpOpResultFeedBack(responseCode, strResponse);
                }
            }
            else
            {
                HttpEntity resEntity = httpResponse.getEntity();
                if (resEntity != null)
                {
                    try
                    {
                        // If decoding throws, strResponse stays "" and the callback still receives
                        // 200 with an empty string.
                        strResponse = EntityUtils.toString(resEntity, HTTP.UTF_8);
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                        Log.d(TAG, "wf+++ run-5, Had exception, e = " + e.getMessage());
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        Log.d(TAG, "wf+++ run-6, Had exception, e = " + e.getMessage());
                    }
                    if (resEntity != null)
                    {
                        try
                        {
                            // Releases the connection even when toString threw partway through
                            // reading.
                            resEntity.consumeContent();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (opResultCb != null)
                    {
                        Log.d(TAG, "wf+++ run-7, strResponse = " + strResponse);
                        opResultCb.httpOpResultFeedBack(responseCode, strResponse);
                    }
                }
            }
        }
    }
}
