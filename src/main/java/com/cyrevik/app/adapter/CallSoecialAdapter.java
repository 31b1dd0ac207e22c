/*
 * Fills list rows of cars for hire with the driver's avatar, nickname, car year, plate and rating,
 * and registers the order button for child clicks. createBaseViewHolder makes the local
 * ViewHolder, so convert can cast to it and hand it to bindSpecial.
 */
package com.cyrevik.app.adapter;

import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.utils.StringUtils;

import java.util.List;

public class CallSoecialAdapter extends BaseQuickAdapter<JSONObject,BaseViewHolder> {
  public CallSoecialAdapter(List data) {
    super(R.layout.item_callcarlist,data);
  }
  protected void bindSpecial(ViewHolder holder, JSONObject data)  {
      // Uri.parse throws on a null string, so each row needs an avatar value, even an empty one.
      holder.avatar.setImageURI(Uri.parse(data.getString("avatar")));
      holder.nickname.setText(data.getString("nickname"));

      // An empty vintage hides the label. A non-empty one sets the text and shows the label.
      if(StringUtils.isEmpty(data.getString("vintage"))){
          // Visibility is set in both branches because rows are recycled; a hidden label from an
          // earlier row must be shown again.
          holder.vintageText.setVisibility(View.GONE);
      }else{
          holder.vintageText.setText(data.getString("vintage"));
          holder.vintageText.setVisibility(View.VISIBLE);
      }
        holder.platesText.setText(data.getString("plates"));
      // A missing or non-numeric score makes Float.parseFloat throw while the row is bound.
      holder.ratingBar.setRating(Float.parseFloat(data.getString("score")));
    // tv_yuedan is the ImageView kept as orderButton; its taps go to the adapter's child-click
    // listener.
    holder.addOnClickListener(R.id.tv_yuedan);
  }
  public static class ViewHolder extends BaseViewHolder {
    private PointF pivot = new PointF(0.5f, 0.2f);
    private SimpleDraweeView avatar;
    private TextView nickname,vintageText,platesText;
    private ImageView orderButton;
    private RatingBar ratingBar;
    public ViewHolder(View rootView) {
      super(rootView);
      this.avatar=rootView.findViewById(R.id.ivAvatar);
      this.nickname=rootView.findViewById(R.id.tv_nick);
      this.vintageText=rootView.findViewById(R.id.tv_vintage);
      this.platesText=rootView.findViewById(R.id.tv_plates);
      this.orderButton=rootView.findViewById(R.id.tv_yuedan);
        this.ratingBar=rootView.findViewById(R.id.ratingbar_cvu);
    }
  }
  @Override
  protected BaseViewHolder createBaseViewHolder(View view) {
    return new ViewHolder(view);
  }
  @Override
  protected void convert(BaseViewHolder viewHolder, JSONObject data) {
    ViewHolder holder = (ViewHolder) viewHolder;
    bindSpecial(holder, data);
  }
}
