/*
 * Shows nearby venues and activities on a map, with a date pager below it and a panel that slides
 * up over the map holding either the full list or one marker group. After views are set up,
 * DataAsyncTask builds the date pages and then either geocodes the stored area name or starts a
 * location request. Either path reaches getCityId and then getData, whose server list
 * FilterDataAsyncTask filters by the selected date, groups by coordinates, draws markers and puts
 * into the list adapter. Changing the date page runs the filter again, and dragging the map
 * reverse-geocodes the screen centre and reloads once it has moved far enough. Panel state lives
 * in the shared flags isShow, isShowMarkItem and isOnTask, and lastIndex picks the date used by
 * every filter run.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.around;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.AroundDateAdapter;
import com.prilanor.android.app.fanxue.adapter.VenuesAndActivitiesAdapter;
import com.prilanor.android.app.fanxue.appfunctionpart.main.VenuesOrActivityDetailActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseFragment;
import com.prilanor.android.app.fanxue.model.AroundProductModel;
import com.prilanor.android.app.fanxue.model.AroundSelectDateModel;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.CityIdModel;
import com.prilanor.android.app.fanxue.model.Product;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.Constant;
import com.prilanor.android.app.fanxue.utils.DateFormateUtils;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.utils.ToastUtil;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance handles button clicks, marker clicks, map clicks and list item clicks; each is
 * registered on its source in initViewsWhenOnCreateView.
 */
public class AroundFragment extends BaseFragment implements View.OnClickListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener, AdapterView.OnItemClickListener {

    private final String TAG = "AroundFragment";

    private View fragmentView;

    private MapView mMapView;

    private BaiduMap mBaiduMap;

    /**
     * Set only once the map has loaded; the touch handler checks it for null, so drags before that
     * send no reverse geocode request.
     */
    private Projection projection;

    /**
     * 是否为首次地理编码回调
     */
    private boolean isOnCreate = true;

    /**
     * 当前的定位
     */
    private LatLng locationLL;
    /**
     * 屏幕中点的地理位置
     */
    private LatLng ptCenter;
    /**
     * 屏幕中点的屏幕坐标
     */
    private Point point;

    /**
     * 地图移动的最后一点
     */
    private LatLng lastPoint;

    /**
     * 地址解析器
     */
    private GeoCoder mGeoCoder;

    /**
     * Hidden while the panel is slid in and shown again when it slides out.
     */
    private ImageButton btn_my_position;

    private ListView listView;

    private VenuesAndActivitiesAdapter mVenuesAndActivitiesAdapter;

    private ViewPager mViewPager;

    private AroundDateAdapter aroundDateAdapter;

    private TextView tvAddressShower;

    private ImageView ivAddressArrow;

    private FrameLayout mFrameLayout;

    private ImageButton ibtn_right;

    /**
     * Built once in initAnimatorListeners and attached to every animator that
     * switchMapAndArroundShops creates.
     */
    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = null;

    /**
     * Height of the panel container, captured on the first layout pass that measures it as
     * non-zero; the slide animations run between 0 and this value.
     */
    private int mFrameLayoutHeight;

    /**
     * Starts as the stored area name and is replaced by the located city, or by the geocoded city
     * when location-city is not open; the my-position button sends it to getCityId.
     */
    private String currentCity;

    /**
     * Request code for the search screen; onActivityResult also requires result code 2015 before
     * treating the reply as a search point.
     */
    private int searchRequestCode = 5699;

    /**
     * Holds the most recent status update built in moveToSearchPoint.
     */
    private MapStatusUpdate mUpdate;

    /**
     * Sent as area_id by getData; it stays empty until a getCityId response carries an id or the
     * first geocode result copies the stored area id.
     */
    private String cityId = "";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_around;
    }

    /**
     * This fragment reads no arguments.
     */
    @Override
    public void initArgumentData(Bundle bundle) {
    }


    /**
     * Gives the placeholder view the status bar height so the content starts below a tinted status
     * bar; the cast requires the placeholder's parent to be a LinearLayout.
     */
    @Override
    public void resertViewsPaddingTopToFitStatusBarTint(int statusBarHeight) {
        View view_fit_statusbar = fragmentView.findViewById(R.id.view_fit_statusbar);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view_fit_statusbar.getLayoutParams();
        lp.height = statusBarHeight;
        view_fit_statusbar.setLayoutParams(lp);
        view_fit_statusbar.setVisibility(View.VISIBLE);
    }

    /**
     * Backing list of the list adapter; it is replaced in place, so clearing it, adding to it and
     * notifying the adapter is enough to refresh the list.
     */
    private ArrayList<Product> productList = new ArrayList<Product>();

    /**
     * Products that pass the date and type filter in the current filter run; cleared at the start
     * of each run.
     */
    private ArrayList<Product> filteredProducts = new ArrayList<Product>();

    /**
     * Wires the map, geocoder, panel, list and date pager, then starts DataAsyncTask, which begins
     * the first load.
     */
    @Override
    public void initViewsWhenOnCreateView(View view, LayoutInflater inflater) {
        fragmentView = view;
        mMapView = view.findViewById(R.id.fl_map_mapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapClickListener(this);
        //设置好初始的缩放等级
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).build()));
        // Turns on the my-location layer that getLocation feeds through setMyLocationData.
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setOnMarkerClickListener(this);
        mMapView.removeViewAt(1);
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);

        mGeoCoder = GeoCoder.newInstance();

        mGeoCoder.setOnGetGeoCodeResultListener(new GeoCoderResultListener());

        // Centre of the full screen, not of the map view; on a 1080 by 1920 screen it is (540,
        // 960), and ptCenter is the map position under it.
        point = new Point();
        point.x = AppUtils.getDeviceScreenWidth(getActivity()) / 2;
        point.y = AppUtils.getDeviceScreenHeight(getActivity()) / 2;

        // fromScreenLocation needs a projection from a loaded map, so the first centre is computed
        // here.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                projection = mBaiduMap.getProjection();
                ptCenter = projection.fromScreenLocation(point);
            }
        });

        // Each ACTION_MOVE sends a reverse geocode of the current centre;
        // onGetReverseGeoCodeResult decides from the distance moved whether to reload.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (projection != null) {
                            ptCenter = projection.fromScreenLocation(point);
                            mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
                        }
                        break;
                }
            }
        });

        currentCity = FXApplication.getInstance().getAreaName();

        btn_my_position = view.findViewById(R.id.return_scurrent_position);
        btn_my_position.setOnClickListener(this);
        listView = view.findViewById(R.id.lv);
        // The adapter receives productList itself, so FilterDataAsyncTask refreshes the list by
        // changing that same list.
        mVenuesAndActivitiesAdapter = new VenuesAndActivitiesAdapter(FXApplication.getInstance(), productList);
        listView.setAdapter(mVenuesAndActivitiesAdapter);
        listView.setOnItemClickListener(this);
        view.findViewById(R.id.iv_search).setOnClickListener(this);
        mFrameLayout = view.findViewById(R.id.fl);
        ibtn_right = view.findViewById(R.id.ibtn_right);
        ibtn_right.setOnClickListener(this);
        ivAddressArrow = view.findViewById(R.id.iv_address_arrow);
        ivAddressArrow.setOnClickListener(this);
        tvAddressShower = view.findViewById(R.id.tv_address_shower);
        tvAddressShower.setOnClickListener(this);
        tvAddressShower.setText(currentCity);

        mInflater = LayoutInflater.from(application);
        mTranslateView = view.findViewById(R.id.translate_view);

        mMarkItemContainer = view.findViewById(R.id.mark_item_container);
        // Consuming every touch keeps taps on the marker item panel from reaching the map
        // underneath.
        mMarkItemContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        initAnimatorListeners();

        // This listener stays registered and runs on every layout pass; the zero check limits the
        // capture to one time, and moving the panel down by its own height starts it hidden.
        mFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mFrameLayoutHeight == 0) {
                    mFrameLayoutHeight = mFrameLayout.getMeasuredHeight();
                    if (mFrameLayoutHeight > 0) {
                        ViewHelper.setTranslationY(mTranslateView, mFrameLayoutHeight);
                    }
                    LogUtil.printLogI("mFrameLayout.getMeasuredHeight()=" + mFrameLayout.getMeasuredHeight());
                }
            }
        });

        mViewPagerContainer = view.findViewById(R.id.viewPagerContainer);
        // Touches on the container are passed to the pager, so swipes in the margins beside the
        // narrow pager still turn pages.
        mViewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mViewPager.dispatchTouchEvent(event);
            }
        });
        mViewPager = view.findViewById(R.id.around_view_paper);
        //页面缓存限制在3个
        mViewPager.setOffscreenPageLimit(3);
        // The pager keeps the middle third of the screen width; on a 1080 pixel screen each side
        // margin is 360 and the pager is 360 wide.
        int screenWidth = AppUtils.getDeviceScreenWidth(application);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) AppUtils.getLayoutParams(mViewPager);
        p.setMargins(screenWidth / 3, 0, screenWidth / 3, 0);
        mViewPager.setLayoutParams(p);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (isShow) {
                    hideList();
                }
                // findViewById with the position only finds pages that are currently attached; for
                // any other page the recolouring is skipped.
                View view = mViewPager.findViewById(position);
                if (view != null) {
                    TextView tv = view.findViewById(R.id.date_tv);
                    tv.setTextColor(application.getResources().getColor(R.color.text_orange));
                    TextView tv1 = view.findViewById(R.id.week_tv);
                    tv1.setTextColor(application.getResources().getColor(R.color.text_orange));
                }

                view = mViewPager.findViewById(lastIndex);
                if (view != null) {
                    TextView tv = view.findViewById(R.id.date_tv);
                    tv.setTextColor(application.getResources().getColor(R.color.text_black));
                    TextView tv1 = view.findViewById(R.id.week_tv);
                    tv1.setTextColor(application.getResources().getColor(R.color.text_black));
                }

                // Once a task is cancelled, AsyncTask does not call its onPostExecute, so a filter
                // started for the old date cannot overwrite the list after this point.
                if (asyncTask != null) {
                    asyncTask.cancel(true);
                }
                // FilterDataAsyncTask reads listDataDate.get(lastIndex), so the index has to be
                // updated before the new task starts.
                lastIndex = position;

                asyncTask = new FilterDataAsyncTask();
                asyncTask.execute();
                // Set here as well as inside the task, so the list button ignores clicks from this
                // moment on.
                isOnTask = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Begins the date-building and first-load chain.
        new DataAsyncTask().execute();
    }

    private LayoutInflater mInflater;

    /**
     * Latest product list from getData; FilterDataAsyncTask reads it on every run.
     */
    private List<Product> allDataList = new ArrayList<Product>();

    /**
     * switchMapAndArroundShops flips isShow, so this hides the panel only when it is showing,
     * which is what both callers check first.
     */
    private void hideList() {
        if (isShowMarkItem) {
            isShowMarkItem = false;
        }
        ibtn_right.setImageResource(R.drawable.around_list);
        switchMapAndArroundShops();
    }

    /**
     * 根据定位获取地址
     */
    private void getLocation() {

        // Requests a location fix; with a non-null fix it sets the my-location dot, stores the
        // point as locationLL and lastPoint, centres the map, shows the city and loads its id and
        // data. A null fix changes nothing.
        ManyiLoacationMannger mLocation;

        mLocation = new ManyiLoacationMannger(getActivity(), 0);
        mLocation.setOnLocationReceivedListener(new ManyiLoacationMannger.OnLocationReceivedListener() {
            @Override
            public void onReceiveLocation(ManyiLocation location) {
                if (location != null) {
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(location.getRadius())
                            .direction(100).latitude(location.getLatitude())
                            .longitude(location.getLongitude()).build();
                    mBaiduMap.setMyLocationData(locData);
                    locationLL = new LatLng(location.getLatitude(), location.getLongitude());
                    // Resets the drag origin, so the reload distance is measured from the located
                    // point.
                    lastPoint = new LatLng(location.getLatitude(), location.getLongitude());
                    MapStatusUpdate u = MapStatusUpdateFactory
                            .newLatLng(locationLL);
                    mBaiduMap.animateMapStatus(u);
                    showToast(location.getCity());
                    currentCity = location.getCity();
                    tvAddressShower.setText(currentCity);
                    // The located point is passed both as search centre and, through locationLL,
                    // as the user position in getData.
                    getCityId(currentCity, locationLL, true);
                }
            }
        });
        mLocation.start();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_address_shower:
            case R.id.iv_address_arrow:
                // Started from the hosting activity with request code 101; the 101 branch of
                // onActivityResult runs only when that result reaches this fragment.
                intent = new Intent(getActivity(), CitySelectedActivity.class);
                getActivity().startActivityForResult(intent, 101);
                break;
            case R.id.return_scurrent_position:
                // Removes every overlay, markers included; they come back only after getCityId,
                // getData and a filter run complete.
                mBaiduMap.clear();
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newLatLng(locationLL);
                // Zoom is reset to 15 first, then the map animates to the stored location.
                mBaiduMap.setMapStatus(MapStatusUpdateFactory
                        .newMapStatus(new MapStatus.Builder()
                                .zoom(15).build()));
                mBaiduMap.animateMapStatus(u);
                getCityId(currentCity, locationLL, true);
                tvAddressShower.setText(currentCity);
                break;
            case R.id.ibtn_right:
                // Clicks are ignored while a filter runs, so the panel never opens over a list
                // that is still being rebuilt.
                if (!isOnTask) {
                    // While a marker group fills the panel, this click only toggles the panel and
                    // clears the marker mode.
                    if (isShowMarkItem) {
                        LogUtil.printLogI("isShowMarkItem=" + isShowMarkItem);
                        showAllListData(false);
                        switchMapAndArroundShops();
                        isShowMarkItem = false;
                        break;
                    }
                    LogUtil.printLogI("productList.size()=" + productList.size());
                    // The icon is picked from isShow before the toggle below: an open panel, which
                    // is about to close, gets the list icon.
                    showAllListData(true);
                    if (isShow) {
                        ibtn_right.setImageResource(R.drawable.around_list);
                    } else {
                        ibtn_right.setImageResource(R.drawable.icon_address_logo);
                    }
                    switchMapAndArroundShops();
                }
                break;
            case R.id.iv_search:
                goToSearch();
                break;
            default:
                break;
        }
    }

    /**
     * type must be an integer string or parseInt throws; id is the group key stored as the marker
     * title so onMarkerClick can read it back, and num is the group size shown on the icon.
     */
    private void setMark(LatLng ll, String type, String id, String num) {
        int typeCode = Integer.parseInt(type);
        //地图标记
        View view = mInflater.inflate(R.layout.baidu_overlay_view, null);
        TextView tvNum = view.findViewById(R.id.num);
        tvNum.setText(num);

        ImageView type_iv = view.findViewById(R.id.iv_type);
        type_iv.setImageResource(Constant.getAroundMapIcon(typeCode));
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromView(view);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions options = new MarkerOptions()
                .position(ll)
                .icon(bitmap).title(id);

        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(options);
    }


    private View mTranslateView;

    /**
     * The animated value runs from 0 to mFrameLayoutHeight; when isShow is true the translation is
     * reversed, so with a height of 600 a value of 150 gives 450, sliding the panel up from 600 to
     * 0, and when false it slides down from 0 to 600.
     */
    private void initAnimatorListeners() {
        mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int y = (Integer) animation.getAnimatedValue();
                if (isShow) {
                    y = mFrameLayoutHeight - y;
                }
                ViewHelper.setTranslationY(mTranslateView, y);
            }
        };
    }

    /**
     * true时显示全部列表，false时显示点击标记对应的条目
     */
    private void showAllListData(boolean isShow) {
        // The parameter hides the isShow field; this only swaps which content is visible and does
        // not slide the panel.
        if (isShow) {
            listView.setVisibility(View.VISIBLE);
            mMarkItemContainer.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            mMarkItemContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换地图和附近商家展示
     */
    private void switchMapAndArroundShops() {
        // Frames read isShow, which is flipped right after start, so later frames follow the new
        // state.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, mFrameLayoutHeight);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(mAnimatorUpdateListener);
        valueAnimator.start();
        isShow = !isShow;
        if (isShow) {
            btn_my_position.setVisibility(View.GONE);
        } else {
            btn_my_position.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True while the panel is in or sliding in.
     */
    private boolean isShow = false;

    /**
     * True while the panel shows one marker's group rather than the full list.
     */
    private boolean isShowMarkItem = false;

    private LinearLayout mViewPagerContainer;

    private LinearLayout mMarkItemContainer;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A city pick shows the name and geocodes it as both city and address; onGetGeoCodeResult
        // continues from there, and the stored area is updated only when an area_id came back.
        if (requestCode == 101
                && resultCode == Activity.RESULT_OK) {
            String cityName = data.getStringExtra("city");
            tvAddressShower.setText(cityName);
            mGeoCoder.geocode(new GeoCodeOption().city(cityName).address(cityName));
            String area_id = data.getStringExtra("area_id");
            if (area_id != null) {
                FXApplication.getInstance().setArea_id(area_id);
                FXApplication.getInstance().setAreaName(cityName);
            }

            if (isShow) {
                hideList();
            }
        } else if (requestCode == searchRequestCode && resultCode == 2015) {
            mBaiduMap.clear();
            double lat = data.getDoubleExtra("lat", -0.00000001);
            double lng = data.getDoubleExtra("lng", -0.00000001);
            LatLng seachLL = new LatLng(lat, lng);
            moveToSearchPoint(seachLL, true);
            getCityId(tvAddressShower.getText().toString(), seachLL, true);
        }
    }


    /**
     * With isMark a pin is added without a title, so onMarkerClick ignores clicks on it.
     */
    private void moveToSearchPoint(LatLng seachLL, boolean isMark){
        mUpdate = MapStatusUpdateFactory.newLatLng(seachLL);
        mBaiduMap.animateMapStatus(mUpdate);
        if (isMark) {
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_gcoding);
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions options = new MarkerOptions()
                    .position(seachLL)
                    .icon(bitmap);
            //在地图上添加Marker，并显示
            mBaiduMap.addOverlay(options);

        }
    }

    /**
     * Posts the city name; on a reply with an id it stores cityId and calls getData with ll as the
     * search centre and locationLL as the user position. A reply without an id only dismisses the
     * progress, which is dismissed on every reply even when it was never shown.
     */
    private void getCityId(String city, final LatLng ll, final boolean isShowProgress) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("cityname", city);
        LogUtil.printLogD(city);
        StringBuilder sb = new StringBuilder("https://api.app.example/").append("index.php/")
                .append("city/getcityid");
        if (isShowProgress) {
            showProgress(true);
        }
        HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, CityIdModel.class, new NetworkCallBack<CityIdModel>() {
            @Override
            public void onSuccess(CityIdModel t) {
                dismissProgress();
                if (t.result != null && t.result.id != null) {
                    cityId = t.result.id;
                    getData(ll, locationLL);
                }
            }

            @Override
            public void onFailed(Object object) {
                dismissProgress();
                if (object == null) {
                    showNetWorkErrorToast();
                } else {
                    BaseModel bm = (BaseModel) object;
                    showToast(bm.error);
                }
            }
        });
    }

    private void goToSearch() {
        // The shown city text goes to the search screen; its reply comes back to onActivityResult
        // under searchRequestCode.
        String seachCity = tvAddressShower.getText().toString();
        Intent seachIntent = new Intent(getActivity(), SeachResultActivity.class);
        seachIntent.putExtra("seachCity", seachCity);
        // searchRequestCode with result code 2015 marks a search result in onActivityResult.
        startActivityForResult(seachIntent, searchRequestCode);
    }

    /**
     * 地址解析与反地址解析结果回调
     */
    private class GeoCoderResultListener implements OnGetGeoCoderResultListener {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // A failed forward geocode is only logged; the map and the data stay as they were.
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                LogUtil.printLogD("没有找到检索结果");
            } else {
                LatLng seachLL = result.getLocation();
                // When location-city is not open, the geocoded point and the shown city stand in
                // for the user's position, so the my-position button returns here.
                if (!FXApplication.getInstance().getIsLocationCityOpen()) {
                    locationLL = seachLL;
                    currentCity = tvAddressShower.getText().toString();
                }
                moveToSearchPoint(seachLL, false);
                // The first result uses the stored area id and skips the city id request; later
                // results fetch the id for the shown city.
                if (isOnCreate) {
                    isOnCreate = false;
                    cityId = FXApplication.getInstance().getArea_id();
                    getData(seachLL, seachLL);
                } else {
                    getCityId(tvAddressShower.getText().toString(), seachLL, false);
                }

            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            } else {
                LatLng nowPoint = result.getLocation();
                // With no earlier point the distance is 0, so the first result never reloads.
                if (lastPoint == null) {
                    lastPoint = nowPoint;
                }
                double dis = DistanceUtil.getDistance(lastPoint, nowPoint);
                LogUtil.printLogI(TAG, "dis=" + dis);

                // DistanceUtil returns metres, so with max at 8000 a centre dragged 9 km from
                // lastPoint at zoom 12 reloads, while the same drag at zoom 8 or lower does not.
                if (dis > Double.valueOf(max)) {
                    MapStatus mapStatus = mBaiduMap.getMapStatus();
                    if (mapStatus.zoom > 8) {
                        getData(nowPoint, locationLL);
                    }
                }
            }
        }
    }

    /**
     * Maps a group key to products sharing the same lbs string; keys run from 0 in the order
     * filterWithLbs builds the groups.
     */
    private Map<Integer, List<Product>> lbsGroups = new HashMap<Integer, List<Product>>();

    /**
     * Sent as max_ in getData and also used as the drag reload distance in metres; len below is
     * sent as len.
     */
    private String max = "8000";
    private String len = "30";

    /**
     * searchPoint is the search centre, sent as lat2/lng2; locationPoint is the user's location, sent
     * as lat/lng. Only a null searchPoint is reported to the user; locationPoint must be non-null.
     */
    private void getData(LatLng searchPoint, LatLng locationPoint) {
        // Asks for page 1 around searchPoint. A reply with a result turns the list button on or
        // off by whether list2 is empty, makes searchPoint the new drag origin, stores the list
        // and reruns the filter; a reply without a result changes nothing.
        if (searchPoint == null) {
            ToastUtil.showToast(getActivity(), getResources().getString(R.string.around_search_result_failed));
        } else {
            String lng = locationPoint.longitude + "";
            String lat = locationPoint.latitude + "";
            String lng2 = searchPoint.longitude + "";
            String lat2 = searchPoint.latitude + "";
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("area_id", cityId);
            param.put("max_", max);
            param.put("len", len);
            param.put("lng", lng);
            param.put("p", "1");
            param.put("lat", lat);
            param.put("lng2", lng2);
            param.put("lat2", lat2);
            StringBuilder sb = new StringBuilder("https://api.app.example/").append("index.php/")
                    .append("activity/near2");

            HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, AroundProductModel.class, new NetworkCallBack<AroundProductModel>() {
                @Override
                public void onSuccess(AroundProductModel t) {
                    if (t.result != null) {
                        if (t.result.list2.size() == 0) {
                            ibtn_right.setClickable(false);
                        } else {
                            ibtn_right.setClickable(true);
                        }
                        // Drag distances in onGetReverseGeoCodeResult are measured from this point
                        // from now on.
                        lastPoint = searchPoint;
                        allDataList = t.result.list2;
                        // This task is not stored in asyncTask, so onPageSelected cancels only the
                        // tasks it started itself.
                        new FilterDataAsyncTask().execute();
                    }

                }

                @Override
                public void onFailed(Object object) {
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
     * Index of the selected date in listDataDate; it is -1 until DataAsyncTask finishes and then
     * 100, which is today.
     */
    private int lastIndex = -1;

    private List<AroundSelectDateModel> listDataDate = new ArrayList<AroundSelectDateModel>();

    private boolean isOnTask = false;


    /**
     * Builds 221 date pages: 100 past days oldest first, today at index 100, then 120 future days.
     */
    private class DataAsyncTask extends AsyncTask<List<Object>, Object, Object> {

        @Override
        protected Object doInBackground(List<Object>[] objects) {
            String[] weekDays = getResources().getStringArray(R.array.week_string);
            listDataDate.clear();
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            // The day is subtracted before each record, so the first entry is yesterday; after the
            // reverse, index 0 is 100 days ago and index 99 is yesterday.
            for (int i = 0; i < 100; i++) {
                c.add(Calendar.DATE, -1);
                AroundSelectDateModel date = new AroundSelectDateModel();
                date.date = DateFormateUtils.time2YMD(c.getTime());
                // DAY_OF_WEEK runs from 1 on Sunday to 7, giving 0 to 6, so week_string needs
                // seven entries starting with Sunday.
                int w = c.get(Calendar.DAY_OF_WEEK) - 1;
                date.week = weekDays[w];
                listDataDate.add(date);

            }
            Collections.reverse(listDataDate);

            // The calendar is 100 days back at this point, so it is reset to today before today's
            // entry is added.
            c.setTime(new Date());
            AroundSelectDateModel date = new AroundSelectDateModel();
            date.date = DateFormateUtils.time2YMD(c.getTime());
            int w = c.get(Calendar.DAY_OF_WEEK) - 1;
            date.week = weekDays[w];
            listDataDate.add(date);

            // Each step adds a day before recording it, so entries 101 to 220 cover tomorrow up to
            // 120 days ahead.
            for (int i = 0; i < 120; i++) {
                c.add(Calendar.DATE, 1);
                AroundSelectDateModel date1 = new AroundSelectDateModel();
                date1.date = DateFormateUtils.time2YMD(c.getTime());
                w = c.get(Calendar.DAY_OF_WEEK) - 1;
                date1.week = weekDays[w];
                listDataDate.add(date1);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            aroundDateAdapter = new AroundDateAdapter(getActivity(), listDataDate);
            mViewPager.setAdapter(aroundDateAdapter);
            // Set before setCurrentItem, since that call can trigger onPageSelected, which reads
            // lastIndex.
            lastIndex = 100;
            mViewPager.setCurrentItem(lastIndex);
            // With location-city not open, the stored area name is shown and geocoded, and the
            // first result then loads data; otherwise a location fix starts the load.
            if (!FXApplication.getInstance().getIsLocationCityOpen()) {
                tvAddressShower.setText(FXApplication.getInstance().getAreaName());
                mGeoCoder.geocode(new GeoCodeOption().city(
                        FXApplication.getInstance().getAreaName()).address(FXApplication.getInstance().getAreaName()));
            }
            else {
                getLocation();
            }
        }
    }

    /**
     * The filter task most recently started by onPageSelected.
     */
    private FilterDataAsyncTask asyncTask;

    /**
     * Resets the groups and the key counter, keeps products whose type is not 2, 4, 7 or 8 and
     * that have not ended before the selected date, groups them by coordinates, adds their
     * markers, and hands the kept list to the adapter on the main thread.
     */
    private class FilterDataAsyncTask extends AsyncTask<List<Product>, Object, Object> {

        @Override
        protected Object doInBackground(List<Product>... listDataDates) {
            isOnTask = true;
            lbsGroups.clear();
            index = 0;
            filteredProducts.clear();
            mBaiduMap.clear();
            LogUtil.printLogI("listDataDate.get(lastIndex).date=" + listDataDate.get(lastIndex).date);
            // The selected date and each end date are read through two different DateFormateUtils
            // parsers and then compared as numbers.
            long nowDate = DateFormateUtils.Date2timestamp(listDataDate.get(lastIndex).date);
            for (int i = 0; i < allDataList.size(); i++) {
                Product product = allDataList.get(i);
                if (!"2".equals(product.type) && !"4".equals(product.type) && !"7".equals(product.type) && !"8".equals(product.type)) {

                    if (TextUtils.isEmpty(product.end_date ) ||"0".equals(product.end_date)) {
                        filteredProducts.add(product);
                    }else{

                        long endDate = DateFormateUtils.Date2timestamp_(product.end_date);
                        // A product whose end is before the selected date is dropped; an equal
                        // value keeps it.
                        if (nowDate > endDate) {
                        } else {
                            filteredProducts.add(product);
                        }
                    }

                }
            }
            // filterWithLbs empties filterListData as it groups, so it ends each run empty.
            filterListData.addAll(filteredProducts);
            filterWithLbs();
            for (Map.Entry<Integer, List<Product>> entry : lbsGroups.entrySet()) {

                String id = String.valueOf(entry.getKey());
                List<Product> list = entry.getValue();
                String num = String.valueOf(list.size());
                for (int i = 0; i < list.size(); i++) {
                    Product product = list.get(i);
                    String latlngString = product.lbs;
                    String type = product.type;
                    // lbs is read as longitude then latitude; a value that does not split into
                    // exactly two parts gets no marker, and a parse failure keeps the defaults set
                    // above and still places one.
                    String[] lngLat = latlngString.split(",");
                    if (lngLat.length == 2) {
                        double lng = -0.00000001;
                        double lat = -0.00000001;
                        try {
                            lng = Double.parseDouble(lngLat[0]);
                            lat = Double.parseDouble(lngLat[1]);
                        } catch (Exception e) {

                        }

                        LatLng ll = new LatLng(lat, lng);
                        // Every product in a group gets its own marker at the shared point, each
                        // carrying the group key and the group size.
                        setMark(ll, type, id, num);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The adapter list is swapped only here on the main thread, and clearing isOnTask
            // afterwards lets the list button work again.
            productList.clear();
            productList.addAll(filteredProducts);
            mVenuesAndActivitiesAdapter.notifyDataSetChanged();
            isOnTask = false;
        }
    }

    /**
     * Next group key handed out by filterWithLbs; reset to 0 at the start of each filter run.
     */
    private int index = 0;
    /**
     * Work queue for filterWithLbs, filled at the start of each filter run.
     */
    List<Product> filterListData = new ArrayList<Product>();


    /**
     * 将相同坐标的条目归为一组
     */
    private void filterWithLbs() {
        // Takes the first product, pulls out every later one with the same non-empty lbs, stores
        // the group under the next key and recurses until the queue is empty; lbs values A, B, A,
        // C give 0 for both A items, 1 for B and 2 for C. A product with empty lbs forms a group
        // of its own.
        if (filterListData.size() > 0) {

            List<Product> list = new ArrayList<Product>();
            Product p1 = filterListData.remove(0);
            list.add(p1);
            int i = 0;
            while (i < filterListData.size()) {
                Product p2 = filterListData.get(i);
                if (!TextUtils.isEmpty(p1.lbs) && p1.lbs.equals(p2.lbs)) {
                    list.add(filterListData.remove(i));
                    // The scan restarts from the front after a removal.
                    i = 0;
                } else {
                    i++;
                }
            }
            lbsGroups.put(index, list);
            index++;

            filterWithLbs();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the map view and the geocoder created in initViewsWhenOnCreateView.
        mMapView.onDestroy();
        mGeoCoder.destroy();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Only group markers carry a title, so the search pin is ignored here.
        if (marker.getTitle() != null) {
            showAllListData(false);
            int key = Integer.parseInt(marker.getTitle());
            // Clicking the group already shown in an open panel closes it; any other group fills
            // the panel and opens it if it is closed.
            if (isShow && key == lastKey) {
                isShowMarkItem = false;
                switchMapAndArroundShops();
            } else {
                List<Product> list = lbsGroups.get(key);
                addItem(list);
                showAllListData(false);
                lastKey = key;
                if (!isShow) {
                    switchMapAndArroundShops();
                }
                isShowMarkItem = true;
            }
        }
        // Returns false for every marker.
        return false;
    }


    /**
     * Fresh rows are inflated for every product, so default visibilities apply each time; each row
     * carries its product as a tag for MarkItemClickListener.
     */
    private void addItem(List<Product> list) {
        mMarkItemContainer.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View convertView = mInflater.inflate(R.layout.adapter_item_for_other_activity, null);
            View line = convertView.findViewById(R.id.line);
            ImageView ivPic = convertView.findViewById(R.id.iv_pic);
            TextView tvTypeShower = convertView.findViewById(R.id.tv_type_shower);
            TextView tvNameShower = convertView.findViewById(R.id.tv_name_shower);
            TextView tvPriceShower = convertView.findViewById(R.id.tv_price_shower);
            TextView tvTimeShower = convertView.findViewById(R.id.tv_time_shower);
            TextView tvAddressShower = convertView.findViewById(R.id.tv_address_shower);
            TextView tvDistanceShower = convertView.findViewById(R.id.tv_distance_shower);
            Product product = list.get(i);
            convertView.setTag(product);
            convertView.setOnClickListener(new MarkItemClickListener());
            tvNameShower.setText(product.name);
            // A start_date longer than 7 characters shows a date range, start and end times both
            // "0" hide the time, and anything else shows an hour and minute range.
            if (product.start_date != null && product.start_date.length() > 7) {
                tvTimeShower.setText(DateFormateUtils.ymdformat2YMD(product.start_date) + "-" + DateFormateUtils.ymdformat2YMD(product.end_date));
            } else if ("0".equals(product.start_time) && "0".equals(product.end_time)) {
                tvTimeShower.setVisibility(View.GONE);
            } else {
                tvTimeShower.setVisibility(View.VISIBLE);
                tvTimeShower.setText(DateFormateUtils.HMSformat2HM(product.start_time) + "-" + DateFormateUtils.HMSformat2HM(product.end_time));
            }
            if (!TextUtils.isEmpty(product.tag)) {
                tvTypeShower.setText(product.tag);
                tvTypeShower.setVisibility(View.VISIBLE);
            } else {
                tvTypeShower.setVisibility(View.GONE);
            }
            tvAddressShower.setText(product.address);
            // A null distance hides the field; otherwise its text is shown as it is.
            if (product.distance == null) {
                tvDistanceShower.setVisibility(View.GONE);
            } else {
                tvDistanceShower.setText(product.distance);
            }
            String price;
            // An empty ticket price is shown as ￥0.
            if (TextUtils.isEmpty(product.ticket_price)) {
                price = "0";
            } else {
                price = product.ticket_price;
            }

            tvPriceShower.setText("￥" + price);
            LoadImageUtil.getInstance().loadWebImageWithListener(product.thumb_images, ivPic, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Keeps the image's aspect ratio at the view's current width; a 400 by 300
                    // image in a view 200 wide gets a height of 150.
                    int width = loadedImage.getWidth();
                    int height = loadedImage.getHeight();
                    float scale = height * 1f / (width * 1f);
                    ViewGroup.LayoutParams params = AppUtils.getLayoutParams(view);
                    params.height = (int) (params.width * scale);
                    view.setLayoutParams(params);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            // The divider is hidden under the last row only.
            if (i == list.size() - 1) {
                line.setVisibility(View.INVISIBLE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            mMarkItemContainer.addView(convertView);
        }
    }

    /**
     * Group key last shown in the panel; -1 before any marker click.
     */
    private int lastKey = -1;

    @Override
    public void onMapClick(LatLng latLng) {
        if (isShow) {
            hideList();
        }
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    private class MarkItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag was set to this row's product in addItem.
            Product product = (Product) v.getTag();
            Intent intent = new Intent(getActivity(),
                    VenuesOrActivityDetailActivity.class);
            intent.putExtra("activity_id", product.id);
            intent.putExtra("lbs", product.lbs);
            intent.putExtra("type", product.type);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(),
                VenuesOrActivityDetailActivity.class);
        intent.putExtra("activity_id", productList.get(position).id);

        intent.putExtra("lbs", productList.get(position).lbs);
        intent.putExtra("type", productList.get(position).type);
        startActivity(intent);
    }

}
