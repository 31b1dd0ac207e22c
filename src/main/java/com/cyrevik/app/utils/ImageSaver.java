/*
 * Writes a Bitmap as a JPEG at quality 60 into a yjsb folder at the root of external storage and
 * asks the media scanner to index it. The three methods differ only in the file name. Two use
 * fixed names that each save overwrites, and one builds the name from the caller's time text so
 * separate saves can coexist. Each returns the result of Bitmap.compress, or false when the file
 * cannot be opened or closed.
 */
package com.cyrevik.app.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {
	/**
	 * 将图片保存在相册中
	 * @param context 上下文对象
	 * @param bitmap 图片
	 * @return 是否压缩保存成功
	 */
	public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
		boolean result = false;
		String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "yjsb";
		File appDir = new File(storePath);//保存路径
		if (!appDir.exists()) {
			// mkdir creates only this one level and its result is not checked. If the folder
			// cannot be made, opening the stream throws and the method returns false.
			appDir.mkdir();
		}
		String fileName =  "eq.jpg";
		File file = new File(appDir, fileName);
		//判断若已经存在了这个文件，则删除之
		if (file.exists()) {
			// Removing the old file first means each call replaces the previous eq.jpg.
			file.delete();
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				result = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
				fos.flush();
			} finally {
				// Closing in finally releases the file even if compress throws, and it happens
				// before the scan broadcast so the scanner sees the finished file.
				fos.close();
			}
			//通知系统有照片更新了
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			// The broadcast is sent even when compress returned false.
			context.sendBroadcast(intent);
			if (result) {
				result = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 将图片保存在相册中
	 * @param context 上下文对象
	 * @param bitmap 图片
	 * @return 是否压缩保存成功
	 */
	public static boolean saveagentImageToGallery(Context context, Bitmap bitmap) {
		boolean result = false;
		String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "yjsb";
		File appDir = new File(storePath);//保存路径
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		String fileName =  "agenteq.jpg";
		File file = new File(appDir, fileName);
		//判断若已经存在了这个文件，则删除之
		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				result = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
				fos.flush();
			} finally {
				fos.close();
			}
			//通知系统有照片更新了
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			context.sendBroadcast(intent);
			if (result) {
				result = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 将图片保存在相册中
	 * @param context 上下文对象
	 * @param bitmap 图片
	 * @return 是否压缩保存成功
	 */
	public static boolean savesImageToGallery(Context context, Bitmap bitmap,String time) {
		boolean result = false;
		String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "yjsb";
		File appDir = new File(storePath);//保存路径
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		// time is inserted as given, so 093005 yields eq093005.jpg, and reusing a value overwrites
		// the earlier file.
		String fileName =  "eq" +time+ ".jpg";
		File file = new File(appDir, fileName);
		//判断若已经存在了这个文件，则删除之
		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				result = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
				fos.flush();
			} finally {
				fos.close();
			}
			//通知系统有照片更新了
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			context.sendBroadcast(intent);
			if (result) {
				result = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
