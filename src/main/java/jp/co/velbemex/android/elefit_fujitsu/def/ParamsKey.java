package jp.co.velbemex.android.elefit_fujitsu.def;

/**
 * パラメータキーENUM
 */
public enum ParamsKey {
	/**
	 * デバイスマスタID
	 */
	DEVICE_MST_ID,
	/**
	 * デバイス名
	 */
	DEVICE_NAME,
	/**
	 * デバイスID
	 */
	DEVICE_ID,
	/**
	 * デバイスタイプ
	 */
	DEVICE_TYPE,
	/***
	 * フラグ
	 */
	FB_FLAG,

	/** コース情報 */
	COURSE_INFO,

	/** コースポイント情報 */
	COURSE_POINT_INFO,

	/** コース距離(km) */
	COURSE_DISTANCE_KM,

	/** プロファイル：身長 */
	PROFILE_HEIGHT,

	/** プロファイル：体重(整数) */
	PROFILE_WEIGHT_INTEGER,

	/** プロファイル：体重(小数) */
	PROFILE_WEIGHT_DECIMAL,

	/** プロファイル：身長(feet) */
	PROFILE_HEIGHT_FEET,

	/** プロファイル：身長(inch) */
	PROFILE_HEIGHT_INCH,

	/** 歩数目標 */
	GOAL_STEPS,
	
	/** 睡眠時間目標 時 */
	GOAL_SLEEP_HOUR,
	
	/** 睡眠時間目標 分 */
	GOAL_SLEEP_MINUTE,

    /** 達成報告のコース名(日本語) */
    FB_C_NAME_JP,

    /** 達成報告のコース名(英語) */
    FB_C_NAME_EN
}
