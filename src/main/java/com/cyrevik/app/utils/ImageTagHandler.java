/*
 * Html.TagHandler that makes images clickable in text built by Html.fromHtml. When called for an
 * "img" tag, it reads the source of the ImageSpan covering the last character of the output. It
 * then lays a clickable span over that same character, which opens the image URL in a viewer.
 * Clicks only reach the span when the TextView uses LinkMovementMethod.
 */
package com.cyrevik.app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import java.util.Locale;

import org.xml.sax.XMLReader;

/**
 * Usage: 
 * <code>
 * tvDescription.setText(Html.fromHtml(data.shortdesc, null, new ImageTagHandler(this)));
 * tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
 * </code>
 */
public class ImageTagHandler implements Html.TagHandler {

	private Context context;

	/**
	 * 图片链接点击事件，指向原图
	 */
	private class ImageLinkSpan extends ClickableSpan {

		private Context context;
		private String url;

		public ImageLinkSpan(Context context, String url) {
			this.context = context;
			this.url = url;
		}

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// A protocol-relative "//" source gets an "https:" prefix before it is parsed as the
			// view intent's data.
			if(url.startsWith("//"))
				intent.setDataAndType(Uri.parse("https:"+url), "image/*");
			else
				intent.setDataAndType(Uri.parse(url), "image/*");
			context.startActivity(intent);
		}
	};

	public ImageTagHandler(Context context) {
		this.context = context;
	}
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		// 处理标签<img>
		if (tag.toLowerCase(Locale.getDefault()).equals("img") ) {
			// 获取长度
			int len = output.length();
			// 获取图片地址
			ImageSpan[] images = output.getSpans(len-1, len, ImageSpan.class);
			// This assumes fromHtml has already put an ImageSpan on the final character; an empty
			// array here throws.
			String imgURL = images[0].getSource();
			// 使图片可点击并监听点击事件
			output.setSpan(new ImageLinkSpan(context, imgURL), len-1, len,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
