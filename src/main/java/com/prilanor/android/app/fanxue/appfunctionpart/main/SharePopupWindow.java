/*
 * Shows a full-screen, focusable popup with a dimmed background that holds a grid of four share
 * targets and a cancel button. Only the constructor that takes a listener builds it. It loads the
 * four icons and sets their bounds, inflates the layout, sizes the grid spacing from the screen
 * width and hands the icons to the nested adapter. Tapping cancel only dismisses the popup.
 * Tapping a cell dismisses it and then reports the cell position to the listener. destroyDrawables
 * detaches the icons' callbacks when the popup is no longer needed.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.interfaces.OnShareItemSelectedListener;
import com.prilanor.android.app.fanxue.utils.AppUtils;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener,
AdapterView.OnItemClickListener{
    /**
     * Grid positions 0 to 3 reported by onItemClick line up with the first four constants. The
     * grid has only four cells, so no position from this class reaches 11 or 12.
     */
    public static final int TYPE_WEI_CHAT = 0;      // 微信分享
    public static final int TYPE_FRIEND_CIRCLE = 1; // 朋友圈分享
    public static final int TYPE_QQ = 2;            // qq分享
    public static final int TYPE_QZONE = 3;         // qq空间分享
    public static final int TYPE_SINA_WEIBO = 11;   // 新浪微博分享
    public static final int TYPE_MESSAGE = 12;      // 短信分享
    private OnShareItemSelectedListener mItemSelectedListener;
    /**
     * The order here fixes the grid order and so the position reported to the listener.
     * R.array.share_item needs at least this many entries, or getView indexes past its end.
     */
    private int[] drawableIds = new int[] {
            R.drawable.share_icon_wx, R.drawable.share_icon_fc,
            R.drawable.share_icon_qq, R.drawable.share_icon_qzone
    };
    private Drawable[] drawables;

    public SharePopupWindow(Context context) {
        super(context);
    }

    /**
     * The one-argument constructor skips init, so a popup built that way has no content view, and
     * drawables stays null.
     */
    public SharePopupWindow(Context context, OnShareItemSelectedListener itemSelectedListener) {
        super(context);
        mItemSelectedListener = itemSelectedListener;
        init(context);
    }

    private void init(Context context) {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottomInBottomOut);
        // 设置PopupWindow弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0x7F000000);
        setBackgroundDrawable(dw);

        initDrawables(context);

        // 加载布局
        View shareView = LayoutInflater.from(context).inflate(
                R.layout.layout_popup_share, null);
        TextView tvCancel = shareView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        // The screen width minus a fixed 200dp block, split three ways. Example: a 1080px screen
        // where dp2px returns 600 gives (1080-600)/3 = 160px, used for both the horizontal spacing
        // and the adapter's cell sizing.
        int departWidth = (AppUtils.getDeviceScreenWidth(context)
                - AppUtils.dp2px(context, 200.0F)) / 3;
        GridView mGridView = shareView.findViewById(R.id.NoScrollGridView);
        mGridView.setHorizontalSpacing(departWidth);
        ShareAdapter mShareAdapter = new ShareAdapter(context, drawables, departWidth);
        mGridView.setAdapter(mShareAdapter);
        mGridView.setOnItemClickListener(this);

        setContentView(shareView);
    }

    private void initDrawables(Context context) {
        drawables = new Drawable[drawableIds.length];
        Resources resources = context.getResources();
        for (int i = 0; i < drawableIds.length; i++) {
            Drawable drawable = resources.getDrawable(drawableIds[i]);
            // setCompoundDrawables draws with the drawable's own bounds, so without this each icon
            // would be sized from its unset bounds instead of its minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            drawables[i] = drawable;
        }
    }

    /**
     * Safe to call twice or on an un-initialised popup, because of the null check. The adapter
     * keeps its own reference to the old array after this.
     */
    public void destroyDrawables() {
        if (drawables != null && drawables.length > 0) {
            for (int i = 0; i < drawables.length; i++) {
                drawables[i].setCallback(null);
            }
        }
        drawables = null;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismisses before notifying, so the listener runs with the popup already closing. A null
        // listener just closes the popup.
        dismiss();
        if(mItemSelectedListener != null)
            mItemSelectedListener.onShareItemSelected(position);
    }

    private static class ShareAdapter extends BaseAdapter {
        private int limitItemWidth;
        public ShareAdapter(Context context, Drawable[] drawables, int departWidth) {
            this.context = context;
            this.drawables = drawables;
            // Half of the screen width left after one gap. Example: 1080px with departWidth 160
            // gives (1080-160)/2 = 460px wide and 460*2/3 = 306px tall cells.
            limitItemWidth = (AppUtils.getDeviceScreenWidth(context) - departWidth) / 2;
            items = context.getResources().getStringArray(R.array.share_item);
        }

        private Context context;
        private Drawable[] drawables;
        private String[] items = null;
        @Override
        public int getCount() {
            // The count comes from the icon array, so the grid shows exactly one cell per
            // drawable.
            return drawables.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so a fresh row is inflated on every call.
            View view = LayoutInflater.from(context).inflate(
                    R.layout.adapter_item_for_sharepopupwindow, null);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    limitItemWidth, limitItemWidth * 2 / 3);
            view.setLayoutParams(lp);
            TextView tv = view.findViewById(R.id.tv);
            tv.setCompoundDrawables(null, drawables[position], null, null);
            tv.setText(items[position]);
            RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            // Even positions push their label to the right edge of the cell and odd positions to
            // the left, so each pair of neighbouring cells sits toward their shared boundary.
            if (position % 2 == 0)
                lpp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            else
                lpp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lpp.addRule(RelativeLayout.CENTER_VERTICAL);
            tv.setLayoutParams(lpp);
            return view;
        }

    }

}
