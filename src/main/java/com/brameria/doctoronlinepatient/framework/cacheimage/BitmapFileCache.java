/*
 * Caches downloaded bitmaps as PNG files under the external storage directory, one file per URL,
 * named from Util.MD5 of the URL. A single instance is built lazily by getInstance, and building
 * it trims the cache once. Reads go through getImage, which refreshes a file's modified time on a
 * hit; the trim deletes oldest first, so it tends to remove files that were not read recently.
 * Writes go through saveInputStreamToLocal, which starts a thread that runs the synchronized
 * saveToLocal.
 */
package com.brameria.doctoronlinepatient.framework.cacheimage;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import com.brameria.doctoronlinepatient.util.ImageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class BitmapFileCache {
	private static BitmapFileCache mBitmapFileCache = null;
	private BufferedOutputStream bos;

	public static BitmapFileCache getInstance() {
		if (mBitmapFileCache == null) {
			mBitmapFileCache = new BitmapFileCache();
		}
		return mBitmapFileCache;
	}

	/**
	 * The trim runs only here, once per instance, so the cache size is not checked again while
	 * this instance lives.
	 */
	private BitmapFileCache() {
		// 第一执行
		removeCache(getFileCacheDirectory());
	}

	// -- 缓存大小
	private static final int CACHE_SIZE = 10;
	// -- 存储空间的大小
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;
	// -- MB
	private static final int MB = 1024 * 1024;

	private boolean removeCache(String dirPath) {
		boolean isRemove = true;
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			// -- 没有缓存文件
			return true;
		}
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// --SD卡不存在
			return false;
		}
		int dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().contains(Constants.CACHE_FILE_SUFFIX)) {
				dirSize += files[i].length();
			}
		}
		// Trims when the .png files total over 10 MB or when less than 10 MB is free.
		if (dirSize > CACHE_SIZE * MB || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			// Removes about 40% of the directory entries plus one: for 10 files, (int)(4.0 + 1) =
			// 5. With an empty listing, the factor 1 is clamped to 0. Non-.png entries count
			// toward the factor but are not deleted.
			int removeFactor = (int) ((0.4 * files.length) + 1);
			if (removeFactor > files.length) {
				removeFactor = files.length;
			}
			// Sorts by modified time in ascending order, so the oldest files are removed first.
			Arrays.sort(files, new FileLastModifSort());
			Util.log("清理缓存文件");
			for (int i = 0; i < removeFactor; i++) {
				if (files[i].getName().contains(Constants.CACHE_FILE_SUFFIX)) {
					files[i].delete();
				}
			}
		}
		if (freeSpaceOnSd() <= CACHE_SIZE) {
			isRemove = false;
		}
		return isRemove;
	}

	public String getFilePath(String url) {
		return getFileCacheDirectory() + File.separatorChar + convertUrlToFileName(url) + Constants.CACHE_FILE_SUFFIX;

	}

	public Bitmap getImage(String url) {
		String path = getFileCacheDirectory() + "/" + convertUrlToFileName(url) + Constants.CACHE_FILE_SUFFIX;

		File file = new File(path);
		Bitmap bmp = null;

		if (file.exists()) {
			try {
				// A null decode means the file is unreadable, so it is deleted and a later save
				// can write it again. An OutOfMemoryError keeps the file and returns null.
				bmp = ImageUtil.compressImg(path, Constants.MAX_SIZE);

				if (bmp == null) {
					file.delete();
				} else {
					updateFileTime(path);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return bmp;

	}

	/***
	 * 得到缓存文件夹路径
	 * 
	 * @return
	 */
	private String getFileCacheDirectory() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		// This fallback path is used when no external directory is reported, and it leaves out the
		// image cache subdirectory.
		String fileDirectory = "/mnt/sdcard";
		if (sdcardDir != null) {
			fileDirectory = sdcardDir.getAbsolutePath() + "/" + Constants.IMAGE_CACHE_DIR;
		}
		return fileDirectory;
	}

	private synchronized void saveToLocal(String url, Bitmap bitmap) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// no sdcard.
			return;
		}

		String fileDirectory = getFileCacheDirectory();
		Util.log("fileDirectory === " + fileDirectory);

		File dir = new File(fileDirectory);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Util.log("path.exists() === " + dir.exists());

		String fileName = convertUrlToFileName(url);

		File file = new File(fileDirectory + "/" + fileName + Constants.CACHE_FILE_SUFFIX);
		// An existing file is never overwritten, so a URL keeps its first saved image until that
		// file is trimmed or deleted.
		if (!file.exists()) {
			try {
				file.createNewFile();
				bos = new BufferedOutputStream(new FileOutputStream(file));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				file.delete();
			} finally {
				try {
					if (bos != null) {
						bos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 将URL转换成文件名称
	 * 
	 * @param url
	 * @return
	 */
	private String convertUrlToFileName(String url) {
		String fileName = "";
		try {
			// If Util.MD5 throws, the initial empty name is returned.
			fileName = Util.MD5(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}

	/***
	 * 设置文件的修改时间
	 * 
	 * @param path
	 */
	public void updateFileTime(String path) {
		File file = new File(path);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}

	// 比较文件
	private class FileLastModifSort implements Comparator<File> {

		@Override
		public int compare(File file1, File file2) {
			return file1.lastModified() > file2.lastModified() ? 1 : (file1.lastModified() == file2.lastModified() ? 0 : -1);
		}
	}

	public void saveInputStreamToLocal(final Bitmap bitmap, final String url) {
		if (bitmap == null) {
			return;
		}

		if (url == null || "".equals(url)) {
			return;
		}
		// The save thread starts only when at least 10 MB is free; otherwise the bitmap is dropped
		// without notice.
		if (FREE_SD_SPACE_NEEDED_TO_CACHE <= freeSpaceOnSd()) {
			new Thread() {
				@Override
				public void run() {
					saveToLocal(url, bitmap);
				}
			}.start();
		}
	}

	private int freeSpaceOnSd() {

		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Free space is given in whole megabytes, truncated: 2560 blocks of 4096 bytes give
		// 10485760 / 1048576 = 10.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	/**
	 * 删除图片 -- 网址对应
	 * 
	 * @param url
	 * @return -- 是否删档
	 */
	public boolean deleteImage(String url) {
		String path = getFileCacheDirectory() + "/" + convertUrlToFileName(url) + Constants.CACHE_FILE_SUFFIX;

		File file = new File(path);
		if (file.exists()) {
			// Returns false when the file is missing or when the delete fails.
			return file.delete();
		}
		return false;
	}

}
