/*
 * Lists the user's red packets in a list with pull-to-refresh and load-more turned off. When a
 * ticketId is passed in, the request is narrowed for that ticket and only packets that pass a
 * status filter are kept. In selection mode a tapped packet is returned to the caller as the
 * result. Otherwise a tap either opens the linked activity or shows a ticket dialog, depending on
 * the packet's type.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.HBAdapter;
import com.prilanor.android.app.fanxue.appfunctionpart.main.VenuesOrActivityDetailActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.model.MyRedPackUnit;
import com.prilanor.android.app.fanxue.model.MyRobticket;
import com.prilanor.android.app.fanxue.model.RedPack;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.widget.other.OnLoadingBar;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyHongBaoActivity extends BaseActivity implements View.OnClickListener,ConnectWithAdapterIF {
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private HBAdapter mHbAdapter;
    private OnLoadingBar mOnLoadingBar = null;
    private ArrayList<RedPack> redPackesList = new ArrayList<RedPack>();
    /**
     * When present, it switches both the request parameters and the local filter in getHbList.
     */
    private String ticketId;
    /**
     * When true, a tapped packet is handed back to the calling screen instead of being opened.
     */
    private boolean choiseHbEnable;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_hb;
    }

    @Override
    public void initIntentData(Intent intent) {
        ticketId = intent.getStringExtra("ticketId");
        choiseHbEnable = intent.getBooleanExtra("choiseHbEnable", false);
    }

    @Override
    public void initViewsWhenOnCreate() {
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText(R.string.my_hongbao);
        findViewById(R.id.tv_right).setVisibility(View.INVISIBLE);
        mOnLoadingBar = findViewById(R.id.onLoadingBar);
        // Retry reruns the same request, which starts over the loading bar's state handling.
        mOnLoadingBar.setOnRetryListener(new OnLoadingBar.OnRetryListener() {
            @Override
            public void onRetry() {
                getHbList();
            }
        });
        mOnLoadingBar.startLoad();
        mPullToRefreshListView = findViewById(R.id.PullToRefreshListView);
        // Refresh and load-more are disabled, so the list is filled by one request with no paging.
        mPullToRefreshListView.setRefreshEnable(false);
        mPullToRefreshListView.setLoadMoreEnable(false);
        mListView = mPullToRefreshListView.getRefreshableView();
        mHbAdapter = new HBAdapter(this, redPackesList);
        mHbAdapter.setConnectWithAdapterIF(this);
        mListView.setAdapter(mHbAdapter);
        getHbList();
    }

    // 设置请求参数
    private void getHbList() {
        UserInfo user = FXApplication.getInstance().getUserInfo();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("user_id", user.id);
        // With a ticket, ticket_id and type "1" are added; without one, only user_id is sent and
        // every packet is returned.
        if (!TextUtils.isEmpty(ticketId)) {
            LogUtil.printLogD(ticketId + "");
            param.put("ticket_id", ticketId);
            param.put("type", "1");
        }
        StringBuilder sb = new StringBuilder("https://api.service.example/").append("index.php/").append("redpack/my_redpack");
        HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, MyRedPackUnit.class, new NetworkCallBack<MyRedPackUnit>() {
            @Override
            public void onSuccess(MyRedPackUnit t) {
                // An empty or null result shows the empty state but does not clear redPackesList,
                // so entries from an earlier load stay in the list.
                if (t.result == null || t.result.size() == 0) {
                    mOnLoadingBar.failedLoad(null);
                } else {
                    redPackesList.clear();
                    if (!TextUtils.isEmpty(ticketId)) {
                        for (int i = 0; i < t.result.size(); i++) {
                            RedPack pack = t.result.get(i);
                            // Keeps only packets with is_use 1, status 0 and type 1. For example,
                            // if 3 come back and one has status 1, 2 are shown; if none pass, the
                            // no_useful_redpack message is shown instead.
                            if(pack.is_use==1&&pack.status==0&&pack.type==1){
                                redPackesList.add(pack);
                            }
                        }
                        if (redPackesList.size()==0) {
                            mOnLoadingBar.failedLoad(mResources.getString(R.string.no_useful_redpack));
                        } else {
                            mOnLoadingBar.stopWithRemoveViews();
                        }
                    }else{
                        redPackesList.addAll(t.result);
                        mOnLoadingBar.stopWithRemoveViews();
                    }
                    mHbAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(Object object) {
                // Every failure shows the same retry state; the failure object is not inspected.
                mOnLoadingBar.errorLoadWithRetry(null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ibtn_left:
            finish();
            break;
        }
    }

	@Override
	public void connectWithAdapter(int connectId, Object data, View view) {
		// Only connect id 3 from the adapter is handled; any other id is ignored.
		switch (connectId) {
        case 3:
        	RedPack redPack = (RedPack) data;
            if (choiseHbEnable) {
                Intent result = new Intent();
                // The packet itself goes back under "data" with RESULT_OK, and the screen closes
                // right after.
                result.putExtra("data", redPack);
                setResult(RESULT_OK, result);
                finish();
            } else {
                // A type 1 packet opens its activity only when activity_id is set, and otherwise
                // does nothing. Other types open the dialog, which accepts the packet as a
                // MyRobticket.
                if (redPack.type == 1) {
                	if(redPack.activity_id!=null){
                		Intent intent = new Intent(this, VenuesOrActivityDetailActivity.class);
                		intent.putExtra("activity_id", redPack.activity_id);
                		startActivity(intent);
                	}
                } else {
                    startDialog(redPack);
                }                
            }
            break;
        default:
            break;
		}
	}
	 
    /**
     * The dialog cannot be dismissed by back or outside taps. Any exception from show() is printed
     * instead of ending the activity.
     */
    private void startDialog(MyRobticket mMyRobticket) {
        RobTicketDialog dialog = new RobTicketDialog(this, mMyRobticket);
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
