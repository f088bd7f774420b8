/*
 * Lets the user pick a city from a list and returns the choice to the calling activity as the
 * result extras "city" and "area_id". On creation it builds the list, an optional header for the
 * located city, an A–Z side bar and a search bar. It shows the city list cached in the local
 * database first, then requests the full list from the server. The server reply is parsed on a
 * background worker, grouped under the letters A to Z, saved to the database and swapped into the
 * adapter. cityItems is shared by both loads and the search filter, and the side bar is hidden
 * whenever fewer than five cities are loaded.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.around;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.database.DataBaseWorker;
import com.prilanor.android.app.fanxue.interfaces.OnSearchClickListener;
import com.prilanor.android.app.fanxue.model.AddressModel;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.CityListModel;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.DBOperateUtils;
import com.prilanor.android.app.fanxue.widget.other.SearchBar;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;
import com.prilanor.android.app.fanxue.widget.sortlist.PinyinComparator;
import com.prilanor.android.app.fanxue.widget.sortlist.SideBar;
import com.prilanor.android.app.fanxue.widget.sortlist.SortAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySelectedActivity extends BaseActivity implements
        OnSearchClickListener,
        View.OnClickListener {
    /**
     * Holds the current full city list. It is replaced first by the cached list and then by the
     * server list, and filterData reads it as the source for searches.
     */
    private ArrayList<AddressModel> cityItems = new ArrayList<AddressModel>();
    private SideBar mSideBar;
    private ListView mListView;
    private SortAdapter mCityAdapter;
    private PinyinComparator pinyinComparator;
    private String hotString = null;

    /**
     * parseAddress reads only JSON keys matching these letters, in this order; any other key in
     * the server reply is ignored.
     */
    private static final String[] CITY_INITIALS = {"A", "B", "C", "D", "E",
            "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z"};

    @Override
    public int getLayoutId() {
        return R.layout.activity_layout_city_selected;
    }

    @Override
    public void initIntentData(Intent mIntent) {

    }

    @Override
    public void initViewsWhenOnCreate() {
        hotString = mResources.getString(R.string.hot);
        // 标题左按钮
        ImageButton ibtn = findViewById(R.id.ibtn_left);
        ibtn.setOnClickListener(this);
        // 标题
        ((TextView) findViewById(R.id.tv_center)).setText(R.string.city_selected);
        // 根据a-z进行排序源数据
        pinyinComparator = new PinyinComparator();
        // Pull-to-refresh and load-more are both disabled, so the widget serves only as a plain
        // list holder.
        PullToRefreshListView mPullToRefreshListView = findViewById(R.id.mPullToRefreshListView);
        mPullToRefreshListView.setLoadMoreEnable(false);
        mPullToRefreshListView.setRefreshEnable(false);
        mListView = mPullToRefreshListView.getRefreshableView();
        addHeadView();
        initSideBar();
        initSearchBar();
        // The adapter starts on the empty cityItems list so the screen renders at once;
        // loadLocalCityList fills it later.
        mCityAdapter = new SortAdapter(this, cityItems);
        mCityAdapter.setOnItemSelectListener(new SortAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(AddressModel addressModel) {
                if (addressModel != null) {
                    setBack(addressModel);
                }

            }
        });

        mListView.setAdapter(mCityAdapter);
        // Starts the cache-then-network sequence: the cached list is shown first, and the server
        // request follows from its callback.
        loadLocalCityList();
    }

    /**
     * Adds a header only when a location name exists. An empty name shows a failure text; a city
     * that is not open shows the name with a suffix and no click handling; an open city becomes
     * clickable and returns the located name and id.
     */
    private void addHeadView() {
        if ((FXApplication.getInstance()).getLocationName() != null) {
            View headView = LayoutInflater.from(this).inflate(R.layout.selected_city_list_current_city_item, null);
            TextView cityName = headView.findViewById(R.id.tv_current_city);
            mListView.addHeaderView(headView);
            if ("".equals(FXApplication.getInstance().getLocationName())) {
                cityName.setText(getResources().getString(R.string.location_fail));
            } else {
                if (!FXApplication.getInstance().getIsLocationCityOpen()) {
                    cityName.setText(FXApplication.getInstance().getLocationName() +
                            getResources().getString(R.string.no_open_up));
                } else {
                    cityName.setText(FXApplication.getInstance().getLocationName());
                    headView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("city", FXApplication.getInstance().getLocationName());
                            intent.putExtra("area_id", FXApplication.getInstance().getLocation_id());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                }

            }
        }
    }

    /**
     * Ends the activity with the chosen city. The id is concatenated into a String, so callers
     * read area_id as a String extra.
     */
    private void setBack(AddressModel mEntity) {
        Intent intent = new Intent();
        intent.putExtra("city", mEntity.name);
        intent.putExtra("area_id", "" + mEntity.id);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean isResertMainUIPaddingTopOnHighSDKVersion() {
        return false;
    }

    @Override
    public void resertViewsPaddingTopToFitStatusBarTint(int statusBarHeight) {
        // Sizes the placeholder view to the status bar height and makes it visible, so the title
        // bar sits below the status bar.
        View view_fit_statusbar = findViewById(R.id.view_fit_statusbar);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view_fit_statusbar
                .getLayoutParams();
        lp.height = statusBarHeight;
        view_fit_statusbar.setLayoutParams(lp);
        view_fit_statusbar.setVisibility(View.VISIBLE);
    }

    /**
     * 读取本地缓存的城市列表，然后从服务器刷新
     */
    private void loadLocalCityList() {

        DataBaseWorker.startWorking(new DataBaseWorker.DataBaseCallBack<ArrayList<AddressModel>>() {

            @Override
            public ArrayList<AddressModel> asynchronousOperate() {
                return DBOperateUtils.readCityList();
            }

            @Override
            public void handleResultBack(ArrayList<AddressModel> t) {
                // A null cache result leaves the empty list in place, but the server request below
                // still runs either way.
                if (t != null) {
                    cityItems = t;
                    // With fewer than five cities the side bar is hidden; with five or more it is
                    // shown.
                    if (cityItems.size() < 5) {
                        mSideBar.setVisibility(View.GONE);
                    } else {
                        mSideBar.setVisibility(View.VISIBLE);
                    }
                    // Sorted with the pinyin comparator before display, so cities appear in that
                    // comparator's order.
                    Collections.sort(cityItems, pinyinComparator);
                    if (mCityAdapter != null) {
                        mCityAdapter.updateListView(cityItems);
                    } else {
                        mCityAdapter = new SortAdapter(CitySelectedActivity.this, cityItems);
                        mListView.setAdapter(mCityAdapter);
                    }
                }
                // Called inside the callback, so the network reply can replace the list only after
                // the cached list has been handled.
                getCityList();
            }
        }, "");
    }

    /**
     * 从服务器获取城市列表，所有城市的汇总
     */
    private void getCityList() {
        // Skips the request when the activity is already finishing, since the reply would update
        // views that are being torn down.
        if (!this.isFinishing()) {
            HashMap<String, String> param = new HashMap<String, String>();
            StringBuilder sb = new StringBuilder("https://api.cityservice.example/").append("index.php/").append("city/lists");
            HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param,
                    CityListModel.class, new NetworkCallBack<CityListModel>() {

                        @Override
                        public void onSuccess(CityListModel t) {
                            dismissProgress();
                            // An empty result string keeps whatever list is currently shown.
                            if (!TextUtils.isEmpty(t.result)) {
                                parseAddress(t.result);
                            }
                        }

                        @Override
                        public void onFailed(Object object) {
                            dismissProgress();
                            // A null failure object shows a generic network error. Otherwise the
                            // object is treated as a BaseModel and its error text is shown.
                            if (object == null) {
                                showNetWorkErrorToast();
                            } else {
                                BaseModel bm = (BaseModel) object;
                                showToast(bm.error);
                            }
                        }
                    });
        }
    }

    /**
     * 初始化搜索栏
     */
    private void initSearchBar() {
        SearchBar mSearchBar = findViewById(R.id.searchBar);
        mSearchBar.setHintText(R.string.hint_search_city);
        mSearchBar.setOnSearchClickListener(this);
    }

    private void initSideBar() {
        mSideBar = findViewById(R.id.sidebar);
        TextView tv = findViewById(R.id.tv_hint);
        mSideBar.setTextView(tv);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used. A result of -1 means no
                // city sits under that letter, and the list stays where it is.
                int position = mCityAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // Adapter positions exclude the header, so the header count is added: with one
                    // header, a city at adapter position 3 is selected at list position 4.
                    mListView.setSelection(position + mListView.getHeaderViewsCount());
                }
            }
        });
    }

    /**
     * 生成城市列表
     */
    private void parseAddress(final String result) {
        DataBaseWorker.startWorking(new DataBaseWorker.DataBaseCallBack<ArrayList<AddressModel>>() {
            @Override
            public ArrayList<AddressModel> asynchronousOperate() {
                // Stays null if the JSON text cannot be parsed at all. A JSONException later in
                // the loop returns the entries gathered up to that point.
                ArrayList<AddressModel> addressList = null;
                try {
                    AddressModel mAddressModel;
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject != null) {
                        addressList = new ArrayList<AddressModel>();
                        for (int i = 0; i < CITY_INITIALS.length; i++) {
                            String firstChar = CITY_INITIALS[i];
                            // Each letter key holds an array of objects with id and area_name, and
                            // each city gets that letter as its SX initial.
                            if (jsonObject.has(firstChar)) {
                                JSONArray jsonArray = jsonObject.getJSONArray(firstChar);
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        mAddressModel = new AddressModel();
                                        JSONObject jt = jsonArray.getJSONObject(j);
                                        // A missing id or area_name leaves that field at its
                                        // default value.
                                        if (jt.has("id")) {
                                            mAddressModel.id = Integer.parseInt(jt.getString("id"));
                                        }
                                        mAddressModel.SX = firstChar;
                                        if (jt.has("area_name")) {
                                            mAddressModel.name = (jt.getString("area_name"));
                                        }
                                        addressList.add(mAddressModel);
                                        // The list is written to the database on the worker
                                        // thread, so the next visit's cache read sees the server
                                        // data.
                                        DBOperateUtils.saveCityLIst(addressList);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return addressList;
            }

            @Override
            public void handleResultBack(ArrayList<AddressModel> t) {
                // A null result hides the side bar but leaves the list and the adapter as they
                // were.
                if (t == null) {
                    mSideBar.setVisibility(View.GONE);
                } else {
                    if (t.size() < 5) {
                        mSideBar.setVisibility(View.GONE);
                    } else {
                        mSideBar.setVisibility(View.VISIBLE);
                    }
                    // Replaces the shared list, so later searches filter the server data rather
                    // than the cached copy.
                    cityItems = t;
                    Collections.sort(cityItems, pinyinComparator);
                    if (mCityAdapter != null) {
                        mCityAdapter.updateListView(cityItems);
                    } else {
                        mCityAdapter = new SortAdapter(CitySelectedActivity.this, cityItems);
                        mListView.setAdapter(mCityAdapter);
                    }
                }
            }
        }, "");
    }


    /**
     * Every click routed here closes the activity without a result; only the title's left button
     * is registered with this listener.
     */
    protected void onViewClick(View v, int viewId) {
        finish();
    }

    @Override
    public void onSearchClick(String searchKey) {
        // A blank search key only shows a toast and leaves the list unchanged.
        if (cityItems != null && mCityAdapter != null)
            if (TextUtils.isEmpty(searchKey)) {
                showToast(mResources.getString(R.string.search_key_not_null));
            } else {
                filterData(searchKey);
            }
    }

    @Override
    public void onClearSearchKey() {
        if (cityItems != null && mCityAdapter != null) {
            // Clearing the key restores the full list through the empty-filter path.
            filterData("");
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List<AddressModel> filterDateList = new ArrayList<AddressModel>();
        // An empty filter uses cityItems itself rather than a copy, so the sort below reorders the
        // shared list in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = cityItems;
        } else {
            filterDateList.clear();
            for (AddressModel sortModel : cityItems) {
                String name = sortModel.getName();
                // A city matches if its name contains the key (case-sensitive) or if its initial
                // equals the key's first character in upper case; for example, the key "b" matches
                // every city whose SX is "B".
                if (name.indexOf(filterStr) != -1
                        || sortModel.getSX()
                        .equals(filterStr.substring(0, 1).toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        Collections.sort(filterDateList, pinyinComparator);
        mCityAdapter.updateListView(filterDateList);
    }


    @Override
    public void onClick(View v) {
        // Forwards to onViewClick along with the view's id.
        onViewClick(v, v.getId());
    }
}
