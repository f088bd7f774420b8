/*
 * Drives an endlessly scrolling image banner in a ViewPager, with a row of dot indicators and
 * automatic advancing. refresh copies the URLs, rebuilds the dots and, while more than one image
 * exists, starts a timer on the handler that moves the pager one page forward every three seconds.
 * Pages map onto images by taking the pager position modulo the image count, and the page-change
 * callback uses the same mapping to highlight the matching dot. Tapping a page reports the current
 * image's URL through the ConnectWithAdapterIF callback.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.base.BaseHanlder;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;

import java.util.ArrayList;

public class DetailAdvAdapter extends PagerAdapter implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private Context context;
	private LinearLayout llIndexContainer;
	private ViewPager mViewPager;
	private BaseHanlder<DetailAdvAdapter> mBaseHanlder = null;
	private ArrayList<String> ad = new ArrayList<String>();
	private ConnectWithAdapterIF mConnectWithAdapterIF;

	public void setConnectWithAdapterIF(ConnectWithAdapterIF mConnectWithAdapterIF) {
		this.mConnectWithAdapterIF = mConnectWithAdapterIF;
	}

	public DetailAdvAdapter(Context context,
			LinearLayout llIndexContainer, ViewPager mViewPager) {
		this.context = context;
		this.llIndexContainer = llIndexContainer;
		this.mViewPager = mViewPager;
		this.mViewPager.setOnPageChangeListener(this);
		// Messages reach the adapter through the handler's mRefrence and are dropped once that
		// reference yields null.
		mBaseHanlder = new BaseHanlder<DetailAdvAdapter>(DetailAdvAdapter.this) {
			@Override
			public void handleMessage(Message msg) {
				if (mRefrence == null || mRefrence.get() == null) {
					return;
				}
				mRefrence.get().handleMessage(msg);
			}
		};
	}

	private void handleMessage(Message msg) {
		try {
			int currentIndex = mViewPager.getCurrentItem() + 1;
			mViewPager.setCurrentItem(currentIndex);
		} catch (Exception e) {
		}
		// The next tick is queued even when moving the pager throws, so the loop only ends when
		// refresh clears the queue.
		mBaseHanlder.sendEmptyMessageDelayed(1, 3000L);
	}

	public void refresh(ArrayList<String> ad) {
		// Pending ticks are cleared first, so a second refresh does not start a second timer
		// alongside the first.
		mBaseHanlder.removeCallbacksAndMessages(null);
		this.ad.clear();
		if (ad != null) {
			this.ad.addAll(ad);
		}
		addIndex();
		notifyDataSetChanged();
		if (this.ad.size() > 1) {
			mBaseHanlder.sendEmptyMessageDelayed(1, 3000L);
		}
	}

	@Override
	public int getCount() {
		// Any non-empty list reports Integer.MAX_VALUE pages, so the user and the timer can keep
		// moving forward without reaching an end.
		return (ad == null || ad.size() == 0) ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(this.context);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		container.addView(iv);
		// With three images, pager position 7 shows image 7 % 3 = 1.
		int realPosition = position % ad.size();
		String uri = ad.get(realPosition);
		if (!TextUtils.isEmpty(uri) && uri.startsWith("http")) {
			LoadImageUtil.getInstance().loadWebImage(uri, iv);
		}
		iv.setOnClickListener(this);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View iv = (View) object;
		container.removeView(iv);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so
		// refreshed URLs are loaded again.
		return POSITION_NONE;
	}

	private void addIndex() {
		this.llIndexContainer.removeAllViews();
		int count = ad.size();
		int selectedCount = mViewPager.getCurrentItem();
		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			iv.setPadding(0, 0, 10, 0);
			if (i == selectedCount) {
				iv.setImageResource(R.drawable.view_ad_circle_selected);
			} else {
				iv.setImageResource(R.drawable.view_ad_circle_normal);
			}
			this.llIndexContainer.addView(iv);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		int realPosition = position % ad.size();
		for (int i = 0; i < llIndexContainer.getChildCount(); i++) {
			ImageView iv = (ImageView) this.llIndexContainer.getChildAt(i);
			if (i == realPosition) {
				iv.setImageResource(R.drawable.view_ad_circle_selected);
			} else {
				iv.setImageResource(R.drawable.view_ad_circle_normal);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (mConnectWithAdapterIF != null) {
			// Code 100 marks a banner tap, and the URL comes from the pager's current item, not
			// from the tapped view.
			mConnectWithAdapterIF.connectWithAdapter(100,
					ad.get(mViewPager.getCurrentItem() % ad.size()), null);
		}
	}
}
