/*
 * Static helpers: an SDK level that treats N previews as 24, hex encoding, mm:ss time text,
 * SHA-256 of a string, and a blocking HTTP request that returns the status, the headers and, for
 * 2xx replies, the body.
 */
package com.drataza;

import android.os.Build;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;

public final class LVUtils {
	
	// Reports 24 for API 23 builds whose codename starts with 'N'.
	public static final int SDK_INT = Build.VERSION.SDK_INT == 23 && 'N' == Build.VERSION.CODENAME.charAt(0) ? 24 : Build.VERSION.SDK_INT;
	
	protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
	
	public static String bytesToHex(byte[] bytes) {
	    // Each byte becomes two uppercase digits. The & 0xFF stops sign extension, so (byte)0xFF
	    // gives FF and {0x0A, 0xFF} gives 0AFF.
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = HEX_DIGITS[v >>> 4];
	        hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
	    }
	    return new String(hexChars);
	}
	
	// This function converts time in millis to 00:00:00 format:
	public static String convertTimeToText(int millis) {
		String newText = "";
		Integer sec = 60;
		Integer hour = 60*60;
		// Whole seconds only. For example, 3725000 ms is 3725 s, giving h=1, m=125/60=2,
		// s=125%60=5 and 01:02:05, while 65000 ms gives 01:05 with no hour part.
		int h = millis/1000/hour;
		int m = millis/1000%hour/sec;
		int s = millis/1000%hour%sec;
		
		if(h > 0) {
			newText += (h<10 ? "0":"");
			newText += String.valueOf(h);
			newText += ":";
		}
		
		newText += (m<10 ? "0":"");
		newText += String.valueOf(m);
		newText += ":";
		newText += (s<10 ? "0":"");
		newText += String.valueOf(s);
		return newText;
	}
	
	public static byte[] getSHA256Hash(String text) {
		byte[] result = null;
		MessageDigest sha256Instance = null;
		try {
			sha256Instance = MessageDigest.getInstance("SHA-256");
		}
		catch(NoSuchAlgorithmException e) {
			sha256Instance = null;
		}
		sha256Instance.reset();
		try {
			// Returns the 32-byte digest of the UTF-8 bytes of text.
			result = sha256Instance.digest(text.getBytes("UTF-8")); 
		}
		catch(UnsupportedEncodingException e) {
			result = null;
		}
		return result;
	}
	
	/*
		Constants.
	*/
	
	public static final String HTTP_GET = "GET";
	public static final String HTTP_POST = "POST";
	public static final String HTTP_PUT = "PUT";
	
	/*
		Classes.
	*/
	
	public static final class HttpResult {
		public int statusCode;
		public Map headers;
		public byte body[];
	}
	
	/* 
		Functions.
	*/
	
	public static HttpResult sendHTTPRequest(String url, String method, byte[] body, Map headers) {
		// Returned on every outcome except a malformed URL, which returns null. After an
		// IOException its fields keep whatever was already set, for example statusCode 0 if no
		// response arrived.
		HttpResult response = new HttpResult();
		/*
			Get real URL.
		*/
		
		URL realUrl;
		try {
			realUrl = new URL(url);
		}
		catch(MalformedURLException e) {
			return null;
		}
		
		HttpURLConnection conn = null;
		try {
			/*
				Create connection.
			*/
			conn = (HttpURLConnection)(HttpInstrumentation.openConnection(realUrl.openConnection()));
			/*
				Add headers.
			*/
			if(headers != null)
			{
				Set headersKeys = headers.keySet();
				String key;

				for(Object objKey : headersKeys)
				{
					// Keys and values are cast to String; any other type throws
					// ClassCastException, which the IOException catch does not handle.
					key = (String)objKey;
					conn.setRequestProperty(key, (String)(headers.get(key)));
				}
			}
			
			/*
				Request method, output and input.
			*/
			
			conn.setRequestMethod(method);
			
			
			// This compares string contents, so any POST or PUT method string enables the
			// request body.
			if(HTTP_POST.equals(method) || HTTP_PUT.equals(method))
			{
				conn.setDoOutput(true);
				if(body != null)
				{
					// The fixed length has to be set before getOutputStream, and the body then
					// goes out as exactly body.length bytes.
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = new BufferedOutputStream(conn.getOutputStream());
					out.write(body);
					out.flush();
					out.close();
				}
			}
			else
			{
				conn.setDoInput(true);
			}
			
			/*
				Retrieve the response code.
			*/
			
			response.statusCode = conn.getResponseCode();
			response.headers = conn.getHeaderFields();
			
			/*
				Success, then read from input stream.
			*/
			
			if((response.statusCode >= 200) && (response.statusCode < 300)) {
				response.body = toByteArray(conn.getInputStream());
			} 
			
			return response;
		}
		catch(IOException e) {
		}
		finally {
			// Runs after the body has been read in full, since toByteArray finishes before the
			// return.
			if(conn != null)
			{
				conn.disconnect();
			}
		}
		
		return response;
	}
	
	public static byte[] toByteArray(InputStream input) throws IOException
	{
		// Reads 4096-byte chunks until read returns -1; the stream is not closed here.
		byte[] buffer = new byte[4096];
		int n = 0;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		while (-1 != (n = input.read(buffer)))
		{
			output.write(buffer, 0, n);
		}
		return output.toByteArray();
	}
}
