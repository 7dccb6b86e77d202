/*
 * doInBackground builds the address from SoftApplication's AppInfo and the interface definition,
 * tries GET or POST up to retryNumber + 1 times, and parses a 200 body. onPostExecute then passes
 * the parsed object and the stored body to the listener on the main thread. Callers create one
 * task per request.
 */
package com.brameria.doctoronlinepatient.framework.network;

import android.os.AsyncTask;

import com.brameria.doctoronlinepatient.application.SoftApplication;
import com.brameria.doctoronlinepatient.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * Sends one request to the server address plus the interface path, with the parameters as UTF-8
 * form fields, and hands the parsed result (null on any failure) and the raw body to the listener.
 */
public class HttpRequestAsyncTask extends AsyncTask<Request, Void, Object> {
	/**
	 * Both in milliseconds, as the HttpClient connection and socket parameters expect.
	 */
	private static final int REQUEST_TIME_OUT = 60 * 1000;
	private static final int RESPONSE_TIME_OUT = 60 * 1000;
	/**
	 * Raw type: the listener's T must match the parser's result type, or the unchecked call fails
	 * with ClassCastException inside the listener.
	 */
	private OnCompleteListener completeListener;
	/**
	 * Assigned only after a 200 response, so it stays null when the request failed.
	 */
	private String resultString;

	@Override
	protected Object doInBackground(Request... requests) {
		Request request = requests[0];
		if (request == null) {
			return null;
		}
		ServerInterfaceDefinition sid = request.getServerInterfaceDefinition();
		// Needs SoftApplication.onCreate to have run.
		String url = SoftApplication.softApplication.getAppInfo().serverAddress + sid.getOpt();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (request.getParamsMap() != null) {
			for (Entry<String, String> entry : request.getParamsMap().entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				LogUtil.log("参数值：" + entry.getKey() + "..." + entry.getValue());
			}
		}
		// Only IOException retries: retryNumber 2 gives up to three attempts. A non-200 status or
		// any other exception ends the loop with null at once.
		for (int attempt = 0; attempt <= sid.getRetryNumber(); attempt++) {
			HttpRequestBase httpRequest = null;
			try {
				if (sid.getRequestMethod() == ServerInterfaceDefinition.RequestMethod.GET) {
					httpRequest = new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8"));
				} else {
					HttpPost httpPost = new HttpPost(url);
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					httpRequest = httpPost;
				}
				LogUtil.log(url);
				// A new client per attempt, with 60-second connect and read timeouts.
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, REQUEST_TIME_OUT);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, RESPONSE_TIME_OUT);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				int responseCode = httpResponse.getStatusLine().getStatusCode();
				String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				LogUtil.log("返回码：" + responseCode + "------" + "返回信息" + response);
				if (responseCode != HttpStatus.SC_OK) {
					// Releases the connection before giving up; a non-200 status is not retried.
					httpRequest.abort();
					return null;
				}
				resultString = response;
				// resultString is already assigned, so a parser that returns null or throws still
				// leaves the body for the listener.
				return request.getJsonParser().parse(response);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		// Reached when every attempt failed with IOException.
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The listener gets null and the body when parsing failed, and null and null when the
		// request itself failed.
		if (completeListener != null) {
			completeListener.onComplete(result, resultString);
		}
	}

	/**
	 * 设置请求完成监听
	 */
	public void setOnCompleteListener(OnCompleteListener<?> completeListener) {
		this.completeListener = completeListener;
	}

	/**
	 * 请求完成监听
	 */
	public static interface OnCompleteListener<T> {
		public void onComplete(T result, String resultString);
	}
}
