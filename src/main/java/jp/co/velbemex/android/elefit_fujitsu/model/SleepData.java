/*
 * Pairs a timestamp held as a long with a SleepType. The setters store values as given, with no
 * checks.
 */
package jp.co.velbemex.android.elefit_fujitsu.model;

import jp.co.velbemex.android.elefit_fujitsu.def.SleepType;

/**
 * スリープデータ
 * 
 */
public class SleepData {

	public SleepData() {
	}

	private long date;

	private SleepType sleepType;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public SleepType getSleepType() {
		return sleepType;
	}

	public void setSleepType(SleepType sleepType) {
		this.sleepType = sleepType;
	}

}
