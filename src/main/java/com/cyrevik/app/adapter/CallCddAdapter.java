/*
 * Fills list rows of nearby users with an avatar, nickname, rating and distance, and registers the
 * call view for child clicks. createBaseViewHolder makes the local ViewHolder, so convert can cast
 * to it and hand it to bindCdd.
 */
package com.cyrevik.app.adapter;

import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.utils.BigDecimalUtils;

import java.util.List;

public class CallCddAdapter extends BaseQuickAdapter<JSONObject,BaseViewHolder> {
  public CallCddAdapter(List data) {
    super(R.layout.item_callcddlist,data);
  }
  protected void bindCdd(ViewHolder holder, JSONObject data)  {
      holder.avatar.setImageURI(data.getString("avatar"));
      holder.nickname.setText(data.getString("nickname"));
      // Float.parseFloat throws when score is missing or not numeric, so every row needs a numeric
      // score string.
      holder.ratingBar.setRating(Float.parseFloat(data.getString("score")));
      String distance= data.getString("distance");
      // Picks the unit by comparing the distance with 1000. The true branch divides by 1000 at two
      // decimals, so 2350 would show 2.35KM; the other branch shows the raw value, e.g. 850M.
      if(BigDecimalUtils.com(distance,"1000")){
          holder.distanceText.setText(BigDecimalUtils.div(distance,"1000",2)+"KM");
      }else{
          holder.distanceText.setText(distance+"M");
      }
    // tv_call is the ImageView kept as callButton; its taps go to the adapter's child-click
    // listener, which can use the row position to find the user.
    holder.addOnClickListener(R.id.tv_call);
  }
  public static class ViewHolder extends BaseViewHolder {
    private PointF pivot = new PointF(0.5f, 0.2f);
    private SimpleDraweeView avatar;
    private TextView nickname,distanceText;
    private RatingBar ratingBar;
    private ImageView callButton;
    public ViewHolder(View rootView) {
      super(rootView);
      this.avatar=rootView.findViewById(R.id.iv_cddavatar);
      this.nickname=rootView.findViewById(R.id.tv_cddusername);
      this.distanceText=rootView.findViewById(R.id.tv_distance);
      this.callButton=rootView.findViewById(R.id.tv_call);
        this.ratingBar=rootView.findViewById(R.id.ratingbar_cdd);

    }
  }
  @Override
  protected BaseViewHolder createBaseViewHolder(View view) {
    return new ViewHolder(view);
  }
  @Override
  protected void convert(BaseViewHolder viewHolder, JSONObject data) {
    ViewHolder holder = (ViewHolder) viewHolder;
    bindCdd(holder, data);
  }
}
