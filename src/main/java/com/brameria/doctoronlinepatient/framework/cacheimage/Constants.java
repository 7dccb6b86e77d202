package com.brameria.doctoronlinepatient.framework.cacheimage;

/**
 * CACHE_FILE_SUFFIX is also the filter the cache trim uses.
 */
public class Constants {
	public static final boolean DEBUG = true;
	public static final String TAG = "NetWorkImageView";
	/* 2级缓存的容量大小*/
	public static final int LEVEL_TWO_CACHE_CAPACITY = 5;
	/** Application缓存的文件夹 */
	public static final String IMAGE_CACHE_DIR = "yuyi/pic";
	/** 文件缓存的后缀 */
	public static final String CACHE_FILE_SUFFIX = ".png";
	/** 开启的下载的最大线程数 */
	public static final int MAX_THREADS = 2;
	/** 缓存文件的最大值 */
	public static final int MAX_SIZE = 100 * 1024;
	/* 连接超时时间 */
	public static final int CONNECT_TIMEOUT = 60;
}
