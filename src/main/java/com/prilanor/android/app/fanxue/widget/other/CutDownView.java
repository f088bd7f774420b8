package com.prilanor.android.app.fanxue.widget.other;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.base.BaseHanlder;

/**
 * time count down view
 */
public class CutDownView extends LinearLayout {
	private TextView tvHour, tvMinute, tvSecond;
	private static final int WHAT = 0x01;
	private static final int DELAY = 1000;
	/**
	 * Both values are seconds since 1970, matching currentTimeMillis() / 1000 in initTime.
	 */
	private long startTime, endTime;
	private int second;
	private TimeCutDownIF mCutDownIF;
	private long totalTime;

	public void setTimeCutDownIF(TimeCutDownIF mCutDownIF) {
		this.mCutDownIF = mCutDownIF;
	}

	public CutDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CutDownView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CutDownView(Context context) {
		this(context, null);
	}

	/**
	 * inflate the views and set their content to "00".
	 */
	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.cutdownview_inner, this);
		tvHour = view.findViewById(R.id.tv_hours);
		tvMinute = view.findViewById(R.id.tv_minute);
		tvSecond = view.findViewById(R.id.tv_second);
		tvSecond.setText("00");
		tvMinute.setText("00");
		tvHour.setText("00");
	}

	// use to push times
	public interface TimeCutDownIF {
		public void startTimesStart();

		public void startTimesEnd();

		public void endTimesStart();

		public void endTimesEnd();
	}

	/**
	 * @param startTime
	 *            the seconds from 1970 to start time
	 * @param endTime
	 *            same as startTime but is the end time
	 */
	public void startCutDown(long startTime, long endTime) {
		// time not set
		if (startTime == 0 | endTime == 0)
			timeError();
		// initTime runs in either case, even after timeError.
		initTime(startTime, endTime);
	}

	/**
	 * the time object is error.
	 */
	private void timeError() {
		String time = "00";
		tvHour.setText(time);
		tvMinute.setText(time);
		tvSecond.setText(time);
	}

	public void initTime(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		// Pending ticks are cleared so a restart never runs two countdowns at once.
		mCutDownHandler.removeCallbacksAndMessages(null);
		long currentTime = System.currentTimeMillis() / 1000;
		if (startTime > currentTime) {// before the start time.the total time is
										// start time- current time
			totalTime = startTime - currentTime;
		} else {// if the status is in activity,the total time is endtime -
				// current time
			totalTime = endTime - currentTime;
		}
		// Zero or negative means the end time has passed; before the start this cannot happen.
		if (totalTime <= 0) {
			// the cutdown is ended.
			mCutDownHandler.removeCallbacksAndMessages(null);
			timeError();
			if (mCutDownIF != null) {
				mCutDownIF.endTimesEnd();
			}
		} else {
			if (mCutDownIF != null) {
				// Before the start only startTimesStart fires; while running, startTimesEnd and
				// then endTimesStart fire. Every initTime call fires them again.
				if (startTime > currentTime) {
					mCutDownIF.startTimesStart();
				} else {
					mCutDownIF.startTimesEnd();
					mCutDownIF.endTimesStart();
				}
			}
			// e.g. 3725 s gives 01:02:05. Hours are not capped at 24.
			int hour = (int) (totalTime / 3600);
			int minutesecond = (int) (totalTime - hour * 3600);
			int minute = minutesecond / 60;
			// second is kept as a field, so ticks rebuild hours and minutes only when it wraps.
			second = minutesecond % 60;
			tvHour.setText(buildString(hour));
			tvMinute.setText(buildString(minute));
			tvSecond.setText(buildString(second));
			mCutDownHandler.sendEmptyMessageDelayed(WHAT, DELAY);
		}
	}

	/**
	 * @param time
	 *            like hours,minute,second ,transverse them to string
	 * @return the value padded to two digits
	 */
	private String buildString(int time) {
		// Pads only values below 10, so 100 or more hours show three digits.
		return time < 10 ? "0" + time : String.valueOf(time);
	}

	/**
	 * use to count down
	 */
	private void formatTime() {
		second -= 1;
		totalTime -= 1;
		// At zero the time is recomputed from the stored times. Reaching the start switches to
		// counting toward the end, and reaching the end stops the count.
		if (totalTime <= 0) {
			mCutDownHandler.removeCallbacksAndMessages(null);
			initTime(startTime, endTime);
		} else {
			// The seconds wrapped, so every field is rebuilt from totalTime; e.g. 3599 left gives
			// 00:59:59.
			if (second < 0) {
				int hour = (int) (totalTime / 3600);
				int minutesecond = (int) (totalTime - hour * 3600);
				int minute = minutesecond / 60;
				second = minutesecond % 60;
				tvHour.setText(buildString(hour));
				tvMinute.setText(buildString(minute));
			}
			tvSecond.setText(buildString(second));
			mCutDownHandler.sendEmptyMessageDelayed(WHAT, DELAY);
		}
	}

	public void stopCutDown() {
		// Pending ticks are removed; the handler stays, so the countdown can be started again.
		if (mCutDownHandler != null)
			mCutDownHandler.removeCallbacksAndMessages(null);
	}

	private CutDownHandler mCutDownHandler = new CutDownHandler(this);

	/**
	 * Static, so queued ticks don't hold the view (and its screen). Does nothing if mRefrence no
	 * longer holds the view. An exception in formatTime is swallowed before the next tick is
	 * posted, which ends the countdown.
	 */
	private static class CutDownHandler extends BaseHanlder<CutDownView> {

		public CutDownHandler(CutDownView t) {
			super(t);
		}

		@Override
		public void handleMessage(Message msg) {
			CutDownView mCutDownView = mRefrence.get();
			if (mCutDownView != null) {
				try {
					mCutDownView.formatTime();
				} catch (Exception e) {
				}
			}
		}
	}
}
