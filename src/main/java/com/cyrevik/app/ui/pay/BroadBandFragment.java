package com.cyrevik.app.ui.pay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.cyrevik.app.R;
import com.cyrevik.app.adapter.RechargeAdapter2;
import com.cyrevik.app.domain.ContentMoneyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadband top-up page, the second tab beside FixedLineFragment: the amounts come from the
 * broadband array, and they open AllPayActivity (recharge type 2) once an account is typed.
 * The carrier button switches between 电信 (pay type 3) and 联通 (4).
 */
public class BroadBandFragment extends Fragment {

    private EditText accountEdit;
    private Button carrierButton;
    private RechargeAdapter2 adapter;
    private int payType = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_broadband, container, false);
        List<ContentMoneyItem> items = new ArrayList<ContentMoneyItem>();
        for (String label : getResources().getStringArray(R.array.broadband)) {
            ContentMoneyItem item = new ContentMoneyItem(label);
            item.setContent(label.replace("元", ""));
            items.add(item);
        }
        adapter = new RechargeAdapter2(getActivity(), items, 2);
        ((GridView) view.findViewById(R.id.gridview_recharge)).setAdapter(adapter);
        carrierButton = (Button) view.findViewById(R.id.btn1);
        carrierButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = payType == 3 ? 4 : 3;
                carrierButton.setText(payType == 3 ? "电信" : "联通");
                adapter.setPayType(payType);
            }
        });
        accountEdit = (EditText) view.findViewById(R.id.et_account);
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String account = s.toString().trim();
                adapter.changeState(account.length() > 0);
                adapter.setPhone(account);
                adapter.setPayType(payType);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }
}
