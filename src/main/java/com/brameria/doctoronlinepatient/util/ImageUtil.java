/*
 * Turns a gallery result into a file path and decodes image files at reduced size. Both decoders
 * first read only the image's dimensions, pick a power-of-two sample size from them, then decode
 * once with it, giving null when the file cannot be read or memory runs out.
 */
package com.brameria.doctoronlinepatient.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片工具类
 */
public class ImageUtil {
	private static final int THUMBNAIL_SIZE = 200;

	/**
	 * 图库返回的Uri转为文件路径
	 */
	public static String getUriString(Uri uri, ContentResolver resolver) {
		// A file URI already holds the path; any other URI is looked up in the media store's data
		// column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// The URI must resolve to at least one media-store row for the column read below to
		// succeed.
		Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		try {
			cursor.moveToFirst();
			return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		} finally {
			cursor.close();
		}
	}

	/**
	 * 缩略图,宽高不超过THUMBNAIL_SIZE的两倍;无法读取时返回null
	 */
	public static Bitmap parseHeadBitmapToLittle(String path) {
		BitmapFactory.Options options = bounds(path);
		int sample = 1;
		// Example: 1600×1200 loops 1→2→4, since 1600/2 = 800 > 400 and 1600/4 = 400 does not
		// exceed it, giving about 400×300. An unreadable file leaves outWidth at -1, so sample
		// stays 1.
		while (Math.max(options.outWidth, options.outHeight) / sample > THUMBNAIL_SIZE * 2) {
			sample *= 2;
		}
		return decode(path, sample);
	}

	/**
	 * 按字节数maxSize(每像素4字节)缩小图片;预算过小时返回最小的结果;无法读取时返回null
	 */
	public static Bitmap compressImg(String path, int maxSize) {
		BitmapFactory.Options options = bounds(path);
		long width = options.outWidth, height = options.outHeight;
		int sample = 1;
		// Example, maxSize 1,000,000 and 2000×1500: 12,000,000 at 1, 3,000,000 at 2, 750,000 at 4,
		// so sample 4. Long keeps the product from overflowing int; the second test ends the loop
		// once sample passes the longer side, and for an unreadable file's -1 sizes it never runs.
		while ((width / sample) * (height / sample) * 4 > maxSize && sample < Math.max(width, height)) {
			sample *= 2;
		}
		return decode(path, sample);
	}

	private static BitmapFactory.Options bounds(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only outWidth and outHeight are filled; no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	private static Bitmap decode(String path, int sample) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
