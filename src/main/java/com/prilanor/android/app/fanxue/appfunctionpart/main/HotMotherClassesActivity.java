/*
 * Shows a paged list of class videos below a banner image, fading in a toolbar as the list scrolls
 * and fetching the next page when scrolling stops at the bottom. initViewsWhenOnCreate sizes the
 * banner and a header row of the same height, wires the adapter, loading bar and listeners, then
 * calls getData for page 1. getData posts the page number and page size, appends results to mlist,
 * notifies the adapter and advances pageIndex. The scroll listener records lastItem and
 * totalCount, which decide when the next getData call runs. Item taps and adapter callbacks both
 * open HotMotherDetailActivity with the same six extras.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.HotMotherAdapter;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseAppCompatActivity;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.ClassList;
import com.prilanor.android.app.fanxue.model.ClassListModel;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.widget.other.OnLoadingBar;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 名师课堂类表页面
 */
public class HotMotherClassesActivity extends BaseAppCompatActivity implements View.OnClickListener, ObservableScrollViewCallbacks  , ConnectWithAdapterIF{


    private ObservableListView mListView;
    private Toolbar toolbar;
    private View line;

    private View footView;
    /**
     * Scroll distance over which the title, toolbar and line go from transparent to opaque; set in
     * initViewsWhenOnCreate to the banner height minus 48dp.
     */
    private int scroll_height;
    private TextView title_text;

    private ImageView hot_mother_image;

    private HotMotherAdapter mHotMotherAdapter;
    /**
     * Handed to the adapter at creation; getData appends each non-empty page here and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<ClassList> mlist = new ArrayList<ClassList>();
    /**
     * Written by onScroll: the index just past the last visible row, counting the header and
     * footer rows.
     */
    private int lastItem;
    /**
     * Written by onScroll: the list's row count including header and footer, so it equals lastItem
     * only when the bottom row is on screen.
     */
    private int totalCount;

    /**
     * Advanced after every successful response except an empty first page, including an empty
     * later page; failures leave it unchanged, so the same page is asked for again.
     */
    private int pageIndex = 1;//初始页数
    private int pageLenLimit = 15;//每页最多显示条数
    private final String TAG = "HotMotherClassesActivity";
    private boolean isNoData = false;//当服务端返回无数据时设置该值为true，然后移除footvIEW
    private boolean isAdd ;//加载footview的标志
    private boolean isLoading;//请求进行中的标志，期间不再请求下一页
    private OnLoadingBar mOnLoadingBar = null;


    @Override
    public int getLayoutId() {
        return R.layout.activity_hot_mother;
    }

    @Override
    public void initIntentData(Intent intent) {

    }

    @Override
    public void initViewsWhenOnCreate() {
        initToolbar();
        int width = AppUtils.getDeviceScreenWidth(application);
        //820 * 480
        int hei = (int) (width * (480f / 820f));
        scroll_height = hei - AppUtils.dp2px(this, 48);
        line = findViewById(R.id.line);
        title_text = findViewById(R.id.title_text);
        title_text.setText(getResources().getString(R.string.hot_mother_class));
        // The title starts fully transparent to match scrollY 0; onScrollChanged raises its alpha.
        title_text.setTextColor(getResources().getColor(R.color.transparent));
        hot_mother_image = findViewById(R.id.hot_mother_image);
        ViewGroup.LayoutParams params = hot_mother_image.getLayoutParams();
        params.width = width;
        params.height = hei;
        hot_mother_image.setLayoutParams(params);

        footView = LayoutInflater.from(this).inflate(
                R.layout.foot_view, null);

        mListView = findViewById(R.id.hot_mother_list);
        mListView.setScrollViewCallbacks(this);
        // This header row has the banner's height, so the first item starts below the image while
        // the image is moved up by onScrollChanged as the list scrolls.
        View paddingView = new View(this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, hei);
        paddingView.setLayoutParams(lp);
        paddingView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            }
        });
        mListView.addHeaderView(paddingView);
        mHotMotherAdapter = new HotMotherAdapter(this, this.mlist, false);
        mHotMotherAdapter.setConnectWithAdapterIF(this);
        mListView.setAdapter(mHotMotherAdapter);


        mOnLoadingBar = findViewById(R.id.onLoadingBar);
        mOnLoadingBar.setOnRetryListener(new OnLoadingBar.OnRetryListener() {
            @Override
            public void onRetry() {
                mOnLoadingBar.startLoad();
                getData();
            }
        });
        findViewById(R.id.back_icon).setOnClickListener(this);
        getData();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                // Adapter positions include the header row, so subtracting the header count gives
                // the index into mlist; the footer row maps to mlist.size() and is rejected below.
                position -= mListView.getHeaderViewsCount();
                // 点击的是头部或底部的加载视图
                if (position < 0 || position >= mlist.size()) {
                    return;
                }
                ClassList mHotMotherListModel = mlist.get(position);
                //点击播放
                Intent intent = new Intent(HotMotherClassesActivity.this, HotMotherDetailActivity.class);
                intent.putExtra("Video_Url", mHotMotherListModel.video);
                intent.putExtra("hotm_school_id", mHotMotherListModel.id);
                intent.putExtra("title", mHotMotherListModel.title);
                intent.putExtra("img",mHotMotherListModel.img);
                intent.putExtra("play_count",mHotMotherListModel.play_time);
                intent.putExtra("sub_title",mHotMotherListModel.re_title);
                startActivity(intent);
            }
        });


        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滑动停止后再加载
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Example: 1 header + 15 items + footer = 17 rows; with first visible 10 and 7
                    // visible, lastItem is 17, equal to totalCount, so the next page is requested.
                    if (lastItem == totalCount) {
                        // isNoData stops further requests once a later page has come back empty;
                        // isLoading stops a second request while one is still pending.
                        if (!isNoData && !isLoading) {
                            footView.setVisibility(View.VISIBLE);
                            getData();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Only recorded here; the request decision waits for the idle state in
                // onScrollStateChanged so a fling does not trigger it mid-scroll.
                totalCount = totalItemCount;
                lastItem = firstVisibleItem + visibleItemCount;

                LogUtil.printLogI("totalItemCount=" + totalItemCount);
                LogUtil.printLogI("firstVisibleItem=" + firstVisibleItem);
                LogUtil.printLogI("visibleItemCount=" + visibleItemCount);

            }
        });

    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");//去掉toolbar中的title
        // Alpha 0 makes the toolbar transparent at first, matching what onScrollChanged computes
        // for scrollY 0.
        toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.white)));

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies the fade and banner offset for the restored scroll position; without this they
        // would show their initial state.
        onScrollChanged(mListView.getCurrentScrollY(), false, false);
    }


    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int baseColor = getResources().getColor(R.color.white);
        // Example: scrollY 244 with scroll_height 488 gives alpha 0.5, so the title color alpha is
        // (int) 127.5 = 127; past 488 the value is clamped to 1.
        float alpha = Math.min(1, (float) scrollY / scroll_height);
        int color = Color.argb((int) (255 * alpha), 0x3b, 0x39, 0x39);
        title_text.setTextColor(color);
        toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        line.setAlpha(alpha);
        // Moves the banner up by the same amount the list scrolled so it stays lined up with the
        // header row.
        ViewHelper.setTranslationY(hot_mother_image, -scrollY);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            default:
                break;
        }

    }


    private void getData() {
        // Set before the request; both callbacks clear it, and the scroll listener won't request
        // another page while it is true.
        isLoading = true;

        HashMap<String, String> param = new HashMap<String, String>();
        // Page numbers start at 1; each page asks for at most pageLenLimit items.
        param.put("p", String.valueOf(pageIndex));
        param.put("len", String.valueOf(pageLenLimit));

        UserInfo userInfo = FXApplication.getInstance().getUserInfo();
        // user_id is sent only when a user is present and has a non-empty id.
        if (null != userInfo){
            if (!TextUtils.isEmpty(userInfo.id)){
                param.put("user_id",userInfo.id);
            }
        }

        StringBuilder url = new StringBuilder("https://api.school.example/");
        url.append("index.php/").append("hotmschool/lists");


        HttpRequestUtil.doHttpPostWithTimeLineMD5(url.toString(), param, ClassListModel.class, new NetworkCallBack<ClassListModel>() {
            @Override
            public void onSuccess(ClassListModel list) {
                isLoading = false;
                mOnLoadingBar.stopLoadLoad();
                // An empty first page shows the loading bar's failed state, and nothing below
                // runs, so pageIndex stays 1 and no footer is added.
                if (pageIndex == 1 && list.result.size() == 0) {
                    mOnLoadingBar.failedLoad(null);

                } else {
                    if (list != null && list.result.size() > 0) {
                        mlist.addAll(list.result);
                        mHotMotherAdapter.notifyDataSetChanged();

                    } else if (pageIndex != 1 && list.result.size() == 0) {
                        isNoData = true;
                        mListView.removeFooterView(footView);
                    }
                    pageIndex++;

                    //确保只执行一次
                    if (!isAdd){
                        mListView.addFooterView(footView);
                        isAdd = true;
                    }
                    // The footer stays in the list but hidden; the scroll listener shows it again
                    // when it requests the next page.
                    hideFootView();
                }


            }

            @Override
            public void onFailed(Object object) {
                isLoading = false;
                // Only a failure before any item is shown swaps in the retry state, whose listener
                // calls getData again; later failures keep the list and just stop the loading bar.
                if (pageIndex == 1 && mlist.size() == 0) {
                    mOnLoadingBar.errorLoadWithRetry(null);
                } else {
                    mOnLoadingBar.stopLoadLoad();
                }
                if (null == object) {
                    showNetWorkErrorToast();
                } else {
                    // A non-null failure object is cast to BaseModel and its error text shown;
                    // null means a network-level failure.
                    BaseModel bm = (BaseModel) object;
                    showToast(bm.error);
                }
                hideFootView();
            }
        });
    }

    private void hideFootView() {
        footView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the adapter's playback whenever the screen leaves the foreground.
        if (mHotMotherAdapter != null){
            mHotMotherAdapter.stopPlay();
        }
    }

    @Override
    public void connectWithAdapter(int connectId, Object data, View view) {


        // connectId and view are ignored; data is cast to ClassList and the same detail screen as
        // an item tap is opened with the same extras.
        ClassList mHotMotherListModel = (ClassList) data;
        //点击播放
        Intent intent = new Intent(HotMotherClassesActivity.this, HotMotherDetailActivity.class);
        intent.putExtra("Video_Url", mHotMotherListModel.video);
        intent.putExtra("hotm_school_id", mHotMotherListModel.id);
        intent.putExtra("title", mHotMotherListModel.title);
        intent.putExtra("img",mHotMotherListModel.img);
        intent.putExtra("play_count",mHotMotherListModel.play_time);
        intent.putExtra("sub_title",mHotMotherListModel.re_title);
        startActivity(intent);

    }
}
