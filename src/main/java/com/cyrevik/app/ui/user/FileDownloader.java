/*
 * Downloads one URL into a local file over HttpURLConnection. downFile writes nothing when the
 * file already exists. Otherwise it copies the response in 1 KB chunks, and a failed copy deletes
 * the partly written file.
 */
package com.cyrevik.app.ui.user;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint("SdCardPath")
public class FileDownloader {
	private String url;
	//本地全路径
	private String localPath;
	private String label;
	private String name;
	
	public FileDownloader(String url, String localPath,String name, String label) {
		this.url = url;
		this.localPath = localPath;
		this.name = name;
		this.label = label;
	}

	/**
	 * If the URL is malformed or opening the connection fails, conn stays null, the next block
	 * throws, its catch prints the error, and no file is created.
	 */
	public void downFile() {
		URL myURL = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			myURL = new URL(url);
			conn = (HttpURLConnection) myURL.openConnection();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			File file = new File(localPath);
			Log.i("文件地址", localPath);
			is = conn.getInputStream();
			// conn.getContentLength()方法获取文件大小
			conn.getContentLength();
			// An existing file is left untouched, so calling this again does not download the file
			// a second time.
			if (!file.exists()) {
				file.createNewFile();
				OutputStream out = new FileOutputStream(file);
				// Stays false unless the copy loop finishes, so the finally block deletes a
				// half-written file and a later call can try again.
				boolean done = false;
				try {
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						out.flush();
					}
					done = true;
				} finally {
					try {
						out.close();
					} finally {
						if (!done) {
							file.delete();
						}
					}
				}
				System.out.println("success");
			} else {
				System.out.println("exits");
			}
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

	}
}
