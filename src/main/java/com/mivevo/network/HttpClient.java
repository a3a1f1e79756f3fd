/*
 * Sends an XML request body as an HTTP POST to the game server and returns the response text
 * decoded as UTF-8, or null on any failure. The public SendRequest picks the server URL from the
 * language, wraps the XML in a UTF-8 entity and hands it to the private static SendRequest. That
 * method builds a fresh client for each call, with 10-second connect and read timeouts, and reads
 * the body only on status 200. Subclasses build their requests with the inherited XmlWriter
 * helpers and send them through this object.
 */
package com.mivevo.network;

import android.util.Log;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.game.QtGame;
import com.mivevo.xml.XmlWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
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

public class HttpClient extends XmlWriter {
	
	/**
	 * With a value of 1, the loop in SendRequest makes a single attempt.
	 */
	public final static int MAX_RETRY_COUNT = 1;
	
	public HttpClient() 
	{
		
	}
	
	public String SendRequest(Cappuccino seafood, String requestXml)
	{
		HttpPost httppost = null;
		
		// "ko" selects SF_SERVER_URL[0] and every other language code selects [1]; m_lang must be
		// non-null.
		if( seafood.m_lang.equals("ko"))
			httppost = new HttpPost(QtGame.SF_SERVER_URL[0]);
		else 
			httppost = new HttpPost(QtGame.SF_SERVER_URL[1]);
		
		try{
			String response = null;
			for( int i = 0; i < MAX_RETRY_COUNT; i++ )
			{
				// The entity is rebuilt on each pass and set on the same HttpPost before sending.
				StringEntity reqEntity = new StringEntity(requestXml, "utf-8");  
		        httppost.setEntity(reqEntity);
		
		        response = SendRequest(httppost, "utf-8");
		        
		        if( response != null )
		        {
		        	Log.i("seafood", "sendRequestSuccess");
		        	return response;
		        }
		        
		        Log.i("seafood", "retry connecting... : " + (i+1));
			}
			return response;
		}catch(java.nio.charset.UnsupportedCharsetException uee){
			Log.i("seafood", uee.toString());
		}
		return null;
	}
	
	private static String SendRequest(HttpRequestBase req, String contentType)
    {
    	if(contentType != null && contentType.length() > 0)
    	{
    		req.setHeader("Content-Type", contentType);
    	}
    	String result = null;
    	HttpParams httpParameters = new BasicHttpParams();
    	int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		SchemeRegistry schemeReg = new SchemeRegistry();  
		// These ports apply only when the request URL gives no explicit port.
		schemeReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 8080));
		schemeReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 8443));
		ThreadSafeClientConnManager clientConn = new ThreadSafeClientConnManager(httpParameters, schemeReg);
		
		DefaultHttpClient httpclient = new DefaultHttpClient(clientConn, httpParameters);
		HttpResponse httpResponse = null;
    	try {
    		httpResponse = httpclient.execute(req); 

            
    		int status = httpResponse.getStatusLine().getStatusCode();           // HTTP status
    		// A non-200 status leaves result null, the same value a network failure returns.
    		if (status==HttpStatus.SC_OK) {
    	        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
    	        httpResponse.getEntity().writeTo(ostream);
    	        result = ostream.toString("utf-8");
    	    }
    	} catch (Exception e) {
    		// Timeouts, I/O errors and decoding errors all end here with result still null.
    		return result;
    	}
    	return result;
    }
}
