/*
 * Holds process-wide state for the app: the logged-in user, the chosen city and location, and
 * several cached models, all reachable through the static getInstance. onCreate stores the
 * instance first, then sets up preferences, networking, image loading, logging, the saved user,
 * maps, push and FMAgent, so getInstance returns null until onCreate has run. The user is kept on
 * disk as a JSON string through SharedPreferencesUtil: initUserInfo reads it back at start-up and
 * saveUserInfoToLocal writes it. checkLoginStatus judges login by the user's id alone.
 * getIPAddress reports a local IPv4 address, from Wi-Fi or, when Wi-Fi is off, from the network
 * interfaces.
 */
package com.prilanor.android.app.fanxue.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import cn.fraudmetrix.android.FMAgent;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.SDKInitializer;
import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.appfunctionpart.login.LoginActivity;
import com.prilanor.android.app.fanxue.model.ClassList;
import com.prilanor.android.app.fanxue.model.Introduce;
import com.prilanor.android.app.fanxue.model.MerchantData;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.network.NetWorkHelper;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.utils.SharedPreferencesUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Application
 */
public class FXApplication extends Application {

    // 是否可以写应用日志
    private static final boolean isAppLogEnable = false;

    // 是否可以记录网络请求和 响应 内容的日志
    private static final boolean isWrittingHttpInfoLogEnable = false;

    /**
     * 用户信息
     */
    private UserInfo mUserInfo;

    /**
     * Set in onCreate; this is the single instance that getInstance hands out, and it is null
     * before the application has been created.
     */
    private static FXApplication mFxApplication;

    /**
     * 当前所在城市
     */
    private String areaName;

    /**
     * 当前的城市id
     */
    private String location_id;

    /**
     * 默认 城市深圳id
     */
    private String default_area_id = "440300";

    private String locationName = "";

    private String address = "";

    /**
     * 当前城市id
     */
    private String area_id;

    /**
     * -1 is the starting value for both longitude and latitude until a setter is called.
     */
    private double longitude = -1;

    private double latitude = -1;

    /**
     * 是否打开开篇app
     */
    private boolean isAppOpen;

    /**
     * 是否定位城市开启
     */
    private boolean isLocationCityOpen;

    private String pushTranslateInfo;

    private Introduce mIntroduce;

    private ArrayList<ClassList> hotm_school;

    private MerchantData merchantData;

    public String getPushTranslateInfo() {
        return pushTranslateInfo;
    }

    public void setPushTranslateInfo(String pushTranslateInfo) {
        this.pushTranslateInfo = pushTranslateInfo;
    }

    public boolean getIsLocationCityOpen() {
        return isLocationCityOpen;
    }

    public void setIsLocationCityOpen(boolean isLocationCityOpen) {
        this.isLocationCityOpen = isLocationCityOpen;
    }

    public boolean isAppOpen() {
        return isAppOpen;
    }

    public void setAppOpen(boolean isAppOpen) {
        this.isAppOpen = isAppOpen;
    }

    public String getAreaName() {
        // A null or empty name is replaced by the default_address string resource and cached in
        // the field, so later calls return that default without looking it up again; a later
        // setAreaName overrides it.
        if (TextUtils.isEmpty(areaName)) {
            areaName = getResources().getString(R.string.default_address);
        }
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getDefault_area_id() {
        return default_area_id;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea_id() {
        // Unlike getAreaName, the fallback is not stored: area_id stays empty, and default_area_id
        // is returned on each call until setArea_id gives a non-empty value.
        if (TextUtils.isEmpty(area_id)) {
            return default_area_id;
        }
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo mUserInfo) {
        this.mUserInfo = mUserInfo;
    }

    public MerchantData getMerchantData() {
        return merchantData;
    }

    public void setMerchantData(MerchantData merchantData) {
        this.merchantData = merchantData;
    }

    public Introduce getmIntroduce() {
        return mIntroduce;
    }

    public void setmIntroduce(Introduce mIntroduce) {
        this.mIntroduce = mIntroduce;
    }

    public ArrayList<ClassList> getHotm_school() {
        return hotm_school;
    }

    public void setHotm_school(ArrayList<ClassList> hotm_school) {
        this.hotm_school = hotm_school;
    }

    public static final FXApplication getInstance() {
        return mFxApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any init step, so getInstance already returns this instance while the
        // steps below run.
        mFxApplication = this;
        // SharedPreferencesUtil must be initialised before initUserInfo, which reads the saved
        // user through it.
        initSharedPreferences();
        initVolleyRequestQueue();
        initImageLoaderUtil();
        initAppLog();
        initUserInfo();
        initMapSDK();
        initJPush();
        initFMAgent();
    }

    private void initFMAgent() {
        FMAgent.init(this, true);
    }

    private void initJPush() {
        JPushInterface.setDebugMode(false);
    }

    /**
     * 初始化 SharedPreferencesUtil
     */
    private void initSharedPreferences() {
        SharedPreferencesUtil.init(this);
    }

    /**
     * 初始化 地图 SDK
     */
    private void initMapSDK() {
        SDKInitializer.initialize(this);
    }

    /**
     * 初始化 Volley框架
     */
    private void initVolleyRequestQueue() {
        // HTTP request and response logging follows the constant isWrittingHttpInfoLogEnable,
        // which is false here, so that logging is off.
        NetWorkHelper.getInstance().init(this).setWriteLogEnable(isWrittingHttpInfoLogEnable);
    }

    /**
     * 初始化图片加载组件
     */
    private void initImageLoaderUtil() {
        LoadImageUtil.getInstance().init(this);
    }

    /**
     * 初始化应用的自定义日志
     */
    private void initAppLog() {
        // Copies the compile-time switch into LogUtil's static flag; with false, app logging is
        // off.
        LogUtil.isWriteLog = isAppLogEnable;
    }

    /**
     * 把用户信息保存到本地
     *
     * @param userInfo
     */
    public void saveUserInfoToLocal(UserInfo userInfo) {
        // A non-null user replaces the in-memory copy and is stored as JSON; passing null clears
        // only the stored JSON and leaves mUserInfo unchanged.
        if (userInfo != null) {
            mUserInfo = userInfo;
            SharedPreferencesUtil.getInstance().saveUserInfo(JSON.toJSONString(userInfo));
        } else {
            SharedPreferencesUtil.getInstance().saveUserInfo(null);
        }
    }

    /**
     * 初始化用户信息
     */
    public void initUserInfo() {
        String userInfoJson = SharedPreferencesUtil.getInstance().getUserInfo();
        // Nothing is parsed when no user was saved, which leaves mUserInfo null, and
        // checkLoginStatus treats that as logged out.
        if (!TextUtils.isEmpty(userInfoJson)) {
            mUserInfo = JSON.parseObject(userInfoJson, UserInfo.class);
        }
    }

    /**
     * 是否已经登录
     *
     * @param activity
     * @param isGoToLogin 如果未登录是否跳转到登录页面
     * @return
     */
    public boolean checkLoginStatus(Activity activity, boolean isGoToLogin) {
        boolean result = true;
        // A user object with a null or empty id counts as logged out, just like a missing user.
        if (mUserInfo == null || TextUtils.isEmpty(mUserInfo.id)) {
            result = false;
            // The login screen is opened only when asked for and when an activity is given; the
            // method returns false in either case.
            if (isGoToLogin && activity != null) {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("isJustGoBackWhenLoginSuccess", true);
                activity.startActivity(intent);
            }
        }
        return result;
    }

    /**
     * 获取 本机 ip 地址
     *
     * @return
     */
    public String getIPAddress() {
        String ipString = "";
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        // With Wi-Fi disabled, the first non-loopback IPv4 address found on any interface is
        // returned; if none is found, or enumeration throws SocketException, the result is
        // 0.0.0.0.
        if (!wm.isWifiEnabled()) {
            // 当前使用2G/3G网络
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            } catch (SocketException e) {
            }
            ipString = "0.0.0.0";
        } else {
            // 当前使用无线网络
            WifiInfo wi = wm.getConnectionInfo();
            // With Wi-Fi enabled, the address comes from the current connection as a packed int
            // and is converted by intToIp.
            int ipAdd = wi.getIpAddress();
            ipString = intToIp(ipAdd);
            return ipString;
        }
        return ipString;
    }

    /**
     * Formats a packed IPv4 int with its lowest byte first, the order WifiInfo uses: 0x0100A8C0
     * becomes 192.168.0.1.
     */
    private String intToIp(int ipInt) {

        StringBuilder sb = new StringBuilder();

        sb.append(ipInt & 0xFF).append(".");

        sb.append((ipInt >> 8) & 0xFF).append(".");

        sb.append((ipInt >> 16) & 0xFF).append(".");

        // The & 0xFF drops the sign bits that >> copies into a negative int: 0xC0A80001 >> 24 is
        // 0xFFFFFFC0, and masking gives 192.
        sb.append((ipInt >> 24) & 0xFF);

        return sb.toString();

    }
}
