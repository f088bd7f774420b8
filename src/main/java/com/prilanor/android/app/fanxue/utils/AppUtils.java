/*
 * Collects stateless helpers used across screens. They cover screen size and dp conversion from
 * the display metrics, resizing a view through its layout params, and money formatting. They also
 * cover phone and ID-card checks, network and version queries, and starting the photo-picker and
 * text-entry screens for a result. pickPhotos and fillMsg put extras such as maxCount and
 * resultCode on the Intent, and the getters read url, urlList and value from the returned Intent.
 * These key names must stay in step with the activities being started.
 */
package com.prilanor.android.app.fanxue.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.prilanor.android.app.fanxue.appfunctionpart.main.ZZPickPhotoActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.person.FillMsgActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 屏幕、尺寸、输入校验、网络、版本和页面跳转的公共方法
 */
public class AppUtils {

    /** 身份证前17位的加权因子 */
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** 加权和除以11的余数对应的校验码 */
    private static final String ID_CARD_CHECK_CODES = "10X98765432";

    public static int getDeviceScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adds 0.5 before truncating so the result rounds to the nearest pixel. For example, 3 dp
        // at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 返回View的LayoutParams，没有时新建一个包裹内容的，调用者改完宽高再setLayoutParams
     */
    public static ViewGroup.LayoutParams getLayoutParams(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return params;
    }

    /**
     * Goes through getLayoutParams so a view without params still gets some; the setLayoutParams
     * call is what makes the new size take effect.
     */
    public static void resetViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams(view);
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * 金额显示：最多两位小数，去掉末尾的0，如 80.0 显示 80，12.5 显示 12.5
     */
    public static String formatFeeFloat(float fee) {
        // Float.toString keeps the short decimal form instead of the exact binary value. For
        // example, 12.345f rounds half-up to 12.35. 80.0f becomes 80.00, which stripTrailingZeros
        // turns into 8E+1, and toPlainString then prints as 80.
        return new BigDecimal(Float.toString(fee)).setScale(2, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    public static void hideSoftInput(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Relies on the view's window token, so the view needs to be attached to a window for this
        // to have an effect.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 手机号：1开头，第二位3-9，共11位数字
     */
    public static boolean checkPhone(String phone) {
        // matches requires the whole string to fit the pattern: 13812345678 passes, while
        // 12812345678 fails on its second digit.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * 身份证号：15位数字，或17位数字加校验码（数字或X）且校验码正确
     */
    public static boolean checkIsIdCard(String idCard) {
        if (idCard == null)
            return false;
        // Fifteen-digit numbers are accepted without any checksum test.
        if (idCard.matches("\\d{15}"))
            return true;
        // Past this check the string is 17 digits plus a digit or X, so charAt(i) - '0' below is
        // always 0 to 9.
        if (!idCard.matches("\\d{17}[\\dXx]"))
            return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Weighted sum of the first 17 digits. Its remainder mod 11 indexes
            // ID_CARD_CHECK_CODES: remainder 0 expects 1, and remainder 2 expects X.
            sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        // Uppercasing lets a lowercase x match the X check code.
        return Character.toUpperCase(idCard.charAt(17)) == ID_CARD_CHECK_CODES.charAt(sum % 11);
    }

    /**
     * 没有昵称时显示的用户名：手机号隐藏中间四位（138****5678），其它原样返回
     */
    public static String phoneShow2NickName(String username) {
        if (checkPhone(username)) {
            // Keeps the first three and the last four digits, so 15900001111 becomes 159****1111.
            return username.substring(0, 3) + "****" + username.substring(7);
        }
        return username;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, hence the null
        // check.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when the active connection is Wi-Fi; a connected mobile network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static int getVersion(Context context) {
        try {
            // Returns the versionCode of this app's own package, or 0 if the lookup throws.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Returns an empty string on failure, not null.
            return "";
        }
    }

    /**
     * 打开选图页面，选完后以 resultCode 返回，结果用 getSinglePhotoPath / getMultiplePhotoPaths 读取
     */
    public static void pickPhotos(Activity activity, int maxCount, int requestCode, int resultCode) {
        Intent intent = new Intent(activity, ZZPickPhotoActivity.class);
        // The picker receives the caller's resultCode so that it can finish with the code the
        // caller expects.
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("resultCode", resultCode);
        activity.startActivityForResult(intent, requestCode);
    }

    public static String getSinglePhotoPath(Intent data) {
        // Reads the url extra; returns null if the result does not carry one.
        return data.getStringExtra("url");
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<String> getMultiplePhotoPaths(Intent data) {
        // Unchecked cast: the urlList extra has to be an ArrayList of strings, otherwise a
        // ClassCastException is thrown at the caller.
        return (ArrayList<String>) data.getSerializableExtra("urlList");
    }

    /**
     * 打开填写信息页面，填好的内容以 resultCode 返回，用 getMsg 读取
     */
    public static void fillMsg(Activity activity, int requestCode, int resultCode, int maxLength, int minLength,
                               int inputType, String oldValue, String title, String hint, boolean singleLine) {
        // Each argument is stored as an extra under its own parameter name.
        Intent intent = new Intent(activity, FillMsgActivity.class);
        intent.putExtra("resultCode", resultCode);
        intent.putExtra("maxLength", maxLength);
        intent.putExtra("minLength", minLength);
        intent.putExtra("inputType", inputType);
        intent.putExtra("oldValue", oldValue);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        intent.putExtra("singleLine", singleLine);
        activity.startActivityForResult(intent, requestCode);
    }

    public static String getMsg(Intent data) {
        // Reads the value extra from the returned Intent.
        return data.getStringExtra("value");
    }
}
