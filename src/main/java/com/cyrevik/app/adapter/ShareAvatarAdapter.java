/*
 * Shows a list of image URL strings as avatars loaded with Fresco. getView recycles rows through a
 * holder kept as the view's tag, strips backslashes from each URL and passes the parsed Uri to
 * reSize. reSize asks the image pipeline to decode at 100 by 100.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cyrevik.app.R;

import java.util.ArrayList;
import java.util.List;

public class ShareAvatarAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The initial empty list is replaced by the constructor argument, so a null argument leaves
	 * the field null.
	 */
	private List<String> imageUrls = new ArrayList<String>();

	public ShareAvatarAdapter(Context context, List<String> imageUrls) {
		super();
		this.context = context;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AvatarViewHolder holder;
		if (convertView == null) {
			holder = new AvatarViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_share_avater, null);
			holder.avatar = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_shareavatar);

			convertView.setTag(holder);
		} else {
			holder = (AvatarViewHolder) convertView.getTag();
		}
		String data = imageUrls.get(position).replaceAll("\\\\", "");
		Uri uri = Uri.parse(data);
		reSize(holder.avatar, uri);
		return convertView;
	}

	private static class AvatarViewHolder {
		SimpleDraweeView avatar;
	}
	
	/**
	 * ResizeOptions makes the pipeline downsample the decoded image to about 100 by 100 pixels.
	 * Passing the view's old controller lets Fresco reuse it when a row is recycled.
	 */
	public void reSize(SimpleDraweeView view, Uri uri) {
		final int DEFAULT_FRESCO_IMAGE_WIDTH = 100;
		final int DEFAULT_FRESCO_IMAGE_HEIGHT = 100;
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
				.setResizeOptions(new ResizeOptions(DEFAULT_FRESCO_IMAGE_WIDTH, DEFAULT_FRESCO_IMAGE_HEIGHT)).build();
		PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
				.setImageRequest(request).setOldController(view.getController())
				.build();
		view.setController(controller);
	}

}
