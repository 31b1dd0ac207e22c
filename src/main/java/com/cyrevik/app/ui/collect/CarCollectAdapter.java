/*
 * Binds Car items into item_car rows. Each row shows the user's avatar and name, the start and
 * end, an optional via text, the seat count, the start time and the price or "面议". The type label
 * and price visibility come from the publish type. An icon is shown once DateUtils2.getTime()
 * passes the start time. The editMode flag and the checkedCars set are shared by the binding code,
 * the per-row checkbox listeners, getCheckList and startEditMode. convert casts each holder to the
 * nested ViewHolder that createBaseViewHolder returns.
 */
package com.cyrevik.app.ui.collect;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.Car;
import com.cyrevik.app.utils.DateUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class CarCollectAdapter extends BaseQuickAdapter {

  private boolean editMode = false;
    private RecyclerView recyclerView;
    /**
     * Membership is by object identity, not equals. Car objects created by a fresh parse never
     * match earlier selections.
     */
    private final Set<Car> checkedCars = Collections.newSetFromMap(new IdentityHashMap<Car, Boolean>());


  public CarCollectAdapter(RecyclerView recyclerView, List<Car> datas) {
    super(R.layout.item_car, datas);
      this.recyclerView = recyclerView;
  }


  /**
   * car is final so the checkbox listener can capture the item bound in this call.
   */
  protected void fillItem(ViewHolder holder, final Car car) {
    holder.setVisible(R.id.checkBox, editMode);    //checkBox是否可见
    holder.avatarView.setImageURI(Uri.parse(car.getUserAvatar()));
    holder.userNameView.setText(car.getUserName());
    holder.startView.setText(car.getStart());
    holder.endView.setText(car.getEnd());
    if (!TextUtils.isEmpty(car.getPass())) {
      holder.passView.setVisibility(View.VISIBLE);
      holder.passView.setText("途径" + car.getPass());
    } else {
      holder.passView.setVisibility(View.GONE);
    }
    // The seat view is hidden when the value is empty or "0". For example, "4" shows as "4座".
    if (!TextUtils.isEmpty(car.getPlaces()) && !car.getPlaces().equals("0")) {
      //座位数
      holder.placesView.setVisibility(View.VISIBLE);
      holder.placesView.setText(car.getPlaces() + "座");
    } else {
      holder.placesView.setVisibility(View.GONE);
    }
    // The start time string is parsed as a long and compared with DateUtils2.getTime(). A
    // non-numeric value throws NumberFormatException.
    if (DateUtils2.getTime() > Long.valueOf(car.getStartTime())) {
      //如果当前时间大于出发时间
      holder.breakIcon.setVisibility(View.VISIBLE);
    } else {
      holder.breakIcon.setVisibility(View.GONE);
    }
    holder.startTimeView.setText(DateUtils2.getTime(car.getStartTime()));
    // A price of "0" shows "面议". For example, "25" shows "¥25/人".
    holder.priceView.setText(car.getPrice().equals("0") ? "面议" : "¥" + car.getPrice() + "/人");
    // Type "2" hides the price and type "1" shows it. For any other value neither the type text
    // nor the price visibility is set here.
    if (car.getPublishType().equals("2")) {
      //人找车
      holder.typeView.setText("人找车");
        holder.priceView.setVisibility(View.GONE);
    } else if (car.getPublishType().equals("1")) {
      //车找人
      holder.typeView.setText("车找人");
        holder.priceView.setVisibility(View.VISIBLE);
    }
     // The checked state is restored from checkedCars so a recycled row keeps no state from a
     // previous item.
     holder.checkBox.setOnCheckedChangeListener(null);
     holder.checkBox.setChecked(editMode && checkedCars.contains(car));
     // This listener is attached after the state is restored, so only the user's own changes
     // update checkedCars.
     holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
       @Override
       public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
         if (isChecked) {
           checkedCars.add(car);
         } else {
           checkedCars.remove(car);
         }
       }
     });
     if (editMode) {
      holder.checkBox.setVisibility(View.VISIBLE);
    } else {
      holder.checkBox.setVisibility(View.GONE);
      // The box is already false from the restore above, so no change event fires here.
      holder.checkBox.setChecked(false);
    }

  }

  /**
   * 数据适配
   *
   * @param helper view holder
   * @param item   data item
   */
  @Override
  protected void convert(BaseViewHolder helper, Object item) {
    // The cast depends on createBaseViewHolder returning the nested ViewHolder.
    fillItem((ViewHolder) helper, (Car) item);
  }

  @Override
  protected BaseViewHolder createBaseViewHolder(View view) {
    return new ViewHolder(view);
  }


    /**
     * 获取选中的信息的id
     * @return
     */
    public List<String> getCheckList(){
        // Collects the collect ids (getIsCollect) of checked rows among all items in the data,
        // whether or not they are attached to the RecyclerView.
        List<String> checkList = new ArrayList<String>();
        for(Object item : getData()){
            if(checkedCars.contains(item)){
                checkList.add(String.valueOf(((Car) item).getIsCollect()));
            }
        }

        return checkList;
    }



    /**
     * 编辑模式
     * @param edit
     */
  public void startEditMode(boolean edit) {
    // Leaving edit mode clears the selection. The loop reaches only attached rows, and the others
    // are updated when fillItem next binds them.
    this.editMode = edit;
      if (!edit) {
          checkedCars.clear();
      }
      for(int i=0;i<recyclerView.getChildCount();i++){
          View itemView = recyclerView.getChildAt(i);
          CheckBox checkBox = (CheckBox)itemView.findViewById(R.id.checkBox);
          if(checkBox!=null){
              if (edit) {
                  checkBox.setVisibility(View.VISIBLE);
              } else {
                  checkBox.setVisibility(View.GONE);
                  // Unchecking fires the row listener, which removes an item from a set that has
                  // already been cleared.
                  checkBox.setChecked(false);
              }
          }
      }
  }

  /**
   * Looks up the row's views once, when the row view is created. findViewById gives null for any
   * id that item_car lacks.
   */
  public static class ViewHolder extends BaseViewHolder {
      //checkBox 编辑图标
    CheckBox checkBox;
      //图标
    SimpleDraweeView avatarView;
      //用户名
    TextView userNameView;
      //起点
    TextView startView;
      //终点
    TextView endView;
      //途径
    TextView passView;
      //开始时间
    TextView startTimeView;
      //座位数
    TextView placesView;
      //价格
    TextView priceView;
      //类型
    TextView typeView;
      //已过出发时间的图标
    ImageView breakIcon;

    public ViewHolder(View view) {
      super(view);
      checkBox = (CheckBox)view.findViewById(R.id.checkBox);
      avatarView = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
      userNameView = (TextView) view.findViewById(R.id.tv_username);
      startView = (TextView) view.findViewById(R.id.tv_start);
      endView = (TextView) view.findViewById(R.id.tv_end);
      passView = (TextView) view.findViewById(R.id.tv_pass);
      startTimeView = (TextView) view.findViewById(R.id.tv_start_time);
      placesView = (TextView) view.findViewById(R.id.tv_num);
      priceView = (TextView) view.findViewById(R.id.tv_price);
      typeView = (TextView) view.findViewById(R.id.tv_type);
      breakIcon = (ImageView) view.findViewById(R.id.ivBreak);
    }
  }
}
