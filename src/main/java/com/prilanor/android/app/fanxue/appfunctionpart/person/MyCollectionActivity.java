/*
 * Shows the signed-in user's collected activities and collected classroom entries in one
 * swipe-menu list, and switches between them by attaching one of two adapters. A single request
 * fills both lists at once, so the switch button only swaps the adapter and the empty-state
 * message and never refetches. Swiping a row shows a delete button that posts a removal typed by
 * the current mode and then reloads both lists. Row taps, and callbacks from the classroom
 * adapter, open a detail screen with the row's fields as extras. The currentState flag is read by
 * the click, delete and load-completion handlers, so all of them act on whichever list is on
 * screen.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.HotMotherAdapter;
import com.prilanor.android.app.fanxue.adapter.MyCollectionAdapter;
import com.prilanor.android.app.fanxue.appfunctionpart.main.HotMotherDetailActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.VenuesOrActivityDetailActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.ClassList;
import com.prilanor.android.app.fanxue.model.MyCollectionModel;
import com.prilanor.android.app.fanxue.model.Product;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.widget.other.OnLoadingBar;
import com.prilanor.android.app.fanxue.widget.swipemenulistview.SwipeMenu;
import com.prilanor.android.app.fanxue.widget.swipemenulistview.SwipeMenuCreator;
import com.prilanor.android.app.fanxue.widget.swipemenulistview.SwipeMenuItem;
import com.prilanor.android.app.fanxue.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyCollectionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener ,ConnectWithAdapterIF{
    private TextView cbtnSwitch;
    private SwipeMenuListView mListView;
    private OnLoadingBar mOnLoadingBar = null;
    private MyCollectionAdapter activityAdapter;
    private HotMotherAdapter classAdapter;
    /**
     * The adapters are given these same list objects, so getData refills them in place and then
     * only needs notifyDataSetChanged to update the display.
     */
    private ArrayList<Product> activityList = new ArrayList<Product>();
    private ArrayList<ClassList> classList = new ArrayList<ClassList>();

    /**
     * Read once when the instance is created, so user info must already be present then; every
     * request from this screen sends this id.
     */
    private String userID = FXApplication.getInstance().getUserInfo().id;
    /**
     * 标签为true则代表当前显示的是收藏的活动，否则是收藏的亲妈课堂;默认是收藏活动
     */
    private boolean currentState = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_collection;
    }

    @Override
    public void initIntentData(Intent intent) {
    }

	@Override
    public void initViewsWhenOnCreate() {
        findViewById(R.id.collection_back).setOnClickListener(this);
        cbtnSwitch = findViewById(R.id.collection_ibtn_switch);
        cbtnSwitch.setOnClickListener(this);

        mListView = findViewById(R.id.collection_PullToRefreshListView);
        activityAdapter = new MyCollectionAdapter(this, activityList);
        // The classroom adapter is created now even though it is not attached, because getData
        // calls notifyDataSetChanged on both adapters.
        classAdapter = new HotMotherAdapter(this, classList,true);
        classAdapter.setConnectWithAdapterIF(this);
        mListView.setAdapter(activityAdapter);  //默认收藏的是活动
        mListView.setOnItemClickListener(this);
        // Every row gets exactly one swipe action, a delete button 90dp wide converted to pixels
        // for the screen density.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // 创建一个删除按钮
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xff, 0x66, 0x33)));
                deleteItem.setWidth(AppUtils.dp2px(MyCollectionActivity.this, 90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            	// The swiped position is used directly as the index into the list for the current
            	// mode, and the row's collect_id is sent, not its item id.
            	String id = null;
            	if(currentState==true){	//删除收藏活动
            		Product product = activityList.get(position);
            		id = product.collect_id;
            		// Type "1" marks an activity collection and type "2" a classroom one, and the
            		// server request depends on this code.
            		deleteCollection(id, "1");
            	}else{	//删除亲妈课堂
            		ClassList classA = classList.get(position);
            		id = classA.collect_id;
            		deleteCollection(id, "2");
            	}
                return true;
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
        // The loading bar is assigned before getData starts the request, because the success
        // callback writes to it.
        mOnLoadingBar = findViewById(R.id.mycollection_onLoadingBar);
        getData();
    }

    @Override
    public boolean isResertMainUIPaddingTopOnHighSDKVersion() {
        return false;
    }

	@Override
    public void resertViewsPaddingTopToFitStatusBarTint(int statusBarHeight) {
        // The spacer is sized to the status bar height and then shown; the cast assumes its parent
        // is a LinearLayout.
        View view_fit_statusbar = findViewById(R.id.view_fit_statusbar);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view_fit_statusbar.getLayoutParams();
        lp.height = statusBarHeight;
        view_fit_statusbar.setLayoutParams(lp);
        view_fit_statusbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collection_back:
                finish();
                break;
            case R.id.collection_ibtn_switch:
                // Switching to classrooms builds a new adapter over the same classList and
                // registers the callback again, then shows the empty message and returns early if
                // the list is empty; no data is fetched.
                if (this.currentState == true) {
                    cbtnSwitch.setText(R.string.activity_text);
                    classAdapter = new HotMotherAdapter(this, classList,true);
                    classAdapter.setConnectWithAdapterIF(this);
                    mListView.setAdapter(classAdapter);
                    currentState = false;
                    if(classList.size()==0){
                    	mOnLoadingBar.failedLoad("暂时没有收藏课堂");
                    	return;
                    }
                    mOnLoadingBar.stopLoadLoad();
                } else {
                    // This is the reverse switch back to activities, with the same empty-list
                    // check, again using only the lists already loaded.
                    cbtnSwitch.setText(R.string.classes);
                    activityAdapter = new MyCollectionAdapter(this, activityList);
                    mListView.setAdapter(activityAdapter);
                    currentState = true;
                    if(activityList.size()==0){
                    	mOnLoadingBar.failedLoad("暂时没有收藏活动");
                    	return;
                    }
                    mOnLoadingBar.stopLoadLoad();
                }
                break;
        }
    }


    /**
     * Posts user_id to user/my_collect and replaces both lists with the response's activity and
     * classroom arrays. The loading-bar state then follows the mode shown: with currentState true,
     * 0 activities and 5 classrooms, the activity-empty message appears even though classrooms
     * exist.
     */
    private void getData() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("user_id", userID);
        StringBuilder URL = new StringBuilder("https://api.service.example/").append("index.php/").append("user/my_collect");
        HttpRequestUtil.doHttpPostWithTimeLineMD5(URL.toString(), param, MyCollectionModel.class,
                new NetworkCallBack<MyCollectionModel>() {

                    @Override
                    public void onSuccess(MyCollectionModel t) {
                        // If the response or its result is null, both lists keep their earlier
                        // contents, and the empty checks below still run on them.
                        if (t != null && t.result != null) {
                        	activityList.clear();
                        	classList.clear();
                        	activityList.addAll(t.result.activity_collect);
                        	classList.addAll(t.result.hotm_collect);
                        	activityAdapter.notifyDataSetChanged();
                        	classAdapter.notifyDataSetChanged();
                        }
                        if(currentState==true&&activityList.size()==0){	//收藏活动为空
                        	mOnLoadingBar.failedLoad("暂时没有收藏活动");
                        }else if(currentState==false&&classList.size()==0){	//收藏课堂为空
                        	mOnLoadingBar.failedLoad("暂时没有收藏课堂");
                        }else{
                        	mOnLoadingBar.stopLoadLoad();
                        }
                    }

                    @Override
                    public void onFailed(Object object) {
                        // A null failure object is treated as a network error; otherwise it is
                        // cast to BaseModel to show the server's error text. The loading bar is
                        // not changed on failure.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views count in the adapter position, so subtracting them gives the list index;
        // with no headers, position 0 maps to index 0.
        if (currentState) {	//收藏活动
            Product product = activityList.get(position - mListView.getHeaderViewsCount());
            Intent intent = new Intent(this, VenuesOrActivityDetailActivity.class);
            intent.putExtra("activity_id", product.id);
            startActivity(intent);
        } else {	//收藏课堂
            Intent hotMotherIntent = new Intent(this, HotMotherDetailActivity.class);
            ClassList mClassList = classList.get(position-mListView.getHeaderViewsCount());
            String url = mClassList.video;		//视频地址
            String classId = mClassList.id;		//课堂id
            hotMotherIntent.putExtra("Video_Url",url);
            hotMotherIntent.putExtra("hotm_school_id",classId);
            hotMotherIntent.putExtra("title",mClassList.title);
            hotMotherIntent.putExtra("img", mClassList.img);
            // play_time is sent under the key "play_count" and re_title under "sub_title", the
            // same keys connectWithAdapter uses.
            hotMotherIntent.putExtra("play_count", mClassList.play_time);
            hotMotherIntent.putExtra("sub_title", mClassList.re_title);
            startActivity(hotMotherIntent);
        }
    }
    

    /**
     * Shows progress and dismisses it in both callbacks. On success it reloads everything through
     * getData instead of removing the row locally, so both lists and the empty state match the
     * server.
     */
    private void deleteCollection(String id, String type) {
    	HashMap<String, String> param = new HashMap<String, String>();
    	param.put("id", id);
    	param.put("type", type);
    	param.put("user_id", userID);
    	StringBuilder URL = new StringBuilder("https://api.service.example/").append("index.php/").append("user/del_act_hotm_collect");
    	showProgress(true);
    	HttpRequestUtil.doHttpPostWithTimeLineMD5(URL.toString(), param, BaseModel.class, new NetworkCallBack<BaseModel>() {
    		@Override
    		public void onSuccess(BaseModel t) {
    			dismissProgress();
    			getData();
    		}
    		
    		@Override
    		public void onFailed(Object object) {
				dismissProgress();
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

	/**
	 * Called back by the classroom adapter. It ignores connectId and view and casts data to
	 * ClassList, so any other object would throw; it opens the same detail screen with the same
	 * extras as a row tap.
	 */
	@Override
	public void connectWithAdapter(int connectId, Object data, View view) {
		LogUtil.printLogI("88888888888************");
		ClassList mClassList = (ClassList) data;
        Intent intent = new Intent(this, HotMotherDetailActivity.class);
        intent.putExtra("Video_Url", mClassList.video);
        intent.putExtra("hotm_school_id", mClassList.id);
        intent.putExtra("title", mClassList.title);
        intent.putExtra("img", mClassList.img);
        intent.putExtra("play_count", mClassList.play_time);
        intent.putExtra("sub_title", mClassList.re_title);
        startActivity(intent);
	}

}
