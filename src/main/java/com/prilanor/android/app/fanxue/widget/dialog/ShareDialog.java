/*
 * Shows a bottom share sheet that lists one icon and label per share target in a grid. The grid's
 * spacing and the cell sizes come from the screen width. Tapping a cell dismisses the dialog and
 * then passes the cell's position to the listener. Tapping cancel only dismisses it.
 * destroyDrawables lets the caller detach the icons afterwards.
 */
package com.prilanor.android.app.fanxue.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.interfaces.OnShareItemSelectedListener;
import com.prilanor.android.app.fanxue.utils.AppUtils;

/**
 * This is the dialog used for share activities etc.
 */
public class ShareDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public static final int TYPE_MESSAGE = 0x0c;

	/**
	 * The order of these ids sets the grid order, so a position sent to the listener is an index
	 * into this array.
	 */
	private int drawableIds[] = { R.drawable.share_icon_wx,
			R.drawable.share_icon_fc, R.drawable.share_icon_qq,
			R.drawable.share_icon_qzone };

	/**
	 * Values 0 to 3 match the indices of drawableIds, so a position from onItemClick can be
	 * compared with these constants.
	 */
	public final static int TYPE_WEI_CHAT = 0x00;
	public final static int TYPE_FRIEND_CIRCLE = 0x01;
	public final static int TYPE_QQ = 0x02;
	public final static int TYPE_QQ_ZONE = 0x03;
	private Context mContext;
	private OnShareItemSelectedListener mItemSelectedListener;
	private Drawable[] drawables;

	public ShareDialog(Context context, int themeResId,
			OnShareItemSelectedListener mListener) {
		super(context, themeResId);
		mContext = context;
		this.mItemSelectedListener = mListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_popup_share);
		// Makes the dialog window span the full width of the screen, with a height that fits its
		// content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// init looks views up by id, so it must run after setContentView.
		init();
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	private void init() {
		initDrawables(mContext);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		// Takes 200dp off the screen width and splits the rest into three gaps; for example, a
		// 1080px screen where dp2px gives 600 yields (1080 - 600) / 3 = 160px of horizontal
		// spacing.
		int departWidth = (AppUtils.getDeviceScreenWidth(mContext) - AppUtils
				.dp2px(mContext, 200f)) / 3;
		GridView mGridView = findViewById(R.id.NoScrollGridView);
		mGridView.setHorizontalSpacing(departWidth);
		ShareAdapter mShareAdapter = new ShareAdapter(mContext, drawables,
				departWidth);
		mGridView.setAdapter(mShareAdapter);
		mGridView.setOnItemClickListener(this);
	}

	/**
	 * init drawables which will used by activities
	 * 
	 * @param context
	 */
	private void initDrawables(Context context) {
		// Each bound is set to the drawable's minimum size, because setCompoundDrawables draws a
		// drawable only within the bounds it already has, and the adapter calls that method.
		drawables = new Drawable[drawableIds.length];
		Resources res = context.getResources();
		Drawable drawable;
		for (int i = 0; i < drawableIds.length; i++) {
			drawable = res.getDrawable(drawableIds[i]);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			drawables[i] = drawable;
		}
	}

	/**
	 * Clears each icon's callback so the drawables no longer refer back to the views that drew
	 * them; a null or empty array is allowed.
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
		this.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The dialog is dismissed before the listener runs, so the listener can open other UI
		// without this sheet on top; a null listener means the tap only closes the sheet.
		this.dismiss();
		if (mItemSelectedListener != null) {
			mItemSelectedListener.onShareItemSelected(position);
		}
	}

	// adapter
	private static class ShareAdapter extends BaseAdapter {
		private Context context;
		private Drawable drawables[];
		private String items[] = null;

		/**
		 * Cell width in pixels, derived once from the screen width and the spacing.
		 */
		private int limitItemWidth;

		public ShareAdapter(Context context, Drawable[] drawables,
				int departWidth) {
			this.context = context;
			this.drawables = drawables;
			// Example: with a 1080px screen and 160px spacing, (1080 - 160) / 2 = 460px per cell,
			// and getView then makes each cell 460 * 2 / 3 = 306px tall.
			this.limitItemWidth = (AppUtils.getDeviceScreenWidth(context) - departWidth) / 2;
			this.items = context.getResources().getStringArray(
					R.array.share_item);
		}

		@Override
		public int getCount() {
			// The count follows the icon array, so the share_item string array needs at least that
			// many entries or getView fails on items[position].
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
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_item_for_sharepopupwindow, parent,
						false);
			}
			// Size is set on every call, recycled views included, so each cell keeps the computed
			// width and the two-thirds height.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(limitItemWidth,
					limitItemWidth * 2 / 3);
			convertView.setLayoutParams(lp);
			TextView tv = convertView.findViewById(R.id.tv);
			tv.setCompoundDrawables(null, drawables[position], null, null);
			tv.setText(items[position]);
			// change align
			RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams) tv
					.getLayoutParams();
			// Even positions push the label to the right edge of its cell and odd positions to the
			// left edge.
			if (position % 2 == 0) {
				lpp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else {
				lpp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			lpp.addRule(RelativeLayout.CENTER_VERTICAL);
			tv.setLayoutParams(lpp);
			return convertView;

		}

	}

}
