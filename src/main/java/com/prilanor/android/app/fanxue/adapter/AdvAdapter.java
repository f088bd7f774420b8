/*
 * Runs an endlessly looping ad carousel in a ViewPager, with a row of dot indicators below it.
 * Either refresh (online ads, keeping only those with posi "2") or refreshCacheData (cached Base64
 * images) replaces the data, rebuilds the dots, notifies the pager and restarts a 3-second
 * auto-advance tick posted through a static handler. For non-empty data getCount reports
 * Integer.MAX_VALUE, so instantiateItem, onPageSelected and onClick take the position modulo the
 * list size. isCacheData picks which list those methods read. A click on an online ad passes it to
 * the listener; in cache mode a click shows a network error toast.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseHanlder;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.model.AdvModel;
import com.prilanor.android.app.fanxue.model.HomePageImgCache;
import com.prilanor.android.app.fanxue.pay.Base64;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;
import com.prilanor.android.app.fanxue.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播广告 列表 适配器
 */

public class AdvAdapter extends PagerAdapter implements
        ViewPager.OnPageChangeListener, View.OnClickListener {


    private ViewPager mViewPager;
    private Context context;
    private LinearLayout llIndexContainer;
    /**
     * Posts the auto-advance tick (what = 1) every 3000 ms; both refresh methods clear its queue
     * before they start it again.
     */
    private BaseHanlder<AdvAdapter> mBaseHanlder = null;
    /**
     * Receives online-ad clicks as action 100; while it is null, clicks only show the network
     * error toast.
     */
    private ConnectWithAdapterIF mConnectWithAdapterIF;
    //在线图片的集合
    private ArrayList<AdvModel> ad = new ArrayList<AdvModel>();
    //离线（存到数据库）图片的集合
    private List<HomePageImgCache> adCacheData = new ArrayList<HomePageImgCache>();
    //当前是否显示离线
    private boolean isCacheData = false;

    public void setConnectWithAdapterIF(ConnectWithAdapterIF mConnectWithAdapterIF) {
        this.mConnectWithAdapterIF = mConnectWithAdapterIF;
    }


    public AdvAdapter(Context context, LinearLayout llIndexContainer, ViewPager mViewPager) {
        this.context = context;
        this.llIndexContainer = llIndexContainer;
        this.mViewPager = mViewPager;
        this.mViewPager.setOnPageChangeListener(this);
        // Messages go back to the adapter through mRefrence. Once it no longer holds the adapter,
        // the message is dropped and is not rescheduled, so the auto-advance loop ends. The handler
        // class is static, so queued ticks don't hold the adapter (and its screen) themselves.
        mBaseHanlder = new AdvHandler(this);
    }

    private static class AdvHandler extends BaseHanlder<AdvAdapter> {
        AdvHandler(AdvAdapter adapter) {
            super(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mRefrence == null || mRefrence.get() == null)
                return;
            mRefrence.get().handleMessage(msg);
        }
    }


    /**
     * Moves forward one page per tick and always reschedules itself, so one queued message keeps
     * the carousel moving until the queue is cleared; any exception from the pager is swallowed so
     * the loop carries on.
     */
    private void handleMessage(Message msg) {

        try {
            // No wrap is needed because getCount is Integer.MAX_VALUE: item 7 becomes 8, which
            // with 3 ads shows ad 8 % 3 = 2.
            int currentIndex = mViewPager.getCurrentItem() + 1;
            mViewPager.setCurrentItem(currentIndex);
        } catch (Exception e) {
        }
        mBaseHanlder.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * @desc: 刷新广告列表在线数据
     */
    public void refresh(ArrayList<AdvModel> ad) {
        // Pending ticks are cancelled first; otherwise each refresh would add another
        // self-rescheduling loop and the carousel would advance faster.
        mBaseHanlder.removeCallbacksAndMessages(null);
        this.ad.clear();
        isCacheData = false;
        if (ad != null) {
            for (int i = 0; i < ad.size(); i++) {
                // Ads whose posi is not "2" are dropped, and a null list leaves the carousel
                // empty.
                if ("2".equals(ad.get(i).posi)) {
                    this.ad.add(ad.get(i));
                }
            }
        }
        // Dots are rebuilt before notifying, so onPageSelected finds one dot per shown ad.
        addIndex(this.ad.size());
        this.notifyDataSetChanged();
        // A single ad does not auto-advance; any other count, zero included, starts the 3-second
        // tick.
        if (this.ad.size() != 1) {
            mBaseHanlder.sendEmptyMessageDelayed(1, 3000);
        }
    }

    /**
     * @desc: 刷新广告列表离线数据
     */
    public void refreshCacheData(List<HomePageImgCache> adCacheData) {
        isCacheData = true;
        mBaseHanlder.removeCallbacksAndMessages(null);
        // Starts from a fresh empty list, so a null argument gives zero items instead of keeping
        // the previous cache.
        this.adCacheData = new ArrayList<HomePageImgCache>();
        if (adCacheData != null) {
            // The adapter keeps the caller's list rather than a copy; the next call only lets go
            // of it, and leaves its contents alone.
            this.adCacheData = adCacheData;
        }
        addIndex(this.adCacheData.size());
        this.notifyDataSetChanged();
        if (this.adCacheData.size() != 1) {
            mBaseHanlder.sendEmptyMessageDelayed(1, 3000);
        }
    }

    @Override
    public int getCount() {
        if (isCacheData) {
            // Integer.MAX_VALUE makes the pager look endless, and positions are mapped back with %
            // size. An empty list reports 0, so instantiateItem never runs a modulo by zero.
            return adCacheData == null || adCacheData.size() == 0 ? 0 : Integer.MAX_VALUE;
        } else {
            return ad == null || ad.size() == 0 ? 0 : Integer.MAX_VALUE;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ImageView iv = new ImageView(context);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (isCacheData) {
            // Cached images are kept as Base64 text and decoded to a bitmap here on the calling
            // thread; cached pages get no click listener.
            int real_position = position % adCacheData.size();
            HomePageImgCache cacheModel = adCacheData.get(real_position);
            byte[] data = Base64.decode(cacheModel.getByteStr());
            iv.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));

        } else {
            int real_position = position % ad.size();
            AdvModel advModel = ad.get(real_position);
            // Only URLs starting with "http" (so https too) are loaded; otherwise the page stays
            // blank but can still be clicked.
            if (!TextUtils.isEmpty(advModel.img) && advModel.img.startsWith("http")) {
                LoadImageUtil.getInstance().loadWebImage(advModel.img, iv);
            }
            iv.setOnClickListener(this);
        }

        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View iv = (View) object;
        container.removeView(iv);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and recreate every page, which switching
        // between the online and cached lists relies on.
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * Builds one dot per item and highlights the dot for the pager's current item. Example:
     * current item 5 with 3 items highlights dot 5 % 3 = 2. A count of 0 leaves the container
     * empty and never evaluates the modulo.
     */
    private void addIndex(int count) {
        llIndexContainer.removeAllViews();
        int selectedCount = mViewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iv.setLayoutParams(params);
            iv.setPadding(0, 0, 10, 0);
            if (i == selectedCount % count) {
                iv.setImageResource(R.drawable.view_ad_circle_selected);
            } else {
                iv.setImageResource(R.drawable.view_ad_circle_normal);
            }
            llIndexContainer.addView(iv);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Maps the virtual position back to a list index and highlights the matching dot; this
        // assumes addIndex built one dot per item of the active list.
        int real_position;
        if (isCacheData) {
            real_position = position % adCacheData.size();
        } else {
            real_position = position % ad.size();
        }
        for (int i = 0; i < llIndexContainer.getChildCount(); i++) {
            ImageView iv = (ImageView) llIndexContainer.getChildAt(i);
            if (i == real_position) {
                iv.setImageResource(R.drawable.view_ad_circle_selected);
            } else {
                iv.setImageResource(R.drawable.view_ad_circle_normal);
            }
        }
    }

    @Override
    public void onClick(View v) {
        //当网络畅通的情况下才能够点击
        if (null != mConnectWithAdapterIF && !isCacheData) {
            // Picks the ad from the pager's current item, not the tapped view, and sends it with
            // action code 100 and a null extra.
            mConnectWithAdapterIF.connectWithAdapter(100, ad.get(mViewPager.getCurrentItem() % ad.size()), null);
        } else {
            ToastUtil.showToast(FXApplication.getInstance(), context.getString(R.string.network_error));
        }
    }

}
