/*
 * Clears and measures this app's internal and external cache directories. clearAllCache and
 * getTotalCacheSize walk the same two roots, and add the external one only while external storage
 * reports MEDIA_MOUNTED, so the size shown matches what gets deleted. Sizes are summed recursively
 * in bytes and turned into a short text with a unit by getFormatSize.
 */
package com.cyrevik.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 删除应用的缓存目录，并统计缓存大小
 */

public class CacheUtils {



	// 清除app中所有缓存数据
	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(//判断是否有外部的SD卡
				Environment.MEDIA_MOUNTED)) {
			deleteDir(context.getExternalCacheDir());//删除外部SD卡上本应用的缓存目录
		}
	}
	/**
	 * Deletes children depth-first because File.delete removes only empty directories. The first
	 * child that fails stops the walk and returns false. On success the root directory itself is
	 * removed too.
	 */
	private static  boolean deleteDir(File dir) {//删除目录
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir != null && dir.delete();
	}


	//获取指定文件夹内所有文件大小的和
	public   static long getFolderSize(File file){
		long size = 0;
		try {
			// listFiles returns null for a plain file, an unreadable path or a null root; the
			// exception that follows is caught and logged, so such a folder counts as 0 bytes
			// while its siblings are still summed.
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++)
			{
				if (fileList[i].isDirectory())
				{
					size = size + getFolderSize(fileList[i]);

				}else{
					size = size + fileList[i].length();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}


	//转换文件大小
	public static String getFormatSize(double size){
		// Each step divides by 1024 and stops at the first unit whose value is below 1. For
		// example, 1536 bytes gives 1.5 KB and returns 1.50KB, while anything under 1024 bytes
		// returns 0K.
		double kiloByte = size/1024;
		if (kiloByte < 1){
			return "0K";
		}

		double megaByte = kiloByte/1024;
		if (megaByte < 1){
			// Going through Double.toString keeps the short decimal form before rounding half-up
			// to two places.
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}

		double gigaByte = megaByte/1024;
		if (gigaByte < 1){
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}

		double teraBytes = gigaByte/1024;
		if (teraBytes < 1){
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
	}


	public static String getTotalCacheSize(Context context) {
		long cacheSize = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(cacheSize);
	}
}
