/*
 * Feeds a HorizomtalBannerView with TextPair items. The banner asks getView for an empty item view
 * and then calls setItem to fill that view with an entry's first text. The constructor throws on a
 * null or empty list, so the banner is never given an adapter with nothing to show.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.domain.TextPair;
import com.cyrevik.app.widget.BaseDataAdapter;
import com.cyrevik.app.widget.HorizomtalBannerView;

import java.util.List;

public class HorizontalBannerAdapter extends BaseDataAdapter<TextPair>
{
    private Context context;
    private List<TextPair> items;
    public HorizontalBannerAdapter(Context context, List<TextPair> items)
    {
        super(items);
        this.context = context;
        this.items = items;
        if (items == null || items.isEmpty())
            throw new RuntimeException("nothing to show");
    }

    private String lastDate = "";

    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public TextPair getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public View getView(HorizomtalBannerView parent)
    {
        // Each call inflates a new, unbound view; its text is only filled in when setItem is
        // called.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banerquee, null);
    }

    @Override
    public void setItem(View container, TextPair item)
    {

        TextView textView = (TextView) container.findViewById(R.id.tv_content1);
        // Only text1 of the pair is shown; the pair's other text is not used here.
        textView.setText(item.getText1());
    }
}
