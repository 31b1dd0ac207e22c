/*
 * Fills the rows of an advertising list. Each row shows the poster's name and avatar, a
 * shared-reward badge, a top marker, a category label, a promotion scope label, a view count, up
 * to three pictures, a formatted time and the body text. getView inflates a row only when it has
 * no recycled view, keeps the row's child views in an AdvertisingHolder stored as the view's tag,
 * and then rebinds every field from the Advertising at that position. Recycled rows still hold the
 * previous item's state, so the branches below set visibility on both the show and the hide side.
 * reSize is a separate helper that gives a drawee view a controller decoding its image at about
 * 100 by 100.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.Advertising;
import com.cyrevik.app.ui.user.FileStorage;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvertisingAdapter2 extends BaseAdapter {
	/**
	 * The initial empty list is replaced by the constructor argument, which is kept by reference,
	 * so getCount and getView always read the caller's current list.
	 */
	private List<Advertising> items = new ArrayList<Advertising>();
	private Context context;
	private FileStorage imageCache;

	public AdvertisingAdapter2(Context context, List<Advertising> items) {
		this.context = context;
		this.items = items;
		imageCache = new FileStorage(context, "/sdcard/cyrevik/");

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdvertisingHolder holder = null;
		if (convertView == null) {
			holder = new AdvertisingHolder();
			// Inflating with a null parent means the root's layout_ attributes from the XML are
			// not applied to the row.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_advertisting, null);
			holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_header);
			holder.nick = (TextView) convertView.findViewById(R.id.tv_nick);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_conent);
			holder.img1 = (SimpleDraweeView) convertView.findViewById(R.id.img1);
			holder.img2 = (SimpleDraweeView) convertView.findViewById(R.id.img2);
			holder.img3 = (SimpleDraweeView) convertView.findViewById(R.id.img3);
			holder.img4 = (SimpleDraweeView) convertView.findViewById(R.id.img4);
			holder.shareLayout = (RelativeLayout) convertView.findViewById(R.id.rl_2);
			holder.gold = (TextView) convertView.findViewById(R.id.tv_gold);
			holder.category = (TextView) convertView.findViewById(R.id.tv_second);
			holder.top = (TextView) convertView.findViewById(R.id.tv_top);
			holder.views = (TextView) convertView.findViewById(R.id.tv_visitor);
			holder.scope = (TextView) convertView.findViewById(R.id.tv_all);
			holder.share = (TextView) convertView.findViewById(R.id.tv_share);
			// The holder is stored as the tag so a recycled row can skip every findViewById call
			// on the else branch.
			convertView.setTag(holder);
		} else {
			holder = (AdvertisingHolder) convertView.getTag();
		}
	    Advertising advert=items.get(position);
	    holder.nick.setText(advert.getName());//姓名
	    Uri uri = Uri.parse(advert.getUserAvatar());
		holder.avatar.setImageURI(uri);

	    String shareId=advert.getShare_id();
	    String shareStatus=advert.getShare_status();//共享广告状态
	    // Only status "1" shows the share block; any other value, including null, hides it. Inside
	    // the block, a null or "0" remaining balance hides both the coin text and the whole share
	    // layout, so a shared ad with nothing left shows no badge. With a balance of "25", the
	    // text reads 剩余25亿币, "25 yibi remaining".
	    if ("1".equals(shareStatus)) {
	    	holder.shareLayout.setVisibility(View.VISIBLE);
	    	String spanStr=advert.getShare_span();//几倍共享
	    	holder.share.setText(" "+spanStr+" ");
	    	//剩余亿币
	    	if(advert.getRemain_yibi_num()!=null&&!"0".equals(advert.getRemain_yibi_num())){
	    		holder.gold.setVisibility(View.VISIBLE);
	    		holder.gold.setText("剩余"+advert.getRemain_yibi_num()+"亿币");
	    	}else{
	    		holder.gold.setVisibility(View.GONE);
	    		holder.shareLayout.setVisibility(View.GONE);
	    	}
		}else{
			holder.shareLayout.setVisibility(View.GONE);	
		}
	    // Any non-null value other than "0" shows the top marker; the literal-first equals keeps a
	    // null value from throwing.
	    if(!"0".equals(advert.getTop())&&advert.getTop()!=null){
	    	holder.top.setVisibility(View.VISIBLE);
	    }else{
	    	holder.top.setVisibility(View.GONE);
	    }
	    // The category label is shown only for a non-null, non-empty name and is padded with a
	    // space on each side.
	    if(!"".equals(advert.getAdver_class_name())&&advert.getAdver_class_name()!=null){
	    	holder.category.setVisibility(View.VISIBLE);
	    	holder.category.setText(" "+advert.getAdver_class_name()+" ");
	    }else{
	    	holder.category.setVisibility(View.GONE);
	    }
	    
	    String areaPid=advert.getAdver_areapid();
	    String areaCid=advert.getAdver_areacid();
	    String areaXid=advert.getAdver_areaxid();
	    // The scope label comes from the three area ids, where "0" means the level is not set. All
	    // three at "0" gives nationwide (全国推广). A province id alone gives province-wide (全省推广).
	    // Province and city ids with no county id gives city-wide (全市推广).
	    if("0".equals(areaPid)&&"0".equals(areaCid)&&"0".equals(areaXid)){
	    	holder.scope.setVisibility(View.VISIBLE);
	    	holder.scope.setText(" 全国推广 ");
	    }else if(!"0".equals(areaPid)&&"0".equals(areaCid)&&"0".equals(areaXid)){
	    	holder.scope.setVisibility(View.VISIBLE);
	    	holder.scope.setText(" 全省推广 ");
	    }else if(!"0".equals(areaPid)&&!"0".equals(areaCid)&&"0".equals(areaXid)){
	    	holder.scope.setVisibility(View.VISIBLE);
	    	holder.scope.setText(" 全市推广 ");
	    }else if(!"0".equals(areaPid)&&!"0".equals(areaPid)&&!"0".equals(areaPid)){
	    	holder.scope.setVisibility(View.VISIBLE);
	    	holder.scope.setText(" 县区推广 ");
	    }else{
	    	holder.scope.setVisibility(View.GONE);
	    }

	    holder.views.setText("浏览  "+advert.getPage_view());

		// A null picture list or a bad entry is logged and the catch hides the picture views.
		try {
			List<String> images = advert.getPics();
			// Picture layout depends on the count. One or two pictures show only the first one, in
			// the large img4 slot, with the three small slots hidden. Three or more fill img1 to
			// img3 with indices 0, 1 and 2 and hide img4. A list of five pictures therefore shows
			// only the first three.
			switch (images.size()){
				case 0:
					holder.img1.setVisibility(View.GONE);
					holder.img2.setVisibility(View.GONE);
					holder.img3.setVisibility(View.GONE);
					holder.img4.setVisibility(View.GONE);
					break;
				case 1:
					holder.img2.setVisibility(View.GONE);
					holder.img3.setVisibility(View.GONE);
					holder.img1.setVisibility(View.GONE);
					holder.img4.setVisibility(View.VISIBLE);

					Uri singleUri = Uri.parse(images.get(0));
					holder.img4.setImageURI(singleUri);
					break;
				case 2:
					holder.img3.setVisibility(View.GONE);
					holder.img1.setVisibility(View.GONE);
					holder.img2.setVisibility(View.GONE);
					holder.img4.setVisibility(View.VISIBLE);
					Uri uri21 = Uri.parse(images.get(0));
					holder.img4.setImageURI(uri21);
					break;
				default:
					holder.img1.setVisibility(View.VISIBLE);
					holder.img2.setVisibility(View.VISIBLE);
					holder.img3.setVisibility(View.VISIBLE);
					holder.img4.setVisibility(View.GONE);

					Uri uri1 = Uri.parse(images.get(0));
					holder.img1.setImageURI(uri1);
					Uri uri2 = Uri.parse(images.get(1));
					holder.img2.setImageURI(uri2);
					Uri uri3 = Uri.parse(images.get(2));
					holder.img3.setImageURI(uri3);
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			holder.img1.setVisibility(View.GONE);
			holder.img2.setVisibility(View.GONE);
			holder.img3.setVisibility(View.GONE);
			holder.img4.setVisibility(View.GONE);
		}
		try {
			// The raw time string is shown instead whenever DateUtils2.getMonth throws.
			holder.time.setText(DateUtils2.getMonth(advert.getTime()));
		} catch (Exception e) {
			e.printStackTrace();
			holder.time.setText(advert.getTime());
		}
		// The content goes through StringUtils.replaceBlank before it is displayed.
		holder.content.setText(StringUtils.replaceBlank(advert.getContent()));
		return convertView;
	}
	/**
	 * ResizeOptions(100, 100) asks Fresco to decode the bitmap down to roughly that size instead
	 * of at full resolution. Passing the view's current controller through setOldController lets
	 * Fresco reuse it rather than build fresh state.
	 */
	public void reSize(SimpleDraweeView draweeView,Uri uri) {
		//显示低分辨率缩略图
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
				.setResizeOptions(new ResizeOptions(100, 100))
				.build();

		PipelineDraweeController controller = (PipelineDraweeController)
				Fresco.newDraweeControllerBuilder()
						.setImageRequest(request)
						.setOldController(draweeView.getController())
						.build();
		draweeView.setController(controller);
	}
	/**
	 * A static nested class keeps no reference to the adapter; each field caches one child view of
	 * the row layout.
	 */
	private static class AdvertisingHolder {
		SimpleDraweeView avatar;
		TextView nick;
		TextView content,top,category,views,scope,share;
		TextView time;
		SimpleDraweeView  img1, img2, img3, img4;

		RelativeLayout shareLayout;
		TextView gold;
	}

}
