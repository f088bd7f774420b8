/*
 * Wraps a text field with search and clear buttons and passes user actions to an
 * OnSearchClickListener. init inflates search_bar into this layout, finds the three child views,
 * and registers the bar as their click listener and as the field's text watcher. Tapping search
 * hides the soft keyboard and hands the trimmed text to the listener. Tapping clear empties the
 * field and then notifies the listener. As text changes, afterTextChanged shows the clear button
 * when the field has text and hides it when the field is empty.
 */
package com.prilanor.android.app.fanxue.widget.other;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.interfaces.OnSearchClickListener;
import com.prilanor.android.app.fanxue.utils.AppUtils;

public class SearchBar extends RelativeLayout implements View.OnClickListener, TextWatcher {
    private ImageButton ibtnClear;
    private ImageButton ibtnSearch;
    private EditText etSearch;

    private OnSearchClickListener mSearchClickListener;

    /**
     * Unlike the other views here, each constructor calls its own super and then init, so all
     * three paths inflate the layout once.
     */
    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchBar(Context context) {
        super(context);
        init(context);
    }

    public void setOnSearchClickListener(OnSearchClickListener searchClickListener) {
        mSearchClickListener = searchClickListener;
    }

    private void init(Context context){
        View v = LayoutInflater.from(context).inflate(R.layout.search_bar, this);
        ibtnClear = v.findViewById(R.id.ibtn_clear);
        ibtnSearch = v.findViewById(R.id.ibtn_search);
        etSearch = v.findViewById(R.id.et_search);

        ibtnSearch.setOnClickListener(this);
        ibtnClear.setOnClickListener(this);
        etSearch.addTextChangedListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtn_search:
                // The keyboard is hidden only when a listener is set; with no listener, a search
                // tap does nothing.
                if (mSearchClickListener != null){
                    AppUtils.hideSoftInput(etSearch,getContext());
                    // Trimmed first, so "  abc " is passed as "abc" and a field holding only
                    // spaces yields an empty string.
                    mSearchClickListener.onSearchClick(etSearch.getText().toString().trim());
                }
                break;
            case R.id.ibtn_clear:
                // Emptying the field runs afterTextChanged with length 0, which hides the clear
                // button before the listener is told.
                etSearch.setText("");
                if (mSearchClickListener != null){
                    mSearchClickListener.onClearSearchKey();
                }
                break;
        }
    }
    /**
     * Switches the field and both buttons together, so a disabled bar accepts neither typing nor
     * taps.
     */
    public void setEnable(boolean isEnable){
        etSearch.setEnabled(isEnable);
        ibtnClear.setEnabled(isEnable);
        ibtnSearch.setEnabled(isEnable);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The visibility checks skip calls when the button is already in the wanted state;
        // INVISIBLE keeps the button's space in the layout.
        if (s.length() > 0){
            if (ibtnClear.getVisibility() != VISIBLE){
                ibtnClear.setVisibility(VISIBLE);
            }
        } else if (s.length() == 0){
            if (ibtnClear.getVisibility() != INVISIBLE){
                ibtnClear.setVisibility(INVISIBLE);
            }
        }
    }
    public void setHintText(int hintId){
        etSearch.setHint(hintId);
    }
    public void setHintText(String hint){
        etSearch.setHint(hint);
    }
}
