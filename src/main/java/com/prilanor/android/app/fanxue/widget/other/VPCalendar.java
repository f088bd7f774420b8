/*
 * Shows a month calendar as a ViewPager whose pages are months: limitYearCount years of twelve
 * pages each, with the current year as the middle year. Turning to a page runs onPageSelected. It
 * works out the year and month from the position and asks OnDateOperateListener for the selected
 * and selectable days, then setMonthData rebuilds one shared cell list and resizes the pager.
 * Every page's GridView uses the same ViewGridAdapter, list and day maps, so all pages draw
 * whatever month was built last. Taps on day cells go back to the listener, and refresh re-reads
 * the day lists for the shown month.
 */
package com.prilanor.android.app.fanxue.widget.other;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class VPCalendar extends FrameLayout implements ViewPager.OnPageChangeListener {

	/**
	 * currentMonth is 1-based (1 to 12) and currentYear is a full year; they feed the title, the
	 * day count and every listener call.
	 */
	private int currentMonth, currentYear;
	private TextView tvTitle;
	private View line;

	private ViewPager mViewPager = null;
	/**
	 * Cells of the shown month in grid order: seven weekday headers, one EMPTY per blank before
	 * day 1, then "1" up to the month's last day. The grid adapter holds this same list, so it is
	 * cleared and refilled in place, never replaced.
	 */
	private ArrayList<String> data_calender = new ArrayList<String>();
	private ViewGridAdapter mViewGridAdapter;
	private int screenWidth;

	private static final String EMPTY = "";

	private OnDateOperateListener mOnDateOperateListener;

	/**
	 * Day numbers of the shown month drawn as selected; the grid adapter keeps a reference to this
	 * same map, so it is cleared and refilled, never reassigned. Duplicate days collapse to one
	 * key.
	 */
	private HashMap<Integer, Boolean> selectMap = new HashMap<Integer, Boolean>();

	/**
	 * Day numbers the listener reports as selectable; day cells missing here are drawn grey.
	 */
	private HashMap<Integer, Boolean> canSelectedMAp = new HashMap<Integer, Boolean>();

	private ArrayList<String> week = new ArrayList<String>(7);

	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	private ViewPagerAdapter mViewPagerAdapter;

	private String[] chineseMonthArray = null;

	/**
	 * Years the pager spans: pages = limitYearCount * 12, and year index limitYearCount / 2 is the
	 * current year.
	 */
	private int limitYearCount = 1;

	/**
	 * False until set, and while false taps on day cells are ignored.
	 */
	private boolean isSelectedDateEnable;

	public void setOnDateOperateListener(OnDateOperateListener mOnDateOperateListener) {
		this.mOnDateOperateListener = mOnDateOperateListener;
	}

	public void setSelectedDateEnable(boolean isSelectedDateEnable) {
		this.isSelectedDateEnable = isSelectedDateEnable;
	}

	/**
	 * 设置翻页范围（年数），默认只可翻当前年
	 * 
	 * @param limitYearCount
	 */
	public void setLimitYearCount(int limitYearCount) {
		// Zero or negative counts are ignored. Notifying the pager adapter makes ViewPager re-read
		// getCount, so the page range changes at once.
		if (limitYearCount > 0) {
			this.limitYearCount = limitYearCount;
			mViewPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置当前显示的月份
	 * 
	 * @param dateStr
	 *            yyyy-MM-dd
	 */

	public void setCurrentDate(String dateStr) {
		// Input that is empty, shorter than eight characters, without numeric year and month
		// parts, or for a year before the current one falls back to a three-year window on the
		// current month.
		if (!TextUtils.isEmpty(dateStr) && dateStr.length() >= 8) {
			LogUtil.printLogD("dateStr::" + dateStr);
			int year = -1, month = -1;
			try {
				String[] times = dateStr.split("-");
				year = Integer.parseInt(times[0]);
				month = Integer.parseInt(times[1]);
			} catch (Exception e) {
				// 格式不正确时回到当前月
				year = -1;
			}
			LogUtil.printLogD("year::" + year + "  month::" + month);
			if (year >= 0 && month >= 0) {
				Date currTime = new Date();
				GregorianCalendar cale = new GregorianCalendar();
				cale.setTime(currTime);
				int nowMonth = cale.get(GregorianCalendar.MONTH);
				int nowYear = cale.get(GregorianCalendar.YEAR);
				LogUtil.printLogD("nowYear::" + nowYear + "  nowMonth::" + nowMonth);
				int yearDistance = year - nowYear;
				if (yearDistance >= 0) {
					if (yearDistance == 0 && month < nowMonth) {
						setLimitYearCount(3);
						setMonthData(-1);
					} else {
						LogUtil.printLogD("yearDistance::" + yearDistance);
						// Widens the window so the target year fits: a year d ahead needs index
						// 2d+1 with the middle at d+1. For d = 2 the count is 7 and the middle is
						// 3, so April goes to page (3 + 2) * 12 + 3 = 63, which buildYear maps
						// back to nowYear - (3 - 5) = nowYear + 2.
						int limitYearCount = yearDistance * 2 + 3;
						setLimitYearCount(limitYearCount);
						int position = (limitYearCount / 2 + yearDistance) * 12 + month - 1;
						mViewPager.setCurrentItem(position, false);
					}

				} else {
					setLimitYearCount(3);
					setMonthData(-1);
				}
			} else {
				setLimitYearCount(3);
				setMonthData(-1);
			}
		} else {
			setLimitYearCount(3);
			setMonthData(-1);
		}

	}

	public VPCalendar(Context context) {
		this(context, null);
	}

	public VPCalendar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 设置选中的日期的集合
	 */
	private void setSelectedList(ArrayList<Integer> selectedDays) {
		// A null list leaves the map empty, so no day is drawn selected.
		selectMap.clear();
		if (selectedDays != null) {
			for (int i = 0; i < selectedDays.size(); i++) {
				selectMap.put(selectedDays.get(i), true);
			}
		}
	}

	/**
	 * 设置可以选择的日期的集合
	 */
	private void setCanSelectedList(ArrayList<Integer> selectedDays) {
		canSelectedMAp.clear();
		if (selectedDays != null) {
			for (int i = 0; i < selectedDays.size(); i++) {
				canSelectedMAp.put(selectedDays.get(i), true);
			}
		}
	}

	public VPCalendar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	/**
	 * Loads the weekday headers and month names, inflates the layout into this view, and wires one
	 * grid adapter and one pager adapter. Cells come out square at screenWidth / 7 because
	 * screenWidth is passed as both width and height.
	 */
	private void init(Context context) {
		String[] array = context.getResources().getStringArray(R.array.week);
		chineseMonthArray = context.getResources().getStringArray(R.array.months);
		for (int i = 0; i < array.length; i++) {
			week.add(array[i]);
		}
		screenWidth = AppUtils.getDeviceScreenWidth(context);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.vp_calendar, this);
		line = view.findViewById(R.id.line);
		tvTitle = view.findViewById(R.id.tv_title);
		mViewPager = view.findViewById(R.id.vp);

		// Starting height of seven rows (one header, six weeks) until setMonthData sizes the pager
		// for a real month.
		setHeight(screenWidth);

		mViewPager.setOnPageChangeListener(this);
		mViewGridAdapter = new ViewGridAdapter(context, data_calender, selectMap, canSelectedMAp, screenWidth,
				screenWidth);
		// Keeps up to two pages on each side alive; all of them share mViewGridAdapter.
		mViewPager.setOffscreenPageLimit(2);
		mViewPagerAdapter = new ViewPagerAdapter(context, mViewGridAdapter);
		mViewPager.setAdapter(mViewPagerAdapter);

	}

	public void setLineVisible(boolean visible) {
		if (visible) {
			line.setVisibility(View.VISIBLE);
		} else {
			line.setVisibility(View.GONE);
		}

	}

	/**
	 * A negative month only moves the pager to today's month in the middle year. A month from 1 to
	 * 12 builds the grid for that month of currentYear, so buildYear must have set currentYear
	 * first.
	 */
	private void setMonthData(int month) {
		GregorianCalendar cale = new GregorianCalendar();
		Date currTime = null;

		if (month < 0) {
			currTime = new Date();
			cale.setTime(currTime);
			// Calendar.MONTH is 0-based; currentMonth is kept 1-based, as onPageSelected keeps it, in
			// case the pager already shows this page and onPageSelected is not called. This lands on
			// the current month's page inside the middle year.
			currentMonth = cale.get(GregorianCalendar.MONTH) + 1;
			int position = (limitYearCount / 2) * 12 + currentMonth - 1;
			mViewPager.setCurrentItem(position, false);
		} else {
			this.currentMonth = month;
			try {
				// The month is not zero-padded, as in "Y-3-1"; the pattern still parses single
				// digits.
				String dateStr = currentYear + "-" + currentMonth + "-1";
				currTime = simpleDateFormat.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			cale.setTime(currTime);
			// The month name is read at index currentMonth - 1, so index 0 is January.
			tvTitle.setText(currentYear + getContext().getResources().getString(R.string.year)
					+ (chineseMonthArray[currentMonth - 1]));
			cale.set(GregorianCalendar.DATE, 1);
			int dayOfWeek = 0;
			// dayOfWeek is the number of blank cells before day 1. The header row (R.array.week)
			// starts on Sunday whatever the locale's first day of the week, so a month starting on
			// Wednesday (DAY_OF_WEEK 4) gets 3 blanks either way.
			if (cale.getFirstDayOfWeek() == GregorianCalendar.SUNDAY) {
				dayOfWeek = cale.get(GregorianCalendar.DAY_OF_WEEK) - 1;
			} else {
				dayOfWeek = cale.get(GregorianCalendar.DAY_OF_WEEK) - 1;
			}

			data_calender.clear();
			data_calender.addAll(week);
			for (int i = 0; i < dayOfWeek; i++) {
				data_calender.add(EMPTY);
			}
			LogUtil.printLogI("dayOfWeek=" + dayOfWeek);
			int monthDayCount = getMonthDayCount(currentMonth, currentYear);
			for (int i = 1; i <= monthDayCount; i++) {
				data_calender.add(String.valueOf(i));
			}
			LogUtil.printLogI("monthDayCount=" + monthDayCount);
			// Each row is screenWidth / 7 tall and the header takes one row. Thirty days after 6
			// blanks, or 31 after 5 or 6, need six week rows, so seven rows in all. Twenty-eight
			// days starting on Sunday fill exactly four weeks, giving five rows; any other month
			// needs five weeks, giving six rows.
			if (monthDayCount == 30 && dayOfWeek >= 6) {
				setHeight(screenWidth);
			} else if (monthDayCount == 31 && dayOfWeek >= 5) {
				setHeight(screenWidth);
			} else if (monthDayCount == 28 && dayOfWeek == 0) {
				setHeight((screenWidth / 7) * 5);
			} else {
				setHeight((screenWidth / 7) * 6);
			}
			// Redraws every page grid, since all of them show this list.
			mViewGridAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 计算当前年份
	 * 
	 * @param position
	 */
	private void buildYear(int position) {
		// Turns a page position into currentYear by counting whole years from the first page
		// relative to the middle year.
		Calendar calendar = Calendar.getInstance();
		int nowYear = calendar.get(Calendar.YEAR);
		// With one year every page is in the current year.
		if (limitYearCount == 1) {
			currentYear = nowYear;
		} else {
			// With 3 years, position 14 gives index 1 and distance 0, so the current year;
			// position 5 gives index 0 and nowYear - 1.
			int index = position / 12;
			int middleYearIndex = limitYearCount / 2;
			int yearDistance = middleYearIndex - index;
			currentYear = nowYear - yearDistance;
		}
	}

	/**
	 * 得到指定月的天数
	 * */
	private int getMonthDayCount(int month, int year) {
		int monthDayCount = 0;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			monthDayCount = 31;
			break;
		case 2:
			// Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400; a year
			// divisible by 100 but not by 400 gets 28 days.
			if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0))
				monthDayCount = 29;
			else
				monthDayCount = 28;
			break;
		// April, June, September and November, plus any value outside 1 to 12, get 30.
		default:
			monthDayCount = 30;
			break;
		}
		return monthDayCount;
	}

	public void refresh() {
		// Without a listener the maps keep their contents and the grid is only redrawn.
		if (mOnDateOperateListener != null) {
			setSelectedList(mOnDateOperateListener.getSelectedDaysList(currentYear, currentMonth));
			setCanSelectedList(mOnDateOperateListener.getCanBeSelectedDaysList(currentYear, currentMonth));
		}
		mViewGridAdapter.notifyDataSetChanged();
	}

	/**
	 * Callback that owns the day state: the calendar asks it which days are selected or selectable
	 * for each shown month and reports taps and month changes to it. Months are 1-based.
	 */
	public interface OnDateOperateListener {

		/**
		 * isAdd is the tapped cell's getSelectedStatus() and canBeSelect tells whether the day is
		 * in the selectable set. The calendar changes no selection itself; a tap shows only once
		 * the lists are re-read by refresh or a page change.
		 */
		public void onDateSelected(int year, int month, int selectedDay, boolean isAdd, boolean canBeSelect);

		public void onMonthChanged(int currentYear, int currentMonth);

		public ArrayList<Integer> getSelectedDaysList(int currentYear, int currentMonth);

		public ArrayList<Integer> getCanBeSelectedDaysList(int currentYear, int currentMonth);
	}

	/**
	 * Binds one square CalendarTextView per list entry. One instance backs every page's GridView,
	 * and its two maps are the outer class's maps by reference.
	 */
	private class ViewGridAdapter extends BaseAdapter implements View.OnClickListener {
		private ArrayList<String> list = null;
		private HashMap<Integer, Boolean> selectMap = null;
		private HashMap<Integer, Boolean> canSelectMap = null;
		private String matchStr = "[0-9]+";
		private Context context;
		private int colorBlack, colorWhite, colorGrey;
		private int limitWidth, limitHeight;

		public ViewGridAdapter(Context context, ArrayList<String> list, HashMap<Integer, Boolean> selectMap,
				HashMap<Integer, Boolean> canSelectMap, int limitWidth, int limitHeight) {
			this.context = context;
			this.list = list;
			this.selectMap = selectMap;
			this.canSelectMap = canSelectMap;
			colorBlack = context.getResources().getColor(R.color.text_black);
			colorGrey = context.getResources().getColor(R.color.grey);
			colorWhite = context.getResources().getColor(android.R.color.white);
			// Seven columns and at most seven rows, so each cell is a seventh of the given size.
			this.limitWidth = limitWidth / 7;
			this.limitHeight = limitHeight / 7;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// A page out of the window (the plan list takes this calendar out and back when it changes adapter)
			// misses the change, so every page is laid out again.
			for (int i = 0; i < mViewPager.getChildCount(); i++) {
				mViewPager.getChildAt(i).forceLayout();
			}
			mViewPager.requestLayout();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_for_vp_calendar_grid, null);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(limitWidth, limitHeight);
				convertView.setLayoutParams(lp);
			}
			// The tag carries the cell text so onClick can tell day cells from headers and blanks.
			convertView.setOnClickListener(this);
			CalendarTextView tv = (CalendarTextView) convertView;
			String value = list.get(position);
			tv.setText(value);
			convertView.setTag(value);
			// Only all-digit text counts as a day; other cells, such as blanks, stay black and
			// unselected. Selected days are white and in the selected state, selectable days are
			// black, and the rest are grey.
			if (value.matches(matchStr)) {
				int key = Integer.parseInt(value);
				boolean hasSelected = selectMap.containsKey(key);
				int textColor = hasSelected ? colorWhite : (canSelectMap.containsKey(key) ? colorBlack : colorGrey);
				tv.setSelected(hasSelected);
				tv.setTextColor(textColor);
			} else {
				tv.setSelected(false);
				tv.setTextColor(colorBlack);
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			String value = (String) v.getTag();

			// Non-day cells, and every tap while isSelectedDateEnable is false, do nothing.
			if (isSelectedDateEnable && value != null && value.matches(matchStr)) {
				CalendarTextView tv = (CalendarTextView) v;
				int day = Integer.parseInt(value);
				if (mOnDateOperateListener != null) {
					mOnDateOperateListener.onDateSelected(currentYear, currentMonth, day, tv.getSelectedStatus(),
							canSelectMap.containsKey(day));
				}

			}
		}

	}

	private class ViewPagerAdapter extends PagerAdapter {
		private Context context;
		private ViewGridAdapter mViewGridAdapter;

		public ViewPagerAdapter(Context context, ViewGridAdapter mViewGridAdapter) {
			this.context = context;
			this.mViewGridAdapter = mViewGridAdapter;
		}

		@Override
		public int getCount() {
			return limitYearCount * 12;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh GridView per page, all bound to the one shared adapter.
			GridView mGridView = (GridView) LayoutInflater.from(context).inflate(R.layout.adapter_item_for_vp_calendar,
					null);
			mGridView.setAdapter(mViewGridAdapter);
			container.addView(mGridView);
			return mGridView;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			GridView mGridView = (GridView) object;
			container.removeView(mGridView);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Position 0 is January of the first year in the window.
		int month = position % 12 + 1;
		buildYear(position);
		// The listener is told first and its lists are read before setMonthData, so the grid drawn
		// for the new month already shows its selection.
		if (mOnDateOperateListener != null) {
			mOnDateOperateListener.onMonthChanged(currentYear, month);
			setSelectedList(mOnDateOperateListener.getSelectedDaysList(currentYear, month));
			setCanSelectedList(mOnDateOperateListener.getCanBeSelectedDaysList(currentYear, month));
		}
		setMonthData(month);

	}

	private void setHeight(int height) {
		// Replaces the pager's layout params with LinearLayout ones at full screen width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, height);
		mViewPager.setLayoutParams(lp);
	}

}
