/*
 * Lets the user search addresses with the Baidu map suggestion search, limited to the city passed
 * in the intent, and hands the chosen place back to the calling screen. Typed keywords are kept in
 * shared preferences as one comma-joined string, newest first, and shown in a history list. The
 * history list and the result list take turns on screen. doSearch records the keyword and sends an
 * asynchronous request. SuggestionResultListener refills suggestionList, drops entries without
 * coordinates and switches to the result list. onItemClick returns the picked entry's latitude,
 * longitude and key with result code 2015.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.around;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.AroundSeachResultAda;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.utils.SharedPreferencesUtil;
import com.prilanor.android.app.fanxue.widget.other.OnLoadingBar;

import java.util.ArrayList;
import java.util.List;

public class SeachResultActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Shared with the result adapter and always cleared and refilled in place, so
     * notifyDataSetChanged on that adapter is enough to show new results.
     */
    private List<SuggestionInfo> suggestionList = new ArrayList<SuggestionInfo>();
    private SuggestionSearch mSuggestionSearch;
    /**
     * Read from the "seachCity" intent extra and passed as the city of every suggestion request.
     */
    private String seachCity;
    private AroundSeachResultAda adapter;
    private EditText mSearchEditText;
    private OnLoadingBar onLoadingBar;
    private ListView mListView;
    private ListView mHistoryListView;
    private ArrayAdapter<String> adapter_his;
    private String keyword;

    /** 搜索记录储存用的 */
    private final String SAVE_KEY = "historySearch";
    private String[] his_datas;
    /**
     * Stored form of the history: saving "park" on empty history gives "park,", then saving "mall"
     * gives "mall,park,". split(",") drops the trailing empty piece, so the list becomes
     * ["mall","park"].
     */
    private String history_data = "";
    /**
     * Backs adapter_his. After setup its last row is a text row: "clear history" when history
     * exists, otherwise "no history". The history click handler treats that last row as a command,
     * not a keyword.
     */
    private ArrayList<String> his_listData = new ArrayList<String>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_seachresult;
    }

    @Override
    public void initIntentData(Intent intent) {
        // The stored value may be missing or empty, so it is normalised to "" before
        // initViewsWhenOnCreate tests it against "".
        history_data = SharedPreferencesUtil.getInstance().getString(SAVE_KEY);
        if (TextUtils.isEmpty(history_data)) {
            history_data = "";
        }
        seachCity = intent.getStringExtra("seachCity");
    }

    @Override
    public void initViewsWhenOnCreate() {
        // Keeps the soft keyboard hidden when the screen opens, and pans the window instead of
        // resizing it when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_search_text).setOnClickListener(this);

        mSearchEditText = findViewById(R.id.et_search);
        mSearchEditText.setHint(R.string.around_search_address);

        mListView = findViewById(R.id.seachresult_lv);
        adapter = new AroundSeachResultAda(this, suggestionList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(new SuggestionResultListener());

        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 软键盘搜索按钮
                    doSearch(mSearchEditText);
                }
                // Returning false does not consume the action, so the editor's default handling
                // still runs after the search.
                return false;
            }
        });

        // 设定历史搜索加载
        mHistoryListView = findViewById(R.id.search_his_lv);

        if (!"".equals(history_data)) {
            his_datas = history_data.split(",");
            for (int i = 0; i < his_datas.length; i++) {
                his_listData.add(his_datas[i]);
            }
            // This extra row is appended after the stored keywords, so its position is
            // his_listData.size() - 1.
            his_listData.add(getResources().getString(R.string.clear_history_search));

            adapter_his = new ArrayAdapter<String>(this, R.layout.adapter_item_for_history_search, R.id.text, his_listData);
            mHistoryListView.setAdapter(adapter_his);
        } else {
            his_listData.add(getResources().getString(R.string.no_history_search));
            adapter_his = new ArrayAdapter<String>(this, R.layout.adapter_item_for_history_search, R.id.text, his_listData);
            mHistoryListView.setAdapter(adapter_his);
        }

        showHistoryListView(true);

        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the last row clears both the stored string and the in-memory list,
                // leaving only the "no history" row. A tap on a lone "no history" row also takes
                // this branch.
                if (position == his_listData.size() - 1) {
                    SharedPreferencesUtil.getInstance().clear(SAVE_KEY);

                    his_listData.clear();
                    his_listData.add(getResources().getString(R.string.no_history_search));
                    adapter_his.notifyDataSetChanged();
                } else {
                    keyword = his_listData.get(position);
                    // setText fires afterTextChanged, which shows the history list again. doSearch
                    // then reads the keyword back from the edit text.
                    mSearchEditText.setText(keyword);
                    doSearch(mHistoryListView);
                }
            }
        });

        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit switches back to history, so results stay visible only until the text
                // changes. The cursor is moved to the end so that text set from history can be
                // extended.
                showHistoryListView(true);
                mSearchEditText.setSelection(mSearchEditText.length());
            }
        });

        onLoadingBar = findViewById(R.id.onLoadingBar);
        onLoadingBar.stopLoadLoad();
    }

    @Override
    public boolean isResertMainUIPaddingTopOnHighSDKVersion() {
        return false;
    }

    @Override
    public void resertViewsPaddingTopToFitStatusBarTint(int statusBarHeight) {
        View view_fit_statusbar = findViewById(R.id.view_fit_statusbar);
        // The cast requires the spacer's parent to be a LinearLayout. The spacer is sized to the
        // status bar height and then made visible.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view_fit_statusbar.getLayoutParams();
        lp.height = statusBarHeight;
        view_fit_statusbar.setLayoutParams(lp);

        view_fit_statusbar.setVisibility(View.VISIBLE);
    }

    private void doSearch(View v) {
        // Blank or whitespace-only input shows a toast and sends no request.
        keyword = mSearchEditText.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            showToast(R.string.around_search_key);
        } else {
            onLoadingBar.startLoad();

            // Duplicates are checked against the in-memory list, which also holds the command row
            // text. A new keyword is prepended both to the stored string and at index 0 of the
            // list, so the newest keyword comes first.
            if (!his_listData.contains(keyword)) {
                history_data = SharedPreferencesUtil.getInstance().getString(SAVE_KEY);
                if(history_data==null){
                    history_data="";
                }
                SharedPreferencesUtil.getInstance().saveString(SAVE_KEY, keyword + "," + history_data);

                his_listData.add(0, keyword);
                adapter_his.notifyDataSetChanged();
            }
            // The request is asynchronous. The loading bar started above is stopped only in
            // SuggestionResultListener.
            mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(keyword).city(seachCity));
            AppUtils.hideSoftInput(v, SeachResultActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_search_text:
                doSearch(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // position indexes suggestionList, which the adapter shows, and that list holds only entries
        // with a non-null pt. So ll below cannot be null.
        SuggestionInfo info = suggestionList.get(position);
        LatLng ll = info.pt;
        LogUtil.printLogD(ll.toString());
        double lat = ll.latitude;
        double lng = ll.longitude;
        String adress = info.key;
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        intent.putExtra("adress", adress);
        // The caller receives result code 2015 with double extras "lat" and "lng" and the string
        // extra "adress".
        setResult(2015, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the suggestion search instance created in initViewsWhenOnCreate.
        mSuggestionSearch.destroy();
    }

    private class SuggestionResultListener implements
            OnGetSuggestionResultListener {

        @Override
        public void onGetSuggestionResult(SuggestionResult res) {
            // On an empty or null response only the loading bar is stopped, and the previous
            // results and the visible list stay as they were.
            if (res == null || res.getAllSuggestions() == null) {
                onLoadingBar.stopLoadLoad();
                return;
            }
            suggestionList.clear();
            suggestionList.addAll(res.getAllSuggestions());
            // Entries without coordinates are collected first and removed afterwards, so
            // suggestionList is not changed while it is being iterated.
            List<SuggestionResult.SuggestionInfo> list = new ArrayList<>();
            for (int i = 0; i < suggestionList.size(); i++) {
                if (suggestionList.get(i).pt == null) {
                    list.add(suggestionList.get(i));
                }
            }
            suggestionList.removeAll(list);

            adapter.notifyDataSetChanged();
            // Results are shown only after the list has been filtered, so every row the user can
            // tap has coordinates.
            showHistoryListView(false);
            onLoadingBar.stopLoadLoad();
        }
    }

    /**
     * Exactly one of the two lists is visible at any time, and true selects the history list.
     */
    private void showHistoryListView(boolean show) {
        if (show) {
            mHistoryListView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mHistoryListView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }
}
