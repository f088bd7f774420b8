/*
 * Shows the user's plans month by month: a calendar sits as the header of a swipe-to-delete list,
 * and the mode flags read from the arguments decide whether tapping a day picks a date for the
 * host activity or adds a plan for an activity. When the calendar reports a month change, cached
 * data is shown at once and the month is fetched from the server if it has not been fetched yet.
 * Each reply rebuilds three per-month caches: the circled activity days, the planned days and the
 * plan list. The calendar reads these caches back through the listener methods. Adding, deleting
 * and signing in update those caches or the plan objects locally, and a broadcast from other pages
 * marks the caches stale so that they are cleared and refetched on the next resume.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.PlanAdapter;
import com.prilanor.android.app.fanxue.appfunctionpart.main.VenuesOrActivityDetailActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseFragment;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.model.AddPlanModel;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.Plan;
import com.prilanor.android.app.fanxue.model.PlanUintModel;
import com.prilanor.android.app.fanxue.model.PlanUnit;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.DateFormateUtils;
import com.prilanor.android.app.fanxue.utils.DialogUtils;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.widget.deletelistview.DeleteInterface;
import com.prilanor.android.app.fanxue.widget.deletelistview.DeleteItem;
import com.prilanor.android.app.fanxue.widget.deletelistview.DeleteListView;
import com.prilanor.android.app.fanxue.widget.deletelistview.SwipeMenu;
import com.prilanor.android.app.fanxue.widget.other.OnLoadingBar;
import com.prilanor.android.app.fanxue.widget.other.VPCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**根据日历的模式（制定计划/选择日期）进行相关操作，并显示用户的计划列表*/
@SuppressLint("UseSparseArrays")
public class MyPlanFragment extends BaseFragment implements View.OnClickListener,
		DeleteListView.OnMenuItemClickListener,// 右侧删除的回调
		VPCalendar.OnDateOperateListener,// calendar附加的回调
		ConnectWithAdapterIF,// adapter和fragment进行通信的接口
		AdapterView.OnItemClickListener// 侧滑列表的点击回调
{

	private boolean isMakePlan = false;// true 设置计划的模式
	private boolean isChoiseDate = false;// true 选择日期的模式
	private String actvitiy_id;
	/**
	 * Days of a month that already hold a plan, taken from the last two characters of each
	 * plan_date; keyed by buildCacheDataKey like the other caches.
	 */
	private HashMap<Integer, ArrayList<Integer>> selectedMap = new HashMap<Integer, ArrayList<Integer>>();
	/**
	 * Days of a month that fall inside the activity's date range and are drawn circled; only these
	 * days let the user add a plan or pick a date.
	 */
	private HashMap<Integer, ArrayList<Integer>> canSelectedMap = new HashMap<Integer, ArrayList<Integer>>();
	private HashMap<Integer, ArrayList<Plan>> planDataMap = new HashMap<Integer, ArrayList<Plan>>();//plan缓存
	
	/**
	 * Its key set records which months have been fetched, so onMonthChanged can skip a request;
	 * the value is always true. The eviction in clearOldCacheWhenArrvalLimit counts and removes
	 * entries here.
	 */
	private HashMap<Integer, Boolean> hasRequireDateMap = new HashMap<Integer, Boolean>();
	
	private PlanAdapter mPlanAdapter;
	private View fragmentView;
	private VPCalendar mVpCalendar;
	private DeleteListView mListView;
	private OnLoadingBar mLoadingBar;
	private int currentYear;// 当前年份
	private int currentMonth;// 当前月份
	private String start_date;
	private TextView month_tv;
	
	/**
	 * Set by the receiver below and consumed in onResume, so a change made elsewhere costs one
	 * refetch when the page is visible again rather than one per broadcast.
	 */
	private boolean mayDataChangedWhenOtherPageModifyPlan;
	

	// 其他页面修改了计划后会发出广播，这里标记计划数据需要重新拉取
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if ("fanxue.action.plan.may.changed".equals(intent.getAction())) {
				//这里只做标记，在onResume时释放缓存并重新拉取数据
				mayDataChangedWhenOtherPageModifyPlan = true;
			}
		};
	};

	/**
	 * 按plan_time升序排列计划
	 */
	private static final Comparator<Plan> comparator = new Comparator<Plan>() {
		@Override
		public int compare(Plan lhs, Plan rhs) {
			// A null plan_time on either side is compared as "0". The comparison is on strings, so
			// values of different length order by character, not by number.
			String timea = lhs.plan_time == null ? "0" : lhs.plan_time;
			return timea.compareTo(rhs.plan_time == null ? "0" : rhs.plan_time);
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.fragment_my_plan;
	}

	@Override
	public void resertViewsPaddingTopToFitStatusBarTint(int statusBarHeight) {
		// Uses fragmentView, so this only works after initViewsWhenOnCreateView has stored the
		// root view.
		View view_fit_statusbar = fragmentView.findViewById(R.id.view_fit_statusbar);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view_fit_statusbar.getLayoutParams();
		lp.height = statusBarHeight;
		view_fit_statusbar.setLayoutParams(lp);
		view_fit_statusbar.setVisibility(View.VISIBLE);
	}

	@Override
	public void initArgumentData(Bundle bundle) {
		// Both flags default to false, which gives a plain plan list where tapping a calendar day
		// does nothing.
		isMakePlan = bundle.getBoolean("isMakePlan", false);
		isChoiseDate = bundle.getBoolean("isChoiseDate", false);
		actvitiy_id = bundle.getString("actvitiy_id");
		start_date = bundle.getString("start_date");
	}

    @Override
    public void onResume()
    {
        super.onResume();
		
		if(mayDataChangedWhenOtherPageModifyPlan){
			//其他页面修改过计划，释放Plan的缓存并重新拉取
			mayDataChangedWhenOtherPageModifyPlan = false;
			
			restrtCacheData();
		}

    }
	
	@Override
	public void initViewsWhenOnCreateView(View view, LayoutInflater inflater) {
		this.fragmentView = view;
		view.findViewById(R.id.ibtn_left).setOnClickListener(this);
		((TextView) view.findViewById(R.id.tv_center)).setText(!isChoiseDate ? R.string.my_plan : R.string.date_pick);
		month_tv = view.findViewById(R.id.my_plan_month);
		mListView = view.findViewById(R.id.DeleteListView);
		// The calendar must exist before the adapter is built, because PlanAdapter is given
		// mVpCalendar.
		addCalendarViewHead(view);
		// Starts with an empty list so that the list and its header are shown before any reply
		// arrives.
		setListAdapter(new ArrayList<Plan>());//初始化adapter
		mListView.setMenuCreator(new DeteInterface());// 侧滑的回调
		mListView.setOnMenuItemClickListener(this);// 侧滑菜单的点击
		mListView.setOnItemClickListener(this);// 下方计划列表的点击
		mVpCalendar.setOnDateOperateListener(this);// 日历滑动监听
		mVpCalendar.setCurrentDate(start_date); // 设置日历最初当前日期
		// Registered here and unregistered in onDestroy; that pair keeps the receiver bound to
		// this fragment's activity for its whole life.
		getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter("fanxue.action.plan.may.changed"));
		mLoadingBar = view.findViewById(R.id.load_bar);
		// mLoadingBar is assigned after setCurrentDate, so getMyPlan and its callbacks check it
		// for null.
		mLoadingBar.startLoad();
	}

	private void setListAdapter(ArrayList<Plan> list) {
		// A new adapter is built each time the list changes month or content, rather than swapping
		// data inside the old one.
		mPlanAdapter = new PlanAdapter(getActivity(), mVpCalendar, list);
		mPlanAdapter.setConnectWithAdapterIF(this);// 实现adapter和fragment的接口简介通信
		mListView.setAdapter(mPlanAdapter);
	}

	@Override
	public void onDestroy() {
		// getActivity() can be null once detached, and then the unregister is skipped.
		if (mBroadcastReceiver != null && getActivity() != null) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

	/**通过添加日历作为listview的headView*/
	private void addCalendarViewHead(View view) {
		mVpCalendar = (VPCalendar) getActivity().getLayoutInflater().inflate(R.layout.layout_my_calendar, null);
		// Day taps are enabled in both choose-date and make-plan modes and disabled otherwise.
		mVpCalendar.setSelectedDateEnable(isChoiseDate ? true : isMakePlan ? true : false);// 在选择日期和设置计划模式的时候，都可以进行点击,其他状态设置都会使选择日期变成不可用状态
		mListView.addHeaderView(mVpCalendar);
	}
	
	private void managerPlan(final int year, final int month, final int day, boolean hasSelected, boolean canSelected) {
		// Only circled days act: one already planned for this activity shows a toast, any other
		// asks for confirmation and then calls addToPlan. Days that are not circled are ignored
		// here.
		if (canSelected && isPlanInChoisedDay(year, month, day)) {// canSelect 是圈圈圈起来的日期
			showToast(R.string.this_activity_is_int_your_plan);
		} else if (canSelected) {
			DialogUtils.twoButtonShow(getActivity(), R.string.confirm_add_this_plan, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addToPlan(year, month, day);
				}
			}, null);
		}
	}

	private boolean isPlanInChoisedDay(int year, int month, int day) {
		Integer key = buildCacheDataKey(year, month);
		if (planDataMap.containsKey(key)) {
			ArrayList<Plan> listPlan = planDataMap.get(key);
			for (int i = 0; i < listPlan.size(); i++) {
				Plan plan = listPlan.get(i);
				// Reads only the cached month and matches the day by the last two characters of
				// plan_date, so a plan_date ending in "09" matches day 9.
				if (plan.plan_date != null && plan.plan_date.length() > 3) {
					try {
						// A plan_date whose last two characters are not digits throws here; the
						// catch skips that plan and the loop goes on.
						int matchDay = Integer.parseInt(
								plan.plan_date.substring(plan.plan_date.length() - 2, 
										plan.plan_date.length()));
						if (matchDay == day && actvitiy_id.equals(plan.activity_id)) {
							return true;
						}
					} catch (Exception e) {

					}
				}
			}
		}
		return false;
	}

	/**
	 * Month keys are year*100+month, so they sort in calendar order. For example, year 7 month 12
	 * gives 712 and the month after gives 801. This ordering is what the eviction below relies on.
	 */
	private Integer buildCacheDataKey(int year, int month){
		return year * 100 + month;
	}
	
	private ArrayList<Integer> getSelectedLits(int year, int month) {
		Integer key = buildCacheDataKey(year, month);
		// Returns null for a month that has not been cached, and callers must allow for that.
		return selectedMap.containsKey(key) ? selectedMap.get(key) : null;
	}

	private ArrayList<Integer> getCanSelectedLits(int year, int month) {
		Integer key = buildCacheDataKey(year, month);
		return canSelectedMap.containsKey(key) ? canSelectedMap.get(key) : null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_left:
			if (mFragmentConnectIF != null) {
				// Code 11 asks the host activity to handle the back button.
				mFragmentConnectIF.onFragmentCallActivity(11, null);
			}
			break;
		default:
			break;
		}
	}

	private void planSignUp(final Plan plan) {
		StringBuilder sb = new StringBuilder();
		sb.append("https://api.app.example/" + "index.php/").append("user/check"); // 签到
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", FXApplication.getInstance().getUserInfo().id);
		map.put("plan_id", plan.id);
		// The progress dialog is shown before the request and dismissed in both callbacks.
		showProgress(false);
		HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), map, BaseModel.class,
				new NetworkCallBack<BaseModel>() {
					@Override
					public void onSuccess(BaseModel t) {
						dismissProgress();
						// Status 2 means signed in; only the local plan object is changed and the
						// list redrawn, with no refetch.
						plan.status = 2;
						mPlanAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailed(Object object) {
						dismissProgress();
						// A null failure object means the request itself failed; otherwise it is a
						// BaseModel carrying the server's error text. The same split is used by
						// every request here.
						if (object == null) {
							showNetWorkErrorToast();
						} else {
							BaseModel baseModel = (BaseModel) object;
							showToast(baseModel.error);
						}
					}
				});
	}

	private void deletePlan(final Plan plan) {
		StringBuilder sb = new StringBuilder();
		sb.append("https://api.app.example/" + "index.php/").append("user/delete_plan");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", FXApplication.getInstance().getUserInfo().id);
		map.put("plan_id", plan.id);
		LogUtil.printLogD("plan_id:::" + plan.id);
		// The deleted plan belongs to the month shown when it is deleted, so that year and month
		// form the key, even if the user swipes to another month before the reply.
		final Integer key = buildCacheDataKey(currentYear, currentMonth);
		showProgress(false);
		HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), map, BaseModel.class,
				new NetworkCallBack<BaseModel>() {
					@Override
					public void onSuccess(BaseModel t) {
						dismissProgress();
						// If the month was evicted meanwhile, the removal works on a throwaway
						// list, and the calendar and list are still refreshed.
						ArrayList<Plan> planList = planDataMap.containsKey(key) ? planDataMap.get(key) : new ArrayList<Plan>();
						if (planList.contains(plan)) {
							planList.remove(plan);
						}

						ArrayList<Integer> listSelected = selectedMap.containsKey(key) ? selectedMap.get(key) : new ArrayList<Integer>();
						// The loop removes one occurrence of the deleted day, so a day holding two
						// plans keeps its mark after one is deleted.
						if (plan.plan_date != null && plan.plan_date.length() > 3 && listSelected.size() > 0) {
							int deleteDay = Integer.parseInt(plan.plan_date.substring(plan.plan_date.length() - 2,
									plan.plan_date.length()));
							for (int i = 0; i < listSelected.size(); i++) {
								if (listSelected.get(i) == deleteDay) {
									listSelected.remove(i);
									break;
								}
							}
						}
						mVpCalendar.refresh();
						// The list is rebuilt only if the month shown is still the one the plan
						// was deleted from; otherwise it would show another month's plans.
						if (key.equals(buildCacheDataKey(currentYear, currentMonth))) setListAdapter(planList);
					}

					@Override
					public void onFailed(Object object) {
						dismissProgress();
						if (object == null) {
							showNetWorkErrorToast();
						} else {
							BaseModel baseModel = (BaseModel) object;
							showToast(baseModel.error);
						}
					}
				});
	}
	
	private void addToPlan(final int year, final int month, final int day) {
		if (isMakePlan) {
			// Adding works only in make-plan mode and only when the date converts to a positive
			// time in seconds.
			long planTime = DateFormateUtils.format2TimeSeconds(year, month, day);
			if (planTime > 0) {
				StringBuilder sb = new StringBuilder();
				sb.append("https://api.app.example/" + "index.php/").append("user/add_plan");

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", FXApplication.getInstance().getUserInfo().id);
				map.put("activity_id", actvitiy_id);
				map.put("plan_time", String.valueOf(planTime));
				LogUtil.printLogD("plan_time:::" + planTime + "++++actvitiy_id:::" + actvitiy_id);
				showProgress(false);
				HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), map, AddPlanModel.class,
						new NetworkCallBack<AddPlanModel>() {
							@Override
							public void onSuccess(AddPlanModel t) {
								dismissProgress();
								// A success reply with a null result changes nothing.
								if (t.result != null) {
									/**添加plan的数据时，对其重新设置对应的日期数据列表*/
									Integer key = buildCacheDataKey(year, month);
									// Uses the tapped day's year and month, not the shown month.
									// The new plan is appended, and the list is re-sorted and
									// stored back so that it stays ordered by plan_time.
									ArrayList<Plan> planList = planDataMap.containsKey(key) ? planDataMap.get(key) : new ArrayList<Plan>();
									for (int i = 0; i < planList.size(); i++) {
										LogUtil.printLogI("planList.get(i).plan_date原来=" + planList.get(i).plan_date);
									}
									planList.add(t.result);
									for (int i = 0; i < planList.size(); i++) {
										LogUtil.printLogI("planList.get(i).plan_dateADD=" + planList.get(i).plan_date);
									}
									
									sortPlanByPlanTime(planList);
									planDataMap.put(key, planList);
									// The day is added to the month's existing planned-day list
									// when one is cached, so the calendar marks it on refresh.
									ArrayList<Integer> list = selectedMap.containsKey(key) ? selectedMap.get(key) : new ArrayList<Integer>();
									Plan plan = t.result;
									if (plan.plan_date != null && plan.plan_date.length() > 3) {
										list.add(Integer.parseInt(plan.plan_date.substring(plan.plan_date.length() - 2,
												plan.plan_date.length())));// 取plan_date最后两位作为日
									}
									mVpCalendar.refresh();
									// As in deletePlan, the list is replaced only when the reply's
									// month is still shown.
									if (key.equals(buildCacheDataKey(currentYear, currentMonth))) setListAdapter(planList);
								}
							}

							@Override
							public void onFailed(Object object) {
								dismissProgress();
								if (object == null) {
									showNetWorkErrorToast();
								} else {
									BaseModel baseModel = (BaseModel) object;
									showToast(baseModel.error);
								}
							}
						});
			}
		}
	}
	
	/**获取月份的Plan数据*/
	private void getMyPlan(final int currentYear, final int currentMonth) {

		if(mLoadingBar != null){
			mLoadingBar.startLoad();
		}
		StringBuilder sb = new StringBuilder();
		sb.append("https://api.app.example/" + "index.php/").append("user/my_plan");

		HashMap<String, String> map = new HashMap<>();
		map.put("user_id", FXApplication.getInstance().getUserInfo().id);
		// Without an activity id the request carries only the user, so plans of all activities
		// come back.
		if (!TextUtils.isEmpty(actvitiy_id)) {
			map.put("activity_id", actvitiy_id);
		}
		int nextYear = currentYear;
		int nextMonth = currentMonth;

		// The range runs from this month to the next; month 12 rolls over, so year 7 month 12
		// sends "7-12" and "8-1". Months are not zero-padded.
		if (currentMonth == 12) {
			nextYear++;
			nextMonth = 1;
		} else {
			nextMonth++;
		}
		String month_start = currentYear + "-" + currentMonth;
		String month_end = nextYear + "-" + nextMonth;
		map.put("month_start", month_start);
		map.put("month_end", month_end);
		HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), map, PlanUintModel.class,
				new NetworkCallBack<PlanUintModel>() {
					@Override
					public void onSuccess(PlanUintModel t) {
						// Marks the month as fetched before upDateUI, so the eviction inside it
						// counts this month.
						Integer key = buildCacheDataKey(currentYear, currentMonth);
						hasRequireDateMap.put(key, true);
						if(mLoadingBar != null){
							mLoadingBar.stopLoadLoad();
						}
						// Passes the requested year and month, which may differ from the month
						// shown by the time the reply arrives.
						upDateUI(t, currentYear, currentMonth);
					}

					@Override
					public void onFailed(Object object) {
						if(mLoadingBar != null){
							mLoadingBar.stopLoadLoad();
						}
						if (object == null) {
							showNetWorkErrorToast();
						} else {
							BaseModel baseModel = (BaseModel) object;
							showToast(baseModel.error);
						}
					}
				});
	}
	
	/**当缓存达到上线的时候，会对Cache做出清除，这里清除离对应日期最远的数据*/
	private void clearOldCacheWhenArrvalLimit(int currentYear, int currentMonth) {

		// Runs once five or more months have been fetched, and drops one month from all four
		// caches each time.
		if(hasRequireDateMap.size() >= 5){
			LogUtil.printLogD("perpare delete cache");
			
			Integer key = buildCacheDataKey(currentYear, currentMonth);
			boolean shouldDeleteTop = true;
			Integer topKey = -1;
			Integer bottomKey = Integer.MAX_VALUE;
			for (Map.Entry<Integer, Boolean> entry : hasRequireDateMap.entrySet()) {
				Integer currentKey = entry.getKey();
				
				// shouldDeleteTop stays true only when no cached key is below the requested one,
				// that is when the requested month is the earliest.
				if(key > currentKey){
					shouldDeleteTop = false;
				}
				
				if(currentKey > topKey){
					topKey = currentKey;
				}
				
				if(currentKey < bottomKey){
					bottomKey = currentKey;
				}
			}
			
			// The month furthest from the request is dropped: with keys 701 to 705 and a request
			// for 703, key 701 goes; with a request for 701, key 705 goes. Because there are five
			// or more distinct keys, the requested month is never the one removed.
			if(!shouldDeleteTop){
				topKey = bottomKey;
			}
			
			// Removing the key from hasRequireDateMap also makes onMonthChanged fetch that month
			// again later.
			hasRequireDateMap.remove(topKey);
            if (canSelectedMap.containsKey(topKey)){
                canSelectedMap.remove(topKey);
            }
            if (selectedMap.containsKey(topKey)){
                selectedMap.remove(topKey);
            }
            if (planDataMap.containsKey(topKey)){
                planDataMap.remove(topKey);
            }
		}
	}
	
	/**
	 * 根据对应日期从网络上拉取到的数据，对缓存列表进行恢复，由于数据可能不存在于缓存列表
	 * 这里先通过查看缓存缓存列表来恢复，之后从网络上拉取到的数据，把它重新应用到上面
	 * 要更新的部分数据包括：
	 * 		1. canSelectedMap 可以被选中显示的日期(活动计划的日期合集)
	 * 		2. selectedMap 已经被选中的日期(根据plan_date显示)要显示在对应日期的圈圈的合集
	 * 		3. planDataMap 用户的计划列表
	 * */
	private void upDateUI(PlanUintModel t, int currentYear, int currentMonth) {
		if (t.result != null) {//根据返回来的数据重新对数据缓存进行填充
			// 判断所有月份活动列表中是否包含对应月份活动，不包含不显示横线
			boolean isShownMonth = currentYear == this.currentYear && currentMonth == this.currentMonth;// 回复的月份仍在显示
			if (isShownMonth && t.result != null && t.result.list != null && t.result.list.size() != 0) {
				mVpCalendar.setLineVisible(true); //显示下方的指示线
			} else if (isShownMonth) {
				mVpCalendar.setLineVisible(false);
			}
			
			Integer key = buildCacheDataKey(currentYear, currentMonth);
			
			// Eviction runs before the caches are filled, so the month being filled is never
			// removed.
			clearOldCacheWhenArrvalLimit(currentYear, currentMonth);
			
			PlanUnit mPlanUnit = t.result;
			
			if (mPlanUnit.acti_info != null) {
				boolean isTimeOk = true;
				// Dates of six characters or fewer are rejected before splitting.
				if (mPlanUnit.acti_info.start_date == null || mPlanUnit.acti_info.start_date.length() <= 6) {
					isTimeOk = false;
				}

				if (mPlanUnit.acti_info.end_date == null || mPlanUnit.acti_info.end_date.length() <= 6) {
					isTimeOk = false;
				}

				if (isTimeOk) {
					int startDay = 0;
					int endDay = 0;
					int targetStartMonth = 0;
					
					boolean isTimeValid = true;
					try {
						// Dates are split on "-": index 1 is the month and index 2 the day. The
						// end date's month is not read, and any parse error leaves the range
						// unused.
						String[] timeStart = mPlanUnit.acti_info.start_date.split("-");
						targetStartMonth = Integer.parseInt(timeStart[1]);
						startDay = Integer.parseInt(timeStart[2]);
						String timeEnd[] = mPlanUnit.acti_info.end_date.split("-");
						endDay = Integer.parseInt(timeEnd[2]);
					} catch (Exception e) {
						isTimeValid = false;
					}

					// The range is only applied to the month the activity starts in; start day 10
					// and end day 12 add 10, 11 and 12.
					if (isTimeValid && targetStartMonth == currentMonth && startDay != 0 && endDay != 0) {
						ArrayList<Integer> list = new ArrayList<>();
						if(canSelectedMap.containsKey(key)){
							list = canSelectedMap.get(key);
						}
						
						// Days are appended to any list already cached for the month, not
						// replacing it.
						for (int i = startDay; i <= endDay; i++) {
							list.add(i);//把活动可以选择的日期用颜色圈起来
						}
						
						canSelectedMap.put(key, list);//更新活动计划列表
					}

				}
			}
			
			// The cached list objects are reused, cleared and refilled, so each map keeps the same
			// list object for the month.
			ArrayList<Integer> listSelected = new ArrayList<>();//所有的计划日期的合集(用于获取缓存中恢复数据，再填进去)
			if(selectedMap.containsKey(key)){
				listSelected = selectedMap.get(key);
			}

			listSelected.clear();//先清空旧的数据

			ArrayList<Plan> planList = new ArrayList<>();//计划列表的数据(用于获取缓存中恢复数据，再填进去)
			if(planDataMap.containsKey(key)){
				planList = planDataMap.get(key);
			}
			// A month with no plans in the reply ends up with empty lists.
			planList.clear();//把本月的计划数据也给清除
			
			if (mPlanUnit.list != null) {
				for (int i = 0; i < mPlanUnit.list.size(); i++) {
					Plan plan = mPlanUnit.list.get(i);
					if (plan.plan_date != null && plan.plan_date.length() > 3) {
						listSelected.add(Integer.parseInt(plan.plan_date.substring(plan.plan_date.length() - 2,
								plan.plan_date.length())));
					}
				}
				
				planList.addAll(mPlanUnit.list);
			}
			
			selectedMap.put(key, listSelected);//刷新缓存数据
			sortPlanByPlanTime(planList);//按计划时间排序
			planDataMap.put(key, planList);//刷新缓存数据

			// In choose-date mode the plan list is never shown; otherwise only the shown month's
			// reply replaces the list.
			if (!isChoiseDate && isShownMonth) {
				// 当不是选择时间跳进来的时候就显示日期列表（只显示当前所在月份的）
				setListAdapter(planList);
			}
			mVpCalendar.refresh();//最后刷新日历
		}
	}
	
	private void sortPlanByPlanTime(ArrayList<Plan> planList){
		// Empty or null lists are skipped.
		if(planList != null && planList.size() > 0){
			LogUtil.printLogD("do sort plan");
			Collections.sort(planList, comparator);
		}
	}

	private class DeteInterface implements DeleteInterface {

		/**
		 * 计划列表的侧滑删除菜单
		 */
		@Override
		public void create(SwipeMenu menu) {
			DeleteItem deleteItem = new DeleteItem(application);
			// One delete item, 90 dp wide with an icon, is the only entry in the swipe menu of
			// each row.
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x66, 0x33)));// 设置背景颜色
			deleteItem.setWidth(AppUtils.dp2px(application, 90));
			deleteItem.setIcon(R.drawable.ic_delete);
			menu.addMenuItem(deleteItem);
		}

	}

	/**
	 * 侧滑菜单点击，删除对应位置的计划
	 * */
	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// The menu reports the row's position in the adapter, so no header offset is subtracted
		// here, unlike onItemClick.
		Plan plan = mPlanAdapter.getItem(position);
		if(plan != null){
			deletePlan(plan);
		}
		// Returning true is passed back to DeleteListView.
		return true;
	}

	@Override
	public void onMonthChanged(int year, int month) {
		currentYear = year;
		currentMonth = month;
		month_tv.setText("" + month);// 设置当前月份
		ArrayList<Plan> planList = null;
		Integer key = buildCacheDataKey(year, month);
		// planList stays null when the month is not cached or in choose-date mode, and that null
		// is passed to setListAdapter.
		if (planDataMap.containsKey(key) && !isChoiseDate) {
			planList = planDataMap.get(key);
		}
		
		if (mPlanAdapter != null && !isChoiseDate) {
			setListAdapter(planList);
		}
		
		// The request is sent only for months not yet fetched; cached months show without a
		// request until evicted or reset.
		if(!hasRequireDateMap.containsKey(key)){
			getMyPlan(currentYear, currentMonth);// 获取我的计划
		}
	}

	/**
	 * 日历中的日期被点击的回调
	 */
	@Override
	public void onDateSelected(int year, int month, int day, boolean hasSelected, boolean canSelected) {
		// In choose-date mode a circled day is sent to the host as code 12 with an unpadded
		// "year-month-day" string, such as "7-3-5". Any other tap goes to managerPlan.
		if (canSelected && isChoiseDate) {
			if (mFragmentConnectIF != null) {
				mFragmentConnectIF.onFragmentCallActivity(12, year + "-" + month + "-"
						+ day);
			}
		} else {
			managerPlan(year, month, day, hasSelected, canSelected);
		}
	}

	@Override
	public ArrayList<Integer> getSelectedDaysList(int year, int month) {
		// Returning null in choose-date mode makes the calendar draw no planned-day marks.
		return !isChoiseDate ? getSelectedLits(year, month) : null;// 选择时间的模式下不显示已选日期
	}

	@Override
	public ArrayList<Integer> getCanBeSelectedDaysList(int year, int month) {
		return getCanSelectedLits(year, month);
	}

	/**
	 * adapter 和fragment进行通信的接口
	 */
	@Override
	public void connectWithAdapter(int connectId, Object data, View view) {
		switch (connectId) {
		case 100:// 点击计划的操作按钮
			Plan plan = (Plan) data;
			// A signed-in plan opens the comment page and a plan not yet signed in is signed in.
			// Other status values do nothing.
			if (plan.status == 2) {// 已签到
				Intent intentComment = new Intent(getActivity(), CommentActivity.class);
				intentComment.putExtra("activity_id", plan.activity_id);
				intentComment.putExtra("plan_id", plan.id);
				getActivity().startActivity(intentComment);
			} else if (plan.status == 1) {// 已添加计划，还没有签到
				// 出现签到按钮点击的时候进行签到网络请求
				planSignUp(plan);
			}
			break;
		case 101://点击跳转到活动详情
			Plan plan_ = (Plan) data;
			Intent intentPlanDetail = new Intent(getActivity(), VenuesOrActivityDetailActivity.class);
			intentPlanDetail.putExtra("activity_id", plan_.activity_id);
			getActivity().startActivity(intentPlanDetail);
			break;
		default:
			break;
		}
	}
	
	private void restrtCacheData(){
		LogUtil.printLogD("resert plan data");
		// All four caches are cleared together, so only the shown month is fetched again and other
		// months refetch when swiped to.
		hasRequireDateMap.clear();
		canSelectedMap.clear();
		selectedMap.clear();
		planDataMap.clear();
		getMyPlan(currentYear, currentMonth);
	}

	/**
	 * 下方计划列表跳转到活动详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The calendar header takes the first list positions, so the header count is subtracted to
		// get the adapter index.
		int i = position - mListView.getHeaderViewsCount();
		Plan plan = mPlanAdapter.getItem(i);
		connectWithAdapter(101, plan, null);
	}

}
