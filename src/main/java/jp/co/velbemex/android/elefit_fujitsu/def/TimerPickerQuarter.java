package jp.co.velbemex.android.elefit_fujitsu.def;

/**
 * 時間または分データ enum
 * 
 */
public enum TimerPickerQuarter {
	/** 時間 */
	HOUR,
	/** 分 */
	MINUTE
}
