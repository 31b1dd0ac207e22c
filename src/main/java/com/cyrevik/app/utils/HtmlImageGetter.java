/*
 * Supplies drawables for images in HTML text. getDrawable returns a 100x100 placeholder at once
 * and starts an AsyncTask that downloads the image with getbitmap. The task scales the image to
 * the screen width minus a margin, keeping its aspect ratio, and applies those bounds to the
 * placeholder. On the UI thread it then swaps the loaded drawable into the placeholder and re-sets
 * the TextView's text so the layout is redone. The TextView and placeholder are held through weak
 * references, so each update is skipped once either has been collected.
 */
package com.cyrevik.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.demo.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images referenced in HTML text asynchronously, showing a placeholder until done.
 */
public class HtmlImageGetter implements Html.ImageGetter {
	/**
	 * Blocking download on the calling thread; it returns null when an IOException or
	 * OutOfMemoryError is caught. The finally block closes the stream and disconnects either way.
	 */
	public static Bitmap getbitmap(String imageUri) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		try {
			connection = (HttpURLConnection) new URL(imageUri)
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			inputStream = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bitmap;
	}

	Context appContext;
	WeakReference<TextView> textViewRef;

	public HtmlImageGetter(Context pContext, TextView pTextView) {
		// The application context is kept instead of the one passed in, and it is used for
		// resources and the window service.
		appContext = pContext.getApplicationContext();
		textViewRef = new WeakReference<TextView>(pTextView);
	}

	@Override
	public Drawable getDrawable(String source) {
		PlaceholderDrawable drawable = new PlaceholderDrawable(appContext);
		// No params are passed; the URL comes in through the task's constructor.
		new ImageDownloadTask(source, drawable).execute();

		return drawable;
	}

	public class PlaceholderDrawable extends BitmapDrawable {
		protected Drawable placeholder;

		public PlaceholderDrawable(Context context) {
			// Until the download finishes, the text lays out the default image in a fixed 100x100
			// box.
			Rect bounds = new Rect(0, 0, 100, 100);
			this.setBounds(bounds);
			this.placeholder = context.getResources().getDrawable(
					R.drawable.default_image);
			this.placeholder.setBounds(bounds);
		}

		@Override
		public void draw(Canvas canvas) {
			if (this.placeholder != null) {
				this.placeholder.draw(canvas);
			}
		}
	}

	public class ImageDownloadTask extends AsyncTask<String, Void, Drawable> {
		WeakReference<PlaceholderDrawable> drawableRef;
		String imageUrl;

		public ImageDownloadTask(String url, PlaceholderDrawable drawable) {
			drawableRef = new WeakReference<PlaceholderDrawable>(drawable);

			// Protocol-relative URLs such as "//host/a.png" get an "https:" prefix.
			if (url.startsWith("//")) {
				imageUrl = "https:" + url;
			} else {
				imageUrl = url;
			}
		}

		@Override
		protected Drawable doInBackground(String... params) {

			// do download
			return decodeDrawable(params);
		}

		protected Drawable decodeDrawable(String... params) {
			Drawable drawable = null;
			try {
				Bitmap bm = getbitmap(imageUrl);
				drawable = new BitmapDrawable(appContext.getResources(), bm);
				WindowManager wm = (WindowManager) appContext
						.getSystemService(Context.WINDOW_SERVICE);

				DisplayMetrics dm = new DisplayMetrics();

				wm.getDefaultDisplay().getMetrics(dm);
				int dd = BitmapUtils.dp2px(appContext, 20.0F);
				int width = dm.widthPixels - dd;
				int weight = bm.getWidth();
				int hrigh = bm.getHeight();
				// Height = width * bitmapHeight / bitmapWidth. E.g. a 1080 px screen minus a 60 px
				// margin gives width 1020, and a 500x250 bitmap gives 1020 * 250 / 500 = 510.
				int df = (int) Math.round((double) width * hrigh / weight);
				Rect bounds = new Rect(0, 0, width, df);
				if (drawableRef.get() != null) {
					// The placeholder is resized here in the background so the re-layout after
					// onPostExecute uses the scaled size.
					drawableRef.get().setBounds(bounds);
				}
				drawable.setBounds(bounds);
			} catch (Exception e) {
				e.printStackTrace();
				drawable = null;
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(Drawable result) {

			// update placeholder and force textview to update content
			applyDrawable(result);
		}

		protected void applyDrawable(Drawable drawable) {

			// On a null result the placeholder keeps showing the default image.
			if (drawable != null) {
				if (drawableRef.get() != null) {
					drawableRef.get().placeholder = drawable;
				}

				if (textViewRef.get() != null) {
					// Setting the same text again makes the TextView measure and draw its spans
					// again, picking up the new bounds and image.
					textViewRef.get().setText(textViewRef.get().getText());
				}
			}
		}
	}
}
