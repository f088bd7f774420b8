/*
 * Hosts the bottom-tab screens: one fragment per navigation bar child, created on first selection,
 * added to a single container and switched by showing one and hiding the rest. fragmentList is
 * indexed the same as the bar items, and currentSelectedIndex names the visible one. Startup shows
 * tab 0, initializes JPush, shows any pending push message, checks for a newer version and, when
 * no location name is stored, starts locating with an eight-second timeout. A located city is
 * resolved through getCityId, getCityList and parseAddress, and every failing step falls back to
 * getMainData. hasLocation, shared by the location callback and the timeout handler, decides
 * whether the timeout acts and which notice the home fragment shows.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.appfunctionpart.around.AroundFragment;
import com.prilanor.android.app.fanxue.appfunctionpart.around.ManyiLoacationMannger;
import com.prilanor.android.app.fanxue.appfunctionpart.around.ManyiLocation;
import com.prilanor.android.app.fanxue.appfunctionpart.classify.ClassifyFragment;
import com.prilanor.android.app.fanxue.appfunctionpart.person.PersonFragment;
import com.prilanor.android.app.fanxue.appfunctionpart.person.UpdateVersionHelper;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.base.BaseFragment;
import com.prilanor.android.app.fanxue.base.BaseHanlder;
import com.prilanor.android.app.fanxue.database.DataBaseWorker;
import com.prilanor.android.app.fanxue.model.AddressModel;
import com.prilanor.android.app.fanxue.model.CityIdModel;
import com.prilanor.android.app.fanxue.model.CityListModel;
import com.prilanor.android.app.fanxue.model.VersionUnit;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.push.ProcessPushMessage;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.DialogUtils;
import com.prilanor.android.app.fanxue.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**  
 *  
 * <p> 主界面 主要的fragment与导航 </p>
 */
public class MainActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * <p>
	 * 用于显示的 Fragment 数组
	 */
	private ArrayList<BaseFragment> fragmentList = new ArrayList<BaseFragment>(4);

	/**
	 * <p>
	 * 底部导航栏
	 */
	private LinearLayout llNavigationBar;

	/**
	 * <p>
	 * 当前选中项位下标
	 */
	private int currentSelectedIndex;

	/**
	 * Response from getCityId, kept so parseAddress's result handler can copy its id into the
	 * application's area and location ids once the located city is found in the city list.
	 */
	private CityIdModel cityIdModel;

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_main;
	}

	@Override
	public void initIntentData(Intent intent)
	{
	}

	@Override
	public int getStatusBarTintResourceOnHighSDKVersion()
	{
		return android.R.color.transparent;
	}

	@Override
	public boolean isResertMainUIPaddingTopOnHighSDKVersion()
	{
		return false;
	}

	@Override
	public boolean isFinishedWhenReceiverSignOutBroadCastAction()
	{
		return false;
	}

	@Override
	public void onBroadCastArrval(Context context, Intent intent, String intentAction)
	{
		super.onBroadCastArrval(context, intent, intentAction);

		// On sign-out with all four slots present, tab 0 is selected first so the person fragment
		// is not the visible one; then it is removed and its slot nulled, so
		// performNavigationClick's null check builds a new PersonFragment on the next visit to tab
		// 3.
		if (intentAction.equals("fanxue.action.all.sign.out"))
		{
			// 切换至首页
			if (fragmentList.size() == 4)
			{
				performNavigationClick(0);
				// 移除个人中心
				BaseFragment fragment = fragmentList.get(3);
				if (fragment != null)
				{
					FragmentManager fragmentManager = this.getSupportFragmentManager();
					FragmentTransaction ft = fragmentManager.beginTransaction();
					ft.remove(fragment).commitAllowingStateLoss();
				}
				fragmentList.set(3, null);
			}
		}
		//清除通知栏
		else if (intentAction.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
		{
			ProcessPushMessage.clear(application);
		} else if (intentAction.equals("fanxue.action.account_modify_avatar")
				|| intentAction.equals("fanxue.action.login.login_success"))
		{
			// Slot 3 is null until tab 3 is first opened and again after sign-out, so the avatar
			// reloads only while the person fragment exists.
			PersonFragment personFragment = (PersonFragment) fragmentList.get(3);
			if (personFragment != null)
			{
				personFragment.loadAvatar();
			}
		}
	}

	@Override
	public void initViewsWhenOnCreate()
	{
		// 初始化底部栏
		initBottomNavigationBar();

		//首页视图：
		initFragment(0);
		// currentSelectedIndex starts at 0, so showing index 0 here keeps it in step with the
		// visible fragment.
		showOrHideFragment(0);

		// 初始化推送
		JPushInterface.init(this.getApplicationContext());
		// Paired with setAppOpen(false) in onDestroy.
		application.setAppOpen(true);
		// 判断是否要弹消息框
		shouldShowPushDialog();
		// 版本更新
		checkVersionUpdate();

		// 广播注册
		this.addBroadCastReceiverAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		this.addBroadCastReceiverAction("fanxue.action.account_modify_avatar");
		this.addBroadCastReceiverAction("fanxue.action.login.login_success");

		// Must run before doLocation, which posts its timeout message to mBaseHanlder.
		initHandler();
		// When a location name is already stored, no lookup runs and no timeout message is posted.
		if (TextUtils.isEmpty(FXApplication.getInstance().getLocationName()))
		{
			doLocation();
		}

	}

	/**
	 * 初始化handler
	 */
	private void initHandler()
	{
		mBaseHanlder = new BaseHanlder<MainActivity>(this) {
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// Messages are forwarded only while the reference still yields the activity, so
				// one arriving after it is gone is dropped.
				if (mRefrence != null && mRefrence.get() != null)
				{
					mRefrence.get().handlerMessage(msg);
				}
			}
		};

	}

	/**
	 * 定位超时：停止定位并加载默认城市的数据
	 */
	private void handlerMessage(Message msg)
	{
		// Handles the timeout posted by doLocation: if no location callback has arrived yet,
		// locating is stopped and default-city data loaded; if one has, its own path handles
		// loading and this does nothing.
		if (!hasLocation)
		{
			if (mLoacationMannger != null)
			{
				mLoacationMannger.stop();
			}
			getMainData();
		}
	}

	private ManyiLoacationMannger mLoacationMannger;
	private boolean hasLocation;

	/**
	 * 定位当前城市
	 */
	private void doLocation()
	{
		mLoacationMannger = new ManyiLoacationMannger(application, 2000);

		mLoacationMannger.setOnLocationReceivedListener(new ManyiLoacationMannger.OnLocationReceivedListener() {
			@Override
			public void onReceiveLocation(ManyiLocation location)
			{
				// Set even for a null location, so a later timeout does nothing and getMainData
				// shows the city-not-open notice rather than the location-failure one: a null
				// location reaches getMainData with hasLocation true, so
				// showLocationCityNotOpenDialog runs.
				hasLocation = true;
				if (location != null)
				{
					FXApplication.getInstance().setLatitude(location.getLatitude());
					FXApplication.getInstance().setLongitude(location.getLongitude());
					FXApplication.getInstance().setAddress(location.getAddress());
					FXApplication.getInstance().setLocationName(location.getCity());
					FXApplication.getInstance().setAreaName(location.getCity());
					getCityId(FXApplication.getInstance().getLocationName());
				} else
				{
					getMainData();
				}

			}
		});
		mLoacationMannger.start();
		// 8 * 1000 = 8000 ms; the message with what 0 reaches handlerMessage, which acts only if
		// hasLocation is still false.
		mBaseHanlder.sendEmptyMessageDelayed(0, 8 * 1000);

	}

	/**
	 * 判断是否需要显示消息框
	 */
	private void shouldShowPushDialog()
	{
		if (TextUtils.isEmpty(application.getPushTranslateInfo()) == false)
		{
			String msg = application.getPushTranslateInfo();
			// Cleared before showing so the same pending message is shown only once.
			application.setPushTranslateInfo(null);
			ProcessPushMessage.showWindow(application, msg);
		}
	}

	@Override
	protected void onDestroy()
	{
		// 清除所有的通知栏
		if (application != null)
		{

			application.setAppOpen(false);
			ProcessPushMessage.clear(application);
		}
		if (mBaseHanlder != null)
		{
			// Cancels a pending location timeout so handlerMessage cannot run after destruction.
			mBaseHanlder.removeCallbacksAndMessages(null);
		}
		if (mLoacationMannger != null)
		{
			mLoacationMannger.stop();
			mLoacationMannger.setOnLocationReceivedListener(null);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		DialogUtils.twoButtonShow(this, R.string.confirm_to_close_app, new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Back first asks for confirmation; only confirming clears the merchant data and
				// runs the default back handling, while the second button gets no listener.
				FXApplication.getInstance().setMerchantData(null);
				MainActivity.super.onBackPressed();
			}
		}, null);
	}

	/**
	 * <p>
	 * 初始化底部导航栏并安装相应的点击事件
	 */
	private void initBottomNavigationBar()
	{
		llNavigationBar = this.findViewById(R.id.table_bar);
		final int childCount = llNavigationBar.getChildCount();
		for (int i = 0; i < childCount; ++i)
		{
			// One null placeholder per bar child, so fragmentList's size equals the item count and
			// set(i, ...) later works for each index; the tag i is what onClick reads back as the
			// position.
			fragmentList.add(null);
			LinearLayout item = (LinearLayout) llNavigationBar.getChildAt(i);
			item.setOnClickListener(this);
			item.setTag(i);
		}
	}

	/**
	 * 
	 * <p>
	 * UI响应点击事件的时候切换相应的Fragment 视图
	 */
	private void performNavigationClick(int position)
	{
		// Re-selecting the current tab does nothing, so repeated taps never rebuild or re-show
		// fragments.
		if (position != currentSelectedIndex)
		{
			currentSelectedIndex = position;
			final int childCount = llNavigationBar.getChildCount();
			for (int i = 0; i < childCount; ++i)
			{
				LinearLayout item = (LinearLayout) llNavigationBar.getChildAt(i);
				// Each bar item must hold a RadioButton as child 0 and a TextView as child 1; the
				// selected item is checked and coloured yellow, the rest unchecked and black.
				RadioButton rb = (RadioButton) item.getChildAt(0);
				TextView tv = (TextView) item.getChildAt(1);
				boolean isChecked = i == currentSelectedIndex;
				int colorRes = isChecked ? R.color.text_color_yellow : R.color.text_black;
				rb.setChecked(isChecked);
				tv.setTextColor(mResources.getColor(colorRes));
			}
			// Fragments are created lazily on first selection, and again after sign-out empties
			// slot 3.
			if (fragmentList.get(currentSelectedIndex) == null)
			{
				initFragment(currentSelectedIndex);
			}
			showOrHideFragment(currentSelectedIndex);
		}
	}

	/**
	 * 选择的 idx 与Fragment 列表的 idx 相一致
	 * 
	 * @param idx
	 */
	private void showOrHideFragment(int idx)
	{
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		// All changes go in one transaction: the fragment at idx is shown, every other existing
		// fragment hidden, null slots skipped.
		for (int i = 0; i < fragmentList.size(); ++i)
		{
			BaseFragment fragment = fragmentList.get(i);
			if (fragment != null && idx == i)
			{
				ft.show(fragment);
			} else if (fragment != null)
			{
				ft.hide(fragment);
			}
		}
		// commitAllowingStateLoss lets the commit proceed even after the activity state is saved,
		// with the change possibly lost on restore.
		ft.commitAllowingStateLoss();
	}

	/**
	 * 初始化Fragment
	 * 
	 * @param which
	 *            选择的 Fragment
	 */
	private void initFragment(int which)
	{
		BaseFragment fragment = null;
		// The index-to-screen mapping must match the order of the bar items: 0 home, 1 classify, 2
		// around, 3 person; any other index creates nothing and leaves the slot untouched.
		switch (which)
		{
		case 0:
			fragment = new MainFragment();
			break;
		case 1:
			fragment = new ClassifyFragment();
			break;
		case 2:
			fragment = new AroundFragment();
			break;
		case 3:
			fragment = new PersonFragment();
			break;

		default:
			break;
		}

		if (fragment != null)
		{
			FragmentManager fragmentManager = this.getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			fragmentList.set(which, fragment);
			// The added fragment is not hidden here, so callers follow with showOrHideFragment to
			// hide the others.
			ft.add(R.id.frament_container, fragment).commitAllowingStateLoss();
		}
	}

	@Override
	public void onClick(View v)
	{
		// The tag is the item index set in initBottomNavigationBar.
		int position = (Integer) v.getTag();
		performNavigationClick(position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to every created fragment, not only the one that made the request, so each
		// one sees every requestCode.
		if (fragmentList != null && fragmentList.size() > 0)
		{
			for (int i = 0; i < fragmentList.size(); i++)
			{
				BaseFragment mBaseFragment = fragmentList.get(i);
				if (mBaseFragment != null)
				{
					mBaseFragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	/**
	 * 获取首页的数据
	 */
	private void getMainData()
	{
		// Default-city fallback: marks the located city as not open and sets the area name to the
		// default address; hasLocation then picks the notice, true meaning a position arrived but
		// its city was not usable, false meaning locating failed or timed out.
		FXApplication.getInstance().setIsLocationCityOpen(false);
		FXApplication.getInstance().setAreaName(FXApplication.getInstance().getResources().getString(R.string.default_address));
		// If the home fragment does not exist yet, only the application fields change.
		MainFragment mainFragment = (MainFragment) fragmentList.get(0);
		if (mainFragment != null)
		{
			mainFragment.setCityName(FXApplication.getInstance().getResources().getString(R.string.default_address));
			mainFragment.getMainPageData();
			mainFragment.getHotRecommendData();

			if (hasLocation)
			{
				mainFragment.showLocationCityNotOpenDialog();
			} else
			{
				mainFragment.showLocationFail();
			}
		}
	}

	/**
	 * 获取城市id
	 */
	private void getCityId(final String city)
	{
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("cityname", city);
		LogUtil.printLogD(city);
		String url = new StringBuilder("https://api.app.example/").append("index.php/").append("city/getcityid").toString();
		HttpRequestUtil.doHttpPostWithTimeLineMD5(url, param, CityIdModel.class, new NetworkCallBack<CityIdModel>() {
			@Override
			public void onSuccess(CityIdModel t)
			{
				dismissProgress();
				if (t.result != null && ! TextUtils.isEmpty(t.result.id))
				{
					// A returned id equal to the default area id counts as unmatched unless the
					// located name is itself the default address; so a located city mapped to the
					// default id goes to getMainData, while the default city itself continues to
					// the city list.
					if (t.result.id.equals(FXApplication.getInstance().getDefault_area_id()) && ! city.equals(FXApplication.getInstance().getResources().getString(R.string.default_address)))
					{
						getMainData();
					} else
					{
						// Stored before getCityList so parseAddress's result handler can read its
						// id later.
						cityIdModel = t;
						getCityList();
					}

				} else
				{
					getMainData();
				}

			}

			@Override
			public void onFailed(Object object)
			{
				getMainData();
			}
		});
	}

	/**
	 * 获取城市列表
	 */
	private void getCityList()
	{
		HashMap<String, String> param = new HashMap<String, String>();
		String url = new StringBuilder("https://api.app.example/").append("index.php/").append("city/lists").toString();
		HttpRequestUtil.doHttpPostWithTimeLineMD5(url, param, CityListModel.class, new NetworkCallBack<CityListModel>() {
			@Override
			public void onSuccess(CityListModel t)
			{
				// result holds the city-list JSON text that parseAddress reads.
				if (!TextUtils.isEmpty(t.result))
				{
					parseAddress(t.result);
				} else
				{
					getMainData();
				}

			}

			@Override
			public void onFailed(Object object)
			{
				getMainData();
			}
		});
	}

	private BaseHanlder<MainActivity> mBaseHanlder = null;

	/**
	 * 把全国城市拼音字母首字母
	 */
	private static final String[] CITY_INITIALS = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
			"X", "Y", "Z" };

	/**
	 * 解析城市地址信息
	 * 
	 * @param result
	 */
	private void parseAddress(final String result)
	{
		DataBaseWorker.startWorking(new DataBaseWorker.DataBaseCallBack<ArrayList<AddressModel>>() {

			@Override
			public java.util.ArrayList<AddressModel> asynchronousOperate()
			{
				ArrayList<AddressModel> addressList = null;
				try
				{
					// Expects an object keyed by initial letter, each an array of entries with id
					// and area_name. A JSONException after the list is created returns the part
					// parsed so far; one thrown by this constructor returns null.
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject != null)
					{
						addressList = new ArrayList<AddressModel>();
						for (int i = 0; i < CITY_INITIALS.length; i++)
						{
							final String firstChar = CITY_INITIALS[i];
							if (jsonObject.has(firstChar))
							{
								JSONArray jsonArray = jsonObject.getJSONArray(firstChar);
								if (jsonArray != null && jsonArray.length() > 0)
								{

									for (int j = 0; j < jsonArray.length(); j++)
									{
										AddressModel mAddressModel = new AddressModel();
										JSONObject jt = jsonArray.getJSONObject(j);
										if (jt.has("id"))
										{
											mAddressModel.id = Integer.parseInt(jt.getString("id"));
										}
										// SX records the letter the entry was listed under; an
										// entry lacking id or area_name keeps the model's default
										// for that field.
										mAddressModel.SX = firstChar;
										if (jt.has("area_name"))
										{
											mAddressModel.name = jt.getString("area_name");
										}
										addressList.add(mAddressModel);
									}
								}
							}

						}
					}

				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				return addressList;
			}

			@Override
			public void handleResultBack(ArrayList<AddressModel> t)
			{

				if (t != null)
				{
					for (int i = 0; i < t.size(); i++)
					{
						// The first entry whose name exactly equals the located city name wins;
						// the ids stored come from cityIdModel, not from the matched entry. No
						// match, or a null list, falls through to getMainData.
						if (t.get(i).getName().equals(FXApplication.getInstance().getLocationName()))
						{
							MainFragment mainFragment = (MainFragment) fragmentList.get(0);
							FXApplication.getInstance().setArea_id(cityIdModel.result.id);
							FXApplication.getInstance().setLocation_id(cityIdModel.result.id);
							if (mainFragment != null)
							{
								mainFragment.setCityName(FXApplication.getInstance().getLocationName());
								mainFragment.getMainPageData();
								mainFragment.getHotRecommendData();//获取推荐

							}
							// Marks the located city open, the reverse of getMainData's flag, then
							// returns so the fallback below is skipped.
							FXApplication.getInstance().setIsLocationCityOpen(true);
							return;
						}
					}
				}
				getMainData();
			}
		}, "");

	}

	/**
	 * 版本更新
	 */
	private void checkVersionUpdate()
	{
		HashMap<String, String> param = new HashMap<String, String>();
		String url = new StringBuilder("https://api.app.example/").append("index.php/").append("index/apk_version").toString();
		HttpRequestUtil.doHttpPostWithTimeLineMD5(url, param, VersionUnit.class, new NetworkCallBack<VersionUnit>() {
			@Override
			public void onSuccess(VersionUnit t)
			{
				// Only a strictly higher server version prompts an update; a failed request is
				// ignored.
				if (t.result != null && t.result.version > AppUtils.getVersion(application))
				{
					findNewVersion(t.result.url, t.result.method);
				}
			}

			@Override
			public void onFailed(Object object)
			{
			}
		});
	}

	private void findNewVersion(final String loadUrl, int method)
	{
		// method 0 offers a two-button dialog; any other method uses a single-button dialog on
		// Wi-Fi and a two-button one otherwise, each confirm calling
		// UpdateVersionHelper.beginUpdate with the given url.
		if (method == 0)
		{
			DialogUtils.twoButtonShow(this, R.string.find_new_version_allow_to_update, new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					UpdateVersionHelper.beginUpdate(loadUrl, application);
				}
			}, null);
		} else
		{
			if (AppUtils.isWifiAvailable(this))
			{
				DialogUtils.oneButtonShow(this, R.string.find_new_version_allow_to_update, new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						UpdateVersionHelper.beginUpdate(loadUrl, application);
					}
				});
			} else
			{
				DialogUtils.twoButtonShow(this, R.string.find_new_version_allow_to_update, new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						UpdateVersionHelper.beginUpdate(loadUrl, application);
					}
				}, null);
			}
		}
	}

}
