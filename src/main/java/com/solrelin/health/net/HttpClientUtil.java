/*
 * Sends an authenticated POST and returns the response body only when the status is 200.
 */
package com.solrelin.health.net;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bridarix.net.Http;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * 
 * 携带 Bearer token 发送请求<通用>
 */
@NBSInstrumented
public class HttpClientUtil {
	
	/**
	 * 发送Json格式的Post请求
	 * 
	 * @param url
	 *            请求地址
	 * @param token
	 *            Authorization 头中的 Bearer token
	 * @param jsonString
	 *            请求体 Json，可为 null
	 * @return 返回字符串，状态码非 200 时返回 null
	 */
	public static String sendJsonPostWithToken(String url, String token, String jsonString) throws Exception {
		// Failures in sending or reading propagate as exceptions rather than as a null result.
		HttpClient httpClient = Http.getHttpClient();
		// 建立HttpPost对像
		HttpPost httppost = new HttpPost(url);
		if (null != jsonString) {
			StringEntity se = new StringEntity(jsonString, "UTF-8");
			httppost.setEntity(se);
		}
		// The token is concatenated as is, so a null token yields the literal header value "Bearer
		// null".
		httppost.setHeader("Authorization", "Bearer " + token);

		HttpResponse httpResponse = NBSInstrumentation.execute(httpClient, httppost);
		// The body is read before the status check, so it is consumed either way. A 404 or a 500
		// returns null like any other non-200 code, and the server's error text never reaches
		// callers.
		String strResult = EntityUtils.toString(httpResponse.getEntity());
		if (httpResponse.getStatusLine().getStatusCode() != 200)
			strResult = null;
		return strResult;
	}
}
