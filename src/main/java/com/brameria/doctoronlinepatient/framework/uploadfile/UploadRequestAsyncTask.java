/*
 * Sends one multipart POST in the background to the base address plus the request's endpoint path.
 * Plain parameters, files named by path and ready-made content bodies are all packed into a single
 * entity. A 200 response is handed to the request's own parser. Any other status code or any
 * exception yields null. The result then reaches the completion listener on the main thread.
 */
package com.brameria.doctoronlinepatient.framework.uploadfile;

import android.os.AsyncTask;

import com.brameria.doctoronlinepatient.application.SoftApplication;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.util.LogUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class UploadRequestAsyncTask extends AsyncTask<Request, Void, Object> {
	/**
	 * Both limits are 60000 ms. The first sets the connect timeout and the second the socket read
	 * timeout.
	 */
	private static final int REQUEST_TIME_OUT = 60 * 1000;
	private static final int RESPONSE_TIME_OUT = 60 * 1000;
	private OnUploadCompleteListener completeListener;
	private Map<String, ContentBody> streamMap;
	private Map<String, String> fileMap;
	
	public UploadRequestAsyncTask(Map<String, String> fileMap){
		this.fileMap = fileMap;
	}

	public Map<String, ContentBody> getStreamMap() {
		return streamMap;
	}

	public void setStreamMap(Map<String, ContentBody> streamMap) {
		this.streamMap = streamMap;
	}

	/**
	 * A new client per task, shut down in the finally block, so no connections are pooled between
	 * uploads.
	 */
	private HttpClient buildHttpClient() {
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, REQUEST_TIME_OUT);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, RESPONSE_TIME_OUT);
		return httpClient;
	}

	@Override
	protected Object doInBackground(Request... requests) {
		Object jsonObject = null;
		HttpClient httpClient = buildHttpClient();
		try {
			// Only the first request is used; any extra arguments are ignored.
			Request request = requests[0];
			String serverAddress = SoftApplication.softApplication.getAppInfo().serverAddress;
			// For example, a base address ending in "/" plus "puser/login" gives
			// ".../puser/login".
			serverAddress += request.getServerInterfaceDefinition().getOpt();
			LogUtil.log(serverAddress);
			HttpPost httpPost = new HttpPost(serverAddress);
			MultipartEntity mpe = new MultipartEntity();
			StringBody strBody = null;

			if (request.getParamsMap() != null) {
				for (Entry<String, String> entry : request.getParamsMap().entrySet()) {
					// Each parameter becomes a UTF-8 text part under its key.
					strBody = new StringBody(entry.getValue(), Charset.forName("utf-8"));
					LogUtil.log("参数值："+entry.getKey()+"..."+entry.getValue());
					mpe.addPart(entry.getKey(), strBody);
				}
			}
			if(fileMap!=null && fileMap.size()>0){
				for(Map.Entry<String, String> entry : fileMap.entrySet()){
					 // Map values are file paths. A missing file is not checked here and surfaces
					 // as an exception during the send, giving a null result.
					 File file=new File(entry.getValue());   
					 ContentBody cbFile = new FileBody(file);   
					 mpe.addPart(entry.getKey(), cbFile);
					 LogUtil.log("参数值："+entry.getKey()+"..."+entry.getValue());
				}
			}
			if (streamMap != null && streamMap.size() > 0) {
				for (Entry<String, ContentBody> entry : streamMap.entrySet()) {
					// Stream parts are added as given, after the text and file parts.
					mpe.addPart(entry.getKey(), entry.getValue());
					LogUtil.log("参数值："+entry.getKey()+"..."+entry.getValue().getFilename());
				}
			}
			httpPost.setEntity(mpe);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int responseCode =httpResponse.getStatusLine().getStatusCode();
			String response = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
			LogUtil.log("返回码："+responseCode+"------"+"返回信息"+response);
			// A non-200 status aborts the request and leaves the result null, even if the body was
			// read.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				LogUtil.log("返回getStatusCode="+httpResponse.getStatusLine().getStatusCode());
				if (httpPost != null) {
					httpPost.abort();
				}
			} else {
				// The request's parser decides the result type. It may itself return null.
				jsonObject = request.getJsonParser().parse(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success, failure and exception alike, releasing the client's connections.
			httpClient.getConnectionManager().shutdown();
		}
		return jsonObject;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (completeListener != null) {
			completeListener.onComplete(result);
		}

	}

	/**
	 * 设置请求完成监听
	 * 
	 * @param completeListener
	 */
	public void setCompleteListener(OnUploadCompleteListener<?> completeListener) {
		// The wildcard type is stored as a raw field, so no type check links the listener to the
		// parser's output.
		this.completeListener = completeListener;
	}

	/**
	 * 上传完成监听
	 */
	public static interface OnUploadCompleteListener<T> {
		public void onComplete(T result);
	}

}
