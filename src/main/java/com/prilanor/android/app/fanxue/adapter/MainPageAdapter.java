/*
 * Shows a product list as a grid of rows holding three tiles each, followed by one footer row.
 * refresh copies the supplied products and their count, which getCount turns into a row count.
 * getView builds or reuses a row holder with three tile parts and fills each tile through setData.
 * A tapped tile carries its Product as a view tag, which onClick forwards to the
 * ConnectWithAdapterIF with code 121.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.model.Product;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;

import java.util.ArrayList;

public class MainPageAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private ArrayList<Product> proList = new ArrayList<Product>();
	private ConnectWithAdapterIF mConnectWithAdapterIF;
	private int itemWidth;

	private int totalCount;

	public MainPageAdapter(Context context,
			ConnectWithAdapterIF mConnectWithAdapterIF) {
		this.context = context;
		this.mConnectWithAdapterIF = mConnectWithAdapterIF;
		// Each tile gets a third of the screen width left after 40dp is removed; e.g. a 1080px
		// screen at density 3 loses 120px, giving (1080 - 120) / 3 = 320px per tile.
		itemWidth = (AppUtils.getDeviceScreenWidth(context) - AppUtils
				.dp2px(context, 40.0F)) / 3;
	}

	/**
	 * Replaces the held contents rather than appending; a null list leaves the adapter empty with
	 * totalCount 0, so only the footer row is shown.
	 */
	public void refresh(ArrayList<Product> proList) {
		this.proList.clear();
		if (proList != null) {
			this.proList.addAll(proList);
		}
		totalCount = proList == null ? 0 : proList.size();
		notifyDataSetChanged();
	}

	private int lineCount;

	@Override
	public int getCount() {
		// rows of three items, plus one trailing footer row
		lineCount = totalCount % 3 == 0 ? totalCount / 3 : totalCount / 3 + 1;
		// For example, 7 products give 7 / 3 = 2 plus 1 for the remainder, so 3 rows, then 4 with
		// the footer; an empty list gives just 1.
		++lineCount;
		return lineCount;
	}

	@Override
	public Object getItem(int position) {
		// A row holds up to three products, so no single item or id is reported; selection is
		// handled per tile in onClick instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_item_for_mainadapter, null);
			holder = new ViewHolder();
			holder.left = new ViewPart(
					(RelativeLayout) convertView.findViewById(R.id.rl_left),
					itemWidth);
			holder.middle = new ViewPart(
					(RelativeLayout) convertView.findViewById(R.id.rl_middle),
					itemWidth);
			holder.right = new ViewPart(
					(RelativeLayout) convertView.findViewById(R.id.rl_right),
					itemWidth);

			holder.view = convertView.findViewById(R.id.view);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// The last position is the footer: its three tiles are hidden and only the spacer view is
		// shown.
		if (position == getCount() - 1) {
			holder.left.rlParent.setVisibility(View.GONE);
			holder.middle.rlParent.setVisibility(View.GONE);
			holder.right.rlParent.setVisibility(View.GONE);
			holder.view.setVisibility(View.VISIBLE);
		} else {
			// Visibility is reset on every bind because a recycled view may previously have been
			// the footer.
			holder.view.setVisibility(View.GONE);
			holder.left.rlParent.setVisibility(View.VISIBLE);
			holder.middle.rlParent.setVisibility(View.VISIBLE);
			holder.right.rlParent.setVisibility(View.VISIBLE);

			// Row n maps to products 3n, 3n + 1 and 3n + 2; e.g. row 2 shows indexes 6, 7 and 8.
			setData(position * 3, holder.left);
			setData(position * 3 + 1, holder.middle);
			setData(position * 3 + 2, holder.right);

		}
		return convertView;
	}

	private static class ViewHolder {
		ViewPart left, middle, right;
		View view;
	}

	private static class ViewPart {
		private RelativeLayout rlParent;
		private TextView tvName, tvPrice;
		private ImageView iv;

		/**
		 * The tile's layout params are cast to LinearLayout.LayoutParams, so its parent must be a
		 * LinearLayout; height is 70% of the width, e.g. 320px wide gives 224px tall.
		 */
		public ViewPart(RelativeLayout rlParent, int itemWidth) {
			this.rlParent = rlParent;
			tvName = rlParent.findViewById(R.id.tv_name);
			tvPrice = rlParent.findViewById(R.id.tv_price);
			iv = rlParent.findViewById(R.id.iv);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rlParent
					.getLayoutParams();
			lp.width = itemWidth;
			lp.height = (int) (itemWidth * 0.7);
			rlParent.setLayoutParams(lp);
		}

	}

	private void setData(int realPosition, ViewPart viewPart) {
		// Slots past the end of the last partial row become INVISIBLE rather than GONE, so the
		// remaining tiles keep their column positions; with 7 products, row 2 shows index 6 and
		// hides 7 and 8.
		if (realPosition >= totalCount) {
			viewPart.rlParent.setVisibility(View.INVISIBLE);
		} else {
			viewPart.rlParent.setVisibility(View.VISIBLE);
			Product product = proList.get(realPosition);
			viewPart.tvName.setText(product.name);// 设置名称
			// A null or empty ticket price is displayed as "0".
			String price = TextUtils.isEmpty(product.ticket_price) ? "0"
					: product.ticket_price;
			viewPart.tvPrice.setText("￥" + price);// 设置价格
			// 设置图片
			LoadImageUtil.getInstance().loadWebImage(product.main_images,
					viewPart.iv);

			// 设置点击事件
			viewPart.rlParent.setTag(product);
			// The tag set just above is what onClick reads back, and the adapter itself is the
			// listener for every tile.
			viewPart.rlParent.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The view tag is read back as a Product; nothing is forwarded if the tag or the callback
		// is null.
		Product product = (Product) v.getTag();
		if (product != null && mConnectWithAdapterIF != null) {
			mConnectWithAdapterIF.connectWithAdapter(121, product, null);
		}
	}
}
