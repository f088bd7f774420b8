package com.prilanor.android.app.fanxue.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.prilanor.android.app.fanxue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载类
 * 加载图片的时候，默认的参数配置，底层是调用的ImageLoader的加载方式
 */
public class LoadImageUtil {
    /**
     * Holds the same global ImageLoader that init configures, so init can run before or after this
     * object is created.
     */
    private ImageLoader mImageLoader = null;


    /**
     * Scheme prefix the loader uses for local files; loadLocalImage joins it with a plain path.
     */
    public static final String LOAD_LOCAL_PHOTO = "file://";

    /**
     * Scheme prefix the loader uses for drawable resources; loadDrawableImage joins it with the
     * resource id.
     */
    public static final String LOAD_LOCAL_DRAWABLE = "drawable://";

    private static LoadImageUtil loadImageUtil;
    /**
     * Fade-in duration in milliseconds, shared by the default options in init and by every options
     * set below.
     */
    private final int INTIME = 700;

    private LoadImageUtil() {
        mImageLoader = ImageLoader.getInstance();
    }

    /**
     * The outer check skips the lock once the instance exists, and the inner check stops two
     * threads that both saw null from creating two instances.
     */
    public static LoadImageUtil getInstance() {
        if (loadImageUtil == null) {
            synchronized (LoadImageUtil.class) {
                if (loadImageUtil == null)
                    loadImageUtil = new LoadImageUtil();
            }
        }
        return loadImageUtil;
    }

    /**
     * Using the application context keeps the global configuration from holding on to an Activity.
     * These defaults have no placeholders; every method here passes its own options, which
     * override them. The pool of two threads limits how many images load at once.
     */
    public void init(Context mContext) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 缩放模式
                .displayer(new FadeInBitmapDisplayer(INTIME))// 进入的动画
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                mContext.getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions).threadPoolSize(2)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 不指定DisplayImageOptions默认的配置，加载远程服务器的图片
     *
     * @param imageUrl  图片的地址
     * @param imageView imageview
     */
    public void loadWebImage(String imageUrl, ImageView imageView) {
        // Uses the rectangle placeholder set for loading, empty URI and failure.
        loadWebImage(imageUrl, imageView, defaultLoadImageOptions);
    }


    /**
     * 加载网络图片并按照给定大小裁剪
     */
    public void loadWebImageWithSize(String imageUrl, ImageSize imageSize, ImageLoadingListener loadingListener) {
        // The bitmap is decoded for the given size and delivered to the listener instead of being
        // set on a view.
        mImageLoader.loadImage(imageUrl, imageSize, defaultLoadImageOptions, loadingListener);
    }

    /**
     * 加载网络图片，可添加Listener
     */
    public void loadWebImageWithListener(String imageUrl, ImageView imageView, final ImageLoadingListener imageLoadingListener) {
        // The listener receives the start, failure, completion and cancel callbacks for this one
        // display.
        mImageLoader.displayImage(imageUrl, imageView, defaultLoadImageOptions, imageLoadingListener);
    }

    //推荐接口默认图片
    public void loadWebImageWithListenerForRecommend(String imageUrl, ImageView imageView) {
        // The recommend placeholder set is used here; no listener is attached, despite the method
        // name.
        mImageLoader.displayImage(imageUrl, imageView, defaultForRecommend);
    }


    /**
     * 加载网络图片，可添加Listener
     */
    public void loadWebImageWithListener(String imageUrl,  final ImageLoadingListener imageLoadingListener) {
        // Without a size or a view, the loader chooses the decode size itself and only the
        // listener receives the result.
        mImageLoader.loadImage(imageUrl, defaultLoadImageOptions, imageLoadingListener);
    }



    /**
     * @param imageUrl  图片的地址
     * @param imageView imageview
     * @param options   设置图片的加载选项
     */
    public void loadWebImage(String imageUrl, ImageView imageView,
                             DisplayImageOptions options) {
        mImageLoader.displayImage(imageUrl, imageView, options);
    }


    /**
     * 加载本地的图片,默认配置
     */
    public void loadLocalImage(String imagePath, ImageView imageView) {
        loadLocalImage(imagePath, imageView, defaultLoadImageOptions);
    }

    /**
     * 自定义参数时加载本地图片
     */
    public void loadLocalImage(String imagePath, ImageView imageView, DisplayImageOptions options) {
        mImageLoader.displayImage(LOAD_LOCAL_PHOTO + imagePath, imageView, options);
    }

    public void loadDrawableImage(final int drawable,
                                  final ImageView imageView) {
        loadDrawableImage(drawable, imageView, defaultLoadImageOptions);
    }

    public void loadDrawableImage(final int drawable,
                                  final ImageView imageView, final DisplayImageOptions options) {
        final String uri = LOAD_LOCAL_DRAWABLE + drawable;
        mImageLoader.displayImage(uri, imageView, options);
    }

    //loading加载
    public DisplayImageOptions defaultLoadImageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_bear_rectangle)
            .showImageOnFail(R.drawable.default_bear_rectangle)
            .showImageOnLoading(R.drawable.default_bear_rectangle)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .displayer(new FadeInBitmapDisplayer(INTIME))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    //正方形图片加载
    public DisplayImageOptions defaultLoadImageOptionsSquare = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_bear_rectangle)
            .showImageOnFail(R.drawable.default_bear_rectangle)
            .showImageOnLoading(R.drawable.default_bear_rectangle)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .displayer(new FadeInBitmapDisplayer(INTIME))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    //添加照片默认图片
    public DisplayImageOptions defaultAddPhotoOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.icon_image_add)
            .showImageOnFail(R.drawable.icon_image_add)
            .showImageOnLoading(R.drawable.icon_image_add)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .displayer(new FadeInBitmapDisplayer(INTIME))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    //默认头像加载
    public DisplayImageOptions defaultAvatarOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_launcher)
            .showImageOnFail(R.drawable.ic_launcher)
            .showImageOnLoading(R.drawable.ic_launcher)
            .cacheOnDisk(true) .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .displayer(new FadeInBitmapDisplayer(INTIME))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    //推荐接口默认图片
    public DisplayImageOptions defaultForRecommend = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_recommend)
            .showImageOnFail(R.drawable.default_recommend)
            .showImageOnLoading(R.drawable.default_recommend)
            .cacheOnDisk(true) .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .displayer(new FadeInBitmapDisplayer(INTIME))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
}
