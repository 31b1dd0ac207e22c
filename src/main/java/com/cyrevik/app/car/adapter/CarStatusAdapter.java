/*
 * Renders service-status records as rows of title, status text and icon for a list view. Each
 * record is a fastjson JSONObject with a "name" code and a string "value". getView reuses recycled
 * rows through a holder kept in the view tag, then picks the title from the code and the status
 * label, colours and icon from the value. Value "0" shows a green pending state. Value "1" shows
 * the service's own icon with a green title and an empty label. Values "2" and "3" show a muted
 * label with a shared icon. Which values a code handles differs from code to code.
 */
package com.cyrevik.app.car.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.R;

import java.util.ArrayList;
import java.util.List;

public class CarStatusAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor replaces this initial list; passing null there makes getCount throw
     * NullPointerException on first use.
     */
    private List<JSONObject> items = new ArrayList<>();


    public CarStatusAdapter(Context context, List<JSONObject> data){
        this.context = context;
        // Kept by reference, not copied, so changes the caller makes to the list appear once the
        // adapter is told the data changed.
        this.items = data;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the JSONObject itself; a position outside 0..getCount()-1 throws
        // IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and shift when items are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CarStatusViewHolder holder;

        // A null convertView means no recycled row is available, so a row is inflated and its
        // three views are cached in a holder stored as the tag. Later, recycled rows take that
        // holder back and skip the findViewById lookups.
        if(convertView == null){

            holder = new CarStatusViewHolder();
            // Inflating with a null parent drops the root's layout attributes, so the list applies
            // its own layout params to the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_already_adapter, null);
            holder.statusText = (TextView)convertView.findViewById(R.id.tv_carname);
            holder.titleText = (TextView)convertView.findViewById(R.id.tv_name);
            holder.iconView = (ImageView)convertView.findViewById(R.id.iv_car);
            convertView.setTag(holder);
        }else {

            holder = (CarStatusViewHolder)convertView.getTag();
        }

        // "name" must be present: fastjson's getString returns null for a missing key, and
        // name.equals would then throw. "value" is only ever the argument of a constant's equals,
        // so a missing value simply matches no branch.
        JSONObject item = items.get(position);
        String name = item.getString("name");
        String value = item.getString("value");
        // cvu is the only code that handles all four values, "0" through "3"; the other codes stop
        // at "2", or accept only "3".
        if(name.equals("cvu")){
            holder.titleText.setText("快车");
            if("0".equals(value)){
                holder.statusText.setText("审核中");
                // Pending rows colour both title and label with the literal green #04c138, while
                // approved rows below take their title colour from the text_green resource.
                holder.statusText.setTextColor(Color.parseColor("#04c138"));
                holder.titleText.setTextColor(Color.parseColor("#04c138"));
                holder.iconView.setImageResource(R.drawable.daish);
            }else if("1".equals(value)){
                // For an approved service the label is blanked, and the icon switches from a
                // shared state image to the service's own car image.
                holder.statusText.setText("");
                holder.titleText.setTextColor(context.getResources().getColor(R.color.text_green));
                holder.iconView.setImageResource(R.drawable.cvucar);
            }else if("2".equals(value)){
                holder.statusText.setText("待入驻");
                // For "2", cvu and cdd take colours from the defcolor0 resource, whereas txi, rbs,
                // gds and edc use the literal #515151.
                holder.statusText.setTextColor(context.getResources().getColor(R.color.defcolor0));
                holder.titleText.setTextColor(context.getResources().getColor(R.color.defcolor0));
                holder.iconView.setImageResource(R.drawable.dairz);
            }else if("3".equals(value)){
                // cvu's "3" shares the daikf icon with crt and sha, but takes its colour from the
                // defcolor1 resource instead of the literal #cdcdcd.
                holder.statusText.setText("开发中");
                holder.statusText.setTextColor(context.getResources().getColor(R.color.defcolor1));
                holder.titleText.setTextColor(context.getResources().getColor(R.color.defcolor1));
                holder.iconView.setImageResource(R.drawable.daikf);
            }
        }else if(name.equals("cdd")){

            holder.titleText.setText("代驾");
            if("0".equals(value)){
                holder.statusText.setText("审核中");
                holder.statusText.setTextColor(Color.parseColor("#04c138"));
                holder.titleText.setTextColor(Color.parseColor("#04c138"));
                holder.iconView.setImageResource(R.drawable.daish);
            }else if("1".equals(value)){
                holder.statusText.setText("");
                holder.titleText.setTextColor(context.getResources().getColor(R.color.text_green));
                holder.iconView.setImageResource(R.drawable.drivercome);
            }else if("2".equals(value)){
                holder.statusText.setText("待入驻");
                holder.statusText.setTextColor(context.getResources().getColor(R.color.defcolor0));
                holder.titleText.setTextColor(context.getResources().getColor(R.color.defcolor0));
                holder.iconView.setImageResource(R.drawable.dairz);
            }
        }else if(name.equals("txi")){
            holder.titleText.setText("出租车");
            if("0".equals(value)){
                holder.statusText.setText("审核中");
                holder.statusText.setTextColor(Color.parseColor("#04c138"));
                holder.titleText.setTextColor(Color.parseColor("#04c138"));
                holder.iconView.setImageResource(R.drawable.daish);
            }else if("1".equals(value)){
                holder.statusText.setText("");
                holder.titleText.setTextColor(context.getResources().getColor(R.color.text_green));
                holder.iconView.setImageResource(R.drawable.txicar);
            }else if("2".equals(value)){
                holder.statusText.setText("待入驻");
                holder.statusText.setTextColor(Color.parseColor("#515151"));
                holder.titleText.setTextColor(Color.parseColor("#515151"));
                holder.iconView.setImageResource(R.drawable.dairz);
            }
        }else if(name.equals("rbs")){

            holder.titleText.setText("客车");
            if("0".equals(value)){
                holder.statusText.setText("审核中");
                holder.statusText.setTextColor(Color.parseColor("#04c138"));
                holder.titleText.setTextColor(Color.parseColor("#04c138"));
                holder.iconView.setImageResource(R.drawable.daish);
            }else if("1".equals(value)){
                holder.statusText.setText("");
                holder.titleText.setTextColor(context.getResources().getColor(R.color.text_green));
                holder.iconView.setImageResource(R.drawable.rbscar);
            }else if("2".equals(value)){
                holder.statusText.setText("待入驻");
                holder.statusText.setTextColor(Color.parseColor("#515151"));
                holder.titleText.setTextColor(Color.parseColor("#515151"));
                holder.iconView.setImageResource(R.drawable.dairz);
            }
        }else if(name.equals("gds")){
            holder.titleText.setText("货车");
            if("0".equals(value)){
                holder.statusText.setText("审核中");
                holder.statusText.setTextColor(Color.parseColor("#04c138"));
                holder.titleText.setTextColor(Color.parseColor("#04c138"));
                holder.iconView.setImageResource(R.drawable.daish);
            }else if("1".equals(value)){
                holder.statusText.setText("");
                holder.titleText.setTextColor(context.getResources().getColor(R.color.text_green));
                holder.iconView.setImageResource(R.drawable.goodscar);
            }else if("2".equals(value)){
                holder.statusText.setText("待入驻");
                holder.statusText.setTextColor(Color.parseColor("#515151"));
                holder.titleText.setTextColor(Color.parseColor("#515151"));
                holder.iconView.setImageResource(R.drawable.dairz);
            }
        }else if(name.equals("edc")){
            holder.titleText.setText("顺风车");
            if("0".equals(value)){
                holder.statusText.setText("审核中");
                holder.statusText.setTextColor(Color.parseColor("#04c138"));
                holder.titleText.setTextColor(Color.parseColor("#04c138"));
                holder.iconView.setImageResource(R.drawable.daish);
            }else if("1".equals(value)){
                holder.statusText.setText("");
                holder.titleText.setTextColor(context.getResources().getColor(R.color.text_green));
                holder.iconView.setImageResource(R.drawable.freecar);
            }else if("2".equals(value)){
                holder.statusText.setText("待入驻");
                holder.statusText.setTextColor(Color.parseColor("#515151"));
                holder.titleText.setTextColor(Color.parseColor("#515151"));
                holder.iconView.setImageResource(R.drawable.dairz);
            }
        }else if(name.equals("crt")){

            // crt and sha react only to value "3"; for any other value, only the title is set.
            holder.titleText.setText("租车");
            if("3".equals(value)){
                holder.statusText.setText("开发中");
                holder.statusText.setTextColor(Color.parseColor("#cdcdcd"));
                holder.titleText.setTextColor(Color.parseColor("#cdcdcd"));
                holder.iconView.setImageResource(R.drawable.daikf);
            }
        }else if(name.equals("sha")){

            holder.titleText.setText("二手车");
            if("3".equals(value)){
                holder.statusText.setText("开发中");
                holder.statusText.setTextColor(Color.parseColor("#cdcdcd"));
                holder.titleText.setTextColor(Color.parseColor("#cdcdcd"));
                holder.iconView.setImageResource(R.drawable.daikf);
            }
        }

        // Returns either the freshly inflated row or the recycled one, now filled for this
        // position.
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; one instance lives in each row view's tag.
     */
    private static class CarStatusViewHolder{
        TextView titleText;
        TextView statusText;
        ImageView iconView;
    }
}
