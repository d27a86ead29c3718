/*
 * Sends HTTP requests over one lazily built, shared Apache HttpClient and reports each outcome as
 * a status code plus text. request and uploadFile build a fresh request on every attempt and add
 * the caller's headers. They execute it through getHttpClient with the context stored by
 * setHttpContext, and retry with a growing sleep only when an exception is thrown. downloadFile
 * streams one GET body to a file without retrying, and download adds a cache check on a local path
 * derived from the URL. Result keeps code -1 whenever no HTTP status was read.
 */
package com.bridarix.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bridarix.util.FilePathUtils;
import com.bridarix.util.ILog;
import com.bridarix.util.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * All members are static, so the client, the context and the settings are shared by every caller
 * in the process.
 */
@NBSInstrumented public class Http {

	private static final String TAG="HttpMsg";
	
	/**
	 * Created once by getHttpClient and then reused; its thread-safe connection manager lets
	 * concurrent calls share pooled connections.
	 */
	private static HttpClient mHttpClient;
	/**
	 * Passed to every execute in request and uploadFile, and null until setHttpContext is called;
	 * downloadFile never uses it.
	 */
	private static HttpContext mHttpContext;
	/**
	 * Values are in milliseconds: 5 s to open a connection and 30 s of socket silence before a
	 * read fails; the pool allows 300 connections per route and 600 in total.
	 */
	private static int CONNECTION_TIME_OUT = 5000;
	private static int SO_TIME_OUT = 30000;
	private static int DEFAULT_HOST_CONNECTIONS = 300;
	private static int DEFAULT_MAX_CONNECTIONS = 600;
    /**
     * Built once at class load from the device's Android release and model, so it stays fixed for
     * the life of the process.
     */
    private static String userAgent = "Mozilla/5.0 (Linux; U; Android " + android.os.Build.VERSION.RELEASE + "; zh-cn; " + android.os.Build.MODEL + ") AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	private static final int BUFFER_SIZE = 10 * 1024;
	
	@SuppressWarnings("deprecation")
	public static synchronized HttpClient getHttpClient() {
		if (mHttpClient == null) {
			final HttpParams params = new BasicHttpParams();
			// Waits at most 1000 ms for a free pooled connection; after that the request throws,
			// and request or uploadFile treat it as a failed attempt.
			ConnManagerParams.setTimeout(params, 1000);
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIME_OUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIME_OUT);
			ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(DEFAULT_HOST_CONNECTIONS));
			ConnManagerParams.setMaxTotalConnections(params, DEFAULT_MAX_CONNECTIONS);
	        HttpProtocolParams.setUseExpectContinue(params, true);
	        // With stale checking off, a connection the server has closed is found only when a
	        // request on it fails; request and uploadFile catch that failure and retry.
	        HttpConnectionParams.setStaleCheckingEnabled(params, false);
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
	        HttpClientParams.setRedirecting(params, false);//设置禁止重定向
	        HttpProtocolParams.setUserAgent(params, userAgent);
	        HttpConnectionParams.setTcpNoDelay(params, true);
	        HttpConnectionParams.setSocketBufferSize(params, BUFFER_SIZE);
	        // Only http on port 80 and https on port 443 are registered; request and uploadFile
	        // reject other prefixes before they reach the client.
	        SchemeRegistry schReg = new SchemeRegistry();
	        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
	        mHttpClient = new DefaultHttpClient(conMgr, params);
		}
		return mHttpClient;
	}
	
	public static void setHttpContext(HttpContext ctx) {
		mHttpContext = ctx;
	}
	
	public static HttpContext getHttpContext() {
		return mHttpContext;
	}

	@SuppressLint("NewApi")
	public static Result request(String path,HTTP_TYPE type,Map<String,String> headerMap,
			String json,Map<String, String> map,Map<String, String> post)
	{
		// Three attempts are the default.
		return request(path, type, headerMap, json, map, post, 3);
	}
	/**
	 * get builds an HttpGet from map; the other three send json or post as the request body.
	 */
	public enum HTTP_TYPE{get,post,put,delete}

	/**
	 * Returns on the first reply of any status, so only an exception leads to another attempt. An
	 * empty path gives "null host", a path without an http(s) prefix gives "err host" with no
	 * retry, a 200 reply gives its body, and any other status gives "network exception".
	 */
	public static Result request(String path,HTTP_TYPE type,Map<String,String> headerMap,
			String json,Map<String, String> map,Map<String, String> post, int try_times)
	{
		if(!TextUtil.isEmpty(path)){
			
			// -1 means retrying without limit; 0 or any other negative count runs no attempt and
			// falls through to "exception".
			if(try_times==-1) try_times=Integer.MAX_VALUE;
			int delay=10;
			for (int i = 0; i < try_times; i++) {
				try {
					// The sleep comes before every attempt, the first included, so even a call
					// that succeeds at once waits 10 ms.
					Thread.sleep(delay);
					if(path.startsWith("http://")||path.startsWith("https://")){
						// A missing header map is replaced by an empty one so the header loops
						// below need no null check.
						if(headerMap==null) headerMap=new HashMap<String,String>();
						ILog.e(TAG, type+">>>url:" + path+",header:"+headerMap+",body:"+json+",param:"+post);
						HttpResponse response=null;
						if(type==HTTP_TYPE.get){
							// Built afresh on each attempt, so a retry sends the same URL.
							String url=path;
							if(map!=null){
								Iterator<Entry<String, String>> iterator = map.entrySet().iterator();
								if (url.endsWith("/")) {
									while (iterator.hasNext()) {
										Entry<String, String> en = iterator.next();
										url=url+URLEncoder.encode(en.getValue(), HTTP.UTF_8).replace("+", "%20")+"/";
									}
								}else {
									// Otherwise the values go into a query string; keys are not
									// encoded, and URLEncoder turns a space into "+", so {q="a b"}
									// gives "?q=a+b&".
									url=url+"?";
									while (iterator.hasNext()) {
										Entry<String, String> en = iterator.next();
										url=url+en.getKey()+"="+URLEncoder.encode(en.getValue(), HTTP.UTF_8)+"&";
									}
								}	
							}
							
							// Drops the one separator left behind by the loops; when map is null,
							// it also strips a trailing "/" from the path itself.
							if (url.endsWith("&") || url.endsWith("/")) {
								url=url.substring(0,url.length()-1);
							}
							ILog.y("url =paramIterator "+url);
							HttpGet httpget = new HttpGet(url);
							Iterator<Entry<String, String>> iterator = headerMap.entrySet().iterator();
							while (iterator.hasNext()) {
								Entry<String, String> en = iterator.next();
								httpget.addHeader(en.getKey(), en.getValue());
							}
							HttpClient hc = Http.getHttpClient();
							HttpContext hcx = Http.getHttpContext();
				            // getHttpClient never returns null, so this test is always true and
				            // the call goes through NBSInstrumentation.execute with the same
				            // client, request and context.
				            if(!( hc instanceof HttpClient )){
				            	 response = hc.execute(httpget,hcx);  
				             }else{
				            	 response = NBSInstrumentation.execute(hc,httpget,hcx);
				             }
						}
						else {
							// The request starts as a POST and is replaced for put or delete, so
							// all three verbs share the header and body code below.
							HttpEntityEnclosingRequestBase httpost =new HttpPost(path);
							if(type==HTTP_TYPE.put) httpost =new HttpPut(path);
							else if(type==HTTP_TYPE.delete) httpost=new MyHttpDelete(path);
							Iterator<Entry<String, String>> iterator = headerMap.entrySet().iterator();
							while (iterator.hasNext()) {
								Entry<String, String> en = iterator.next();
								httpost.addHeader(en.getKey(), en.getValue());
							}
							// A non-empty json takes precedence over post; if neither supplies
							// data, the request is sent with no body.
							if(json!=null && !"".equals(json)){
								StringEntity se = new StringEntity(json,HTTP.UTF_8);
								se.setContentType("application/json");
								se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
								httpost.setEntity(se);
							}else if(post!=null){
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								for(Entry<String, String> e : post.entrySet()){
									params.add(new BasicNameValuePair(e.getKey(),e.getValue()));
								}
								UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
								httpost.setEntity(entity);
							}

							
				             HttpClient hc = Http.getHttpClient();
				             HttpContext hcx = Http.getHttpContext();
				            if(!( hc instanceof HttpClient )){
				            	 response = hc.execute(httpost,hcx);
				             }else{
				            	 response = NBSInstrumentation.execute(hc,httpost,hcx);
				             }  
				          
						}
						int code = response.getStatusLine().getStatusCode();
						ILog.d(TAG, "<<<"+code);
						// Only exactly 200 counts as success; 201, 204 and every 3xx (redirects
						// are not followed) return "network exception" with their code.
						if(code==HttpStatus.SC_OK){
							String s=EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
							ILog.d(TAG, "<<<url:" + path+",result:"+s);
							return new Result(code,s);
						}
						// Reading out the unused body releases the connection back to the shared
						// pool.
						EntityUtils.consume(response.getEntity());
						return new Result(code,"network exception");
					}
					return new Result("err host");
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				} catch (Exception e) {
					e.printStackTrace();
					// The back-off grows by 100 ms per failure up to 3000 ms: 10, 110, 210 and so
					// on, reaching the cap after the 30th failure.
					delay+=100;if(delay>3000)delay=3000;
				}
			}
			ILog.e(TAG, "err");
			// Reached only after every attempt threw, or once the thread is interrupted. The Result
			// code stays -1.
			return new Result("exception");
		}
		return new Result("null host");
	}

	public static Result uploadFile(String path, File file, Map<String, String> headerMap, Map<String, String> map) {
		return uploadFile(path, file, headerMap, map, 3);
	}

	/**
	 * Follows the same retry, back-off and result rules as request, but always sends a POST with a
	 * multipart body: one text/plain UTF-8 part per map entry, plus the file under the part name
	 * "file".
	 */
	public static Result uploadFile(String path, File file, Map<String, String> headerMap, Map<String, String> map, int tryTimes) {
		if (TextUtil.isEmpty(path)) {
			return new Result("null host");
		}
		if (tryTimes == -1)
			tryTimes = Integer.MAX_VALUE;
		int delay = 10;
		for (int i = 0; i < tryTimes; i++) {
			try {
				Thread.sleep(delay);
				if (path.startsWith("http://") || path.startsWith("https://")) {
					if (headerMap == null)
						headerMap = new HashMap<String, String>();
					// A null file throws here inside the try, so it counts as a failed attempt and
					// is retried with back-off.
					Log.v(TAG, "file>>>url:" + path + ",file:" + file.getAbsolutePath() + ",header:" + headerMap + ",param:" + map);
					HttpEntityEnclosingRequestBase httppost = new HttpPost(path);

					Iterator<Entry<String, String>> iterator = headerMap.entrySet().iterator();
					while (iterator.hasNext()) {
						Entry<String, String> en = iterator.next();
						httppost.addHeader(en.getKey(), en.getValue());
					}

					MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
					if (map != null) {
						Iterator<Entry<String, String>> param = map.entrySet().iterator();
						while (param.hasNext()) {
							Entry<String, String> en = param.next();
							entityBuilder.addPart(en.getKey(), new StringBody(en.getValue(), ContentType.create("text/plain", HTTP.UTF_8)));
						}
					}
					// The file part is added last, after any text parts.
					HttpEntity reqEntity = entityBuilder.addPart("file", new FileBody(file)).build();
					httppost.setEntity(reqEntity);

					HttpClient hc = Http.getHttpClient();
					HttpResponse response;
					HttpContext hcx = Http.getHttpContext();
					if (!(hc instanceof HttpClient)) {
						response = hc.execute(httppost, hcx);
					} else {
						response = NBSInstrumentation.execute(hc, httppost, hcx);
					}
					int code = response.getStatusLine().getStatusCode();
					ILog.v(TAG, "<<<" + code);
					if (code == HttpStatus.SC_OK) {
						String s = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
						ILog.v(TAG, "<<<url:" + path + ",result:" + s);
						return new Result(code, s);
					}
					EntityUtils.consume(response.getEntity());
					return new Result(code, "network exception");
				}
				return new Result("err host");
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			} catch (Exception e) {
				e.printStackTrace();
				delay += 100;
				if (delay > 3000)
					delay = 3000;
			}
		}
		ILog.e(TAG, "err");
		return new Result("exception");
	}

	/**
	 * 下载文件
	 * 
	 * @param fileUrl 文件地址
	 * @param filePath 保存路径
	 * @return boolean 是否下载成功
	 * */
	public static boolean downloadFile(String fileUrl, String filePath) {
		// Makes a single attempt on the shared client without the shared context; any exception
		// deletes whatever file is at filePath and returns false.
		File file = new File(filePath);
		try {
			final HttpGet httpRequest = new HttpGet(fileUrl);
			HttpResponse httpResponse;
			HttpClient hc = Http.getHttpClient();
			if (!(hc instanceof HttpClient)) {
				httpResponse = hc.execute(httpRequest);
			} else {
				httpResponse = NBSInstrumentation.execute(hc, httpRequest);
			}
			// Any status but 200 is a failed download: nothing is written and false is returned.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				EntityUtils.consume(httpResponse.getEntity());
				return false;
			}
			InputStream is = httpResponse.getEntity().getContent();

			FileOutputStream fos = null;
			try {
				// An existing file at the path is removed before the new body is written.
				if (file.exists()) {
					file.delete();
				}
				fos = new FileOutputStream(file);
				byte b[] = new byte[2 * 1024];
				int c;
				while ((c = is.read(b)) != -1) {
					fos.write(b, 0, c);
				}
				// The finally block still closes both streams before true reaches the caller.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				// A partly written file is removed, so a later call to download finds no file and
				// fetches it again.
				if (file.exists()) {
					file.delete();
				}
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (file.exists()) {
				file.delete();
			}
		}

		return false;
	}
	
	public static String download(Context context,String url){
		String fileName=url.substring(url.lastIndexOf("/")+1);
		String path=FilePathUtils.getIntance(context).getDefaultFilePath()+"/"+fileName;
		// An existing file is reused without any request, so a file that already has this name is
		// never refreshed.
		if(!new File(path).exists()){
			downloadFile(url, path);
		}
		// The path is returned whether or not downloadFile succeeded; callers must check that the
		// file exists before using it.
		return path;
	}
	
	/**
	 * code stays -1 when a Result is built from a message alone, which marks the outcomes where no
	 * HTTP status was read.
	 */
	public static class Result{
		public int code=-1;
		public String msg;
		public Result(String msg){
			this.msg=msg;
		}
		public Result(int code,String msg){
			this.code=code;
			this.msg=msg;
		}
		
		/**
		 * Prints as code:msg, for example "-1:exception" or "404:network exception".
		 */
		public String toString(){
			return code+":"+msg;
		}
	}
}
