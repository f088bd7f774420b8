/*
 * Lists the current user's ticket-grab records in a list that does not refresh, and opens a detail
 * dialog when the adapter reports a click. On create it wires up the loading bar, binds
 * MyRobTicketAda to mList and calls getData, which posts the user id and fills that same list on
 * success. The adapter and the activity share mList by reference, so results are appended to it
 * and then announced with notifyDataSetChanged. The adapter reports item actions back through
 * connectWithAdapter, where only connect id 5 is handled.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.MyRobTicketAda;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.MyRobTicketModel;
import com.prilanor.android.app.fanxue.model.MyRobticket;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.widget.other.OnLoadingBar;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的抢票记录
 */
@SuppressWarnings("CanBeFinal")
public class MyRobTicketsActivity extends BaseActivity implements View.OnClickListener, ConnectWithAdapterIF {
    private OnLoadingBar mOnLoadingBar = null;
    private PullToRefreshListView pullList;
    private ListView mListView;
    private MyRobTicketAda ada;
    /**
     * Shared with the adapter by reference; the only writer shown is the success path of getData.
     */
    private ArrayList<MyRobticket> mList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_robtickets;
    }

    @Override
    public void initIntentData(Intent intent) {

    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void initViewsWhenOnCreate() {
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText(R.string.my_grap);

        mOnLoadingBar = findViewById(R.id.myrobticket_onLoadingBar);
        mOnLoadingBar.setOnRetryListener(new OnLoadingBar.OnRetryListener() {
            @Override
            public void onRetry() {
                // Puts the bar back into its loading state before asking again. A failed call
                // leaves mList untouched, so the retry appends to the same list.
                mOnLoadingBar.startLoad();
                getData();
            }
        });
        pullList = findViewById(R.id.myrobtick_ListView);
        pullList.setRefreshEnable(false);
        pullList.setLoadMoreEnable(false);
        mListView = pullList.getRefreshableView();
        ada = new MyRobTicketAda(this, mList);
        ada.setConnectWithAdapterIF(this);
        mListView.setAdapter(ada);
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_left:
                finish();
                break;
        }
    }

    private void getData() {
        // getUserInfo() must return non-null user info here, or this line throws before any
        // request is sent.
        String userID = FXApplication.getInstance().getUserInfo().id;
        HashMap<String, String> param = new HashMap<>();
        param.put("uid", userID);
        String url = "https://api.app-host.example/" + "index.php/" + "ticket/us_tqcode";
        HttpRequestUtil.doHttpPostWithTimeLineMD5(url, param, MyRobTicketModel.class, new NetworkCallBack<MyRobTicketModel>() {
            @Override
            public void onSuccess(MyRobTicketModel t) {
                if (t != null) {
                    // An empty result shows an empty-state message in the loading bar instead of
                    // an empty list. For example, three records grow mList from 0 to 3 rows and
                    // then hide the bar.
                    if (t.result.size() == 0) {
                        mOnLoadingBar.failedLoad("暂时没有抢票记录");
                    } else {
                        mList.addAll(t.result);
                        ada.notifyDataSetChanged();
                        mOnLoadingBar.stopLoadLoad();
                    }
                }
            }

            @Override
            public void onFailed(Object object) {
                // The bar always switches to its retry state. A null failure object is treated as
                // a network error; anything else is cast to BaseModel so its error text can be
                // toasted.
                mOnLoadingBar.errorLoadWithRetry(null);
                if (object == null) {
                    showNetWorkErrorToast();
                } else {
                    BaseModel bm = (BaseModel) object;
                    showToast(bm.error);
                }
            }
        });
    }

    @Override
    public void connectWithAdapter(int connectId, Object data, View viewClicked) {
        switch (connectId) {
            case 5:
                MyRobticket mMyRobticket = (MyRobticket) data;
                //弹出弹框
                startDialog(mMyRobticket);
                break;
        }
    }

    /*
     * 弹出弹框
     */
    private void startDialog(MyRobticket mMyRobticket) {
        // The dialog is not cancelable, so back presses and outside taps do not dismiss it. show()
        // is wrapped so that an exception is printed rather than thrown.
        RobTicketDialog dialog = new RobTicketDialog(this, mMyRobticket);
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
