/*
 * Lists bank cards in a short form: a logo fetched through AppConfig.imageLoader, the bank name,
 * and only the last four characters of the card number. Views are recycled through a
 * BankCardTailHolder kept as the row's tag.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrevik.app.AppConfig;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.BankCard;
import com.cyrevik.app.ui.user.FileStorage;

import java.util.List;

public class BankCardTailAdapter extends BaseAdapter {
	private List<BankCard> cards;
	private Context context;
	private FileStorage imageCache;

	public BankCardTailAdapter(Context context, List<BankCard> cards) {
		this.context = context;
		this.cards = cards;
		imageCache = new FileStorage(context, "/sdcard/cyrevik/");
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BankCardTailHolder holder = null;
		if (convertView == null) {
			holder = new BankCardTailHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_bank_card3, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.bankName = (TextView) convertView.findViewById(R.id.tv_bankname);
			holder.cardTail = (TextView) convertView.findViewById(R.id.tv_bankcard);
			convertView.setTag(holder);
		} else {
			holder = (BankCardTailHolder) convertView.getTag();
		}
		BankCard card = cards.get(position);
		String logoUrl = card.getListImg();

		// The loader receives the card's list-image URL and fills the icon view itself.
		AppConfig.imageLoader.displayImage(logoUrl, holder.icon);

		holder.bankName.setText(card.getName());

        String number=card.getNumber();
        // The row keeps only the last four characters: "6222021234567890" shows "7890". The number
        // must have at least four characters, otherwise substring throws.
        String resttail=number.substring(number.length() - 4, number.length());
		holder.cardTail.setText(resttail);


		return convertView;
	}

	class BankCardTailHolder {
		ImageView icon;
		TextView bankName;
		TextView cardTail;
	}

}
