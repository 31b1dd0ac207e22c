/*
 * Binds Advertising items into item_advertisting rows, showing name, avatar, up to three pictures,
 * the time formatted by DateUtils2.getMonth, the content and a selection checkbox. The editMode
 * flag and the checkedItems set are shared by the binding code, the per-row checkbox listeners,
 * getCheckList and startEditMode. convert hands each row to fillItem, which casts the holder to
 * the nested ViewHolder, so createBaseViewHolder must keep returning that subclass. The owning
 * screen turns edit mode on or off through startEditMode and reads the selection through
 * getCheckList.
 */
package com.cyrevik.app.ui.collect;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.Advertising;
import com.cyrevik.app.utils.DateUtils2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdverCollectAdapter extends BaseQuickAdapter {

  private boolean editMode = false;
    private RecyclerView recyclerView;
  /**
   * Selected rows are kept here, outside the views, so that a checkbox recycled to another row
   * does not carry the old choice. Membership follows Advertising's equals and hashCode.
   */
  private final Set<Advertising> checkedItems = new HashSet<Advertising>();
  public AdverCollectAdapter(RecyclerView recyclerView,List<Advertising> datas) {
    super(R.layout.item_advertisting, datas);
      this.recyclerView = recyclerView;

  }

  protected void fillItem(ViewHolder holder, Advertising advertising) {
    // A final copy lets the anonymous checkbox listener below capture the item bound in this call.
    final Advertising boundItem = advertising;
      //编辑按钮是否可见
    holder.setVisible(R.id.checkBox, editMode);
    holder.nickView.setText(advertising.getName());
    holder.avatarView.setImageURI(Uri.parse(advertising.getUserAvatar()));
    List<String> pics = advertising.getPics();

    // Every branch sets all three picture views, because a recycled row may still show images from
    // its previous item. The default case covers three or more pictures and shows only the first
    // three. For example, with five URLs, picture1 to picture3 get indexes 0 to 2.
    switch (pics.size()) {
      case 0:
        holder.picture1.setVisibility(View.GONE);
        holder.picture2.setVisibility(View.GONE);
        holder.picture3.setVisibility(View.GONE);
        break;
      case 1:
        holder.picture2.setVisibility(View.GONE);
        holder.picture3.setVisibility(View.GONE);
        holder.picture1.setVisibility(View.VISIBLE);
        holder.picture1.setImageURI(Uri.parse(pics.get(0)));
        break;
      case 2:
        holder.picture3.setVisibility(View.GONE);
        holder.picture1.setVisibility(View.VISIBLE);
        holder.picture2.setVisibility(View.VISIBLE);
        holder.picture1.setImageURI(Uri.parse(pics.get(0)));
        holder.picture2.setImageURI(Uri.parse(pics.get(1)));
        break;
      default:
          holder.picture1.setVisibility(View.VISIBLE);
          holder.picture2.setVisibility(View.VISIBLE);
          holder.picture3.setVisibility(View.VISIBLE);
        holder.picture1.setImageURI(Uri.parse(pics.get(0)));
        holder.picture2.setImageURI(Uri.parse(pics.get(1)));
        holder.picture3.setImageURI(Uri.parse(pics.get(2)));
        break;
    }

    holder.timeView.setText(DateUtils2.getMonth(advertising.getTime()));
    holder.contentView.setText(advertising.getContent());

    // The old listener is removed first, so restoring the checked state below does not add or
    // remove the item previously bound to this recycled row.
    holder.checkBox.setOnCheckedChangeListener(null);
    if (editMode) {
      holder.checkBox.setVisibility(View.VISIBLE);
      // The state is restored from the selection set, so a row scrolled back into view shows its
      // earlier choice.
      holder.checkBox.setChecked(checkedItems.contains(advertising));
    } else {
      holder.checkBox.setVisibility(View.GONE);
      holder.checkBox.setChecked(false);
    }
    // The listener is attached only after the state is restored, so it records only changes the
    // user makes.
    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          checkedItems.add(boundItem);
        } else {
          checkedItems.remove(boundItem);
        }
      }
    });

  }

  @Override
  protected BaseViewHolder createBaseViewHolder(View view) {
    // The object returned here is the one that convert casts to ViewHolder.
    return new ViewHolder(view);
  }

  /**
   * 数据适配
   *
   * @param holder view holder
   * @param item   data item
   */
  @Override
  protected void convert(BaseViewHolder holder, Object item) {
    fillItem((ViewHolder) holder, (Advertising) item);
  }


    /**
     * Returns the collect ids (getIsCollect), not the advertisement ids, of the checked items, in
     * data order.
     */
    public List<String> getCheckList(){
        List<String> checkList = new ArrayList<String>();
        // The loop walks the adapter data rather than the set, so the ids follow list order.
        // Checked items no longer in the data are skipped.
        for(Object data : getData()){
            if(checkedItems.contains(data)){
                Advertising advertising = (Advertising) data;
                checkList.add(String.valueOf(advertising.getIsCollect()));
            }
        }

        return checkList;
    }




  /**
   * Leaving edit mode clears the selection. The loop reaches only rows currently attached to the
   * RecyclerView. Other rows pick up the new state from fillItem when they are next bound, which
   * is why callers also notify the adapter.
   */
  public void startEditMode(boolean edit) {
    this.editMode = edit;
    if (!edit) {
      checkedItems.clear();
    }
      for(int i=0;i<recyclerView.getChildCount();i++){
          View itemView = recyclerView.getChildAt(i);
          CheckBox checkBox = (CheckBox)itemView.findViewById(R.id.checkBox);
          // findViewById returns null for a child view without this id, so such views are skipped.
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
   * Looks up the row's child views once, when the row view is created, so binding does not search
   * the view tree again.
   */
  public static class ViewHolder extends BaseViewHolder {
    CheckBox checkBox;
    SimpleDraweeView avatarView;
    TextView nickView;
    TextView timeView;
    TextView contentView;
    SimpleDraweeView picture1, picture2, picture3;
    public ViewHolder(View view) {
        super(view);
        checkBox = (CheckBox)view.findViewById(R.id.checkBox);
      avatarView = (SimpleDraweeView) view.findViewById(R.id.iv_header);
      nickView = (TextView) view.findViewById(R.id.tv_nick);
      timeView = (TextView) view.findViewById(R.id.tv_time);
      contentView = (TextView) view.findViewById(R.id.tv_conent);
      picture1 = (SimpleDraweeView) view.findViewById(R.id.img1);
      picture2 = (SimpleDraweeView) view.findViewById(R.id.img2);
      picture3 = (SimpleDraweeView) view.findViewById(R.id.img3);
    }


  }
}
