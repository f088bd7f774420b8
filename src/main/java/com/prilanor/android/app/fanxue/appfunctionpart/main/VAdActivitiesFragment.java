/*
 * Lists the venues or activities for one activity id, fetching them from the server when the view
 * is created. initArgumentData must have stored type and activity_id before the views are built,
 * because getDataList reads them. A type of 1 means venues and any other value means activities.
 * Results are appended to productList, the same list the adapter renders, and the loading bar then
 * shows the rows, an empty-state hint, or a retry prompt that calls getDataList again. Tapping a
 * row opens the detail activity with that product's id, dates, open time and the type.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.VenuesAndActivitiesAdapter;
import com.prilanor.android.app.fanxue.base.BaseFragment;
import com.prilanor.android.app.fanxue.model.Product;
import com.prilanor.android.app.fanxue.model.ProductUnitModel;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.widget.other.OnLoadingBar;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *     类功能说明：场馆/活动列表Fragment
 */
public class VAdActivitiesFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private OnLoadingBar mOnLoadingBar = null;
    private PullToRefreshListView mPullToRefreshListView;
    private VenuesAndActivitiesAdapter mVenuesAndActivitiesAdapter;
    private ListView listView;
    private ArrayList<Product> productList = new ArrayList<Product>();
    private int type;
    private String activity_id;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vad_activities;
    }

    @Override
    public void initArgumentData(Bundle arguments) {
        // If "type" is absent, getInt yields 0, which the rest of the class treats as activities.
        type=arguments.getInt("type");
        activity_id=arguments.getString("activity_id");
    }

    /**
     * Sets only the empty-state hint text. "1" picks the venues message and anything else,
     * including null, picks the activities one. Before the views exist mOnLoadingBar is null, so a
     * call then has no effect.
     */
    public void setType(String typr){
        String str="";
        if("1".equals(typr)){
            str=mResources.getString(R.string.no_venues);
        }else{
            str=mResources.getString(R.string.no_activity);
        }
        if (mOnLoadingBar!=null) {
            mOnLoadingBar.setAssignHint(str);
        }
    }
    
    @Override
    public void initViewsWhenOnCreateView(View view, LayoutInflater inflater) {
        mOnLoadingBar = view.findViewById(R.id.onLoadingBar);
        mOnLoadingBar.setOnRetryListener(new OnLoadingBar.OnRetryListener() {
            @Override
            public void onRetry() {
                getDataList();
            }
        });
        mPullToRefreshListView = view.findViewById(R.id.PullToRefreshListView);
        // Both pull actions are off, so the single request in getDataList is the only thing that
        // fills the list.
        mPullToRefreshListView.setRefreshEnable(false);// 设置下拉刷新
        mPullToRefreshListView.setLoadMoreEnable(false);// 设置加载更多
        listView = mPullToRefreshListView.getRefreshableView();
        
        // The adapter holds productList itself, so the list must be changed in place and never
        // replaced, or the adapter would go on showing the old contents.
        mVenuesAndActivitiesAdapter=new VenuesAndActivitiesAdapter(getActivity(), productList);
        listView.setAdapter(mVenuesAndActivitiesAdapter);
        listView.setOnItemClickListener(this);
        getDataList();
    }
    
    private void getDataList() {
        StringBuilder builder = new StringBuilder("https://api.service.example/")
                .append("index.php/").append("activity/show_site");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("activity_id", activity_id);
        // type is sent as its decimal string, so venues go out as "1".
        params.put("type", type + "");//场馆是1/活动是else
        HttpRequestUtil.doHttpPostWithTimeLineMD5(builder.toString(), params, ProductUnitModel.class, new NetworkCallBack<ProductUnitModel>() {

            @Override
            public void onSuccess(ProductUnitModel productUnitModel) {
                // A null or empty result is treated as "nothing to show" and gets the
                // type-specific hint rather than a retry.
                if (productUnitModel.result!=null && productUnitModel.result.size()>0) {
                    mOnLoadingBar.stopWithRemoveViews();
                    // Appends rather than replaces, so every successful call adds its rows to
                    // whatever is already listed.
                    productList.addAll(productUnitModel.result);
                    mVenuesAndActivitiesAdapter.notifyDataSetChanged();
                }else {
                    String str="";
                    if("1".equals(type+"")){
                        str=mResources.getString(R.string.no_venues);
                    }else{
                        str=mResources.getString(R.string.no_activity);
                    }
                    mOnLoadingBar.failedLoad(str);
                }
            }

            @Override
            public void onFailed(Object errMessage) {
                // The retry prompt's listener, set in initViewsWhenOnCreateView, calls getDataList
                // again.
                mOnLoadingBar.errorLoadWithRetry(null);
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
     * android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions include header rows, so the header count is subtracted. Example: with
        // one header, position 1 maps to productList index 0.
        Product product = productList.get(position-listView.getHeaderViewsCount());
        Intent intent = new Intent(getActivity(), VenuesOrActivityDetailActivity.class);
        intent.putExtra("activity_id", product.id);
        intent.putExtra("start_date", product.start_time);
        intent.putExtra("end_date", product.end_time);
        intent.putExtra("open_time", product.open_time);
        // The detail screen gets the same type flag, so it can tell a venue from an activity.
        intent.putExtra("type", type);
        getActivity().startActivity(intent);
    }

}
