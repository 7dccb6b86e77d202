/*
 * Downloads a remote image on a background AsyncTask, saves it on external storage under the MD5
 * of its URL plus ".jpg", and reports the file or a failure to a listener on the main thread. The
 * flow is the same as the audio loader: download starts an ImgTask, and doInBackground fetches
 * with createHttpParams. It buffers the body and hands the stream to write2SDFromInput. The
 * differences are that there is no fallback to internal storage, no context, and no clearing of
 * old files.
 */
package com.brameria.doctoronlinepatient.expert.consult.utils;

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

public class ImageLoader {
	public static final int down_img_success=12;
	/**
	 * The callback fires on the main thread after doInBackground finishes.
	 */
	public static void download(String url, ImageLoaderListener callBack) {
		ImgTask imgTask = new ImgTask();
		imgTask.setListener(callBack);
		imgTask.execute(url);
	}

	static class ImgTask extends AsyncTask<String, Void, File> {
		private ImageLoaderListener listener;
		public void setListener(ImageLoaderListener listener) {
			this.listener = listener;
		}
		@Override
		protected File doInBackground(String... arg0) {
			String remote = arg0[0];
			HttpParams httpParams = null;
			String saveAs = null;
			File audioFile = null;

			// A null or empty URL returns null immediately, which becomes onImageLoadFailed.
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
						// Buffering gives a real content length for the non-empty check that
						// follows.
						BufferedHttpEntity buf = new BufferedHttpEntity(entity);
						if (buf != null && buf.getContentLength() > 0) {
							InputStream inputStream = buf.getContent();
							// The same URL always produces the same file name, so repeat downloads
							// overwrite.
							saveAs = CrcUtil.MD5(remote) + ".jpg";
							audioFile = write2SDFromInput(saveAs, inputStream);
							inputStream.close();
						}
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// Any network or I/O error leaves the result null.
				e.printStackTrace();
			}

			return audioFile;
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			// A failed download, with null, goes to onImageLoadFailed.
			if (result != null) {
				listener.onImageLoadSuccess(result);
			} else {
				listener.onImageLoadFailed();
			}
		}
	}
    
	public interface ImageLoaderListener {
		public void onImageLoadSuccess(File file);
		public void onImageLoadFailed();
	}

	/**
	 * Public, so other code can also save a stream into the camera directory. It copies in
	 * 4096-byte chunks and returns null on any failure.
	 */
	public static File write2SDFromInput(String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		String recAudioPath ="";
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			recAudioPath = SDcardUtil.getSDPath("boyage/Camera");
		}else{
			// Without mounted external storage nothing is written and input is left unread; the
			// caller still closes it.
			return null;
			
		}
		try {
			createSDDir(recAudioPath);
			file = createSDFile(recAudioPath, fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4096];
			int temp;
			while ((temp = input.read(buffer)) > 0) {
				output.write(buffer, 0, temp);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Null marks the copy as failed even if a partial file exists.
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
		// Timeouts are 60,000 ms each; the buffer is 40,960 bytes.
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 40 * 1024);
		return params;
	}

	private static File createSDFile(String tempPath, String audioName) throws IOException {
		File file = new File(tempPath, audioName);
		// An existing file is kept here and then truncated by the FileOutputStream.
		file.createNewFile();
		return file;
	}

	private static File createSDDir(String audioPath) {
		File dir = new File(audioPath);
		// mkdir creates only the last path level, and nothing is deleted here, so saved images
		// accumulate.
		dir.mkdir();
		return dir;
	}
	
}
