/*
 * Loads images from a shared LruCache, then BitmapFileCache, then the network on a fixed thread
 * pool, and posts the result to the main thread. The url field holds the address last requested
 * for this view, and a finished load is shown only while it still matches.
 */
package com.brameria.doctoronlinepatient.framework.cacheimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片控件:先显示默认图,再依次从内存、文件缓存和网络取图;下载的图片存入文件缓存。列表中复用的控件只显示最后请求的地址的图片
 */
public class NetWorkImageView extends ImageView {
	/**
	 * Shared by all instances; with no sizeOf override, capacity counts entries, not bytes.
	 */
	private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(Constants.LEVEL_TWO_CACHE_CAPACITY);
	private static final ExecutorService LOADERS = Executors.newFixedThreadPool(Constants.MAX_THREADS);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private String url;

	public NetWorkImageView(Context context) {
		super(context);
	}

	public NetWorkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getUrl() {
		return url;
	}

	public void loadBitmap(String url, int defaultResId) {
		loadBitmap(url, defaultResId, true);
	}

	public void loadBitmap(final String url, int defaultResId, boolean flag) {
		// Recorded before any early return, so a null or empty address also voids a load still
		// pending for this view.
		this.url = url;
		setImageResource(defaultResId);
		if (url == null || url.length() == 0) {
			return;
		}
		Bitmap cached = MEMORY_CACHE.get(url);
		if (cached != null) {
			// super rather than this, so the override below does not clear url; the posted update
			// relies on the same rule.
			super.setImageBitmap(cached);
			return;
		}
		LOADERS.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = BitmapFileCache.getInstance().getImage(url);
				if (bitmap == null) {
					bitmap = download(url);
					BitmapFileCache.getInstance().saveInputStreamToLocal(bitmap, url);
				}
				if (bitmap == null) {
					return;
				}
				// Runs on a worker thread; the view is touched only on the main thread through
				// MAIN.
				MEMORY_CACHE.put(url, bitmap);
				final Bitmap loaded = bitmap;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						// Example: a row asks for A and is reused for B; A arriving late fails
						// this check and is dropped.
						if (url.equals(NetWorkImageView.this.url)) {
							NetWorkImageView.super.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/** 直接设置的图片不再被之前请求的网络图片替换 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Clearing url makes any pending network load for this view be dropped when it finishes.
		url = null;
		super.setImageBitmap(bm);
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// CONNECT_TIMEOUT is multiplied by 1000 because both setters take milliseconds.
			connection.setConnectTimeout(Constants.CONNECT_TIMEOUT * 1000);
			connection.setReadTimeout(Constants.CONNECT_TIMEOUT * 1000);
			InputStream in = connection.getInputStream();
			try {
				// decodeStream returns null for data that is not an image; any exception,
				// including an error status raised by getInputStream, also yields null.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Util.log("下载图片失败：" + url);
			return null;
		}
	}
}
