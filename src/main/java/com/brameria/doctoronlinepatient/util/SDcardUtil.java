/*
 * Checks whether external storage is mounted and builds, creating if needed, directories under its
 * root.
 */
package com.brameria.doctoronlinepatient.util;

import android.os.Environment;

import java.io.File;

/**
 * SD卡工具类
 */
public class SDcardUtil {

	public static boolean isHasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 返回SD卡下的目录(不以"/"结尾),目录不存在时创建
	 */
	public static String getSDPath(String sub) {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + sub);
		// Existing directories are left alone; the path is returned whether or not creation
		// succeeded.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
