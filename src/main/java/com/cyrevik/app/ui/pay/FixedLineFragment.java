/*
 * Shows a grid of recharge amounts for a fixed-line number and keeps its adapter in step with the
 * carrier choice and the typed number. initViews wires two carrier buttons, two text fields and
 * the grid, and loadRechargeItems refills the shared rechargeItems list from a string array chosen
 * by payType. A tap on carrierButton reveals otherCarrierButton with the other carrier's label. A
 * tap on that button switches the carrier, sets payType, reloads the items and hides itself.
 * PhoneTextWatcher enables the adapter only while the area code has 3 or 4 characters and the
 * number has exactly 8, and then passes it the joined number and payType.
 */
package com.cyrevik.app.ui.pay;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyrevik.app.R;
import com.cyrevik.app.adapter.RechargeAdapter2;
import com.cyrevik.app.domain.ContentMoneyItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FixedLineFragment extends Fragment {

    private EditText codeEdit;
    private EditText phoneEdit;
    private WindowManager windowManager;
    private Context context;

    /**
     * Clears and refills the same rechargeItems instance rather than making a new list. Each array
     * entry becomes an item whose content has "元" removed, so "50元" gives content "50". If payType
     * were neither 3 nor 4, the list would end up empty.
     */
    private List<ContentMoneyItem> loadRechargeItems(){
        rechargeItems.clear();
        List<String> asList = new ArrayList<String>();
        if(payType == 3){
            asList = Arrays.asList(getResources().getStringArray(R.array.pay3));
        }else if(payType == 4){
            asList = Arrays.asList(getResources().getStringArray(R.array.pay4));
        }
        for (int i = 0; i < asList.size(); i++) {
            ContentMoneyItem item = new ContentMoneyItem(asList.get(i));
            item.setContent(asList.get(i).replace("元", ""));
            rechargeItems.add(item);
        }
        return rechargeItems;
    }

    private GridView gridView;
    private List<ContentMoneyItem> rechargeItems = new ArrayList<ContentMoneyItem>();
    private RechargeAdapter2 adapter;
    private int payType = 3; //3 电信 4 联通
    private Button carrierButton;
    private Button otherCarrierButton;
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViews(View v) {
        problemLayout = v.findViewById(R.id.problem_layout);
        carrierButton = (Button) v.findViewById(R.id.btn1);
        otherCarrierButton = (Button) v.findViewById(R.id.btn2);
        // This listener only offers the alternative carrier; the choice takes effect in
        // otherCarrierButton's listener.
        carrierButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(carrierButton.getText().toString().equals("电信")){
                    otherCarrierButton.setText("联通");
                }else{
                    otherCarrierButton.setText("电信");
                }
                otherCarrierButton.setVisibility(View.VISIBLE);
            }
        });
        otherCarrierButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label on the alternative button decides the new carrier: "电信" gives payType
                // 3, and any other label gives "联通" and payType 4.
                if(otherCarrierButton.getText().toString().equals("电信")){
                    carrierButton.setText("电信");
                    payType = 3;
                }else{
                    carrierButton.setText("联通");
                    payType = 4;
                }
                loadRechargeItems();
                adapter.setVector(rechargeItems);
                // This is the same test PhoneTextWatcher uses: a 3- or 4-character area code and
                // an 8-character number. When it holds, the adapter gets true and the new payType,
                // and keeps the joined phone the watcher already set. Otherwise the grid is only
                // redrawn with the new items.
                if((codeEdit.getText().length()>2&&codeEdit.getText().length()<5)&(phoneEdit.getText().length()==8)){
                    adapter.changeState(true);
                    adapter.setPayType(payType);
                }else{
                    adapter.notifyDataSetChanged();
                }
                otherCarrierButton.setVisibility(View.GONE);
            }
        });

        codeEdit = (EditText) v.findViewById(R.id.et_code);
        phoneEdit = (EditText) v.findViewById(R.id.et_phone);
        // Both fields get the same watcher type, so a change in either one rechecks the pair.
        codeEdit.addTextChangedListener(new PhoneTextWatcher());
        phoneEdit.addTextChangedListener(new PhoneTextWatcher());

        gridView = ((GridView) v.findViewById(R.id.gridview_recharge));
        // The grid starts with the items for payType 3, the field's initial value.
        adapter = new RechargeAdapter2(getActivity(), loadRechargeItems(), 1);
        gridView.setAdapter(adapter);

        windowManager = (WindowManager) getActivity().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        v.findViewById(R.id.iv_img).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                problemLayout.setVisibility(View.VISIBLE);
            }
        });
        closeButton = (ImageView) v.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                problemLayout.setVisibility(View.GONE);
            }
        });
    }

    private ImageView closeButton;
    private View problemLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_fixedline, null);
        initViews(view);
        return view;
    }

    public class PhoneTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Both lengths are read on every change, whichever field fired. For example, code
            // "010" with number "12345678" passes and the adapter gets "010-12345678". A
            // 2-character code or a 7-character number passes false to changeState instead.
            if((codeEdit.getText().length()>2&&codeEdit.getText().length()<5)&(phoneEdit.getText().length()==8)){
                adapter.changeState(true);
                adapter.setPhone( codeEdit.getText().toString()+"-" + phoneEdit.getText().toString());
                adapter.setPayType(payType);
            }else{
                adapter.changeState(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

}
