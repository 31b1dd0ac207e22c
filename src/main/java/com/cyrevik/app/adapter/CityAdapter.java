/*
 * Backs a list of RegionEntry rows, each showing a name and a section header that appears only on
 * the first row of each index key. The constructor scans the list once per key to map each key to
 * its first position, and callers read that map through getSelector. Each header appears once only
 * when the rows are ordered by key.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.domain.RegionEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityAdapter extends BaseAdapter {
	private Context context;
	List<RegionEntry> cities;
	String[]index;


	/**
	 * Holds first positions only. Keys without a matching entry are left out, and setIndex does
	 * not rebuild it.
	 */
	Map<String, Integer> selector;
	public CityAdapter(Context context,List<RegionEntry> cities, String[] index) {
		this.context=context;
        this.cities = cities;
        this.index = index;
        selector = new HashMap<String, Integer>();
        // Makes at most index.length times cities.size() comparisons. An entry whose getIndex
        // returns null throws here, because equals is called on it.
        for (int i = 0; i < index.length; i++) {
            for (int j = 0; j < cities.size(); j++) {
                if (cities.get(j).getIndex().equals(index[i])) {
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
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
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

	private CityViewHolder holder;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			if (convertView != null) {
				holder = (CityViewHolder) convertView.getTag();
			} else {
				holder = new CityViewHolder();
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.item_city, null);
				 holder.content = (TextView) convertView.findViewById(R.id.tv_content);

				holder.sortLabel = (TextView) convertView.findViewById(R.id.tv_index);
				convertView.setTag(holder);
			}

			// Binding runs after the holder is resolved, so a recycled row always gets its text
			// and header visibility reset.
			RegionEntry city = cities.get(position);
			holder.content.setText(city.getName());
			String logo = city.getIndex();
			String preIndex;
			if (position - 1 >= 0) {
				RegionEntry b = cities.get(position - 1);
				preIndex = b.getIndex();

			} else {
				preIndex = " ";
			}
			// The header shows when this row's key differs from the previous row's. Row 0 is
			// compared with a single space, so its header shows unless its key is exactly that
			// space.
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

	class CityViewHolder {
		TextView content;
		TextView sortLabel;
	}



}
