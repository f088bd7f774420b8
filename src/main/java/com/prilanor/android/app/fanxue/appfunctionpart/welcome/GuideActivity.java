/*
 * Shows a swipeable intro, one page per image, with a row of dot indicators, and records on
 * creation that it has been seen; LauncherActivity reads that flag through "hasSeeGuidePage" to
 * skip the guide later. The "justShowFunction" extra picks one of two modes. Replay mode has a
 * working back button and no next-step panel. First-run mode hides the back button and shows the
 * panel only on the last page. The adapter and the dot row both take their size from imageIds.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.welcome;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.appfunctionpart.login.LoginActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.MainActivity;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.utils.SharedPreferencesUtil;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {


    /**
     * Page images in display order. Their count sets both the page count and the number of dots,
     * and the last index (3 with four images) is the page that reveals rlGoNext.
     */
    private int[] imageIds = new int[]{R.drawable.guide_index_one, R.drawable.guide_index_two, R.drawable.guide_index_three
            , R.drawable.guide_index_four};

    private ViewPager mPager;
    private LinearLayout mIndexGuideLl;
    private RelativeLayout rlGoNext;
    private boolean justShowFunction;


    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void initIntentData(Intent intent) {
        justShowFunction = intent.getBooleanExtra("justShowFunction", false);
    }

    @Override
    public void initViewsWhenOnCreate() {
        // The flag is written as soon as the screen is built, before any button is pressed, so
        // leaving by any route still counts the guide as seen.
        SharedPreferencesUtil.getInstance().saveBoolean("hasSeeGuidePage", true);
        if (justShowFunction) {
            findViewById(R.id.ibtn_back).setOnClickListener(this);
        } else {
            findViewById(R.id.ibtn_back).setVisibility(View.GONE);
        }
        findViewById(R.id.tv_go_scan).setOnClickListener(this);
        findViewById(R.id.tv_go_login_or_register).setOnClickListener(this);
        rlGoNext = findViewById(R.id.rl_go_next);
        mPager = findViewById(R.id.view_pager);
        mPager.setAdapter(new GuideAdapter());
        mPager.addOnPageChangeListener(this);
        mIndexGuideLl = findViewById(R.id.ll_index_container);
        addIndex();
    }

    private void addIndex() {
        mIndexGuideLl.removeAllViews();
        // On a freshly built pager this is 0, so with four images the first dot is selected and
        // the other three are drawn as normal.
        int index = mPager.getCurrentItem();
        for (int i = 0; i < imageIds.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            iv.setPadding(0, 0, 15, 0);
            if (i == index) {
                iv.setImageResource(R.drawable.view_ad_circle_selected);
            } else {
                iv.setImageResource(R.drawable.view_ad_circle_normal);
            }
            mIndexGuideLl.addView(iv);
        }
    }


    @Override
    public boolean isResertMainUIPaddingTopOnHighSDKVersion() {
        return false;
    }

    @Override
    public void resertViewsPaddingTopToFitStatusBarTint(int statusBarHeight) {
        ImageButton ibtn = findViewById(R.id.ibtn_back);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ibtn.getLayoutParams();
        // Pushes the back button down by the status bar height, e.g. a 10 px top margin with a 24
        // px bar becomes 34 px.
        lp.setMargins(lp.leftMargin, lp.topMargin + statusBarHeight, lp.rightMargin, lp.bottomMargin);
        ibtn.setLayoutParams(lp);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int positon) {
        // In replay mode the panel is left as the layout set it. Otherwise, with four images,
        // selecting position 3 shows it and swiping back to 2 hides it again.
        if (!justShowFunction) {
            rlGoNext.setVisibility(positon == imageIds.length - 1 ? View.VISIBLE : View.GONE);
        }
        // Relies on the container holding exactly the ImageViews addIndex added, one per page in
        // the same order.
        for (int i = 0; i < mIndexGuideLl.getChildCount(); i++) {
            ImageView iv = (ImageView) mIndexGuideLl.getChildAt(i);
            if (i == positon) {
                iv.setImageResource(R.drawable.view_ad_circle_selected);
            } else {
                iv.setImageResource(R.drawable.view_ad_circle_normal);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Stays null for the back button and unknown ids, so only the two navigation buttons reach
        // startActivity below; back just closes the guide.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_go_scan:
                intent = new Intent(this, MainActivity.class);
                break;
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.tv_go_login_or_register:
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("isForceToMainPageAnyWay", true);
                break;
            default:
                break;
        }

        if (intent != null) {
            startActivity(intent);
            finish();
        }
    }


    private class GuideAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return imageIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = (ImageView) getLayoutInflater().inflate(R.layout.imageview, null);
            iv.setImageResource(imageIds[position]);
            container.addView(iv);
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity and destroyItem casts it back to an ImageView.
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView iv = (ImageView) object;
            container.removeView(iv);
        }
    }


}
