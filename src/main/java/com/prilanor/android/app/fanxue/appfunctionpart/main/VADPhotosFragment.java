/*
 * Builds a detail tab with two parts: an HTML introduction shown in a WebView, and a list of
 * related venue or activity cards. Each part is filled from its own POST request. Arguments supply
 * the activity id, an optional ready HTML string and a type. When no HTML is passed, the
 * introduction is fetched, and the list is fetched every time the views are created. After the
 * page finishes loading, a pre-draw pass measures the WebView once; if it is taller than 180dp,
 * the view is shrunk and a toggle animates between the two heights.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseFragment;
import com.prilanor.android.app.fanxue.model.ActivityIntroduceModel;
import com.prilanor.android.app.fanxue.model.Product;
import com.prilanor.android.app.fanxue.model.ProductUnitModel;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.DateFormateUtils;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.widget.other.OnLoadingBar;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

/**
 * The fields hold state that the callbacks share. des2 decides whether to fetch and is checked
 * again in onPageFinished. webViewHeight, isMeasure and isCollapsed link the first measurement to
 * later toggle taps.
 */
public class VADPhotosFragment extends BaseFragment implements View.OnClickListener {
    private OnLoadingBar mOnLoadingBar = null;
    private WebView mIntroduceWebView;
    private TextView mCollapsedTv;
    /**
     * 活动 id
     */
    private String activity_id;
    /**
     * HTML body of the introduction. Null means it was not passed and must be requested, while an
     * empty string hides the whole introduction section.
     */
    private String des2;
    private LinearLayout llIntroduceText;
    private TextView comment_text;
    private LinearLayout recommend_activity_content;
    /**
     * Length in milliseconds of each expand or collapse animation.
     */
    private int duration = 900;
    private View mWebViewll;
    /**
     * Full height in pixels of the WebView, taken on the first pre-draw after the page loads; it
     * is the target when expanding.
     */
    private int webViewHeight;
    private boolean isCollapsed;
    /**
     * Set once the height has been taken, so later pre-draw passes let drawing go on unchanged.
     */
    private boolean isMeasure;
    /**
     * Collapsed height and fold threshold: 180dp converted to pixels with the application context,
     * e.g. 540px on a screen with density 3.
     */
    private int webViewMinHeight = AppUtils.dp2px(FXApplication.getInstance(), 180);
    /**
     * Bundle.getInt gives 0 when the key is absent. The value is sent with the list request and
     * forwarded to the detail screen, and the value 1 swaps the list heading text.
     */
    private int type;
    private View viewDistance;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vad_photos;
    }

    @Override
    public void initArgumentData(Bundle bundle) {
        // These arguments must be set before initViewsWhenOnCreateView runs, since it branches on
        // des2 and type.
        activity_id = bundle.getString("activity_id");
        des2 = bundle.getString("des2");
        type = bundle.getInt("type");
    }

    @Override
    public void initViewsWhenOnCreateView(View view, LayoutInflater inflater) {
        mOnLoadingBar = view.findViewById(R.id.onLoadingBar);
        mOnLoadingBar.setOnRetryListener(new OnLoadingBar.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry repeats both the introduction request and the list request.
                getProductIntroduce();
                getDataList();
            }
        });
        // Hidden at first so that the introduction request alone does not show the bar; it is
        // shown again just before the list request below.
        mOnLoadingBar.setVisibility(View.GONE);

        // 拿到 Webview 对象
        mIntroduceWebView = view.findViewById(R.id.introduce_webView);
        // 设置 Webview 属性：不使用缓存
        mIntroduceWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mIntroduceWebView.setWebViewClient(mWebViewClient);

        llIntroduceText = view.findViewById(R.id.activity_detail_introduce_text);

        mWebViewll = view.findViewById(R.id.web_view_ll);

        viewDistance = view.findViewById(R.id.distance);

        // A passed-in HTML string skips the introduction request; otherwise the WebView is filled
        // from the response.
        if (des2 == null) {
            getProductIntroduce();
        } else {
            setIntroduceData();
        }


        mCollapsedTv = view.findViewById(R.id.shrink_tv);
        mCollapsedTv.setOnClickListener(this);
        comment_text = view.findViewById(R.id.comment_text);
        if (type == 1) {
            comment_text.setText(getResources().getString(R.string.venues_activity_qinzi));
        }

        // 容器
        recommend_activity_content = view.findViewById(R.id.recommend_activity_content);

        // Both requests can now be pending at once and report to this same bar; a failure in
        // either one shows the retry that reruns both.
        mOnLoadingBar.setVisibility(View.VISIBLE);
        getDataList();

    }

    /**
     * Webview 加载数据
     */
    private void setIntroduceData() {
        LogUtil.printLogI("des2=" + des2);
        if (!TextUtils.isEmpty(des2)) {
            // The string is passed as the page source with a null base URL; finishing this load
            // triggers the height check in onPageFinished.
            mIntroduceWebView.loadDataWithBaseURL(null, des2, "text/html", "utf-8", null);
            mIntroduceWebView.setVisibility(View.VISIBLE);
        } else {
            // Empty or null HTML removes the heading, the WebView container and the spacer, so no
            // blank gap is left.
            llIntroduceText.setVisibility(View.GONE);
            mWebViewll.setVisibility(View.GONE);
            viewDistance.setVisibility(View.GONE);
        }
    }

    /**
     * 获取详情界面列表数据
     */
    private void getDataList() {
        // Endpoint for the venues or activities related to this activity.
        StringBuilder url = new StringBuilder("https://api.example/").append("index.php/").append("activity/show_site");
        HashMap<String, String> map = new HashMap<>();
        map.put("activity_id", activity_id);
        map.put("type", String.valueOf(type));
        // A coordinate is sent only when it is non-negative, so, for example, a latitude of -33.9
        // is left out of the request.
        if (FXApplication.getInstance().getLatitude() >= 0) {
            map.put("lat", String.valueOf(FXApplication.getInstance().getLatitude()));
        }
        if (FXApplication.getInstance().getLongitude() >= 0) {
            map.put("lng", String.valueOf(FXApplication.getInstance().getLongitude()));
        }
        HttpRequestUtil.doHttpPostWithTimeLineMD5(url.toString(), map, ProductUnitModel.class, new NetworkCallBack<ProductUnitModel>() {

            @Override
            public void onSuccess(ProductUnitModel t) {
                // Cards are added only for a non-empty result; an empty or null list hides the
                // heading above the container instead.
                if (t.result != null && t.result.size() > 0) {
                    mOnLoadingBar.stopWithRemoveViews();
                    addData(t);
                } else {
                    comment_text.setVisibility(View.GONE);

                }
                mOnLoadingBar.stopLoadLoad();
            }

            @Override
            public void onFailed(Object object) {
                // A failed list request offers the shared retry, which also fetches the
                // introduction again.
                mOnLoadingBar.errorLoadWithRetry(null);

            }
        });
    }

    /**
     * 添加数据
     *
     * @param t 数据列表
     */
    private void addData(ProductUnitModel t) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < t.result.size(); i++) {
            Product product = t.result.get(i);
            // Inflated without a parent, so the item root receives default layout params from the
            // container when it is added below.
            View other_activity_item_view = inflater.inflate(R.layout.adapter_item_for_other_activity, null);
            // Clicks go to onClick, which navigates only when this item's root id is
            // other_activity_item; the tag carries the product for that handler.
            other_activity_item_view.setOnClickListener(this);
            other_activity_item_view.setTag(product);

            // 活动或者场馆图片
            ImageView iv_pic = other_activity_item_view.findViewById(R.id.iv_pic);
            // 活动类型
            TextView tv_type_shower = other_activity_item_view.findViewById(R.id.tv_type_shower);
            tv_type_shower.setVisibility(View.GONE);
            // 场馆或者活动的名字
            TextView tv_name_shower = other_activity_item_view.findViewById(R.id.tv_name_shower);
            // 场馆或者活动的价格
            TextView tv_price_shower = other_activity_item_view.findViewById(R.id.tv_price_shower);
            // 活动时间
            TextView tv_time_shower = other_activity_item_view.findViewById(R.id.tv_time_shower);
            // 场馆或者活动的地址
            TextView tv_address_shower = other_activity_item_view.findViewById(R.id.tv_address_shower);
            // 距离
            TextView tv_distance_shower = other_activity_item_view.findViewById(R.id.tv_distance_shower);
            // 设置场馆或者活动的名字
            tv_name_shower.setText(product.name);

            // 设置时间
            if (product.start_date != null && product.start_date.length() > 7) {
                // Used when start_date is longer than seven characters, which counts as a full
                // date and gives a date range; shorter or null values fall back to a start and end
                // time range.
                tv_time_shower.setText(DateFormateUtils.ymdformat2YMD(product.start_date) + "-" + DateFormateUtils.ymdformat2YMD(product.end_date));
            } else {
                tv_time_shower.setText(DateFormateUtils.HMSformat2HM(product.start_time) + "-" + DateFormateUtils.HMSformat2HM(product.end_time));
            }

            // 设置场馆或者活动的详细地址
            tv_address_shower.setText(product.address);
            // 设置距离
            if (TextUtils.isDigitsOnly(product.distance)) {
                // Shown only when distance is all digits. A value such as 1.5 contains a dot and
                // hides the field, while an empty string counts as digits-only and shows an empty
                // field.
                tv_distance_shower.setVisibility( View.VISIBLE);
                tv_distance_shower.setText(product.distance);
            } else {
                tv_distance_shower.setVisibility( View.GONE);
            }
            // 设置场馆或者活动的费用
            tv_price_shower.setText("￥" + (TextUtils.isEmpty(product.ticket_price) ? "0" : product.ticket_price));

            // Only the completion callback does any work; it resizes the image view to match the
            // loaded bitmap.
            LoadImageUtil.getInstance().loadWebImageWithListener(product.thumb_images, iv_pic, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float radio = (height * 1.0f) / (width * 1.0f);
                    ViewGroup.LayoutParams params = AppUtils.getLayoutParams(view);
                    // Keeps the bitmap's aspect ratio at the view's layout width: a 400x300 bitmap
                    // gives a ratio of 0.75, so a params width of 600 becomes a height of 450.
                    params.height = (int) (params.width * radio);
                    view.setLayoutParams(params);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
            // Cards are appended in the order of the result list.
            recommend_activity_content.addView(other_activity_item_view);

        }
    }


    /**
     * 获取详情图文介绍数据
     */
    private void getProductIntroduce() {
        HashMap<String, String> map = new HashMap<>();
        map.put("activity_id", activity_id);
        // user_id is sent only when a user is known and has a non-empty id.
        if (application.getUserInfo() != null && !TextUtils.isEmpty(application.getUserInfo().id)) {
            map.put("user_id", application.getUserInfo().id);
        }
        StringBuilder url = new StringBuilder("https://api.example/").append("index.php/").append("activity/show_intro");
        HttpRequestUtil.doHttpPostWithTimeLineMD5(url.toString(), map, ActivityIntroduceModel.class, new NetworkCallBack<ActivityIntroduceModel>() {

            @Override
            public void onSuccess(ActivityIntroduceModel t) {
                if (t != null && t.result != null) {
                    // A missing result leaves des2 unchanged, and setIntroduceData still runs, so
                    // a des2 that is still null hides the introduction section.
                    des2 = t.result.desc2;
                }
                setIntroduceData();
                mOnLoadingBar.stopLoadLoad();

            }

            @Override
            public void onFailed(Object object) {

                mOnLoadingBar.errorLoadWithRetry(null);
            }
        });
    }

    // Webview监听
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Measurement is set up only when there was HTML to show; with empty des2 the section
            // is already hidden.
            if (!TextUtils.isEmpty(des2)) {
                ViewTreeObserver vto = mWebViewll.getViewTreeObserver();
                // The listener fires before each draw of the container's tree. Returning false
                // cancels the current frame, so the first frame is drawn again at the collapsed
                // height and does not first show the full page.
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        boolean result = true;
                        // Takes the height on the first pass, and tries again on later passes
                        // while the measured height is still zero or less.
                        if (webViewHeight <= 0 || !isMeasure) {
                            webViewHeight = mIntroduceWebView.getHeight();
                            // With a threshold of 540px, a page 1200px tall is cut to 540px and
                            // marked collapsed. A 400px page keeps its height, and the toggle
                            // stays hidden.
                            if (webViewHeight <= webViewMinHeight) {
                                // 小于等于180dp就不折叠
                                mCollapsedTv.setVisibility(View.GONE);
                            } else {
                                // 超过180dp就折叠起来
                                // 显示可控制的折叠 text
                                mCollapsedTv.setVisibility(View.VISIBLE);
                                ViewGroup.LayoutParams params = AppUtils.getLayoutParams(mIntroduceWebView);
                                params.height = webViewMinHeight;
                                mIntroduceWebView.setLayoutParams(params);
                                mIntroduceWebView.requestLayout();
                                isCollapsed = true;
                            }
                            isMeasure = true;
                            // Cancels only the draw in which the measurement happened; later
                            // passes return true.
                            result = false;
                        }
                        return result;
                    }
                });
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Adds nothing beyond the default error handling.
            super.onReceivedError(view, request, error);
        }
    };

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id: either the fold toggle or the root of a card added
        // in addData.
        switch (view.getId()) {
            case R.id.shrink_tv:
                // 收起、展开 图文详情
                collapsedOrExpand();
                break;
            case R.id.other_activity_item:
                // 跳转到 场馆、活动详情
                Product product = (Product) view.getTag();
                Intent intent = new Intent(getActivity(), VenuesOrActivityDetailActivity.class);
                // start_time is sent under the start_date key and end_time under end_date; the
                // detail screen gets the type this fragment was opened with.
                intent.putExtra("activity_id", product.id);
                intent.putExtra("start_date", product.start_time);
                intent.putExtra("end_date", product.end_time);
                intent.putExtra("open_time", product.open_time);
                intent.putExtra("type", type);
                getActivity().startActivity(intent);
                break;
        }
    }

    /**
     * 收起、展开 图文详情
     */
    private void collapsedOrExpand() {

        // The flag and toggle label switch at once, while the height follows over the animation's
        // duration.
        if (isCollapsed) {
            //改为展开
            ValueAnimator animator = ValueAnimator.ofFloat(webViewMinHeight, webViewHeight);
            animator.setDuration(duration).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    LogUtil.printLogI("getAnimatedValue()=" + valueAnimator.getAnimatedValue());
                    LogUtil.printLogI("getDuration()=" + valueAnimator.getDuration());
                    ViewGroup.LayoutParams params = AppUtils.getLayoutParams(mIntroduceWebView);
                    // getAnimatedValue returns a boxed Float, so it is unboxed to float before
                    // being truncated to whole pixels.
                    params.height = (int) (float) valueAnimator.getAnimatedValue();
                    mIntroduceWebView.setLayoutParams(params);
                    mIntroduceWebView.requestLayout();
                }
            });
            animator.start();

            isCollapsed = false;
            // Once expanded, the label offers collapsing, with an up arrow.
            mCollapsedTv.setText(getResources().getString(R.string.collasped));
            mCollapsedTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_pack_arrows_up, 0, 0, 0);

        } else {
            //改为收起
            ValueAnimator animator = ValueAnimator.ofFloat(webViewHeight, webViewMinHeight);
            animator.setDuration(duration).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    LogUtil.printLogI("getAnimatedValue()=" + valueAnimator.getAnimatedValue());
                    LogUtil.printLogI("webViewHeight=" + webViewHeight);
                    LogUtil.printLogI("webViewMinHeight=" + webViewMinHeight);
                    ViewGroup.LayoutParams params = AppUtils.getLayoutParams(mIntroduceWebView);
                    params.height = (int) (float) valueAnimator.getAnimatedValue();
                    mIntroduceWebView.setLayoutParams(params);
                    mIntroduceWebView.requestLayout();
                }
            });
            animator.start();

            isCollapsed = true;
            // The label and down arrow now offer expanding again.
            mCollapsedTv.setText(getResources().getString(R.string.expand));
            mCollapsedTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_pack_arrows_dowm, 0, 0, 0);
        }


    }


}
