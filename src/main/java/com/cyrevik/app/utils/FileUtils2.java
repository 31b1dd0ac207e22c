package com.cyrevik.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Image files for upload: compressed JPEG bytes, copies in the folders the publish screens read them
 * from (/sdcard/cyrevik, /sdcard/sampleapp for the forum pictures, /sdcard/appfiles for the forum
 * video cover), and time-stamped file names.
 */
public class FileUtils2 {
	private static final String[] SAVE_DIRS = {"/sdcard/cyrevik/", "/sdcard/sampleapp/", "/sdcard/appfiles/"};
	/** Longest side an image is decoded at before compressing. */
	private static final int MAX_SIDE = 1280;

	/** The current time as a file name, e.g. "20240131093005". */
	public static String getNowTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	/**
	 * The image at path as JPEG bytes of at most maxKb kilobytes where quality allows (quality is
	 * lowered in steps of 10 down to 10), or null when the file is not an image.
	 */
	public static byte[] file2byte(String path, int maxKb) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (side / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > maxKb * 1024 && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		bitmap.recycle();
		return out.toByteArray();
	}

	/** The file's bytes as they are, or null when it cannot be read. */
	public static byte[] inputStream2Byte(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/** Writes the image at path, compressed as by file2byte, as fileName in each of SAVE_DIRS. */
	public static void save(String path, int maxKb, String fileName) {
		byte[] bytes = file2byte(path, maxKb);
		if (bytes == null) {
			return;
		}
		for (String dir : SAVE_DIRS) {
			OutputStream out = null;
			try {
				new File(dir).mkdirs();
				out = new FileOutputStream(dir + fileName);
				out.write(bytes);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				close(out);
			}
		}
	}

	/** Writes the bitmap as a JPEG to path; false when it could not be written. */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		OutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
