/*
 * Opens a full-screen popup with a black background that pages through images given by URL. The
 * three static showFullSize methods accept a list, a single URL or an array. Each copies its input
 * into a new ArrayList and shows the popup at the top-left of the given view's window. The private
 * constructor inflates a ViewPager, makes the popup fill the window and take focus, sets its
 * animation, attaches the adapter and jumps to the start page. The inner ImageListAdapter builds
 * one zoomable page per URL, loads the image through the ImageLoader singleton, hides that page's
 * spinner when the load completes, and closes the popup when a page is tapped.
 */
package com.prilanor.android.app.fanxue.widget.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;
import com.example.circlefriends.myorfriendalbum.uk.co.senab.photoview.PhotoView;
import com.example.circlefriends.myorfriendalbum.uk.co.senab.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示原始大小图片 弹出窗口
 */
public class ShowFullSizeImagePW extends PopupWindow {
    /**
     * Builds a popup with no content view or size set; the static methods use the three-argument
     * constructor instead.
     */
    private ShowFullSizeImagePW(Context context){
        super(context);
    }

    /**
     * 显示原图
     * @param mContext 上下文对象
     * @param imageurls 点击图片后，将当前数据List<String>分享进去
     * @param view 将要显示window，因此需要view来显示
     * @param position 在展示单张图片时，这个位置一定要是0
     */
    public static void showFullSize(Context mContext,List<String> imageurls,View view,int position){
        // A null context or an empty or null list returns without showing anything.
        if(mContext==null||imageurls==null||imageurls.size()==0){
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        // The adapter gets this copy, so later changes to the caller's list do not alter the open
        // pager.
        urls.addAll(imageurls);
        // NO_GRAVITY with offset 0,0 anchors the popup at the window's top-left, and its
        // MATCH_PARENT size then covers the window.
        new ShowFullSizeImagePW(mContext, urls, position).showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 显示原图
     * @param mContext 上下文对象
     * @param imageurl 需要点击的图片
     * @param view 需要显示的view
     */
    public static void showFullSize(Context mContext,String imageurl,View view){
        // Only a null URL is rejected; an empty string still opens a one-page popup.
        if(mContext==null||imageurl==null){
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        urls.add(imageurl);
        new ShowFullSizeImagePW(mContext, urls, 0).showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }
    public static void showFullSize(Context mContext,String[] imageurls,View view,int position){
        if(mContext==null||imageurls==null||imageurls.length==0){
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        // Elements are copied as they are, so a null entry becomes a page whose URL is null.
        for(int i=0;i<imageurls.length;i++){
            urls.add(imageurls[i]);
        }
        new ShowFullSizeImagePW(mContext, urls, position).showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }
    private ShowFullSizeImagePW(Context context, ArrayList<String> imageurls, final int position){
        super(context);
        ViewPager mViewPager = (ViewPager) View.inflate(context,R.layout.zz_full_size_image_show, null);
        this.setContentView(mViewPager);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup with a background drawable takes key input, so the back key dismisses
        // it.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottomRightInLeftOut);

        this.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        mViewPager.setAdapter(new ImageListAdapter(imageurls, context));
        // Page 0 is the pager's default, so only other positions need a jump, made without
        // animation; ViewPager clamps a position past the end to the last page.
        if(position!=0){
            mViewPager.setCurrentItem(position,false);
        }
    }

    /**
     * 所有图片列表
     */
    private class ImageListAdapter extends PagerAdapter implements PhotoViewAttacher.OnChildViewClickLister {
        private ArrayList<String> imageurls = null;
        private Context mContext;
        private ImageLoader mImageLoader = ImageLoader.getInstance();
        public ImageListAdapter(ArrayList<String> imageurls, Context context) {
            this.imageurls = imageurls;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return imageurls == null ? 0 : imageurls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the inflated view itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public void onClick() {
            // Called by a PhotoView when its page is tapped, and it closes the whole popup rather
            // than just one page.
            ShowFullSizeImagePW.this.dismiss();//点击消失
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final String url = imageurls.get(position);
            View convertView = View.inflate(mContext, R.layout.zz_scanfullphoto_item_pager_image, null);
            PhotoView mPhotoView = convertView.findViewById(R.id.photoView);
            final ProgressBar mProgressBar = convertView.findViewById(R.id.loading);
            mPhotoView.setOnChildClickLister(this);
            // Loading runs asynchronously, and only completion hides the spinner; after a failure
            // or cancel, that page keeps showing it.
            mImageLoader.displayImage(url, mPhotoView, LoadImageUtil.getInstance().defaultLoadImageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {}

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {mProgressBar.setVisibility(View.GONE);}

                @Override
                public void onLoadingCancelled(String imageUri, View view) {}
            });
            // The view added here is also the returned key, which lets isViewFromObject match it
            // and destroyItem remove it.
            container.addView(convertView);
            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
