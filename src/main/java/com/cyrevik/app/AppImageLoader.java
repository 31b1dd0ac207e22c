package com.cyrevik.app;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a remote image into an ImageView (avatars are CircleImageViews) through Glide.
 */
public class AppImageLoader {

	public void displayImage(String url, ImageView imageView) {
		// Loads are tied to the application, so a closed screen does not stop Glide. CircleImageView
		// cannot draw Glide's cross-fade drawable, hence dontAnimate.
		Glide.with(imageView.getContext().getApplicationContext()).load(HttpHelper.url(url)).dontAnimate().into(imageView);
	}
}
