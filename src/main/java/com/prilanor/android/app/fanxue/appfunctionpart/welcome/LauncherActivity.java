/*
 * Acts as the splash screen. It may refresh the stored user, then either waits a fixed time or,
 * with a network, resolves the device's city and shows a remote ad before moving on. The chain
 * runs location, city list, city matching on a DataBaseWorker job, then the ad request and image
 * load; each failing step falls through to the ad request or to a delayed GO_NEXT_PAGE message.
 * mBaseHanlder carries both timers, and goToNextPage, the only place that finishes the screen,
 * clears and nulls it, which is why every later send checks for null. The next screen is
 * GuideActivity until that screen has set "hasSeeGuidePage", then MainActivity.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.welcome;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.appfunctionpart.around.ManyiLoacationMannger;
import com.prilanor.android.app.fanxue.appfunctionpart.around.ManyiLocation;
import com.prilanor.android.app.fanxue.appfunctionpart.main.BrowserActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.MainActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.VenuesOrActivityDetailActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.base.BaseHanlder;
import com.prilanor.android.app.fanxue.database.DataBaseWorker;
import com.prilanor.android.app.fanxue.model.AddressModel;
import com.prilanor.android.app.fanxue.model.CityListModel;
import com.prilanor.android.app.fanxue.model.GuideAdv;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.model.UserInfoModel;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.utils.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Delays in milliseconds: NORMAL_DELAY for the no-network wait and for how long a loaded ad
     * stays up, ERROR_DELAY after any ad failure, LOCATION_DELAY as the cap on waiting for a
     * location callback.
     */
    private static final int NORMAL_DELAY = 3000;
    private static final int ERROR_DELAY = 1500;
    private static final int LOCATION_DELAY = 8000;
    /**
     * Message codes posted to mBaseHanlder and dispatched by handlerMessage.
     */
    private static final int GO_NEXT_PAGE = 1;
    private static final int NO_LOCATION = 2;
    /**
     * Static, yet created per instance in initHanlder and nulled on exit or destroy; a null value
     * means the screen is already leaving, so later timers are simply not posted.
     */
    private static BaseHanlder<LauncherActivity> mBaseHanlder = null;
    /**
     * Set when the ad is tapped so handlerMessage will not start the next screen a second time
     * from a GO_NEXT_PAGE message.
     */
    private boolean isClick;
    private String pushInfo = null;
    private ManyiLoacationMannger mLoacationMannger;
    private UserInfo userInfo;
    private ImageView ivAdv = null;
    private boolean isLocation;
    /**
     * JSON keys read by parseAddress, in this order; the city list groups cities under their
     * uppercase initial, and any other key is ignored.
     */
    private static final String[] CITY_INITIALS = new String[]{"A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z"};

    private TextView tvScan;

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initIntentData(Intent intent) {
        pushInfo = intent.getStringExtra("pushInfo");
    }

    @Override
    public void initViewsWhenOnCreate() {
        if (!TextUtils.isEmpty(pushInfo)) {
            application.setPushTranslateInfo(pushInfo);
        }
        ivAdv = findViewById(R.id.iv_adv);

        userInfo = FXApplication.getInstance().getUserInfo();
        tvScan = findViewById(R.id.tv_scan);
        tvScan.setOnClickListener(this);

        // Must run before doLocation and the else branch, both of which post to mBaseHanlder.
        initHanlder();
        // Fire-and-forget; its result never gates leaving the screen.
        refreshUserInfo();
        if (AppUtils.isNetworkAvailable(this)) {
            doLocation();
        } else {
            // Without a network no location, city or ad request is made, and the screen leaves
            // after 3000 ms.
            mBaseHanlder.sendEmptyMessageDelayed(GO_NEXT_PAGE, NORMAL_DELAY);
        }
    }

    @Override
    public boolean isResertMainUIPaddingTopOnHighSDKVersion() {
        return false;
    }

    @Override
    public int getStatusBarTintResourceOnHighSDKVersion() {
        return android.R.color.transparent;
    }

    @Override
    public void resertViewsPaddingTopToFitStatusBarTint(int statusBarHeight) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvScan.getLayoutParams();
        // Adds the status bar height to the skip label's top margin, e.g. 16 plus 24 gives 40.
        lp.setMargins(lp.leftMargin, lp.topMargin + statusBarHeight, lp.rightMargin, lp.bottomMargin);
    }


    @Override
    public void onClick(View v) {
        // Only tvScan uses this listener, so tapping it skips whatever wait remains.
        goToNextPage();
    }

    private void initHanlder() {
        mBaseHanlder = new BaseHanlder<LauncherActivity>(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The handler reaches the activity only through this reference; if it has been
                // cleared, the message is dropped instead of touching a gone screen.
                if (mRefrence != null && mRefrence.get() != null)
                    mRefrence.get().handlerMessage(msg);
            }
        };

    }

    private void handlerMessage(Message msg) {
        switch (msg.what) {
            case GO_NEXT_PAGE:
                if (!isClick) {
                    goToNextPage();
                }
                break;

            case NO_LOCATION:
                // Location timeout: if no callback came within 8000 ms, the location manager is
                // stopped and detached, and the screen leaves at once without requesting an ad.
                if (!isLocation) {
                    mLoacationMannger.stop();
                    mLoacationMannger.setOnLocationReceivedListener(null);
                    mLoacationMannger = null;

                    goToNextPage();
                }

                break;
        }
    }

    private void refreshUserInfo() {
        // Skipped with no logged-in user or an empty id; on failure the cached user is kept as is.
        if (userInfo == null || TextUtils.isEmpty(userInfo.id))
            return;
        HashMap<String, String> param = new HashMap<String, String>();
        StringBuilder sb = new StringBuilder("https://api.service.example/");
        sb.append("index.php/").append("user/index");
        param.put("user_id", userInfo.id);
        HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, UserInfoModel.class, new NetworkCallBack<UserInfoModel>() {

            @Override
            public void onSuccess(UserInfoModel t) {
                if (t.result != null) {
                    // Updates the in-memory user and persists it, so later screens see the
                    // refreshed copy.
                    FXApplication.getInstance().setUserInfo(t.result);
                    FXApplication.getInstance().saveUserInfoToLocal(t.result);
                }
            }

            @Override
            public void onFailed(Object object) {
            }
        });
    }

    private void doLocation() {
        // Kept in a field so handlerMessage and onDestroy can stop it.
        mLoacationMannger = new ManyiLoacationMannger(application, 2000);
        mLoacationMannger.setOnLocationReceivedListener(new ManyiLoacationMannger.OnLocationReceivedListener() {

            @Override
            public void onReceiveLocation(ManyiLocation location) {
                // Set by any callback, before the null check, so even a null location cancels the
                // timeout; that path skips the city lookup and requests the ad with whatever area
                // id is already set.
                isLocation = true;
                LogUtil.printLogI("定位中...");
                if (location != null) {
                    FXApplication.getInstance().setLatitude(location.getLatitude());
                    FXApplication.getInstance().setLongitude(location.getLongitude());
                    FXApplication.getInstance().setAddress(location.getAddress());
                    FXApplication.getInstance().setLocationName(location.getCity());
                    getCityList();
                } else {
                    LogUtil.printLogI("location.getCity()=定位失败***");
                    getAdv();
                }
            }
        });
        mLoacationMannger.start();
        // Posted right after start so a callback that never arrives still ends the screen after
        // 8000 ms.
        mBaseHanlder.sendEmptyMessageDelayed(NO_LOCATION, LOCATION_DELAY);
    }

    private void getCityList() {
        HashMap<String, String> param = new HashMap<String, String>();
        StringBuilder sb = new StringBuilder("https://api.service.example/");
        sb.append("index.php/").append("city/lists");
        // Sent with an empty parameter map; an empty result or a failed request goes straight to
        // the ad request without setting an area.
        HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, CityListModel.class, new NetworkCallBack<CityListModel>() {

            @Override
            public void onSuccess(CityListModel t) {
                if (!TextUtils.isEmpty(t.result)) {
                    parseAddress(t.result);
                } else {
                    getAdv();
                }
            }

            @Override
            public void onFailed(Object object) {
                getAdv();
            }
        });
    }

    private void parseAddress(final String result) {

        // The JSON walk runs in asynchronousOperate, and its return value is handed to
        // handleResultBack.
        DataBaseWorker.startWorking(new DataBaseWorker.DataBaseCallBack<ArrayList<AddressModel>>() {
            @Override
            public ArrayList<AddressModel> asynchronousOperate() {
                ArrayList<AddressModel> addressList = null;
                try {
                    // Expected shape is an object whose letter keys hold arrays of {id,
                    // area_name}. For {"B":[{"id":"12","area_name":"N"}]} one AddressModel
                    // results, with id 12, SX "B" and name "N".
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject != null) {
                        addressList = new ArrayList<AddressModel>();
                        for (int i = 0; i < CITY_INITIALS.length; i++) {
                            String firstChar = CITY_INITIALS[i];
                            if (jsonObject.has(firstChar)) {
                                JSONArray jsonArray = jsonObject.getJSONArray(firstChar);
                                if (null != jsonArray && jsonArray.length() > 0) {
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        AddressModel mAddressModel = new AddressModel();
                                        JSONObject jt = jsonArray.getJSONObject(j);
                                        if (jt.has("id")) {
                                            // The id arrives as a string and is parsed to an int;
                                            // entries lacking "id" or "area_name" keep the model's
                                            // defaults.
                                            mAddressModel.id = Integer.parseInt(jt.getString("id"));
                                        }
                                        mAddressModel.SX = firstChar;
                                        if (jt.has("area_name")) {
                                            mAddressModel.name = jt.getString("area_name");
                                        }
                                        addressList.add(mAddressModel);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getAdv();
                }
                return addressList;
            }

            @Override
            public void handleResultBack(ArrayList<AddressModel> t) {
                if (t != null) {
                    for (int i = 0; i < t.size(); i++) {
                        // Compares exactly with the city from the location callback. The first
                        // match sets both the location and area ids to that city's id, marks the
                        // city as open, and requests the ad with it.
                        if (t.get(i).getName().equals(FXApplication.getInstance().getLocationName())) {
                            FXApplication.getInstance().setLocation_id(String.valueOf(t.get(i).id));
                            FXApplication.getInstance().setArea_id(String.valueOf(t.get(i).id));
                            FXApplication.getInstance().setAreaName(FXApplication.getInstance().getLocationName());
                            LogUtil.printLogI("Area_id=" + FXApplication.getInstance().getArea_id());
                            FXApplication.getInstance().setIsLocationCityOpen(true);
                            getAdv();
                            return;
                        }
                    }
                    // With no matching city the area fields stay unchanged, and the ad is still
                    // requested.
                    getAdv();
                } else {
                    getAdv();
                }
            }
        }, "");

    }

    @Override
    protected void onDestroy() {
        if (mBaseHanlder != null) {
            // Drops any pending GO_NEXT_PAGE or NO_LOCATION so neither fires after the screen is
            // gone.
            mBaseHanlder.removeCallbacksAndMessages(null);
            mBaseHanlder = null;
        }
        if (mLoacationMannger != null) {
            mLoacationMannger.stop();
            mLoacationMannger.setOnLocationReceivedListener(null);
        }
        super.onDestroy();
    }

    private void goToNextPage() {
        // 移除所有消息
        if (mBaseHanlder != null) {
            mBaseHanlder.removeCallbacksAndMessages(null);
            mBaseHanlder = null;
        }

        Intent intent;
        // GuideActivity sets this flag when it is built, so the guide appears only until it has
        // been opened once.
        if (!SharedPreferencesUtil.getInstance().getBoolean("hasSeeGuidePage")) {
            intent = new Intent(this, GuideActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    private void getAdv() {
        HashMap<String, String> param = new HashMap<>();
        // area_id is whatever the city match set, or an earlier value if no match happened.
        param.put("posi", "1");
        param.put("area_id", FXApplication.getInstance().getArea_id());

        StringBuilder sb = new StringBuilder("https://api.service.example/");
        sb.append("index.php/").append("adspecial/show_ad");
        HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, GuideAdv.class,
                new NetworkCallBack<GuideAdv>() {

                    @Override
                    public void onSuccess(GuideAdv t) {
                        // An ad with no result or image URL counts as a failure, and the screen
                        // leaves after 1500 ms.
                        if (t.result != null && t.result.img != null) {
                            loadImage(t);
                        } else {
                            if (mBaseHanlder != null) mBaseHanlder.sendEmptyMessageDelayed(GO_NEXT_PAGE, ERROR_DELAY);
                        }
                    }

                    @Override
                    public void onFailed(Object object) {
                        if (mBaseHanlder != null) mBaseHanlder.sendEmptyMessageDelayed(GO_NEXT_PAGE, ERROR_DELAY);
                    }
                });
    }

    private void loadImage(final GuideAdv t) {
        ImageLoader.getInstance().loadImage(t.result.img, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (mBaseHanlder != null) mBaseHanlder.sendEmptyMessageDelayed(GO_NEXT_PAGE, ERROR_DELAY);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                if (loadedImage == null) {
                    if (mBaseHanlder != null) mBaseHanlder.sendEmptyMessageDelayed(GO_NEXT_PAGE, ERROR_DELAY);
                } else {
                    try {
                        // The skip label and the ad appear together, and the 3000 ms timer below
                        // starts only once both are set; an exception here falls back to the 1500
                        // ms delay.
                        tvScan.setVisibility(View.VISIBLE);
                        ivAdv.setImageBitmap(loadedImage);
                        ivAdv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isClick = true;
                                if (mBaseHanlder != null) {
                                    mBaseHanlder.removeCallbacksAndMessages(null);
                                    mBaseHanlder = null;
                                }
                                // Leaves first, then opens the ad target. A url starting with
                                // "http" opens as a web page in BrowserActivity; anything else is
                                // passed as "activity_id" to VenuesOrActivityDetailActivity. A
                                // null url just leaves.
                                goToNextPage();
                                if (t.result.url != null) {
                                    if (t.result.url.startsWith("http")) {
                                        Intent intent = new Intent(LauncherActivity.this,
                                                BrowserActivity.class);
                                        intent.putExtra("targetUrl", t.result.url);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(LauncherActivity.this,
                                                VenuesOrActivityDetailActivity.class);
                                        intent.putExtra("activity_id", t.result.url);
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                        if (mBaseHanlder != null) mBaseHanlder.sendEmptyMessageDelayed(GO_NEXT_PAGE, NORMAL_DELAY);

                    } catch (Exception e) {
                        if (mBaseHanlder != null) mBaseHanlder.sendEmptyMessageDelayed(GO_NEXT_PAGE, ERROR_DELAY);
                    }

                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancelled load is treated like a failed one.
                if (mBaseHanlder != null) mBaseHanlder.sendEmptyMessageDelayed(GO_NEXT_PAGE, ERROR_DELAY);
            }
        });
    }

}
