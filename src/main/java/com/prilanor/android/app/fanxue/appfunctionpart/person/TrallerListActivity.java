/*
 * Shows the user's saved travellers and express delivery addresses in one list that always ends in
 * a blank placeholder row. It runs in one of three modes, set by intent extras: picking
 * travellers, which returns the selected list; picking an address, which returns its id; or
 * managing entries, where rows can be edited and deleted. The data comes from the user info cached
 * in the application and from server calls, and every successful fetch ends in setListData, which
 * rebuilds mListData and refreshes the adapter. Editors report back through onActivityResult by
 * request code, and the address and addressId fields carry the address being edited from
 * onItemClick to the update call.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.TrallerListAdapter;
import com.prilanor.android.app.fanxue.appfunctionpart.main.EditBookerMsgActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.interfaces.AddressItemSelectListener;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.ExpressModel;
import com.prilanor.android.app.fanxue.model.TravelerListModel;
import com.prilanor.android.app.fanxue.model.Traveller;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.DialogUtils;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 常用旅客交界面
 *
 */
public class TrallerListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ConnectWithAdapterIF,
        AddressItemSelectListener {
    /**
     * Request codes for the text editor opened through AppUtils.fillMsg; onActivityResult reads
     * the entered text under "value".
     */
    private static final int ADD_ADDRESS = 20;
    private static final int EDIT_ADDRESS = 21;
    private static final int ADD_TRAVELLER = 300;// 添加旅客请求码
    private static final int EDIT_TRAVELLER = 301;// 编辑旅客请求码
    private PullToRefreshListView mPullToRefreshListView;
    private TrallerListAdapter mTrallerListAdapter;
    private ListView mListView;
    private UserInfo userInfo;// 用户信息
    private ArrayList<Traveller> selectedList = null;// 已经选择的列表
    private TextView tvRight;
    private boolean isSelectedEnable;
    private boolean isSelectedAddress;
    /**
     * Layout is travellers first, then addresses, then one empty Traveller as the last row, which
     * onItemClick skips.
     */
    private ArrayList<Traveller> mListData=new ArrayList<Traveller>();// 旅客列表数据源
    private List<Traveller> mAddressListData=new ArrayList<Traveller>();// 地址列表数据源
    /**
     * Number of traveller rows at the head of mListData, passed to the adapter; it is still 0 when
     * the adapter is built, and setListData only updates it outside address-selection mode.
     */
    private int travellerCount;
    /**
     * Old text and id of the address being edited; upDateExpressAddress compares against the old
     * text and clears both after a successful update.
     */
    private String address;//地址内容
    private String addressId;//地址id
    /**
     * Toggled by the right button and reset to false by every setListData call.
     */
    private boolean mIsDelete;//是否在删除状态

    @Override
    public int getLayoutId() {
        return R.layout.activity_traller_list;
    }

    @Override
    public void initIntentData(Intent intent) {
        isSelectedEnable = intent.getBooleanExtra("isSelectedEnable", false);
        isSelectedAddress = intent.getBooleanExtra("isSelectedAddress",false);
        // Null when the caller passes no list; the matching loop below checks for this.
        selectedList = (ArrayList<Traveller>) intent.getSerializableExtra("selectedList");
    }

    @Override
    public void initViewsWhenOnCreate() {
        userInfo = FXApplication.getInstance().getUserInfo();
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText(R.string.booker_msg);
        mPullToRefreshListView = findViewById(R.id.PullToRefreshListView);
        mPullToRefreshListView.setRefreshEnable(false);
        mPullToRefreshListView.setLoadMoreEnable(false);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(this);
        // The flags are written onto the travellers cached in the application's user info, so each
        // is cleared first and then set only when its id equals the id of some entry in
        // selectedList.
        if (userInfo.travelers != null) {
            for (int i = 0; i < userInfo.travelers.size(); i++) {
                Traveller traveller = userInfo.travelers.get(i);
                traveller.isSelected = false;
                if (selectedList != null) {
                    for (int j = 0; j < selectedList.size(); j++) {
                        if (traveller.id != null && traveller.id.equals(selectedList.get(j).id)) {
                            traveller.isSelected = true;
                            break;
                        }
                    }
                }
            }
        }
        tvRight = findViewById(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        // The right button reads "sure" when picking travellers, is INVISIBLE (it keeps its space)
        // when picking an address, and otherwise reads "delete", hidden with GONE when there are
        // no travellers.
        if (isSelectedEnable) {
            tvRight.setText(R.string.sure);
        }else{
        	if(isSelectedAddress){
        		tvRight.setVisibility(View.INVISIBLE);
        	}else{
        		 tvRight.setText(R.string.delete);
                 if(userInfo.travelers==null||userInfo.travelers.size()==0){// 判断如果是0人，就不显示文字删除按钮
                	 tvRight.setVisibility(View.GONE);
                 }
        	}
        }
        tvRight.setOnClickListener(this);

        // The adapter holds the same mListData instance that setListData clears and refills later.
        mTrallerListAdapter = new TrallerListAdapter(this, mListData, isSelectedEnable,isSelectedAddress, travellerCount);
        mTrallerListAdapter.setConnectWithAdapterIF(this);
        mListView.setAdapter(mTrallerListAdapter);
        if (isSelectedAddress) {
			mTrallerListAdapter.setAddressItemSelectListener(this);
		}
        // Traveller-picking mode lists only the cached travellers; the other modes fetch addresses
        // first, and the success callback then calls setListData.
        if (isSelectedEnable) {
			setListData();
		}else{
			getExpressAddress();//从网络返回快递地址
		}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ibtn_left:
            finish();
            break;
        case R.id.tv_right:
            // Returns the picks under "selectedList", the same key initIntentData reads, so a
            // caller can pass them back in to preselect them next time.
            if (isSelectedEnable) {
                ArrayList<Traveller> selectedListData = mTrallerListAdapter.getSelectTraveller();
                Intent backResult = new Intent();
                backResult.putExtra("selectedList", selectedListData);
                setResult(Activity.RESULT_OK, backResult);
                finish();
            } else {// 改成可删除列表
                // Toggles delete mode: the label swaps between delete and cancel, and the
                // adapter's flag is set before moveChange is called.
                if (mIsDelete) {
                	tvRight.setText(R.string.delete);
                	mIsDelete = false;
                	mTrallerListAdapter.setIsDel(false);
				}else{
					tvRight.setText(R.string.cancel);
					mIsDelete = true;
					mTrallerListAdapter.setIsDel(true);
				}
                mTrallerListAdapter.moveChange();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//编辑旅客信息或者地址信息
        // Converts the list position into an index into mListData by removing header rows.
        position = position - mListView.getHeaderViewsCount();
        if (mListData != null) {
            // The last row is the placeholder, so only indices below size-1 open an editor; with 3
            // travellers and 2 addresses the size is 6, positions 0 to 4 open one, and 5 is
            // ignored.
            if (position<mListData.size()-1) {//最后一条为添加旅客信息
                Traveller traveller = mListData.get(position);
                // A non-null address marks the row as an express address; its id and old text are
                // stored for the update step. Other rows open EditBookerMsgActivity with type 2.
                if (traveller.address!=null) {
                	addressId = traveller.id;
                	address = traveller.address;
                	AppUtils.fillMsg(TrallerListActivity.this, EDIT_ADDRESS, Activity.RESULT_OK, 100,
							-1, -1, traveller.address, mResources.getString(R.string.edit_express_address), mResources.getString(R.string.express_address), false);
				}else {//是编辑旅客信息
					Intent intentAddTraveller = new Intent(this, EditBookerMsgActivity.class);
	                intentAddTraveller.putExtra("type", 2);// 编辑旅客
	                intentAddTraveller.putExtra("traveller", traveller);
	                startActivityForResult(intentAddTraveller, EDIT_TRAVELLER);
				}
			}
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled editor leaves the list as it was.
        if (resultCode == Activity.RESULT_OK) {
        	switch (requestCode) {
        	case ADD_TRAVELLER://添加旅客信息后
        		// A new traveller only exists on the server, so the whole list is fetched again.
        		getTravelersList();
        		break;
        	case EDIT_TRAVELLER://编辑旅客信息后
				// An edit only rebuilds from the cached travellers; no server fetch is made here.
				setListData();
				break;
        	case ADD_ADDRESS://添加地址返回后
        		String address = data.getStringExtra("value");
        		addExpressAddress(address);
        		break;
        	case EDIT_ADDRESS://编辑地址返回后
        		String newAddress = data.getStringExtra("value");
        		upDateExpressAddress(newAddress);
        	default:
				break;
			}
        }
    }

    /**
     * Rebuilds the shared list from userInfo.travelers and mAddressListData. Outside
     * address-selection mode both branches add the travellers, and addresses follow when there are
     * any; in address-selection mode only addresses are added.
     */
    private void setListData() {//重新填充数据
    	mListData.clear();
    	// Creates an empty list so the size call and addAll below work before any travellers
    	// exist.
    	if (userInfo.travelers == null) userInfo.travelers = new ArrayList<Traveller>();//还没有旅客列表
    	if (!isSelectedAddress) {
        	if (mAddressListData.size()>0) {//判断是否有邮递地址
        		mListData.addAll(userInfo.travelers);
        		mListData.addAll(mAddressListData);
			}else {
				mListData.addAll(userInfo.travelers);
			}
		}else {
			mListData.addAll(mAddressListData);
		}
    	// The placeholder row is always appended, so the list is never empty.
    	Traveller traveller = new Traveller();
    	mListData.add(traveller);//加上底部添加旅客一行

		if(!isSelectedAddress){
			travellerCount=userInfo.travelers.size();
		}
		LogUtil.printLogI("travellerCount="+travellerCount);
		// A rebuilt list always returns to normal mode, so the label and the adapter's flag must
		// be reset along with the field.
		if (mIsDelete) {//如果上次是删除状态，重置按钮文字和标识
			tvRight.setText(R.string.delete);
			mIsDelete = false;
			mTrallerListAdapter.setIsDel(false);
		}
        mTrallerListAdapter.refresh(mListData,travellerCount);
    }

	/**
	 * Sends user_id and the new text to user/add_express, and on success fetches all addresses
	 * again, which rebuilds the list.
	 */
	private void addExpressAddress(String address) {//添加邮递地址
		if (userInfo!=null) {
			showProgress(false);
        	HashMap<String, String> param = new HashMap<String, String>();
        	StringBuilder sb = new StringBuilder();
        	sb.append("https://api.app.example/").append("index.php/")
        	.append("user/add_express");
        	param.put("user_id", userInfo.id);
        	param.put("address", address);
        	HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, BaseModel.class,
                    new NetworkCallBack<BaseModel>() {
                        @Override
                        public void onSuccess(BaseModel t) {//成功以后返回数据
                        	dismissProgress();
                        	getExpressAddress();
                        }

                        @Override
                        public void onFailed(Object object) {
                        	dismissProgress();
                            // Failure handling used by each request here: a null object means a
                            // network error; otherwise the object is cast to BaseModel and its
                            // error text is shown.
                            if (object == null) {
                                showNetWorkErrorToast();
                            } else {
                                BaseModel bm = (BaseModel) object;
                                showToast(bm.error);
                            }
                        }
                    });
		}
	}
	
	/**
	 * Fetches the user's addresses from user/express. On success each one is labelled with the
	 * express_address string plus its 1-based position, so the second gets the label followed by
	 * "2". The stored addresses are then replaced and the list rebuilt. A null result leaves
	 * everything unchanged.
	 */
	private void getExpressAddress() {
		if (userInfo!=null) {
			showProgress(false);
			HashMap<String, String> param = new HashMap<String, String>();
        	StringBuilder sb = new StringBuilder();
        	sb.append("https://api.app.example/").append("index.php/")
        	.append("user/express");
        	param.put("user_id", userInfo.id);
        	HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, ExpressModel.class,
        			new NetworkCallBack<ExpressModel>() {
        		@Override
        		public void onSuccess(ExpressModel t) {
        			dismissProgress();
        			if (t.result!=null) {
        				for (int i = 0; i < t.result.size(); i++) {
        					int j = i+1;
        					t.result.get(i).num = mResources.getString(R.string.express_address) + j;						
        				}
        				mAddressListData = t.result;
        				setListData();
        			}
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
	}
	
    /**
     * Sends the id string unchanged; when it comes from connectWithAdapter it is a comma-joined
     * list that still ends in a comma. Status 0 triggers a traveller refetch, which in turn
     * refetches addresses outside traveller-picking mode.
     */
    private void delExpressAddress(String id) {
		if (userInfo!=null) {
			showProgress(false);
			HashMap<String, String> param = new HashMap<String, String>();
			StringBuilder sb = new StringBuilder();
			sb.append("https://api.app.example/").append("index.php/")
			  .append("user/del_express");
			param.put("user_id", userInfo.id);
			param.put("id", id);
			HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, BaseModel.class,
					new NetworkCallBack<BaseModel>() {			
				@Override
				public void onSuccess(BaseModel t) {
					dismissProgress();
					if (t.status==0) {
						getTravelersList();
					}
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
	}
	
	private void upDateExpressAddress(String newAddress) {
        // Sends nothing unless an address row was being edited and the text changed; newAddress
        // must not be null because equals is called on it.
        if (userInfo!=null&&addressId!=null&&!newAddress.equals(address)) {
        	showProgress(false);
        	HashMap<String, String> param = new HashMap<String, String>();
        	StringBuilder sb = new StringBuilder();
        	sb.append("https://api.app.example/").append("index.php/")
        	.append("user/up_express");
        	param.put("user_id", userInfo.id);
        	param.put("id", addressId);
        	param.put("address", newAddress);
        	HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, BaseModel.class,
                    new NetworkCallBack<BaseModel>() {
                        @Override
                        public void onSuccess(BaseModel t) {//成功以后返回数据
                        	dismissProgress();
                        	getExpressAddress();
                        	addressId = null;
                        	address = null;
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
		
	}

    /**
     * ids is comma-joined with a trailing comma, and an empty string returns without a request.
     */
    private void delTravelers(String ids,final String addresId,final boolean hasAddressId) {// 删除常用旅客网络请求
        int length = ids.length();
        if (length!=0) {
        	showProgress(true);
		}else {
			return;
		}
        // Drops the trailing comma, so "12,15," is sent as "12,15".
        String s = ids.substring(0, length-1);
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.app.example/").append("index.php/")
        .append("user/del_traveler");
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("user_id", userInfo.id);
        param.put("id", s);
        HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, TravelerListModel.class,
                new NetworkCallBack<TravelerListModel>() {
                    @Override
                    public void onSuccess(TravelerListModel t) {
                    	dismissProgress();
                    	// When addresses were selected too, their delete runs only after the
                    	// travellers are gone, and its success refetches the traveller list;
                    	// otherwise the traveller list is refetched here.
                    	if (hasAddressId) {
        					delExpressAddress(addresId);
        				}else {
        					getTravelersList();
        				}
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

    /**
     * Replaces the cached travellers with the server list and saves the user info locally, then
     * either fetches addresses (outside traveller-picking mode) or rebuilds directly. The right
     * button is hidden for an empty or null result. Failure only dismisses the progress indicator.
     */
    private void getTravelersList() {// 获取旅客列表网络请求
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.app.example/").append("index.php/")
        .append("user/travelers");
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("user_id", userInfo.id);
        showProgress(false);
        HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, TravelerListModel.class,
                new NetworkCallBack<TravelerListModel>() {
                    @Override
                    public void onSuccess(TravelerListModel t) {
                    	dismissProgress();
                        if (t.result != null) {
                        	if (t.result.size()==0) {
								tvRight.setVisibility(View.GONE);
							}else {
								tvRight.setVisibility(View.VISIBLE);
							}
                            userInfo.travelers = t.result;
                            if (!isSelectedEnable) {
                                getExpressAddress();//获取邮递地址
                            }else {
                            	setListData();
							}
                            FXApplication.getInstance().saveUserInfoToLocal(userInfo);// 更新用户信息
                        }else {
                        	tvRight.setVisibility(View.GONE);
                       }
                    }
                    @Override
                    public void onFailed(Object object) {
                    	dismissProgress();
                    }
                });
    }
    /**
     * Handles adapter callbacks by id: 0 adds a traveller, 1 opens the text editor with empty text
     * to add an address, and 2 deletes the current selection.
     */
    @Override
    public void connectWithAdapter(int connectId, Object data, View view) {
        switch (connectId) {
        case 0:// 添加常用旅客
            Intent intentAddTraveller = new Intent(this, EditBookerMsgActivity.class);
            intentAddTraveller.putExtra("type", 1);// 添加常用旅客
            startActivityForResult(intentAddTraveller, ADD_TRAVELLER);
            break;
        case 1://添加邮递地址
        	 AppUtils.fillMsg(TrallerListActivity.this, ADD_ADDRESS, Activity.RESULT_OK, 100,
						-1, -1, "", mResources.getString(R.string.edit_express_address), mResources.getString(R.string.express_address), false);
			break;
        case 2:// 删除所选项
        	// Deleting only works in delete mode, and an empty selection shows a toast without
        	// asking for confirmation.
        	if (mIsDelete) {
        		final ArrayList<Traveller> selectTraveller = mTrallerListAdapter.getDelTraveller();
        		if (selectTraveller.size() == 0) {
        			showToast(getResources().getString(R.string.del_traveller));// 没有选择人时不能删除
        			break;
    			}
				DialogUtils.twoButtonShow(TrallerListActivity.this,  mResources.getString(R.string.confirm_del_traveller),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StringBuilder builderTravellerId = new StringBuilder();//旅客id
						StringBuilder builderAddressId = new StringBuilder();//地址id
						boolean hasTravellerId = false;//是否有旅客id，也就是是否需要删除普通旅客
						boolean hasAddressId = false;
						// Splits the selection by whether address is null into two
						// comma-terminated id lists.
						for (Traveller traveller: selectTraveller) {
							if(traveller.address==null){
								builderTravellerId.append(traveller.id).append(",");
								hasTravellerId = true;
							}else {
								builderAddressId.append(traveller.id).append(",");
								hasAddressId = true;
							}
						}
						// With any travellers selected, the traveller delete runs first and chains
						// the address delete; otherwise only addresses are deleted.
						if (hasTravellerId) {
							delTravelers(builderTravellerId.toString(),builderAddressId.toString(),hasAddressId);
						}else {
							delExpressAddress(builderAddressId.toString());
						}
					}
				}, null);
			}
            break;
        default:
            break;
        }
    }

	@Override
	public void onItemClick(String id) {//地址列表用于订单使用时
		Intent backResult = new Intent();
        backResult.putExtra("address_id", id);
        setResult(Activity.RESULT_OK, backResult);
        finish();
	}
}
