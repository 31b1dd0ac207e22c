/*
 * Lists the user's bank cards. Each row shows a logo that AppConfig.imageLoader loads from the
 * card's list-image URL, the bank name, a card type label and the full stored card number. Rows
 * are recycled through a BankCardHolder kept as the view's tag and rebound on every call.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.text.TextUtils;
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

public class BankCardAdapter extends BaseAdapter {
	private List<BankCard> cards;
	private Context context;
	private FileStorage imageCache;

	public BankCardAdapter(Context context, List<BankCard> cards) {
		this.context = context;
		this.cards = cards;
		imageCache=new FileStorage(context, "/sdcard/cyrevik/");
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
		BankCardHolder holder = null;
		if (convertView == null) {
			holder = new BankCardHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_bank_card2, null);
			holder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.bankTitle = (TextView) convertView
					.findViewById(R.id.bank_title);
			holder.cardType = (TextView) convertView
					.findViewById(R.id.bank_type);
			holder.cardNumber = (TextView) convertView
					.findViewById(R.id.bank_num);

			convertView.setTag(holder);
		} else {
			holder = (BankCardHolder) convertView.getTag();
		}
		BankCard card = cards.get(position);
		String logoUrl=card.getListImg();

		// The URL and the target ImageView are handed to the shared loader, which fills the view
		// itself; nothing is drawn here directly.
		AppConfig.imageLoader.displayImage(logoUrl, holder.logo);

		holder.bankTitle.setText(card.getName());
		// TextUtils.isEmpty covers both null and "", and either one shows 空类型 ("empty type"). Type
		// "0" means 储蓄卡, a savings card. Any other value, for example "1", is labelled 信用卡, a
		// credit card.
		if(!TextUtils.isEmpty(card.getType())){
			if(card.getType().equals("0")){
				holder.cardType.setText("储蓄卡");
			}else{
				holder.cardType.setText("信用卡");
			}
		}else{
			holder.cardType.setText("空类型");
		}


		// The number is shown exactly as stored, with no masking.
		holder.cardNumber.setText(card.getNumber());

		return convertView;
	}

	class BankCardHolder {
		ImageView logo;
		TextView bankTitle;
		TextView cardType;
		TextView cardNumber;
	}

}
