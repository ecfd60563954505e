/*
 * One 15-minute row of steps, calories, and light and deep sleep minutes.
 */
package jp.co.velbemex.android.elefitsdk.db;

/**
 * step_log_t の1レコード(15分単位)
 */
public class StepLog {
    /** 記録日時(エポック秒, log_datetime) */
    public int log_date;
    public int log_step;
    public int log_cal;
    /** 浅い睡眠(分) */
    public int light_sleep;
    /** 深い睡眠(分) */
    public int deep_sleep;
}
