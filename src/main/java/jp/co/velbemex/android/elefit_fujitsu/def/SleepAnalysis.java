package jp.co.velbemex.android.elefit_fujitsu.def;

/**
 * 睡眠解析用時間enumクラス
 *
 */
public enum SleepAnalysis {
	/** 開始　時 */
    START_TIME_HOUR,
    /** 開始　分 */
    START_TIME_MINUTE,
    /** 終了　時 */
    END_TIME_HOUR,
    /** 終了　分 */
    END_TIME_MINUTE
}
