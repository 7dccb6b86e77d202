/*
 * Entry point for multipart uploads. Each call builds a fresh UploadRequestAsyncTask with the file
 * paths, optional stream parts and a completion listener, then starts it.
 */
package com.brameria.doctoronlinepatient.framework.uploadfile;

import com.brameria.doctoronlinepatient.framework.network.Request;

import java.util.Map;

import org.apache.http.entity.mime.content.ContentBody;

public class UploadHelper {

	private static UploadHelper uploadHelper = new UploadHelper();

	public static UploadHelper getInstance() {
		return uploadHelper;
	}

	/**
	 * 上传文件，只有文件路径, 不带有流对象
	 * 
	 * @param request
	 * @param fileMap
	 * @param listener
	 */
	public void upLoadFile(Request request,
			Map<String, String> fileMap,
			UploadRequestAsyncTask.OnUploadCompleteListener listener) {
		// Passes null for the stream map, which the task skips.
		this.upLoadFile(request, fileMap, null, listener);
	}

	/**
	 * 文件上传
	 * 
	 * @param request
	 * @param fileMap
	 * @param streamMap
	 * @param listener
	 */
	public void upLoadFile(Request request,
			Map<String, String> fileMap, Map<String, ContentBody> streamMap,
			UploadRequestAsyncTask.OnUploadCompleteListener listener) {
		// A new task per call is needed because an AsyncTask can be executed only once.
		UploadRequestAsyncTask uploadRequestAsyncTask = new UploadRequestAsyncTask(fileMap);
		uploadRequestAsyncTask.setStreamMap(streamMap);
		uploadRequestAsyncTask.setCompleteListener(listener);
		// Returns immediately. The listener fires later on the main thread with the parsed result,
		// or with null on failure.
		uploadRequestAsyncTask.execute(request);
	}
}
