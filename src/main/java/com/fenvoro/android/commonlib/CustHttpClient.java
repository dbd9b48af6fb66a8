/*
 * Builds lazily created, cached Apache HttpClient instances for plain and HTTPS traffic, and posts
 * string bodies through the plain one. getHttpClient and getHttpsClient each set up HTTP/1.1,
 * UTF-8, three timeouts and a thread-safe pooled connection manager once, then return that same
 * client on later calls. post builds a POST with a UTF-8 StringEntity, executes it on the cached
 * plain client and returns the response body. The key store used by getHttpsClient must be set
 * through setTrustStore before its first call, because the client is built only once.
 */
package com.fenvoro.android.commonlib;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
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
import org.apache.http.util.EntityUtils;

    public class CustHttpClient {
           
		static final String TAG = "CustHttpClient";
    	private static final String CHARSET = "UTF-8";
    	private static HttpClient mCustHttpClient;
    	private static HttpClient mCustHttpsClient;
    	/**
    	 * All in milliseconds: connecting may take 6 s, waiting for a free pooled connection 1 s,
    	 * and a socket read may stall 10 s.
    	 */
    	private static final int CONNECT_TIMEOUT = 6000;
    	private static final int TIMEOUT = 1000;
    	private static final int SO_TIMEOUT = 10000;
    	
        public static KeyStore getTrustStore() {
			return trustStore;
		}

		public static void setTrustStore(KeyStore trustStore) {
			CustHttpClient.trustStore = trustStore;
		}

		/**
		 * Read only when getHttpsClient first builds its client; setting it afterwards does not
		 * change a client that already exists.
		 */
		private static KeyStore trustStore;

    	private static CustHttpClient instance = new CustHttpClient();
    	private static String sendEntity = "";
    	private int nThreads = 3;
    	/**
    	 * Fixed pool of three threads held by the single instance; setThreadPoolSize resizes it in
    	 * place.
    	 */
    	private ThreadPoolExecutor sExecutorService = (ThreadPoolExecutor) Executors
    			.newFixedThreadPool(nThreads);

    	private CustHttpClient() {

    	}

    	public static CustHttpClient getInstance() {
    		return instance;
    	}

    	public int getThreadPoolSize() {
    		return nThreads;
    	}

    	public void setThreadPoolSize(int size) {
    		nThreads = size;
    		sExecutorService.setMaximumPoolSize(nThreads);
    		sExecutorService.setCorePoolSize(nThreads);

    	}

    	public void sendRequest(String sendEntity, Runnable runnable) {
    		CustHttpClient.sendEntity = sendEntity;
    		sExecutorService.execute(new Runnable() {

    			@Override
    			public void run() {

    			}

    		});
    	}
    	
    	/**
    	 * Synchronized so concurrent first callers cannot build two clients; http and https use
    	 * the library's default socket factories on ports 80 and 443.
    	 */
    	public static synchronized HttpClient getHttpClient() {  
            if (mCustHttpClient == null) {  
                HttpParams params = new BasicHttpParams();  
              
                // 设置一些基本参数  
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);  
                HttpProtocolParams.setContentCharset(params, CHARSET);  
                // With expect-continue the client sends the headers first and waits for the
                // server's 100 Continue before sending the body.
                HttpProtocolParams.setUseExpectContinue(params, true);  
  
                // 超时设置 
                /* 从连接池中取连接的超时时间 */
                ConnManagerParams.setTimeout(params, TIMEOUT);
                /* 连接超时 */
                HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
                /* 请求超时 */
                HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
                
                // 设置我们的HttpClient支持HTTP和HTTPS两种模式   
                SchemeRegistry schReg = new SchemeRegistry();
                
                schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                
                schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

                // 使用线程安全的连接管理来创建HttpClient    
                ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
                
                // The thread-safe connection manager lets this one cached client serve requests
                // from several threads, pooling their connections.
                mCustHttpClient = new DefaultHttpClient(conMgr, params);
                
            }  
            return mCustHttpClient;  
        }  
    	
    	/**
    	 * Same setup as getHttpClient, except that https uses an SSLSocketFactory built from
    	 * trustStore.
    	 */
    	public static synchronized HttpClient getHttpsClient() {  
            if (mCustHttpsClient == null) {  
                HttpParams params = new BasicHttpParams();  
              
                // 设置一些基本参数  
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);  
                HttpProtocolParams.setContentCharset(params, CHARSET);  
                HttpProtocolParams.setUseExpectContinue(params, true);  
  
                // 超时设置 
                /* 从连接池中取连接的超时时间 */
                ConnManagerParams.setTimeout(params, TIMEOUT);
                /* 连接超时 */
                HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
                /* 请求超时 */
                HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
                
                // 设置我们的HttpClient支持HTTP和HTTPS两种模式   
                SchemeRegistry schReg = new SchemeRegistry();
                
                
                schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                
               
                // If building a factory from trustStore throws, https falls back to the default
                // factory instead of failing client creation.
                try {
					schReg.register(new Scheme("https", new SSLSocketFactory(trustStore), 443));
				    } catch (Exception e) {
					// fall back to the default socket factory
                	schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
				}

                // 使用线程安全的连接管理来创建HttpClient    
                ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
                
                mCustHttpsClient = new DefaultHttpClient(conMgr, params);
                
            }  
            return mCustHttpsClient; 
            
        } 
    	
        /**
         * Runs synchronously on the calling thread. Returns the UTF-8 body on status 200 and an
         * empty string when the request could not be sent or the body could not be read. Any other
         * status throws RuntimeException.
         */
        public static  String post(String sendEntity,IHttpOpResult callback) {
        	
        	Log.d(TAG, "wf+++ post-0, entry");
        	String strResponse = "";
        	String path = "http://203.0.113.14/";        	
        	
        	// Create a new HttpPost and StringEntity
	    	HttpPost request = new HttpPost(path);
	    	StringEntity myEntity = null;
	    	HttpResponse httpResponse = null;
	    	
	        // If encoding fails, the request is still executed, just without a body.
	        try {    	
	        	myEntity = new StringEntity(sendEntity, CHARSET);	    		
	        	request.setEntity(myEntity);    	
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.d(TAG, "wf+++ post-1, Had exception, e = " + e.getMessage());
			}
	        
	        // 发送请求,得到回应  
	        HttpClient client = getHttpClient();
	        
	        // On a protocol or I/O failure httpResponse stays null, the status branch is skipped
	        // and the empty string is returned.
	        try {
				httpResponse = client.execute(request);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				Log.d(TAG, "wf+++ post-2, Had exception, e = " + e.getMessage());
			}catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, "wf+++ post-3, Had exception, e = " + e.getMessage());
			}
	        
	        if(httpResponse != null){
	        	
	            // 如果状态码为200,就是正常返回
	            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	                        // A 200 with no entity also yields the empty string.
	                        HttpEntity resEntity = httpResponse.getEntity();
	                        if (resEntity != null) {
	                                try {
										strResponse = EntityUtils.toString(resEntity, CHARSET);
									} catch (ParseException e) {
										e.printStackTrace();
										Log.d(TAG, "wf+++ post-4, Had exception, e = " + e.getMessage());
									} catch (IOException e) {
										e.printStackTrace();
										Log.d(TAG, "wf+++ post-5, Had exception, e = " + e.getMessage());
									}
	                        }
	            } else {
	                        try {
	                                // Consuming the entity before throwing releases the pooled
	                                // connection; otherwise it would stay leased, and later
	                                // requests could run into the 1 s pool wait.
	                                if (httpResponse.getEntity() != null) {
	                                        httpResponse.getEntity().consumeContent();
	                                }
	                        } catch (IOException e) {
	                                e.printStackTrace();
	                        }
	                        throw new RuntimeException("请求失败");
	            }   
	        }

	        return strResponse;
        }
    	
    }
