package com.cyrevik.app.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Search box: a single-line CleanEditText that reports every text change to its listener.
 */
public class SearchView extends LinearLayout {

    public interface OnTextChangeListener {
        void onTextChange(Editable s);
    }

    private final CleanEditText etSearch;
    private OnTextChangeListener textChangeListener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        etSearch = new CleanEditText(context);
        etSearch.setSingleLine();
        etSearch.setHint("搜索");
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etSearch.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0);
        addView(etSearch, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textChangeListener != null) {
                    textChangeListener.onTextChange(s);
                }
            }
        });
    }

    public EditText getEtSearch() {
        return etSearch;
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.textChangeListener = listener;
    }
}
