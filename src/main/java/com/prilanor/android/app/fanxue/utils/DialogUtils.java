/*
 * Shows blocking prompts built on ZZDialog with one or two buttons, plus a MakeAppointmentDialog
 * for a successful appointment. Every method returns at once on a null context. It then builds a
 * dialog that the back key or an outside touch cannot dismiss and sets the message from a resource
 * id or a string. It sets the button count, optional button labels and click listeners through
 * ZZDialog's chained build calls. Finally it calls show inside a try/catch, so a failure to show
 * is only logged. Only the two-button string-message overload without labels adjusts the window
 * type for a context that is not an Activity.
 */
package com.prilanor.android.app.fanxue.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.prilanor.android.app.fanxue.appfunctionpart.main.MakeAppointmentDialog;
import com.prilanor.android.app.fanxue.widget.dialog.ZZDialog;

/**
 * 提示框显示类
 *
 */
public class DialogUtils {

    /**
     * 显示只有一个消息以及一个按钮
     *
     * @param context        显示者
     * @param nResId         显示的消息
     * @param mClickListener 点击事件
     */
    public static void oneButtonShow(final Context context, final int nResId, final View.OnClickListener mClickListener) {
        // A null context returns without showing anything, so the listener is never called.
        if (context == null)
            return;
        ZZDialog mDialog = new ZZDialog(context);
        // Not cancelable: the user has to leave through a button rather than the back key or a
        // touch outside.
        mDialog.setCancelable(false);
        // A single button uses the left slot, so its handler is set with buildLeftClickListener.
        mDialog.buildButtonCount(1).buildTextHint(nResId)
                .buildLeftClickListener(mClickListener);
        try {
            // show can throw when the context's window is no longer usable, for example after the
            // Activity finished; the catch keeps that from crashing the app.
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示只有一个消息以及一个按钮
     *
     * @param context        显示者
     * @param btnLeft        按钮的文本
     * @param nResId         显示的消息
     * @param mClickListener 点击事件
     */
    public static void oneButtonShow(final Context context, final String btnLeft, final int nResId, final View.OnClickListener mClickListener) {
        if (context == null)
            return;
        ZZDialog mDialog = new ZZDialog(context);
        mDialog.setCancelable(false);
        // Same as the previous overload, except that btnLeft replaces the default text of the
        // single button.
        mDialog.buildButtonCount(1).buildTextHint(nResId).buildLeftText(btnLeft)
                .buildLeftClickListener(mClickListener);
        try {
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示只有一个消息以及一个按钮
     *
     * @param context        显示者
     * @param message        显示的消息
     * @param mClickListener 点击事件
     */
    public static void oneButtonShow(final Context context, final String message, final View.OnClickListener mClickListener) {
        if (context == null)
            return;
        ZZDialog mDialog = new ZZDialog(context);
        mDialog.setCancelable(false);
        // Same single-button dialog, with the message given as a string instead of a resource id.
        mDialog.buildButtonCount(1).buildTextHint(message)
                .buildLeftClickListener(mClickListener);
        try {
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示有两个按钮,左按钮在左边,右按钮在右边
     *
     * @param context             显示者
     * @param nResId              显示的消息
     * @param leftClickListener   左按钮监听
     * @param rightClickListener  右按钮监听
     */
    public static void twoButtonShow(final Context context, final int nResId, final View.OnClickListener leftClickListener,
                                     final View.OnClickListener rightClickListener) {
        if (context == null)
            return;
        ZZDialog mDialog = new ZZDialog(context);
        mDialog.setCancelable(false);
        // Two buttons: the left listener handles the left button and the right listener the right
        // one.
        mDialog.buildButtonCount(2).buildTextHint(nResId)
                .buildLeftClickListener(leftClickListener)
                .buildRightClickListener(rightClickListener);
        try {
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示有两个按钮,左按钮在左边,右按钮在右边
     *
     * @param context             显示者
     * @param message             显示的消息
     * @param leftClickListener   左按钮监听
     * @param rightClickListener  右按钮监听
     */
    public static void twoButtonShow(final Context context, final String message, final View.OnClickListener leftClickListener,
                                     final View.OnClickListener rightClickListener) {
        if (context == null)
            return;
        ZZDialog mDialog = new ZZDialog(context);
        // OpenBaiduMapUtil calls this overload, so its map prompt can appear from a context that
        // is not an Activity. The overlay window types it sets need the draw-over-other-apps
        // permission; without it, show fails and the catch below only logs the failure.
        if (!(context instanceof Activity)) mDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE); // 推送窗口等无 Activity 时显示在窗口之上, 8.0起只能用悬浮窗类型
        mDialog.setCancelable(false);
        mDialog.buildButtonCount(2).buildTextHint(message).buildLeftClickListener(leftClickListener)
                .buildRightClickListener(rightClickListener);
        try {
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示预约成功按钮
     *
     * @param context             显示者
     * @param shareClickListener  分享按钮监听
     */
    public static void appontmentButtonShow(final Context context, final View.OnClickListener shareClickListener) {
        if (context == null)
            return;
        // This dialog takes only a share listener; all other content comes from
        // MakeAppointmentDialog itself.
        MakeAppointmentDialog makeAppointmentDialog = new MakeAppointmentDialog(context);
        makeAppointmentDialog.setCancelable(false);
        makeAppointmentDialog.buildshareClickListener(shareClickListener);
        try {
            makeAppointmentDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示有两个按钮,左按钮在左边,右按钮在右边
     *
     * @param context             显示者
     * @param message             显示的消息
     * @param btnLeft             左按钮的文本
     * @param btnRight            右按钮的文本
     * @param leftClickListener   左按钮的监听
     * @param rightClickListener  右按钮的监听
     */
    public static void twoButtonShow(final Context context, final String  message, final String btnLeft, final String btnRight,
                                     final View.OnClickListener leftClickListener,
                                     final View.OnClickListener rightClickListener) {
        if (context == null)
            return;
        ZZDialog mDialog = new ZZDialog(context);
        mDialog.setCancelable(false);
        // Both button labels and both listeners are set, so the caller controls the text and the
        // action of each side.
        mDialog.buildButtonCount(2).buildTextHint(message).buildLeftText(btnLeft).buildRightText(btnRight).buildLeftClickListener(leftClickListener)
                .buildRightClickListener(rightClickListener);
        try {
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
