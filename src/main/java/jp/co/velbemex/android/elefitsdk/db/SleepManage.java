/*
 * One sleep setting row: a yyyyMMdd date plus start and end seconds.
 */
package jp.co.velbemex.android.elefitsdk.db;

/**
 * sleep_manage_t の1レコード
 */
public class SleepManage {
    /** 設定日(yyyyMMdd) */
    public int setting_date;
    /** setting_date の00:00からの秒(負の値は前日) */
    public int sleep_start_time;
    public int sleep_end_time;
}
