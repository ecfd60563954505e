/*
 * Holds the figures one page shows for a date, such as steps, activity, calories, step logs and
 * sleep values, as public fields that callers fill and read directly.
 */
package jp.co.velbemex.android.elefit_fujitsu.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.velbemex.android.elefitsdk.db.StepLog;

public class PageModel {
	public boolean hasError;

	public int errorCount;

	public Calendar dateCal;

	public int dailyStep;

	public int weeklyStep;

	public double activity;

	public int calory;

	public int fatcombustion;

	/**
	 * Starts as an empty list, so it is never null unless a caller reassigns it.
	 */
	public List<StepLog> stepLogList = new ArrayList<StepLog>();

	public int sleepMode;

	public int aveSleepTime;

	public int aveLightSleep;

	public int aveSleep;

	public int aveWakeCount;

	public int stepsTotalSleepMinute;

	public int startSleep;

	public boolean isAllWake;

	public int aveWakeTime;

	public int aveDeepSleep;

	public int endSleep;

}
