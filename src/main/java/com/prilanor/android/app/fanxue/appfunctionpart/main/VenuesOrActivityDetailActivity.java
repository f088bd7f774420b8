/*
 * Shows the detail screen for one item, chosen by the "activity_id" and optional "lbs" intent
 * extras. The screen has a header image pager, a header that slides up and fades in a title bar as
 * the page scrolls, and three tabs whose fragments are created only when first opened. The intro
 * fragment sends an Introduce back through onFragmentCallActivity, which fills the info rows,
 * stores it in mIntroduce and stops the loading bar. The map, call, plan, collect and share
 * handlers all read that shared mIntroduce, and most of them do nothing until it is set. Collect
 * and uncollect requests are followed by getCollectionID, which refreshes collect_id and
 * is_collect so the next tap sends the right request.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.DetailAdvAdapter;
import com.prilanor.android.app.fanxue.appfunctionpart.classify.PlanActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.person.CommentActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseAppCompatActivity;
import com.prilanor.android.app.fanxue.base.BaseFragment;
import com.prilanor.android.app.fanxue.filemanager.AppFileManager;
import com.prilanor.android.app.fanxue.interfaces.FragmentConnectIF;
import com.prilanor.android.app.fanxue.interfaces.OnShareItemSelectedListener;
import com.prilanor.android.app.fanxue.model.ActivityIntroduceModel;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.Introduce;
import com.prilanor.android.app.fanxue.model.ProductImageListModel;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.share.ShareWebPageEntity;
import com.prilanor.android.app.fanxue.share.ThirtPartUnit;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.DateFormateUtils;
import com.prilanor.android.app.fanxue.utils.DialogUtils;
import com.prilanor.android.app.fanxue.utils.OpenBaiduMapUtil;
import com.prilanor.android.app.fanxue.widget.dialog.ShareDialog;
import com.prilanor.android.app.fanxue.widget.other.MyObservableScrollView;
import com.prilanor.android.app.fanxue.widget.other.OnLoadingBar;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 场馆或活动详情
 */
public class VenuesOrActivityDetailActivity extends BaseAppCompatActivity implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener, FragmentConnectIF, ObservableScrollViewCallbacks
        , MyObservableScrollView.OnBottomListener {

    /**
     * Both come from the launching intent and may be null. Each tab fragment gets them as
     * arguments, and activity_id goes into every server request; lbs is the map target unless it
     * is empty.
     */
    private String activity_id, lbs;
    /**
     * One slot per tab, indexed 0 to 2. initViewsWhenOnCreate fills the slots with null so
     * showFragment can test and set them by index and create each fragment only on its first
     * selection.
     */
    private ArrayList<BaseFragment> fragmentList = new ArrayList<>(3);
    /**
     * Index of the visible tab. changedIndexLine reads it as the start of the slide before
     * overwriting it, and onCheckedChanged compares against it to ignore a tap on the current tab.
     */
    private int currentIndex;
    private ImageButton addToPlanButton;
    private ImageButton collectBtn;
    /**
     * Set by onFragmentCallActivity, or by getCollectionID if it is still null. It stays null
     * until the intro data arrives, and handlers check for that before using it.
     */
    private Introduce mIntroduce;
    /**
     * Built on the first share tap and reused afterwards; onDestroy releases its drawables.
     */
    private ShareDialog dialog = null;
    private int screenWidth;
    private View indexLine_view;
    /**
     * The x positions of the index line under tabs 0, 1 and 2. For example, a 1080px wide screen
     * gives 0, 360 and 720.
     */
    private int offset;
    private int position_one;
    private int position_two;
    private DetailAdvAdapter mAdvAdapter = null;
    private FloatingActionButton comment_fbtn;
    private RadioButton mIntroduceRadioButton;
    private TextView mTitleText;
    private View top_view;
    private MyObservableScrollView mScrollView;
    /**
     * Height of the header layout as measured in the pre-draw listener.
     */
    private int mFlexibleSpaceHeight;
    private RelativeLayout rlTop;
    private LinearLayout scroll_top_layout;
    private RadioGroup rgNavigation;
    /**
     * 48dp converted to pixels, for example 144px at a density of 3.
     */
    private int mTabHeight;
    private ImageView default_iv;
    private View pic_view;
    private View top_line;

    LinearLayout product_detail_time, product_detail_remark, product_detail_address
            , product_detail_phone, product_detail_price, product_detail_red;
    /**
     * Header height minus two tab heights: the scroll distance at which the header stops moving
     * and the title shows. For example, a 900px header with 144px tabs gives 900 - 288 = 612.
     */
    private int top_layout_max_scroll;
    private OnLoadingBar onLoadingBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_detail_of_venues_or_activity;
    }

    /**
     * Either extra is null if the caller did not supply it.
     */
    @Override
    public void initIntentData(Intent intent) {
        activity_id = intent.getStringExtra("activity_id");
        lbs = intent.getStringExtra("lbs");
    }

    @Override
    public void initViewsWhenOnCreate() {
        // The bar spins from startLoad below until onFragmentCallActivity calls stopLoadLoad.
        onLoadingBar = findViewById(R.id.onLoadingBar);
        onLoadingBar.setOnRetryListener(new OnLoadingBar.OnRetryListener() {
            @Override
            public void onRetry() {

            }
        });
        mTitleText = findViewById(R.id.title_text);
        mIntroduceRadioButton = findViewById(R.id.rb_introduce);
        // These two actions are handled in onBroadCastArrval, where they reload the comment tab.
        addBroadCastReceiverAction("fanxue.action.login.login_success");
        addBroadCastReceiverAction("fanxue.action.activity.comment.success");
        screenWidth = AppUtils.getDeviceScreenWidth(application);
        indexLine_view = findViewById(R.id.index_line);
        // The index line is one third of the screen wide, matching the three tabs.
        ViewGroup.LayoutParams mParams = AppUtils.getLayoutParams(indexLine_view);
        mParams.width = screenWidth / 3;
        indexLine_view.setLayoutParams(mParams);

        offset = 0;
        position_one = screenWidth / 3;
        position_two = position_one * 2;
        mTabHeight = AppUtils.dp2px(this, 48);

        top_view = findViewById(R.id.top_view);
        rlTop = findViewById(R.id.rl_top);
        scroll_top_layout = findViewById(R.id.scroll_top_layout);
        default_iv = findViewById(R.id.default_avd_bg);
        pic_view = findViewById(R.id.detail_pic);
        // The header picture fills the screen width at a height of 0.6 times that width, for
        // example 1080 by 648.
        ViewGroup.LayoutParams lp = pic_view.getLayoutParams();
        lp.width = screenWidth;
        lp.height = (int) (screenWidth * 0.6);
        pic_view.setLayoutParams(lp);

        top_line = findViewById(R.id.top_line);

        product_detail_time = findViewById(R.id.product_detail_time_layout);
        product_detail_remark = findViewById(R.id.product_detail_remark_layout);
        product_detail_address = findViewById(R.id.product_detail_address_layout);
        product_detail_phone = findViewById(R.id.product_detail_phone_layout);
        product_detail_price = findViewById(R.id.product_detail_price_layout);
        product_detail_red = findViewById(R.id.product_detail_red_layout);
        scroll_top_layout = findViewById(R.id.scroll_top_layout);

        // This runs before every frame, so the header height is read again whenever the layout
        // changes. The top_view spacer is matched to it so the scrolling content starts below the
        // header that sits over it. Layout params are set only when the height differs, which
        // avoids asking for a new layout on every frame. Returning true lets the draw go ahead.
        ViewTreeObserver observer = scroll_top_layout.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                mFlexibleSpaceHeight = scroll_top_layout.getHeight();
                ViewGroup.LayoutParams layoutParams = top_view.getLayoutParams();
                if (layoutParams.height != mFlexibleSpaceHeight) {
                    layoutParams.height = mFlexibleSpaceHeight;
                    top_view.setLayoutParams(layoutParams);
                }
                // Until the first pre-draw this value is 0.
                top_layout_max_scroll = mFlexibleSpaceHeight - mTabHeight * 2;
                return true;
            }
        });

        mScrollView = findViewById(R.id.venues_activity_observable_scroll_view);
        // The scroll view reports scroll changes to onScrollChanged and bottom events to onBottom.
        mScrollView.setScrollViewCallbacks(this);
        mScrollView.setOnBottomListener(this);

        ViewPager mViewPager = findViewById(R.id.adv_view_pager);
        LinearLayout llIndexContainer = findViewById(R.id.ll_adv_index_container);
        // Starts empty; getImageList fills it once the image list arrives.
        mAdvAdapter = new DetailAdvAdapter(this, llIndexContainer, mViewPager);
        mViewPager.setAdapter(mAdvAdapter);

        rgNavigation = findViewById(R.id.rg_navigation);
        rgNavigation.setOnCheckedChangeListener(this);

        // Here currentIndex is already 0, so no animation is built; the call only fixes the
        // starting index.
        changedIndexLine(0);
        collectBtn = findViewById(R.id.ibtn_add);
        findViewById(R.id.ibtn_back).setOnClickListener(this);
        findViewById(R.id.ibtn_add).setOnClickListener(this);
        findViewById(R.id.ibtn_share).setOnClickListener(this);
        addToPlanButton = findViewById(R.id.ibtn_add_to_plan);
        addToPlanButton.setOnClickListener(this);
        findViewById(R.id.iv_make_call).setOnClickListener(this);
        findViewById(R.id.iv_plan_address_path).setOnClickListener(this);
        comment_fbtn = findViewById(R.id.comment_fbutton);
        comment_fbtn.setVisibility(View.GONE);
        comment_fbtn.setOnClickListener(this);
        // Three null placeholders so that get and set by index work before any fragment exists.
        fragmentList.add(null);
        fragmentList.add(null);
        fragmentList.add(null);
        // Order matters here. The loading bar starts first, then the intro tab is created (its
        // fragment later supplies the Introduce that stops the bar), and then the images are
        // fetched.
        onLoadingBar.startLoad();
        showFragment(0);
        getImageList();
    }

    /**
     * Posts activity_id to the image endpoint. A non-empty result hides the default background and
     * loads up to six URLs into the pager. A null or empty result, or a failure, changes nothing,
     * so the default image stays.
     */
    private void getImageList() {
        StringBuilder sb = new StringBuilder("https://api.learnapp.example/");
        sb.append("index.php/").append("activity/show_images");
        final HashMap<String, String> param = new HashMap<>();
        param.put("activity_id", activity_id);
        HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, ProductImageListModel.class, new NetworkCallBack<ProductImageListModel>() {
            @Override
            public void onSuccess(ProductImageListModel t) {
                if (t.result != null && t.result.size() > 0){
                    ArrayList<String> imageList = new ArrayList<>();
                    // Only the first six are kept: a list of 9 URLs gives items 0 to 5, and a list
                    // of 4 is copied whole.
                    if (t.result.size() > 6){
                        for(int i=0;i<6;i++){
                            imageList.add(t.result.get(i));
                        }
                    }else{
                        imageList.addAll(t.result);
                    }
                    default_iv.setVisibility(View.GONE);
                    mAdvAdapter.refresh(imageList);
                }
            }

            @Override
            public void onFailed(Object object) {

            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index = 0;
        switch (checkedId) {
            case R.id.rb_introduce:
                index = 0;
                break;
            case R.id.rb_photo:
                index = 1;
                break;
            case R.id.rb_comment:
                index = 2;
                break;
        }
        if (index != currentIndex) {
            changedIndexLine(index);
            showFragment(index);
        }
    }

    /**
     * Builds a slide of the index line from the current tab's x position to the target tab's x
     * position. For example, going from tab 2 to tab 0 on a 1080px screen slides from 720 to 0.
     * When the target equals currentIndex, no case matches, the animation stays null and the line
     * does not move.
     */
    private void changedIndexLine(int position) {
        Animation animation = null;
        switch (position) {
            case 0:
                if (currentIndex == 1)
                    animation = new TranslateAnimation(position_one, offset, 0, 0);
                else if (currentIndex == 2)
                    animation = new TranslateAnimation(position_two, offset, 0, 0);
                break;
            case 1:
                if (currentIndex == 0)
                    animation = new TranslateAnimation(offset, position_one, 0, 0);
                else if (currentIndex == 2)
                    animation = new TranslateAnimation(position_two, position_one, 0, 0);
                break;
            case 2:
                if (currentIndex == 0)
                    animation = new TranslateAnimation(offset, position_two, 0, 0);
                else if (currentIndex == 1)
                    animation = new TranslateAnimation(position_one, position_two, 0, 0);
                break;
        }
        // This must come after the switch, which reads the old index, and it runs whether or not
        // an animation was built.
        currentIndex = position;
        if (animation != null) {
            // setFillAfter keeps the line at its end position, because the animation alone does
            // not move the view itself. The slide lasts 300ms.
            animation.setFillAfter(true);
            animation.setDuration(300);
            indexLine_view.setAnimation(animation);
            indexLine_view.startAnimation(animation);
        }
    }

    /**
     * Creates the fragment on its first visit and shows the comment button only on tab 2. It then
     * shows the chosen fragment and hides every other created one in a single transaction; empty
     * slots are skipped.
     */
    private void showFragment(int position) {
        if (fragmentList.get(position) == null)
            initFragment(position);
        if (position == 2)
            comment_fbtn.setVisibility(View.VISIBLE);
        else
            comment_fbtn.setVisibility(View.GONE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragmentList.size(); i++) {
            BaseFragment f = fragmentList.get(i);
            if (f != null) {
                if (position == i)
                    ft.show(f);
                else
                    ft.hide(f);
            }
        }
        ft.commit();
    }

    /**
     * Builds the fragment for one tab. Only the intro fragment gets this activity as its callback,
     * so only it can deliver the Introduce. Each fragment is given activity_id, lbs and a type.
     * The type is taken from mIntroduce only when it is exactly one digit from 1 to 4, together
     * with des and des2; for example "3" gives 3, while "12", "7" or null gives 1 with no
     * descriptions. Tab 0 is created before mIntroduce exists, so it always gets type 1.
     */
    private void initFragment(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = new VADIntruduceFragment();
                fragment.setConnectWithActivityIF(this);
                break;
            case 1:
                fragment = new VADPhotosFragment();
                break;
            case 2:
                fragment = new VADCommentFragment();
                // The background alpha is set to 100 out of 255 the first time the comment tab is
                // built.
                comment_fbtn.getBackground().setAlpha(100);
                break;
        }
        if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putString("activity_id", activity_id);
            bundle.putString("lbs", lbs);
            if (mIntroduce != null && mIntroduce.type != null && mIntroduce.type.matches("[1-4]")) {
                bundle.putInt("type", Integer.parseInt(mIntroduce.type));
                bundle.putString("des", mIntroduce.desc);
                bundle.putString("des2", mIntroduce.desc2);
            } else {
                bundle.putInt("type", 1);
            }
            fragment.setArguments(bundle);
            // The slot is stored before the add is committed, so later showFragment calls find the
            // fragment. This add transaction is committed before the show/hide transaction in
            // showFragment.
            fragmentList.set(position, fragment);
            getSupportFragmentManager().beginTransaction().add(R.id.venues_activity_content, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Uses the intent's lbs. It falls back to mIntroduce.lbs only when that lbs is empty
            // and the intro has loaded. The item name is passed as the label, or an empty string
            // if there is none.
            case R.id.iv_plan_address_path:
                String address = "";
                if (mIntroduce != null && !TextUtils.isEmpty(mIntroduce.name)){
                    address = mIntroduce.name;
                }
                OpenBaiduMapUtil.goMapApp(this, TextUtils.isEmpty(lbs) && mIntroduce != null ? mIntroduce.lbs : lbs, address);
                break;
            case R.id.iv_make_call:
                // Asks for confirmation with the number shown, then places the call with
                // ACTION_CALL. Any exception from startActivity, such as a missing call
                // permission, is caught, and the tap then has no effect.
                if (mIntroduce != null && !TextUtils.isEmpty(mIntroduce.telphone)) {
                    DialogUtils.twoButtonShow(this, mResources.getString(R.string.confirm_to_make_call) + mIntroduce.telphone,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mIntroduce.telphone));
                                    try {
                                        startActivity(it);
                                    } catch (Exception e) {

                                    }
                                }
                            }, null);
                } else {
                    showToast(R.string.no_tel_for_this);
                }
                break;
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.ibtn_share:
                showShare(v);
                break;
            case R.id.ibtn_add_to_plan:
                // Needs a login check and a loaded intro. The id goes under the key "actvitiy_id",
                // spelled as here, and start_date goes under "date".
                if (FXApplication.getInstance().checkLoginStatus(this, true) && mIntroduce != null) {
                    Intent intent = new Intent(this, PlanActivity.class);
                    intent.putExtra("actvitiy_id", activity_id);
                    if (mIntroduce != null)
                        intent.putExtra("date", mIntroduce.start_date);
                    startActivity(intent);
                }
                break;
            case R.id.ibtn_add:
                if (FXApplication.getInstance().checkLoginStatus(this, true) && mIntroduce != null) {
                    // The button is disabled so repeat taps are blocked while the request is in
                    // flight. Every path in collection and deleteCollection enables it again. An
                    // is_collect value of 1 selects removal; any other value selects adding.
                    collectBtn.setEnabled(false);
                    if (mIntroduce.is_collect == 1)
                        deleteCollection();
                    else
                        collection();
                }
                break;
            case R.id.comment_fbutton:
                // After a comment is posted, the comment-success broadcast reloads the comment
                // tab.
                if (FXApplication.getInstance().checkLoginStatus(this, true)) {
                    Intent commentIntent = new Intent(this, CommentActivity.class);
                    commentIntent.putExtra("activity_id", activity_id);
                    startActivity(commentIntent);
                }
                break;
        }
    }

    /**
     * Ignored until the intro has loaded. The dialog is built once, but its listener reads
     * mIntroduce when an item is chosen, so it always sees the latest data. TYPE_WEI_CHAT and
     * TYPE_FRIEND_CIRCLE need a local image file and go through loadThumbImage. TYPE_QQ shares the
     * main image URL with the app name as title, and TYPE_QQ_ZONE sends a one-item image list.
     */
    private void showShare(View v) {
        if (mIntroduce != null) {
            if (dialog == null) {
                dialog = new ShareDialog(this, R.style.share_dialog, new OnShareItemSelectedListener() {

                    @Override
                    public void onShareItemSelected(int type) {
                        ShareWebPageEntity mShareWebPageEntity;
                        switch (type) {
                            case ShareDialog.TYPE_WEI_CHAT:
                            case ShareDialog.TYPE_FRIEND_CIRCLE:
                                loadThumbImage(type);
                                break;
                            case ShareDialog.TYPE_QQ:
                                mShareWebPageEntity = buildShareWebPageEntity(mIntroduce.main_images, null);
                                mShareWebPageEntity.title = mResources.getString(R.string.app_name);
                                ThirtPartUnit.shareToQQFriend(VenuesOrActivityDetailActivity.this, null, mShareWebPageEntity);
                                break;
                            case ShareDialog.TYPE_QQ_ZONE:
                                ArrayList<String> imageUrls = new ArrayList<String>();
                                imageUrls.add(mIntroduce.main_images);
                                mShareWebPageEntity = ShareWebPageEntity.createQzoneNewOne(mResources.getString(R.string.app_name)
                                        , mIntroduce.name, "http://m.learnapp.example/index.php/activity/show?id=" + activity_id, imageUrls);
                                ThirtPartUnit.shareToQZONE(VenuesOrActivityDetailActivity.this, null, mShareWebPageEntity);
                                break;
                        }
                    }
                });
            }
            dialog.show();
        }
    }

    /**
     * Builds the share with the local thumbnail path and no image URL, then sends it to a contact
     * or to the friend circle depending on type. Any other type is ignored.
     */
    private void weichatShare(int type, String path) {
        ShareWebPageEntity mShareWebPageEntity = buildShareWebPageEntity(null, path);
        switch (type) {
            case ShareDialog.TYPE_WEI_CHAT:
                ThirtPartUnit.shareToWeiChatContacter(this, null, mShareWebPageEntity);
                break;
            case ShareDialog.TYPE_FRIEND_CIRCLE:
                ThirtPartUnit.shareToWeiChatFriendCircle(this, null, mShareWebPageEntity);
                break;
        }
    }

    /**
     * Shows progress and loads the main image through ImageLoader. The failed, complete and
     * cancelled callbacks each dismiss the progress. Only a completed load with a bitmap leads to
     * a share: the image is written to a cache file as JPEG at quality 100, and that file's path
     * is shared.
     */
    private void loadThumbImage(final int type) {
        if (mIntroduce != null) {
            showProgress(false);
            ImageLoader.getInstance().loadImage(mIntroduce.main_images, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    dismissProgress();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    dismissProgress();
                    if (loadedImage != null) {
                        File file = AppFileManager.getCacheFile(application, null);
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(file);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // The compressed bytes go into an in-memory buffer first and are then
                            // written to the file in one call.
                            loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            fos.write(baos.toByteArray());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // The stream is closed on every path, and errors from closing are
                            // ignored.
                            if (fos != null)
                                try {
                                    fos.close();
                                    fos = null;
                                } catch (Exception e2) {
                                }
                        }
                        weichatShare(type, file.getAbsolutePath());
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    dismissProgress();
                }
            });
        }
    }

    /**
     * A non-null url selects the overload that takes an image URL; otherwise the overload taking
     * the local path (with a trailing null) is used. Both link to the item's page built from
     * activity_id and use the item name as text. mIntroduce must be non-null, which the callers
     * check beforehand.
     */
    private ShareWebPageEntity buildShareWebPageEntity(String url, String path) {
        ShareWebPageEntity mShareWebPageEntity;
        if (url != null) {
            mShareWebPageEntity = ShareWebPageEntity.createNewOne(null, mIntroduce.name,
                    "http://m.learnapp.example/index.php/activity/show?id=" + activity_id, url);
        } else {
            mShareWebPageEntity = ShareWebPageEntity.createNewOne(null, mIntroduce.name,
                    "http://m.learnapp.example/index.php/activity/show?id=" + activity_id, path, null);
        }
        return mShareWebPageEntity;
    }

    @Override
    protected void onDestroy() {
        // The dialog's drawables are released before super.onDestroy.
        if (dialog != null)
            dialog.destroyDrawables();
        super.onDestroy();
    }

    @Override
    public void onFragmentCallActivity(int id, Object data) {
        switch (id) {
            case 1:
                mIntroduce = (Introduce) data;
                if (String.valueOf(8).equals(mIntroduce.type)
                        || String.valueOf(7).equals(mIntroduce.type)) {
                    mIntroduceRadioButton.setText(getResources().getString(R.string.goods_info));
                    addToPlanButton.setVisibility(View.GONE);
                } else if (String.valueOf(5).equals(mIntroduce.type)
                        || String.valueOf(6).equals(mIntroduce.type)) {
                    mIntroduceRadioButton.setText(getResources().getString(R.string.course_info));
                }
                // The date range is added only when start_date is longer than 6 characters, and
                // the time range only when start_time is longer than 3, so a start_time of "0"
                // adds nothing.
                StringBuilder sb = new StringBuilder();
                if (mIntroduce.start_date != null && mIntroduce.start_date.length() > 6) {
                    sb.append(DateFormateUtils.ymdformat2MD(mIntroduce.start_date)).append("-").
                            append(DateFormateUtils.ymdformat2MD(mIntroduce.end_date)).append("  ");
                }
                if (mIntroduce.start_time != null && mIntroduce.start_time.length() > 3) {
                    sb.append(DateFormateUtils.HMSformat2HM(mIntroduce.start_time)).append("-")
                            .append(DateFormateUtils.HMSformat2HM(mIntroduce.end_time));
                }
                // The time row is hidden only when both dates are empty and both times are "0".
                // Otherwise it shows the text built above, which is empty if neither length check
                // passed.
                if (TextUtils.isEmpty(mIntroduce.start_date) && TextUtils.isEmpty(mIntroduce.end_date)
                        && "0".equals(mIntroduce.start_time) && "0".equals(mIntroduce.end_time)) {
                    product_detail_time.setVisibility(View.GONE);
                } else {
                    if (String.valueOf(7).equals(mIntroduce.type)
                            || String.valueOf(8).equals(mIntroduce.type)) {
                        product_detail_time.setVisibility(View.GONE);
                    } else {
                        // Each info row is expected to hold its value TextView as its second
                        // child.
                        TextView textView = (TextView) product_detail_time.getChildAt(1);
                        textView.setText(sb.toString());
                    }
                }
                if (TextUtils.isEmpty(mIntroduce.open_time)) {
                    product_detail_remark.setVisibility(View.GONE);
                } else {
                    product_detail_remark.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) product_detail_remark.getChildAt(1);
                    textView.setText(mIntroduce.open_time);
                }
                if (TextUtils.isEmpty(mIntroduce.address) || String.valueOf(7).equals(mIntroduce.type)
                        || String.valueOf(8).equals(mIntroduce.type)) {
                    product_detail_address.setVisibility(View.GONE);
                } else {
                    TextView textView = (TextView) product_detail_address.getChildAt(1);
                    textView.setText(mIntroduce.address);
                }
                if (TextUtils.isEmpty(mIntroduce.telphone)) {
                    product_detail_phone.setVisibility(View.GONE);
                } else {
                    TextView textView = (TextView) product_detail_phone.getChildAt(1);
                    textView.setText(mIntroduce.telphone);
                }
                // The red row shows only when ticket_pro exists and redpack_price is non-empty.
                // Its text is the discount label, then the currency sign resource, then the price.
                if (mIntroduce.ticket_pro == null || TextUtils.isEmpty(mIntroduce.ticket_pro.redpack_price)) {
                    product_detail_red.setVisibility(View.GONE);
                } else {
                    TextView textView = (TextView) product_detail_red.getChildAt(1);
                    StringBuilder builder = new StringBuilder();
                    builder.append(mResources.getString(R.string.hb_discount))
                            .append(mResources.getString(R.string.tag_yuan_sign))
                            .append(mIntroduce.ticket_pro.redpack_price);
                    textView.setText(builder.toString());
                }
                if (TextUtils.isEmpty(mIntroduce.ticket_price)) {
                    product_detail_price.setVisibility(View.GONE);
                } else {
                    TextView textView = (TextView) product_detail_price.getChildAt(1);
                    if (TextUtils.isEmpty(mIntroduce.price_text)) {
                        // The price is prefixed with a currency sign character, and price_text is
                        // appended when present.
                        textView.setText("\uffe5" + mIntroduce.ticket_price);
                    } else {
                        textView.setText("\uffe5" + mIntroduce.ticket_price
                                + mIntroduce.price_text);
                    }
                }
                TextView tv = findViewById(R.id.tv_name);
                tv.setText(mIntroduce.name);
                TextView tv1 = findViewById(R.id.tv_favor_count);
                // Empty hits shows as "0".
                tv1.setText((TextUtils.isEmpty(mIntroduce.hits) ? "0" : mIntroduce.hits)
                        + mResources.getString(R.string.tag_favor_member));
                // The collected icon is set only when is_collect is 1; otherwise the icon is left
                // as it is.
                if (mIntroduce.is_collect == 1)
                    collectBtn.setImageResource(R.drawable.circle_has_collection);
                mTitleText.setText(mIntroduce.name);
                break;
        }
        // Runs for every id, so any fragment callback ends the loading state.
        onLoadingBar.stopLoadLoad();
    }

    /**
     * Reads the user id from the application, since onClick has already checked login, and posts
     * it with activity_id. A status of 0 shows a toast and calls getCollectionID to fetch the new
     * collect_id that deleteCollection needs. The collected icon is set on every success callback.
     * On failure, a null object means a network error; otherwise the server's error is shown, and
     * if that error equals the has_collection string the collected icon is shown.
     */
    private void collection() {
        UserInfo user = FXApplication.getInstance().getUserInfo();
        final String userID = user.id;
        final HashMap<String, String> param = new HashMap<String, String>();
        param.put("user_id", userID);
        param.put("activity_id", activity_id);
        StringBuilder url = new StringBuilder("https://api.learnapp.example/").append("index.php/").append("activity/collect");
        showProgress(true);
        HttpRequestUtil.doHttpPostWithTimeLineMD5(url.toString(), param, BaseModel.class, new NetworkCallBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel t) {
                dismissProgress();
                if (t.status == 0) {
                    showToast(R.string.collection_success);
                    getCollectionID();
                }
                collectBtn.setImageResource(R.drawable.circle_has_collection);
                collectBtn.setEnabled(true);
            }

            @Override
            public void onFailed(Object object) {
                dismissProgress();
                collectBtn.setEnabled(true);
                if (object == null) {
                    showNetWorkErrorToast();
                } else {
                    BaseModel bm = (BaseModel) object;
                    showToast(bm.error);
                    if (mResources.getString(R.string.has_collection).equals(bm.error)) {
                        ((ImageButton) findViewById(R.id.ibtn_add)).setImageResource(R.drawable.circle_has_collection);
                    }
                }
            }
        });
    }

    /**
     * Needs a collect_id that is neither null nor "0"; otherwise it only enables the button again.
     * It posts that id with type "1" and the user id. On success it restores the uncollected icon
     * and calls getCollectionID so is_collect is updated and the next tap chooses collection.
     */
    private void deleteCollection() {
        if (mIntroduce != null && mIntroduce.collect_id != null && !"0".equals(mIntroduce.collect_id)) {
            UserInfo user = FXApplication.getInstance().getUserInfo();
            final String userID = user.id;
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("id", mIntroduce.collect_id);
            param.put("type", "1");
            param.put("user_id", userID);
            StringBuilder url = new StringBuilder("https://api.learnapp.example/").append("index.php/").append("user/del_act_hotm_collect");
            showProgress(true);
            HttpRequestUtil.doHttpPostWithTimeLineMD5(url.toString(), param, BaseModel.class, new NetworkCallBack<BaseModel>() {
                @Override
                public void onSuccess(BaseModel t) {
                    dismissProgress();
                    collectBtn.setImageResource(R.drawable.icon_collection);
                    collectBtn.setEnabled(true);
                    showToast(R.string.cancel_collect_success);

                    getCollectionID();
                }

                @Override
                public void onFailed(Object object) {
                    dismissProgress();
                    collectBtn.setEnabled(true);
                    if (object == null) {
                        showNetWorkErrorToast();
                    } else {
                        BaseModel bm = (BaseModel) object;
                        showToast(bm.error);
                    }
                }
            });
        } else {
            collectBtn.setEnabled(true);
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int scroll = scrollY;
        if (scrollY >= top_layout_max_scroll) {
            scroll = top_layout_max_scroll;
            rgNavigation.setBackgroundColor(getResources().getColor(R.color.white));
            mTitleText.setVisibility(View.VISIBLE);
        } else {
            mTitleText.setVisibility(View.GONE);
        }
        float scroll_float = scroll * 1.0f;
        float scroll_total_float = top_layout_max_scroll * 1.0f;
        float alpha = scroll_float / scroll_total_float * 1.0f;

        int baseColor = Color.parseColor("#FFFFFFFF");
        int lineBaseColor = Color.parseColor("#FFCCCCCC");

        rlTop.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        top_line.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, lineBaseColor));

        ViewHelper.setTranslationY(scroll_top_layout, -scroll);

    }

    /**
     * Required by ObservableScrollViewCallbacks; touch events need no handling here.
     */
    @Override
    public void onDownMotionEvent() {

    }

    /**
     * Required by the same interface; no action when a drag ends.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Posts activity_id, plus user_id when a user with an id is stored, to the intro endpoint. If
     * mIntroduce is still null, the whole result is adopted. Otherwise only collect_id and
     * is_collect are copied, so the other fields and the rows already drawn stay unchanged. A
     * failure leaves the state as it was.
     */
    private void getCollectionID() {
        final HashMap<String, String> param = new HashMap<>();
        param.put("activity_id", activity_id);
        if (application.getUserInfo() != null && !TextUtils.isEmpty(application.getUserInfo().id)){
            param.put("user_id", application.getUserInfo().id);
        }
        StringBuilder sb = new StringBuilder("https://api.learnapp.example/");
        sb.append("index.php/").append("activity/show_intro");
        HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, ActivityIntroduceModel.class, new NetworkCallBack<ActivityIntroduceModel>() {
            @Override
            public void onSuccess(ActivityIntroduceModel t) {
                if (t.result != null){
                    if (mIntroduce == null){
                        mIntroduce = t.result;
                    }else{
                        mIntroduce.collect_id = t.result.collect_id;
                        mIntroduce.is_collect = t.result.is_collect;
                    }
                }
            }

            @Override
            public void onFailed(Object object) {

            }
        });
    }

    @Override
    public void onBottom() {

    }

    @Override
    public void onBroadCastArrval(Context context, Intent intent, String action) {
        super.onBroadCastArrval(context, intent, action);
        if (action.equals("fanxue.action.activity.comment.success") || action.equals("fanxue.action.login.login_success")) {
            if (fragmentList.get(2) != null) {
                VADCommentFragment fragment = (VADCommentFragment) fragmentList.get(2);
                fragment.refreshData();
            }
        }
    }
}
