/*
 * Search screen that switches between a history panel and a paged result list inside one activity.
 * Typed keywords, tapped history rows and tapped hot words all lead to getDataList. It posts page
 * pageIndex of the activity list and, on a reply that is not an empty first page, appends the
 * products and advances pageIndex for the next load-more. Search history is one comma-joined
 * string in shared preferences, newest first, mirrored in his_listData with a footer row that
 * clears it. The text watcher shows the history again on each edit, getDataList hides it for a
 * first page, and showResult shows the results once data arrives.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.MyCollectionAdapter;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.model.HotSearchWordModel;
import com.prilanor.android.app.fanxue.model.Product;
import com.prilanor.android.app.fanxue.model.ProductUnitModel;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.SharedPreferencesUtil;
import com.prilanor.android.app.fanxue.widget.other.FlowLayout;
import com.prilanor.android.app.fanxue.widget.other.OnLoadingBar;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshBase;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener {
    private EditText editText;
    private ListView listView;

    private View mHistorySearchView;
    private FlowLayout mFlowLayout;
    private LayoutInflater inflater;

    /**
     * Comma-joined keyword history as read from preferences, newest first; null or empty is
     * normalized to an empty string so the check in initViewsWhenOnCreate can compare against it.
     */
    private String history_data = "";
    private final String SAVE_KEY = "historySearchData";
    private String[] his_datas;
    private String keyword;

    /**
     * Rows of the history list: saved keywords followed by one footer row. The footer is the
     * clear-history text, or the no-history text when nothing is saved. The click handler treats
     * the last row as the clear action.
     */
    private ArrayList<String> his_listData = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private OnLoadingBar onLoadingbar;
    /**
     * Next page to request. Each new search resets it to 1, and every reply that is not an empty
     * first page increments it, so load-more asks for the following page.
     */
    private int pageIndex = 1;        // 页号
    /**
     * Sent as order_type; nothing in this class changes it, so every request uses 2.
     */
    private int currentSortIndex = 2;
    /**
     * Kept as a string because it goes straight into the request; it is parsed again with
     * Integer.valueOf to detect the last page.
     */
    private String len = "10";          // 每页的条数
    private ArrayList<Product> productList = new ArrayList<>();
    private PullToRefreshListView mPullToRefreshListView;
    private ListView listView_result;
    private MyCollectionAdapter mResultAdapter;
    private boolean globalSearch;   //标识：全局搜索还是搜index页面
    /**
     * Taken from the "type" extra (default 1); sent as type for index-page searches and forwarded
     * to the detail screen.
     */
    private int currentType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initIntentData(Intent intent) {
        // Read before the views exist so initViewsWhenOnCreate can build the history rows from it.
        history_data = SharedPreferencesUtil.getInstance().getString(SAVE_KEY);
        if (TextUtils.isEmpty(history_data)) {
            history_data = "";
        }
        globalSearch = intent.getBooleanExtra("globalSearch", false);
        currentType = intent.getIntExtra("type", 1);
    }

    @Override
    public void initViewsWhenOnCreate() {
        listView = findViewById(R.id.history_search_list_view);
        this.findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_search_text).setOnClickListener(this);
        editText = findViewById(R.id.et_search);

        mHistorySearchView = findViewById(R.id.history_search_view);
        mFlowLayout = findViewById(R.id.flow_layout);

        inflater = LayoutInflater.from(this);

        //默认添加"儿童剧"
        Button textView = (Button) inflater.inflate(R.layout.item_hot_search_keyword, null);
        // Default hot word shown until the hot-word request succeeds with a non-null word array,
        // which clears the flow layout before adding its own buttons.
        textView.setText("儿童剧");
        mFlowLayout.addView(textView);
        textView.setOnClickListener(new FlowButtonItemClickListener());

        if (!"".equals(history_data)) {
            // Each save prepends the keyword and a comma, so the stored string ends with a comma.
            // split drops trailing empty strings, so "b,a," gives [b, a].
            his_datas = history_data.split(",");
            for (int i = 0; i < his_datas.length; i++) {
                his_listData.add(his_datas[i]);
            }
            // Footer row appended after the keywords; it must stay last because the list click
            // handler tests for the last position.
            his_listData.add(getResources().getString(R.string.clear_history_search));
            adapter = new ArrayAdapter<>(SearchActivity.this,
                    R.layout.adapter_item_for_history_search, R.id.text, his_listData);
            listView.setAdapter(adapter);
        } else {
            // With nothing saved the placeholder is the only row and so also the last one, which
            // means tapping it runs the clear branch.
            his_listData.add(getResources().getString(R.string.no_history_search));
            adapter = new ArrayAdapter<>(SearchActivity.this,
                    R.layout.adapter_item_for_history_search, R.id.text, his_listData);
            listView.setAdapter(adapter);
        }

        mPullToRefreshListView = this.findViewById(R.id.search_result_list);
        // Pull-down refresh is off and onRefresh is empty; only load-more at the bottom of the
        // list calls onLoadMore.
        mPullToRefreshListView.setRefreshEnable(false);
        mPullToRefreshListView.setLoadMoreEnable(true);
        mPullToRefreshListView.setOnRefreshListener(this);
        listView_result = mPullToRefreshListView.getRefreshableView();

        mResultAdapter = new MyCollectionAdapter(this, productList);
        listView_result.setAdapter(mResultAdapter);
        listView_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows come before productList indexes. Position 0 is clamped to the
                // first product.
                int newPosition = position - listView_result.getHeaderViewsCount();
                if (newPosition < 0) {
                    newPosition = 0;
                }
                Product product = productList.get(newPosition);
                Intent intent = new Intent(SearchActivity.this, VenuesOrActivityDetailActivity.class);
                intent.putExtra("activity_id", product.id);
                intent.putExtra("lbs", product.lbs);
                // The detail screen receives the same type this search screen was opened with.
                intent.putExtra("type", currentType);
                startActivity(intent);
            }
        });

        // 获取热门搜索词
        getHotSearchWord();

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; any other action falls
                // through to return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        showToast(getResources().getString(R.string.input_search_key));
                        // Returning true consumes the action when the keyword is blank, after the
                        // toast asks for input.
                        return true;
                    }
                    // Only keywords not already listed and without a comma (the history's separator)
                    // are saved. New ones go in at index 0, so the clear row stays last.
                    if (!his_listData.contains(keyword) && !keyword.contains(",")) {
                        history_data = SharedPreferencesUtil.getInstance().getString(SAVE_KEY);
                        if (history_data == null) {
                            history_data = "";
                        }
                        SharedPreferencesUtil.getInstance().saveString(SAVE_KEY, keyword + "," + history_data);
                        his_listData.add(0, keyword);
                        adapter.notifyDataSetChanged();
                    }
                    // Every new search starts again at page 1, so getDataList clears the old
                    // products and shows the loading bar.
                    pageIndex = 1;
                    getDataList();
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit, including the setText done for history and hot-word taps, switches
                // back to the history panel. Those callers then run getDataList, whose first-page
                // allGone hides the panel again.
                showHistory();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Puts the cursor at the end after every change, including text set from code.
                editText.setSelection(editText.length());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing removes the stored string and leaves only the no-history row, which is
                // again the last row.
                if (position == his_listData.size() - 1) { // 清空历史搜索
                    SharedPreferencesUtil.getInstance().clear(SAVE_KEY);
                    his_listData.clear();
                    his_listData.add(getResources().getString(R.string.no_history_search));
                    adapter.notifyDataSetChanged();
                } else {
                    // Running a saved keyword again neither reorders nor re-saves the history.
                    keyword = his_listData.get(position);
                    pageIndex = 1;
                    AppUtils.hideSoftInput(listView, SearchActivity.this);
                    // setText runs before getDataList so the watcher's showHistory happens first
                    // and the request's allGone can then hide the history panel.
                    editText.setText(keyword);
                    getDataList();
                }
            }
        });

        onLoadingbar = findViewById(R.id.onLoadingBar);
        // Hidden until a first-page request starts.
        onLoadingbar.setVisibility(View.GONE);
        // 实现重新加载方法
        onLoadingbar.setOnRetryListener(new OnLoadingBar.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry restarts from page 1 with the keyword already held in the keyword field.
                pageIndex = 1;
                AppUtils.hideSoftInput(listView, SearchActivity.this);
                getDataList();
            }
        });
    }

    /**
     * 获取热门搜索词
     */
    private void getHotSearchWord() {
        StringBuilder sb = new StringBuilder("https://api.sample-host.example/").append("index.php/")
                .append("adspecial/show_hotsea");
        HashMap<String, String> param = new HashMap<>();
        param.put("area_id", FXApplication.getInstance().getArea_id());     // 城市id
        // Posted through the same helper as the list request. A failure is ignored and leaves the
        // current buttons, at first only the default word, in place.
        HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, HotSearchWordModel.class, new NetworkCallBack<HotSearchWordModel>() {
            @Override
            public void onSuccess(HotSearchWordModel t) {
                // A null word array keeps the existing buttons; otherwise all of them are
                // replaced, the default word included.
                if (t.result.search_word != null) {
                    mFlowLayout.removeAllViews();
                    for (int i = 0; i < t.result.search_word.length; i++) {
                        Button textView = (Button) inflater.inflate(R.layout.item_hot_search_keyword, null);
                        textView.setText(t.result.search_word[i]);
                        mFlowLayout.addView(textView);
                        textView.setOnClickListener(new FlowButtonItemClickListener());
                    }
                }
            }

            @Override
            public void onFailed(Object object) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_search_text:
                // Follows the same history rules as the keyboard search action, and also hides the
                // soft keyboard before loading.
                keyword = editText.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    showToast(getResources().getString(R.string.input_search_key));
                    break;
                }

                if (!his_listData.contains(keyword) && !keyword.contains(",")) {
                    history_data = SharedPreferencesUtil.getInstance().getString(SAVE_KEY);
                    if (null == history_data) {
                        history_data = "";
                    }
                    SharedPreferencesUtil.getInstance().saveString(SAVE_KEY, keyword + "," + history_data);
                    his_listData.add(0, keyword);
                    adapter.notifyDataSetChanged();
                }

                pageIndex = 1;
                AppUtils.hideSoftInput(listView, this);
                getDataList();
                break;
            default:
                break;
        }
    }

    // 调取数据的接口方法
    private void getDataList() {
        // A first page shows the loading bar and hides the history and result views. Load-more
        // pages leave the current list on screen.
        if (pageIndex == 1) {
            onLoadingbar.startLoad();
            allGone();
        }

        StringBuilder sb = new StringBuilder("https://api.sample-host.example/").append("index.php/")
                .append("activity/lists");

        HashMap<String, String> param = new HashMap<>();
        // Both branches send len, p, area_id, keyword and order_type; only index-page searches add
        // type.
        if (globalSearch) { //全局搜索
            param.put("len", len);                          // 条数
            param.put("p", String.valueOf(pageIndex));      // 页号
            param.put("area_id", FXApplication.getInstance().getArea_id());     // 城市id
            param.put("keyword", keyword);
            param.put("order_type", String.valueOf(currentSortIndex));
        } else {    //搜索的index页面
            param.put("type", String.valueOf(currentType));        // 类型
            param.put("len", len);                          // 条数
            param.put("p", String.valueOf(pageIndex));      // 页号
            param.put("order_type", String.valueOf(currentSortIndex));
            param.put("area_id", FXApplication.getInstance().getArea_id());     // 城市id
            param.put("keyword", keyword);
        }
        // Coordinates are sent only when they are non-negative; a negative latitude or longitude
        // is left out of the request.
        if (FXApplication.getInstance().getLatitude() >= 0) {
            param.put("lat", String.valueOf(FXApplication.getInstance().getLatitude()));
        }
        if (FXApplication.getInstance().getLongitude() >= 0) {
            param.put("lng", String.valueOf(FXApplication.getInstance().getLongitude()));
        }
        HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, ProductUnitModel.class, new NetworkCallBack<ProductUnitModel>() {
            @Override
            public void onSuccess(ProductUnitModel t) {
                mPullToRefreshListView.onRefreshComplete();
                // An empty first page shows the loading bar's failed state instead of results.
                if (pageIndex == 1 && t.result != null && t.result.size() == 0) {
                    onLoadingbar.failedLoad(null);
                } else {
                    // A null result on any page also lands here: loading stops, the list is left
                    // untouched and pageIndex still advances.
                    onLoadingbar.stopLoadLoad();
                    if (t.result != null && t.result.size() > 0) {            // 成功
                        // Only the first page clears the old products and switches to the result
                        // view, so a new search replaces the results instead of appending to them.
                        if (pageIndex == 1) {
                            productList.clear();
                            showResult();
                        }
                        productList.addAll(t.result);
                        // A short page ends paging. With len 10, a reply of 7 items turns
                        // load-more off, while exactly 10 keeps it on for the next request.
                        if (t.result.size() < Integer.valueOf(len)) {
                            mPullToRefreshListView.setLoadMoreEnable(false);
                        } else {
                            mPullToRefreshListView.setLoadMoreEnable(true);
                        }
                        mResultAdapter.notifyDataSetChanged();
                    }
                    // Advanced after each reply that reaches this branch, so the next onLoadMore
                    // requests the following page.
                    pageIndex++;
                }
            }

            @Override
            public void onFailed(Object object) {
                mPullToRefreshListView.onRefreshComplete();
                // A failed first page offers retry. A failed later page keeps the results shown.
                if (pageIndex == 1) {
                    onLoadingbar.errorLoadWithRetry(null);
                    allGone();
                }
            }
        });
    }

    /**
     * 显示搜索结果
     */
    private void showResult() {
        mPullToRefreshListView.setVisibility(View.VISIBLE);
        listView_result.setVisibility(View.VISIBLE);
        mHistorySearchView.setVisibility(View.GONE);
        onLoadingbar.setVisibility(View.GONE);
    }

    /**
     * 显示历史搜索记录
     */
    private void showHistory() {
        mPullToRefreshListView.setVisibility(View.GONE);
        mHistorySearchView.setVisibility(View.VISIBLE);
        listView_result.setVisibility(View.GONE);
        onLoadingbar.setVisibility(View.GONE);
    }

    /**
     * Hides the content views but not the loading bar, so its loading or error state stays
     * visible.
     */
    private void allGone() {
        mPullToRefreshListView.setVisibility(View.GONE);
        mHistorySearchView.setVisibility(View.GONE);
        listView_result.setVisibility(View.GONE);
    }

    /**
     * Left empty because pull-down refresh is disabled in initViewsWhenOnCreate.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        getDataList();
    }

    /**
     * flow布局item的click事件的处理
     */
    private class FlowButtonItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Button btn = (Button) v;
            // Hot words are used exactly as shown, without trimming, and are not added to the
            // saved history.
            keyword = btn.getText().toString();
            editText.setText(keyword);
            pageIndex = 1;
            getDataList();
        }
    }
}
