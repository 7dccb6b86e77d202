/*
 * Downloads a remote audio file on a background AsyncTask, saves it under the MD5 of its URL plus
 * ".amr", and reports the saved file or a failure to a listener on the main thread. download
 * stores the caller's context in a static field and starts an AmrTask. The task fetches the URL
 * with Apache HttpClient using createHttpParams, buffers the body and passes the stream to
 * write2SDFromInput. That method writes to external storage when it is mounted and to the app's
 * files directory otherwise. Before each write it clears the directory once five or more files
 * have built up.
 */
package com.brameria.doctoronlinepatient.expert.consult.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.brameria.doctoronlinepatient.framework.cacheimage.Util;
import com.brameria.doctoronlinepatient.util.CrcUtil;
import com.brameria.doctoronlinepatient.util.SDcardUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AmrLoader {
	/**
	 * Shared by every download and overwritten on each call; it is read only in write2SDFromInput,
	 * when external storage is not mounted.
	 */
	private static Context ctx = null;

	public static void download(String url, AmrLoaderListener callBack, Context context) {
		AmrTask imgTask = new AmrTask();
		imgTask.setListener(callBack);
		// execute runs doInBackground on a worker thread with url as arg0[0], then onPostExecute
		// on the main thread.
		imgTask.execute(url);
		ctx = context;
	}

	static class AmrTask extends AsyncTask<String, Void, File> {
		private AmrLoaderListener listener;

		public void setListener(AmrLoaderListener listener) {
			this.listener = listener;
		}

		@Override
		protected File doInBackground(String... arg0) {
			String remote = arg0[0];
			HttpParams httpParams = null;
			String saveAs = null;
			File audioFile = null;

			// A null or empty URL skips the network entirely and ends in onAmrLoadFailed.
			if (StringUtil.isNullOrEmpty(remote)) {
				Util.log("下载地址不可用：" + remote);
				return audioFile;
			}

			Util.log("下载地址：" + remote);
			try {
				httpParams = createHttpParams();
				HttpGet get = new HttpGet(remote);
				HttpClient client = new DefaultHttpClient(httpParams);
				HttpResponse response = client.execute(get);
				StatusLine status = response.getStatusLine();
				if (status != null) {
					int statusCode = status.getStatusCode();
					Util.log("从网上下载statusCode=" + statusCode);
					if (statusCode == HttpStatus.SC_OK) {
						HttpEntity entity = response.getEntity();
						// Wrapping makes the body readable with a known length even when the
						// server sent none, so the length check below is meaningful.
						BufferedHttpEntity buf = new BufferedHttpEntity(entity);
						// An empty body saves nothing, leaving audioFile null.
						if (buf != null && buf.getContentLength() > 0) {
							InputStream inputStream = buf.getContent();
							// The same URL always maps to the same name, so a repeat download
							// replaces the earlier file.
							saveAs = CrcUtil.MD5(remote) + ".amr";
							audioFile = write2SDFromInput(saveAs, inputStream);
							inputStream.close();
						}
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return audioFile;
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			// Every failure path reaches here with a null result, which goes to onAmrLoadFailed.
			if (result != null) {
				listener.onAmrLoadSuccess(result);
			} else {
				listener.onAmrLoadFailed();
			}
		}
	}

	/**
	 * Copies the stream to fileName in 4096-byte chunks and returns the file, or null if any step
	 * throws.
	 */
	private static File write2SDFromInput(String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		String recAudioPath = "";
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			recAudioPath = SDcardUtil.getSDPath("yuyi/amr");
		} else {
			recAudioPath = ctx.getFilesDir().getAbsolutePath();// 获取根目录
		}
		try {
			// This may delete earlier downloads before the new file is created.
			createSDDir(recAudioPath);
			file = createSDFile(recAudioPath, fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4096];
			int temp;
			// read returns -1 at end of stream, and the loop also stops on a zero-length read.
			while ((temp = input.read(buffer)) > 0) {
				output.write(buffer, 0, temp);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Null tells doInBackground the copy failed, even if a partial file was left on disk.
			file = null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	private static HttpParams createHttpParams() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// Connect and read timeouts are each 60,000 ms; the socket buffer is 40 × 1024 = 40,960
		// bytes.
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 40 * 1024);
		return params;
	}

	private static File createSDFile(String tempPath, String audioName) throws IOException {
		File file = new File(tempPath, audioName);
		// The result of createNewFile is ignored; if the file already exists, the FileOutputStream
		// opened afterwards truncates it.
		file.createNewFile();
		return file;
	}

	private static File createSDDir(String audioPath) {
		File dir = new File(audioPath);
		dir.mkdir();
		// With five or more entries, every one is deleted. For example, five cached clips are all
		// removed, and the new download then leaves one.
		if (dir.listFiles() != null && dir.listFiles().length >= 5) {
			for (File file : dir.listFiles()) {
				file.delete();
			}
		}
		return dir;
	}

	/**
	 * Both methods run on the main thread through onPostExecute.
	 */
	public interface AmrLoaderListener {
		public void onAmrLoadSuccess(File file);

		public void onAmrLoadFailed();
	}
}
