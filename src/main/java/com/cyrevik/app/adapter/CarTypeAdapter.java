/*
 * Backs a list of CarInfo rows, each showing a logo, a name and a section header. The constructor
 * builds, once, a map from each index key to the first car with that sort key. getView shows a
 * row's header only when its sort key differs from the previous row's, so each header appears once
 * only if the list is already ordered by sort key.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.CarInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarTypeAdapter extends BaseAdapter {
	private Context context;
	List<CarInfo> cars;
	String[]index;


	/**
	 * Holds first positions only, and keys with no matching car are left out. It is built only in
	 * the constructor, so replacing the key array through setIndex leaves it as it was.
	 */
	Map<String, Integer> selector;
	public CarTypeAdapter(Context context,List<CarInfo> cars, String[] index) {
		this.context=context;
        this.cars = cars;
        this.index = index;
        selector = new HashMap<String, Integer>();
        // Example: sort keys A, A, B with index A, B, C give {A=0, B=2}. The break keeps the first
        // match, and C gets no entry.
        for (int i = 0; i < index.length; i++) {
            for (int j = 0; j < cars.size(); j++) {
                if (cars.get(j).getSort().equals(index[i])) {
                    selector.put(index[i], j);
                    break;
                }
            }
        }
	}

	public String[] getIndex() {
		return index;
	}

	public void setIndex(String[] index) {
		this.index = index;
	}

	@Override
	public int getCount() {
		return cars.size();
	}

	@Override
	public Object getItem(int position) {
		return cars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	public Map<String, Integer> getSelector() {
		return selector;
	}

	public void setSelector(Map<String, Integer> selector) {
		this.selector = selector;
	}

	private CarViewHolder holder;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			if (convertView != null) {
				holder = (CarViewHolder) convertView.getTag();
			} else {
				holder = new CarViewHolder();
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.item_cartype, null);
				 holder.logo = (SimpleDraweeView) convertView.findViewById(R.id.iv_logo);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.sortLabel = (TextView) convertView.findViewById(R.id.tv_index);
				convertView.setTag(holder);
			}

			CarInfo city = cars.get(position);
			holder.name.setText(city.getName());
			// A car without a logo gets a null URI, which clears any image left on a recycled row.
			holder.logo.setImageURI(city.getLogo() == null ? null : Uri.parse(city.getLogo()));
			String logo = city.getSort();
			String preIndex;
			if (position - 1 >= 0) {
				CarInfo b = cars.get(position - 1);
				preIndex = b.getSort();

			} else {
				preIndex = " ";
			}
			// Row 0 is compared with a single space, so its header shows for any other key. With
			// sort keys A, A, B, headers show on rows 0 and 2 only, and row 1 hides its label.
			if (!preIndex.equals(logo)) {
				holder.sortLabel.setVisibility(View.VISIBLE);
				holder.sortLabel.setText(logo);
			} else {
				holder.sortLabel.setVisibility(View.GONE);
			}

		} catch (OutOfMemoryError e) {
			Runtime.getRuntime().gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class CarViewHolder {
		SimpleDraweeView logo;
		TextView name;
		TextView sortLabel;
	}



}
