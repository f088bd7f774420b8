/*
 * Builds the app's home screen: a title bar that fades from transparent to white as the page
 * scrolls, an ad carousel, a category grid, ticket and red-packet lists, and a paged hot-recommend
 * list. When the network is up and a location name is known, getMainPageData and
 * getHotRecommendData post to the server, and their callbacks fill the adapters. Pull-to-refresh
 * resets pageIndex to 1 and reruns both requests, while load-more reruns only the recommend
 * request. A successful main-page load also starts SaveBitmapByteTask, which downloads selected ad
 * images in the background and stores them Base64-encoded in a Realm database that the offline
 * path reads back into the carousel. City changes return through onActivityResult with request
 * code 101 and reload the data; isOnRefresh and pageIndex are shared between the scroll listener,
 * the refresh listeners and the network callbacks.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.ActivitiesAdapter;
import com.prilanor.android.app.fanxue.adapter.AdvAdapter;
import com.prilanor.android.app.fanxue.adapter.ClassifyAdapter;
import com.prilanor.android.app.fanxue.adapter.RedPackAdapter;
import com.prilanor.android.app.fanxue.adapter.TicketAdapter;
import com.prilanor.android.app.fanxue.appfunctionpart.around.CitySelectedActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseFragment;
import com.prilanor.android.app.fanxue.eventbus.Scroll2Top;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.model.AdvModel;
import com.prilanor.android.app.fanxue.model.GrapTicketModel;
import com.prilanor.android.app.fanxue.model.HBModel;
import com.prilanor.android.app.fanxue.model.HomePageImgCache;
import com.prilanor.android.app.fanxue.model.MainData;
import com.prilanor.android.app.fanxue.model.MainPageDataModel;
import com.prilanor.android.app.fanxue.model.Product;
import com.prilanor.android.app.fanxue.model.ProductUnitModel;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.pay.Base64;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.Constant;
import com.prilanor.android.app.fanxue.utils.DialogUtils;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.widget.other.MyScrollView;
import com.prilanor.android.app.fanxue.widget.other.NoScrollListView;
import com.prilanor.android.app.fanxue.widget.other.OnLoadingBar;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshBase;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshScrollView;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainFragment extends BaseFragment implements View.OnClickListener, ConnectWithAdapterIF {

    private ImageView default_avd_bg;
    private View line;
    private ImageView phone_withe;
    private ImageView phone_grey;
    private View titlebar;
    /**
     * Full title bar height in pixels, status bar included; the scroll listener subtracts it from
     * the ad height to get the distance over which the bar fades in.
     */
    private int titlebarHeight;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private MyScrollView scrollView;
    private GridView mClassifyGridView;
    private OnLoadingBar mOnLoadingBar = null;
    private NoScrollListView mHotRecommendList;
    private EditText etSearch;
    private ArrayList<Product> recommendListData = new ArrayList<Product>();
    private LinearLayout mHotRecommendll;
    /**
     * Ad carousel height in pixels, fixed at 60% of the screen width before initAdvHeadView reads
     * it.
     */
    private int mAdvHeadViewHeight;
    private AdvAdapter mAdvAdapter = null;
    private NoScrollListView ticket_list;
    private NoScrollListView red_list;
    private TicketAdapter ticketAdapter;
    private List<GrapTicketModel> ticketListData = new ArrayList<>();
    private List<HBModel> redListData = new ArrayList<>();
    private RedPackAdapter redPackAdapter;
    private ActivitiesAdapter mActivitiesAdapter;
    private ImageView ivGradient;//标题栏的一个渐变
    private ImageView ivExtra;//轮播图下方的按钮

    private ImageView ivAddressArrow, ivAddressArrowCover;
    private TextView tvAddressShower,tvAddressShowerBlack;


    /**
     * Next recommend page to request, starting at 1. Each successful recommend response advances
     * it, and a refresh or a city change with an area id sets it back to 1.
     */
    private int pageIndex = 1;
    /**
     * Page size sent as "len". A page shorter than this turns load-more off.
     */
    private int pageLenLimit = 10;

    private LinearLayout time_limit_tv;
    /**
     * True from the start of a pull-to-refresh until the main-page request finishes. While set,
     * the loading bar is not started and the title bar stays transparent.
     */
    private boolean isOnRefresh;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public void initArgumentData(Bundle bundle) {

    }

    @Override
    public void initViewsWhenOnCreateView(View mRoot, LayoutInflater mInflater) {
        // Registration here is paired with the unregister in onDetach; Scroll2Top events posted on
        // the default bus reach onEventMainThread.
        EventBus.getDefault().register(this);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        titlebar = mRoot.findViewById(R.id.titlebar);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titlebar.getLayoutParams();
        // The chained assignment stores the same value in the layout params and in titlebarHeight:
        // 48dp converted to pixels plus statusBarHeight.
        titlebarHeight = lp.height = AppUtils.dp2px(application, 48) + statusBarHeight;
        titlebar.setLayoutParams(lp);

        line = mRoot.findViewById(R.id.line);
        // The divider starts fully transparent; only the scroll listener raises its alpha.
        line.setAlpha(0f);

        phone_grey = mRoot.findViewById(R.id.iv_cooperation);
        phone_grey.setOnClickListener(this);

        phone_withe = mRoot.findViewById(R.id.iv_phone_withe);
        phone_withe.setOnClickListener(this);
        etSearch = mRoot.findViewById(R.id.et_search);
        initEditText();
        ivGradient = mRoot.findViewById(R.id.iv_gradient);
        ivExtra = mRoot.findViewById(R.id.iv_extra);

        ivAddressArrow = mRoot.findViewById(R.id.iv_address_arrow);
        ivAddressArrowCover = mRoot.findViewById(R.id.iv_address_arrow_cover);
        ivAddressArrow.setOnClickListener(this);
        tvAddressShower = mRoot.findViewById(R.id.tv_address_shower);
        tvAddressShowerBlack = mRoot.findViewById(R.id.tv_address_shower_black);
        tvAddressShower.setOnClickListener(this);

        mOnLoadingBar = mRoot.findViewById(R.id.onLoadingBar);
        // Retry sends both requests again, the same pair that the initial online load sends.
        mOnLoadingBar.setOnRetryListener(new OnLoadingBar.OnRetryListener() {
            @Override
            public void onRetry() {
                getMainPageData();
                getHotRecommendData();
            }
        });
        mPullToRefreshScrollView = mRoot.findViewById(R.id.pullToRefreshScrollView);
        mPullToRefreshScrollView.setRefreshEnable(true);
        mPullToRefreshScrollView.setLoadMoreEnable(true);
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isOnRefresh = true;
                // The page is reset before the request so that the recommend callback clears the
                // old list before adding page 1.
                pageIndex = 1;
                getMainPageData();
                getHotRecommendData();
            }

            @Override
            public void onLoadMore() {
                getHotRecommendData();
            }
        });


        time_limit_tv = mRoot.findViewById(R.id.time_limit_text);
        int screenWidth = AppUtils.getDeviceScreenWidth(application);
        // For example, a 1080-pixel-wide screen gives an ad area 648 pixels tall.
        mAdvHeadViewHeight = (int) (screenWidth * 0.6);
        initAdvHeadView(mRoot, screenWidth);

        mClassifyGridView = mRoot.findViewById(R.id.gridView_classify);
        mClassifyGridView.setAdapter(new ClassifyAdapter(getActivity()));
        mClassifyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last grid position opens the hot-mother class list. Every other position
                // passes CLASSIFY_IDS at that position as the "type" extra, so that array needs an
                // entry for each of those positions.
                if (position == (Constant.ICON_IDS.length - 1)) {
                    Intent hotMother = new Intent(getActivity(), HotMotherClassesActivity.class);
                    getActivity().startActivity(hotMother);
                } else {
                    Intent activityList = new Intent(getActivity(), VenuesAndActicitiesActivity.class);
                    activityList.putExtra("type", Constant.CLASSIFY_IDS[position]);
                    getActivity().startActivity(activityList);
                }
            }
        });

        /**热门推荐**/
        mHotRecommendll = mRoot.findViewById(R.id.hot_recommend_text);
        mHotRecommendList = mRoot.findViewById(R.id.hot_recommend_listView);
        mActivitiesAdapter = new ActivitiesAdapter(getActivity(), recommendListData);
        mHotRecommendList.setAdapter(mActivitiesAdapter);
        mHotRecommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AppUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                    // The click position counts header views, so the header count is subtracted to
                    // index recommendListData. Taps are ignored when the network is unavailable.
                    int index = position - mHotRecommendList.getHeaderViewsCount();
                    Intent intent = new Intent(getActivity(), VenuesOrActivityDetailActivity.class);
                    intent.putExtra("activity_id", recommendListData.get(index).id);
                    intent.putExtra("lbs", recommendListData.get(index).lbs);
                    getActivity().startActivity(intent);
                }
            }
        });

        scrollView = mPullToRefreshScrollView.getRefreshableView();
        scrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {

                // During a refresh the bar is forced transparent and none of the other alphas
                // change, so the icons keep their last fade state.
                if (isOnRefresh){
                    titlebar.setBackgroundColor(Color.TRANSPARENT);
                }else {
                    // Fade fraction is the scroll offset divided by the distance from the bar's
                    // bottom to the ad's bottom. For example, with a 648-pixel ad and a 200-pixel
                    // bar the distance is 448, so y = 224 gives 0.5, and any y of 448 or more is
                    // clamped to 1.
                    float alpha =(y * 1.0f) / (mAdvHeadViewHeight * 1.0f - titlebarHeight * 1.0f);
                    if (alpha>1) alpha = 1;

                    int baseColor = MainFragment.this.getResources().getColor(R.color.white);
                    titlebar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
                    // The gradient overlay fades out with scrolling but never drops below 0.2
                    // opacity.
                    float gradient = Math.max(0.2f, 1 - alpha);
                    ivGradient.setAlpha(gradient);
                    // Each pair cross-fades: the light arrow, label and phone icon fade out while
                    // their dark counterparts fade in by the same fraction, so the two always sum
                    // to full opacity.
                    ivAddressArrow.setAlpha(1 - alpha);
                    ivAddressArrowCover.setAlpha(alpha);
                    tvAddressShower.setAlpha(1 - alpha);
                    tvAddressShowerBlack.setAlpha(alpha);
                    phone_withe.setAlpha(1 - alpha);
                    phone_grey.setAlpha(alpha);
                    line.setAlpha(alpha);
                }
            }
        });

        ticket_list = mRoot.findViewById(R.id.ticket_listView);
        ticketAdapter = new TicketAdapter(getActivity());
        ticket_list.setAdapter(ticketAdapter);
        ticket_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both times stay 0 if either string fails to parse, because the exception is
                // swallowed and the activity still opens.
                long startTime = 0, endTime = 0;
                GrapTicketModel grapTicketModel = ticketListData.get(position);
                try {
                    startTime = Long.parseLong(grapTicketModel.start_time);
                    endTime = Long.parseLong(grapTicketModel.end_time);
                } catch (Exception e) { }
                Intent intentGrap = new Intent(getActivity(), RobTicketsActivity.class);
                intentGrap.putExtra("id", grapTicketModel.id);
                intentGrap.putExtra("name", grapTicketModel.name);
                intentGrap.putExtra("startTime", startTime);
                intentGrap.putExtra("endTime", endTime);
                getActivity().startActivity(intentGrap);

            }
        });

        red_list = mRoot.findViewById(R.id.red_pack_listView);
        redPackAdapter = new RedPackAdapter(getActivity());
        red_list.setAdapter(redPackAdapter);
        red_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentHB = new Intent(getActivity(), RobTicketsActivity.class);
                intentHB.putExtra("id", redListData.get(position).id);
                intentHB.putExtra("name", redListData.get(position).title);
                intentHB.putExtra("startTime", redListData.get(position).begin_time);
                intentHB.putExtra("endTime", redListData.get(position).end_time);
                // Red packets open the same activity as tickets and are told apart by type 2.
                // Ticket intents carry no type extra.
                intentHB.putExtra("type", 2);//2表示红包
                getActivity().startActivity(intentHB);

            }
        });


        // Offline path: no request is sent. The carousel is filled from the Realm image cache, and
        // two blank recommend rows are shown.
        if (!AppUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            mOnLoadingBar.stopLoadLoad();//停止loading框加载

            //广告栏
            Realm myRealm = Realm.getInstance(new RealmConfiguration.Builder(FXApplication.getInstance()).name("home_page_img_cache").build());
            RealmResults<HomePageImgCache> results = myRealm.where(HomePageImgCache.class).findAll();
            // With an empty cache the carousel is left unfilled.
            if (results.size() > 0) {
                List<HomePageImgCache> avdList = new ArrayList<HomePageImgCache>();
                for (HomePageImgCache cache : results) {
                    avdList.add(cache);
                }
                mAdvAdapter.refreshCacheData(avdList);
            }

            //活的推荐
            mHotRecommendll.setVisibility(View.VISIBLE);

            // Two empty Product objects are added so that the recommend list renders two rows
            // without server data.
            Product product = new Product();
            recommendListData.add(product);

            Product product1 = new Product();
            recommendListData.add(product1);

            mActivitiesAdapter.notifyDataSetChanged();

            showNetWorkErrorToast();
        } else {

            mOnLoadingBar.startLoad();//开始加载

            LogUtil.printLogI("MainFragment...=" + FXApplication.getInstance().getLocationName());

            // Requests are sent here only when the application already holds a location name.
            // Otherwise the loading bar is started and neither request is made from this method.
            if (!TextUtils.isEmpty(FXApplication.getInstance().getLocationName())) {//定位成功
                getHotRecommendData();
                getMainPageData();
                setCityName(FXApplication.getInstance().getAreaName());
                // When the located city is not served, a dialog offers to open the city picker.
                if (!(FXApplication.getInstance().getIsLocationCityOpen())) {//定位的城市不开放
                    showLocationCityNotOpenDialog();
                }
            }

        }

    }

    /**
     * Under the EventBus naming convention this handler runs on the main thread and jumps the
     * scroll view to the top.
     */
    public void onEventMainThread(Scroll2Top scroll2Top) {
        scrollView.scrollTo(0, 0);
        LogUtil.printLogI("onEventMainThread收到了消息....");
    }

    @Override
    public void resertViewsPaddingTopToFitStatusBarTint(int statusBarHeight) {
        // Sizes the spacer view inside the title bar to the status bar height and makes it
        // visible, so the bar's content sits below a tinted status bar.
        View view_fit_statusbar = titlebar.findViewById(R.id.view_fit_statusbar);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view_fit_statusbar.getLayoutParams();
        lp.height = statusBarHeight;
        view_fit_statusbar.setLayoutParams(lp);
        view_fit_statusbar.setVisibility(View.VISIBLE);
    }

    private void initEditText() {
        // The search field cannot take focus, so tapping it opens SearchActivity with global
        // search instead of showing a keyboard.
        etSearch.setFocusable(false);
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iTurnTo = new Intent(getActivity(), SearchActivity.class);
                iTurnTo.putExtra("globalSearch", true);
                getActivity().startActivity(iTurnTo);
            }
        });
    }

    private void initAdvHeadView(View mRoot, int screenWidth) {
        // Both the default background and the pager are sized to screenWidth by
        // mAdvHeadViewHeight, so this method must run after that height is computed.
        ViewPager mViewPager = mRoot.findViewById(R.id.adv_view_pager);
        LinearLayout llIndexContainer = mRoot.findViewById(R.id.ll_adv_index_container);
        mAdvAdapter = new AdvAdapter(getActivity(), llIndexContainer, mViewPager);
        mViewPager.setAdapter(mAdvAdapter);

        default_avd_bg = mRoot.findViewById(R.id.default_avd_bg);
        ViewGroup.LayoutParams avdLp = default_avd_bg.getLayoutParams();
        avdLp.height = mAdvHeadViewHeight;
        avdLp.width = screenWidth;
        default_avd_bg.setLayoutParams(avdLp);
        ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
        lp.height = mAdvHeadViewHeight;
        lp.width = screenWidth;
        mViewPager.setLayoutParams(lp);

        mViewPager.setOffscreenPageLimit(1);
        // An ad with an empty url is ignored. Type "2" treats the url as an activity id for the
        // detail screen, and any other type opens a subject topic page with the ad's id and type.
        mAdvAdapter.setConnectWithAdapterIF(new ConnectWithAdapterIF() {
            @Override
            public void connectWithAdapter(int connectId, Object data, View view) {
                AdvModel mAdvModel = (AdvModel) data;
                if (!TextUtils.isEmpty(mAdvModel.url)) {
                    if ("2".equals(mAdvModel.type)) {
                        Intent intent = new Intent(getActivity(), VenuesOrActivityDetailActivity.class);
                        intent.putExtra("activity_id", mAdvModel.url);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), SubjectTopicActivity.class);
                        intent.putExtra("subjectId", mAdvModel.id);
                        intent.putExtra("subjectType", mAdvModel.type);
                        startActivity(intent);
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_address_shower:
            case R.id.iv_address_arrow:{
                Intent intentAddress = new Intent(getActivity(), CitySelectedActivity.class);
                // Request code 101 is the value onActivityResult checks for. Because the call goes
                // through the activity, the result reaches this fragment only if the host activity
                // passes it on.
                getActivity().startActivityForResult(intentAddress, 101);
                break;
            }
            case R.id.iv_cooperation:
            case R.id.iv_phone_withe:
                // Both phone icons show the same confirm dialog; confirming dials the number in
                // R.string.function_phone.
                DialogUtils.twoButtonShow(getActivity(), R.string.confirm_to_cooperation, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_CALL places the call directly. Any exception, such as one
                                // from a missing call permission, is swallowed, so the tap just
                                // does nothing.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getResources().getString(R.string.function_phone)));
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                }
                            }
                        }
                        , null);
                break;
        }
    }

    @Override
    public void connectWithAdapter(int connectId, Object data, View view) {
        Product product = (Product) data;

        Intent intent = new Intent(getActivity(), VenuesOrActivityDetailActivity.class);
        intent.putExtra("activity_id", product.id);
        intent.putExtra("lbs", product.lbs);
        intent.putExtra("type", product.type);
        getActivity().startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the city picker is handled, and data is then read without
        // a null check.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            String cityName = data.getStringExtra("city");
            String area_id = data.getStringExtra("area_id");
            setCityName(cityName);
            // Without an area id only the labels change. With one, the area is stored in the
            // application, and pageIndex is reset before getHotRecommendData reads it, so page 1
            // replaces the list.
            if (area_id != null) {
                FXApplication.getInstance().setArea_id(area_id);
                FXApplication.getInstance().setAreaName(cityName);
                getMainPageData();
                pageIndex = 1;
                getHotRecommendData();
            }
        }
    }
    public void setCityName(String cityName) {
        // An empty name falls back to the area name held by the application. Both the white and
        // the black label get the same text so the scroll cross-fade shows one city.
        if(TextUtils.isEmpty(cityName)){
            tvAddressShower.setText(FXApplication.getInstance().getAreaName());
            tvAddressShowerBlack.setText(FXApplication.getInstance().getAreaName());
        }else {
            tvAddressShower.setText(cityName);
            tvAddressShowerBlack.setText(cityName);
        }
    }

    public void showLocationCityNotOpenDialog() {
        DialogUtils.twoButtonShow(getActivity(), R.string.no_open_up_hint, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAddress = new Intent(getActivity(), CitySelectedActivity.class);
                getActivity().startActivityForResult(intentAddress, 101);
            }
        }, null);

    }

    /**
     * Single-button variant of the city prompt; its button opens the city picker with the same
     * request code 101.
     */
    public void showLocationFail() {
        DialogUtils.oneButtonShow(getActivity(), R.string.location_fail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAddress = new Intent(getActivity(), CitySelectedActivity.class);
                getActivity().startActivityForResult(intentAddress, 101);
            }
        });
    }

    /**
     * 获取首页的数据
     */
    public void getMainPageData() {

        HashMap<String, String> param = new HashMap<>();
        // A pull-to-refresh shows its own progress, so the full-screen loading bar is started only
        // for other loads.
        if (!isOnRefresh){

            mOnLoadingBar.startLoad();
        }
        param.put("area_id", FXApplication.getInstance().getArea_id());
        UserInfo userInfo = FXApplication.getInstance().getUserInfo();
        // user_id is sent only when a user with a non-empty id is logged in.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.id)) {
            param.put("user_id", userInfo.id);
        }
        StringBuilder sb = new StringBuilder("https://api.school.example/");
        sb.append("index.php/").append("index/index");
        HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, MainPageDataModel.class, new NetworkCallBack<MainPageDataModel>() {
            @Override
            public void onSuccess(MainPageDataModel t) {
                // A null result hides the extra button below the carousel and leaves the lists as
                // they were.
                if (t.result != null) {
                    updateUiWithData(t.result);
                    ivExtra.setVisibility(View.VISIBLE);
                    // Every successful load replaces the image cache with this response's ads.
                    saveBitmap(t.result.ad);
                    FXApplication.getInstance().setHotm_school(t.result.hotm_school);
                } else {
                    ivExtra.setVisibility(View.GONE);
                }
                // Ends the refresh state whether or not a result came back.
                mPullToRefreshScrollView.onRefreshComplete();
                isOnRefresh = false;
                mOnLoadingBar.stopLoadLoad();
                // If no city label has been set by now, the default address string is shown.
                if (TextUtils.isEmpty(tvAddressShower.getText().toString())) {
                    setCityName(getResources().getString(R.string.default_address));
                }
            }

            @Override
            public void onFailed(Object object) {
                // Both branches reset the same state. The only difference is that the error toast
                // appears when the network is reported available.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    showNetWorkErrorToast();

                    mOnLoadingBar.stopLoadLoad();//停止loading框加载
                    ivExtra.setVisibility(View.GONE);
                    mPullToRefreshScrollView.onRefreshComplete();
                    isOnRefresh = false;
                } else {
                    mOnLoadingBar.stopLoadLoad();//停止loading框加载
                    ivExtra.setVisibility(View.GONE);
                    mPullToRefreshScrollView.onRefreshComplete();
                    isOnRefresh = false;
                }

            }
        });
    }

    /**
     * 获取首页热门推荐的数据
     */
    public void getHotRecommendData() {
        HashMap<String, String> param = new HashMap<>();
        StringBuilder sb = new StringBuilder("https://api.school.example/");
        sb.append("index.php/").append("activity/hot_recommend");
        // Paged query: "p" is the page number, "len" the page size, and longitude and latitude are
        // sent as strings built by concatenation.
        param.put("type", "2");
        param.put("p", pageIndex + "");
        param.put("len", pageLenLimit + "");
        param.put("lng", FXApplication.getInstance().getLongitude() + "");
        param.put("lat", FXApplication.getInstance().getLatitude() + "");
        param.put("area_id", FXApplication.getInstance().getArea_id());
        HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, ProductUnitModel.class, new NetworkCallBack<ProductUnitModel>() {
            @Override
            public void onSuccess(ProductUnitModel t) {
                mPullToRefreshScrollView.onRefreshComplete();
                // Page 1 replaces the list. Later pages append to it.
                if (pageIndex == 1) {
                    recommendListData.clear();
                }

                if (t.result != null) {
                    recommendListData.addAll(t.result);
                    boolean loadmoreEnable = true;
                    // For example, with len 10 a page of 7 items turns load-more off, while a full
                    // page of 10 keeps it on and the next load-more asks for the following page.
                    if (t.result.size() < pageLenLimit) {
                        loadmoreEnable = false;
                    }
                    mPullToRefreshScrollView.setLoadMoreEnable(loadmoreEnable);
                    mHotRecommendll.setVisibility(View.VISIBLE);
                }

                // Advancing here means the next load-more requests the page after the one just
                // received.
                pageIndex++;
                mActivitiesAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailed(Object object) {
                // On failure only the refresh indicator is cleared. The list and pageIndex stay
                // unchanged, so the next load-more asks for the same page again.
                mPullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Runs the image caching off the main thread: it wipes the Realm cache, then downloads and
     * stores each URL in the list passed to execute.
     */
    private class SaveBitmapByteTask extends AsyncTask<List<String>, Object, Object> {

        @Override
        protected Integer doInBackground(List<String>... params) {
            // The task opens its own Realm instance, because Realm instances are bound to the
            // thread that opened them, and closes it when done.
            Realm myRealm = Realm.getInstance(new RealmConfiguration.Builder(FXApplication.getInstance()).name("home_page_img_cache").build());
            myRealm.beginTransaction();
            // Deleting every cached row first means the cache holds only the latest set of ads.
            myRealm.clear(HomePageImgCache.class);
            myRealm.commitTransaction();

            List<String> adList = params[0];
            saveToDataBase(myRealm, adList, 1);
            myRealm.close();

            return null;
        }

        /**
         * Downloads each URL in turn and then writes all rows in one transaction, so a reader sees
         * either none or all of the new rows. A failed download is stored with a null byte string.
         */
        private void saveToDataBase(Realm myRealm, List<String> adList, int type) {
            List<HomePageImgCache> cacheList = new ArrayList<HomePageImgCache>();
            for (String url : adList) {
                HomePageImgCache avdCache = new HomePageImgCache();
                String byteStr = getNetBitmapByte(url);
                avdCache.setByteStr(byteStr);
                avdCache.setType(type);
                cacheList.add(avdCache);
            }
            myRealm.beginTransaction();
            myRealm.copyToRealm(cacheList);
            myRealm.commitTransaction();
        }

        /**
         * Returns the Base64 text of the response body on HTTP 200. It returns null for any other
         * status or any exception, with a 5-second connect timeout.
         */
        private String getNetBitmapByte(String url) {
            URL urlPath = null;
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            ByteArrayOutputStream bos = null;
            String byteStr = null;
            try {
                urlPath = new URL(url);
                conn = (HttpURLConnection) urlPath.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setRequestMethod("GET");
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                    // 获取到响应流之后，我们就可以将bitmap得到的bitmap转换成byte数组记性存储了。

                    bos = new ByteArrayOutputStream();
                    // The body is copied in 1024-byte chunks until read returns -1 at end of
                    // stream.
                    byte[] b = new byte[1024];
                    int len = 0;
                    while ((len = inputStream.read(b)) != -1) {
                        bos.write(b, 0, len);
                    }
                    byte[] bytes = bos.toByteArray();
                    byteStr = Base64.encode(bytes);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (bos != null) {
                        bos.close();
                    }
                    if (inputStream != null) {

                        inputStream.close();
                    }

                    if (conn != null) {
                        conn.disconnect();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // A failure while closing also returns null, discarding any string already
                    // encoded.
                    return null;
                }
            }
            return byteStr;
        }
    }

    /**
     * Only ads whose posi is "2" have their images cached. If none match, the task still runs and
     * only empties the cache.
     */
    private void saveBitmap(ArrayList<AdvModel> ad) {
        List<String> list = new ArrayList<>();
        for (AdvModel advModel : ad) {
            if ("2".equals(advModel.posi))
                list.add(advModel.img);

        }
        new SaveBitmapByteTask().execute(list);
    }

    private void updateUiWithData(MainData data) {
        // Becomes false when the ticket list is empty; the red-packet adapter receives this flag
        // alongside its data.
        boolean isTicketHaveData = true;
        // The time-limit header is hidden only when both lists are null. Non-null but empty lists
        // keep it visible.
        if (data.q_ticket2 == null && data.q_redpack2 == null) {
            time_limit_tv.setVisibility(View.GONE);
        } else
            time_limit_tv.setVisibility(View.VISIBLE);

        //抢票列表
        if (data.q_ticket2 == null || data.q_ticket2.size() == 0) {
            // The shared list is cleared and handed back to the adapter even when empty, so old
            // tickets disappear.
            ticketListData.clear();
            ticketAdapter.reFreshData(ticketListData);
            isTicketHaveData = false;
        } else {
            ticketListData.clear();
            ticketListData.addAll(data.q_ticket2);
            ticketAdapter.reFreshData(ticketListData);
        }

        //红包
        if (data.q_redpack2 == null || data.q_redpack2.size() == 0) {
            redListData.clear();
            redPackAdapter.reFreshData(redListData, isTicketHaveData);
        } else {
            redListData.clear();
            redListData.addAll(data.q_redpack2);
            redPackAdapter.reFreshData(redListData, isTicketHaveData);
        }
        //广告栏
        if (data.ad.size() > 0) {

            mAdvAdapter.refresh(data.ad);
            default_avd_bg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters from EventBus, ending the registration made when the views were created.
        EventBus.getDefault().unregister(this);
    }
}
