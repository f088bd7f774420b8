/*
 * Topic screen that fetches one subject's title and item list and opens a detail screen for a
 * tapped item. The id and type come from intent extras and are sent as the id and type parameters
 * of a POST made when the views are built. On success the loading bar removes its views, the title
 * bar shows the returned title, and the special items are appended to the subjectList behind the
 * adapter. On failure the bar offers a retry, which puts it back into loading and repeats the
 * request.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.SubjectAdapter;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.model.Subject;
import com.prilanor.android.app.fanxue.model.SubjectUintModel;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.widget.other.OnLoadingBar;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SubjectTopicActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private OnLoadingBar mOnLoadingBar = null;
    private String subjectId;
    private String subjectType;

    private PullToRefreshListView mPullToRefreshListView;
    private ArrayList<Subject> subjectList = new ArrayList<>();

    private SubjectAdapter mSubjectAdapter = null;
    private ListView listView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_subject_topic;
    }

    @Override
    public void initIntentData(Intent intent) {
        // getStringExtra gives null when an extra is absent; the values are passed to the request
        // as they are.
        subjectId = intent.getStringExtra("subjectId");
        subjectType = intent.getStringExtra("subjectType");
    }

    @Override
    public void initViewsWhenOnCreate() {
        // The right-hand title view is hidden but keeps its space in the bar.
        findViewById(R.id.tv_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.ibtn_left).setOnClickListener(this);

        mOnLoadingBar = findViewById(R.id.onLoadingBar);
        mOnLoadingBar.setOnRetryListener(new OnLoadingBar.OnRetryListener() {
            @Override
            public void onRetry() {
                // Puts the bar back into its loading state before repeating the request.
                mOnLoadingBar.startLoad();
                getSubjectList();
            }
        });

        mPullToRefreshListView = findViewById(R.id.PullToRefreshListView);
        // Both pull gestures are off, so the widget acts as a plain list filled by the request.
        mPullToRefreshListView.setRefreshEnable(false);
        mPullToRefreshListView.setLoadMoreEnable(false);
        listView = mPullToRefreshListView.getRefreshableView();
        mSubjectAdapter = new SubjectAdapter(this, subjectList);
        listView.setAdapter(mSubjectAdapter);
        listView.setOnItemClickListener(this);

        getSubjectList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_left:
                finish();
                break;
        }
    }


    // 获取专题列表的接口
    private void getSubjectList() {
        LogUtil.printLogD("id==" + subjectId + "+++subjectType==" + subjectType);
        HashMap<String, String> param = new HashMap<>();
        StringBuilder sb = new StringBuilder("https://api.sample-host.example/").append("index.php/")
                .append("adspecial/show_theme_sales");
        param.put("id", subjectId);      //广告id
        param.put("type", subjectType);     //案例type
        HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, SubjectUintModel.class, new NetworkCallBack<SubjectUintModel>() {
            @Override
            public void onSuccess(SubjectUintModel t) {
                // The loading views are removed before the body is checked, so a reply with a null
                // result leaves an empty list with no retry.
                mOnLoadingBar.stopWithRemoveViews();
                if (t.result != null) {
                    TextView tv = findViewById(R.id.tv_center);
                    tv.setText(t.result.title);
                    if (t.result.special != null) {
                        // Items are appended, not replaced; the list grows with each successful
                        // reply that carries items.
                        subjectList.addAll(t.result.special);
                        mSubjectAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailed(Object object) {
                mOnLoadingBar.errorLoadWithRetry(null);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows come before the subjectList indexes in the list view, so their count is
        // subtracted.
        int newPosition = position - listView.getHeaderViewsCount();
        Subject subject = subjectList.get(newPosition);
        Intent intent = new Intent(this, VenuesOrActivityDetailActivity.class);
        // Only the activity id is passed; this screen sends the detail screen no lbs or type
        // extra.
        intent.putExtra("activity_id", subject.activity_id);
        startActivity(intent);
    }
}
