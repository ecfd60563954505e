/*
 * One day's row, keyed by the day's start, with a flag for a complete day.
 */
package jp.co.velbemex.android.elefitsdk.db;

/**
 * fat_and_activity_t の1レコード(1日単位)
 */
public class FatAndActivityLog {
    /** 日付(00:00のエポック秒, data_date) */
    public int log_date;
    public int log_fatcombution;
    public double log_activity;
    /** 1日分のデータが揃っているか */
    public boolean full_flag;
}
