/*
 * Reads and writes four SQLite tables (step_log_t, sleep_manage_t, fat_and_activity_t and
 * log_manage_t) through static helpers that each open an ExSQLiteOpenHelper database and close it
 * again before returning. Most public methods check their arguments and turn Calendars into
 * epoch-second ints or yyyyMMdd ints. They then build ContentValues or SQL strings and pass them
 * to the private insert, update, delete and select helpers. Each write runs in its own transaction
 * and commits only on success. A batch write shares one transaction, so one failed row rolls back
 * the whole batch. select returns a cursor already moved to its first row, or null when nothing
 * came back, and every reader is written around that contract.
 */
package jp.co.velbemex.android.elefitsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import jp.co.velbemex.android.elefitsdk.log.LogUtil;

public class DBUtil {

    /**
     * Number of step_log_t rows in a complete day: four per hour, matching the quarter-hour slots
     * from 00:00 to 23:45 that checkOneDayData counts. A day counts as full only when the count is
     * exactly 96.
     */
    private static final int ROWS_PER_DAY = 24 * 4;

    // ===========================================================================
    // step_log_t
    // ===========================================================================

    public static boolean insertStepLog(Context context, StepLog stepLog) {
        // Maps one StepLog onto the five step_log_t columns and writes it through the single-row
        // insert, which commits only when SQLite returns a positive row id. A null context or log
        // returns false without touching the database.
        LogUtil.start();

        if (context == null || stepLog == null) {
            LogUtil.d("invalid arguments");
            return false;
        }

        //
        // 挿入
        //
        ContentValues values = new ContentValues();
        values.put("log_datetime",stepLog.log_date);
        values.put("log_step",stepLog.log_step);
        values.put("log_cal", stepLog.log_cal);
        values.put("light_sleep", stepLog.light_sleep);
        values.put("deep_sleep", stepLog.deep_sleep);

        boolean ret = insert(context, "step_log_t", values);

        LogUtil.end("ret: " + ret);
        return ret;
    }

    /**
     * Builds one ContentValues per StepLog and passes them all to the batch insert, so either
     * every row is stored or none is. An empty list passes this check but is rejected by the batch
     * insert, which returns false for size 0.
     */
    public static boolean insertStepLog(Context context, ArrayList<StepLog> stepLogList) {
        LogUtil.start();

        if (context == null || stepLogList == null) {
            LogUtil.d("invalid arguments");
            return false;
        }

        //
        // 挿入
        //
        ArrayList<ContentValues> valuesList = new ArrayList<>();
        for(StepLog stepLog: stepLogList) {
            ContentValues values = new ContentValues();
            values.put("log_datetime",stepLog.log_date);
            values.put("log_step",stepLog.log_step);
            values.put("log_cal", stepLog.log_cal);
            values.put("light_sleep", stepLog.light_sleep);
            values.put("deep_sleep", stepLog.deep_sleep);
            valuesList.add(values);
        }

        boolean ret = insert(context, "step_log_t", valuesList);

        LogUtil.end("ret: " + ret);
        return ret;
    }

    /**
     * Rewrites existing step_log_t rows in one transaction. Each row is found by its own timestamp
     * rather than by a range given by the caller.
     */
    public static boolean updateStepLog(Context context, ArrayList<StepLog> stepLogList) {
        LogUtil.start();

        if (context == null || stepLogList == null) {
            LogUtil.d("invalid arguments");
            return false;
        }

        //
        // 更新
        //
        ArrayList<ContentValues> valuesList = new ArrayList<>();
        for(StepLog stepLog: stepLogList) {
            ContentValues values = new ContentValues();
            values.put("log_datetime",stepLog.log_date);
            values.put("log_step",stepLog.log_step);
            values.put("log_cal", stepLog.log_cal);
            values.put("light_sleep", stepLog.light_sleep);
            values.put("deep_sleep", stepLog.deep_sleep);
            valuesList.add(values);
        }
        // The batch helper binds each entry's own log_datetime to the ? placeholder, so the null
        // whereArgs passed here is never read. If any StepLog has no stored row with the same
        // timestamp, the update count is 0 and the whole batch is rolled back.
        String whereClause =  "log_datetime=?";
        boolean ret = updateStepLog(context, "step_log_t",valuesList, whereClause, null);

        LogUtil.end("ret: " + ret);
        return ret;
    }

    /**
     * Overwrites the row whose log_datetime equals dateTime in whole epoch seconds. Unlike
     * getLogTimeInSeconds, this does not clear the seconds field, so a Calendar at 10:15:30
     * searches for a value 30 seconds past 10:15:00. The new values include log_datetime itself,
     * so the row's key becomes stepLog.log_date. Returns false when no row matched.
     */
    public static boolean updateStepLogByDate(Context context, Calendar dateTime, StepLog stepLog) {
        LogUtil.start();

        if (context == null || dateTime == null || stepLog == null) {
            LogUtil.d("invalid arguments");
            return false;
        }

        //
        // 更新
        //
        ContentValues values = new ContentValues();
        values.put("log_datetime",stepLog.log_date);
        values.put("log_step",stepLog.log_step);
        values.put("log_cal",stepLog.log_cal);
        values.put("light_sleep", stepLog.light_sleep);
        values.put("deep_sleep", stepLog.deep_sleep);

        int searchTime = (int)(dateTime.getTimeInMillis() / 1000);
        String whereClause = "log_datetime = "+searchTime;
        boolean ret = update(context, "step_log_t", values, whereClause, null);

        LogUtil.end("ret: " + ret);
        return ret;
    }

    /**
     * 深い睡眠と浅い睡眠を更新する
     * @param context
     * @param startDateTime
     * @param endDateTime
     * @param stateType 睡眠タイプ (0: Off, 1: 浅い, 2: 深い)
     * @return 更新結果
     */
    public static boolean updateActiveStateByRange(Context context, Calendar startDateTime, Calendar endDateTime, int stateType) {
        // Sets both sleep columns of every row in the inclusive range to a fixed pair chosen by
        // stateType: 1 gives light 15 and deep 0, 2 gives light 0 and deep 15, and 0 clears both
        // to 0. Values outside 0..2 are rejected before any work, and the step and calorie columns
        // are left as stored.
        LogUtil.start();
        if (context == null || startDateTime == null || endDateTime == null || stateType < 0 || stateType > 2) {
            LogUtil.d("invalid arguments");
            return false;
        }
        int lightSleep;
        if (stateType == 1) {
            lightSleep = 15;
        } else {
            lightSleep = 0;
        }
        int deepSleep;
        if (stateType == 2) {
            deepSleep = 15;
        } else {
            deepSleep = 0;
        }
        // GMTに変更する
        TimeZone gmt = TimeZone.getTimeZone("GMT");
        // Changing the zone of a Calendar keeps the instant it holds, so startTime and endTime
        // below are the same epoch seconds the caller's Calendars give. Cloning leaves the
        // caller's objects unchanged. Seconds are not cleared here, so the bounds keep whatever
        // seconds the inputs carry.
        Calendar startGmtDateTime = (Calendar)startDateTime.clone();
        Calendar endGmtDateTime = (Calendar) endDateTime.clone();
        startGmtDateTime.setTimeZone(gmt);
        endGmtDateTime.setTimeZone(gmt);

        //
        // 更新
        //
        ContentValues values = new ContentValues();
        values.put("light_sleep", lightSleep);
        values.put("deep_sleep", deepSleep);
        int startTime = (int)(startGmtDateTime.getTimeInMillis() / 1000);
        int endTime = (int)(endGmtDateTime.getTimeInMillis() / 1000);
        String whereClause = "log_datetime >= "+ startTime + " AND log_datetime <= "+endTime;
        // Returns false when no row falls in the range, because update commits only when at least
        // one row changed.
        boolean ret = update(context, "step_log_t", values, whereClause, null);

        LogUtil.end("ret: " + ret);
        return ret;
    }

    /**
     * Returns the step_log_t rows between the two times, with both ends included after
     * getLogTimeInSeconds floors each to the whole minute. Null arguments give null, while a range
     * with no rows gives an empty list, because select returns null for an empty result.
     */
    public static ArrayList<StepLog> getStepLogByDate(Context context, Calendar startDateTime, Calendar endDateTime) {
        LogUtil.start();

        if (context == null || startDateTime == null || endDateTime == null) {
            LogUtil.d("invalid arguments");
            return null;
        }

        int startTime = DBUtil.getLogTimeInSeconds(startDateTime);
        int endTime = DBUtil.getLogTimeInSeconds(endDateTime);

        //
        // セレクト
        //
        String sql = "SELECT * FROM step_log_t WHERE log_datetime BETWEEN "+startTime+" AND "+endTime;

        Cursor c = null;
        ArrayList<StepLog> ret = new ArrayList<>();
        try {
            c = select(context, sql);

            if (c != null) {
                // select has already moved the cursor to the first row, so the do-while reads that
                // row before advancing. A loop that started with moveToNext would skip it.
                do {
                    StepLog stepLog = new StepLog();
                    stepLog.log_date = c.getInt(c.getColumnIndexOrThrow("log_datetime"));
                    stepLog.log_step = c.getInt(c.getColumnIndexOrThrow("log_step"));
                    stepLog.log_cal = c.getInt(c.getColumnIndexOrThrow("log_cal"));
                    stepLog.light_sleep = c.getInt(c.getColumnIndexOrThrow("light_sleep"));
                    stepLog.deep_sleep = c.getInt(c.getColumnIndexOrThrow("deep_sleep"));
                    ret.add(stepLog);
                } while (c.moveToNext());
            }
        } catch (IllegalArgumentException e) {
            // A missing column makes getColumnIndexOrThrow throw. The rows read before that point
            // are still returned in the list.
            LogUtil.e(e);
        } finally {
            if (c != null) c.close();
        }

        LogUtil.end();
        return ret;
    }

    /**
     * Sums log_step over the inclusive, minute-floored range and reads the single aggregate
     * column. For 00:00 to 00:45 this adds whichever of the four quarter-hour rows exist. Returns
     * 0 for null arguments or when select yields no cursor.
     */
    public static int getStepLogStepByDate(Context context, Calendar startDateTime, Calendar endDateTime) {
        LogUtil.start();

        int ret = 0;
        if (context == null || startDateTime == null || endDateTime == null) {
            LogUtil.d("invalid arguments");
            return ret;
        }

        int startTime = DBUtil.getLogTimeInSeconds(startDateTime);
        int endTime = DBUtil.getLogTimeInSeconds(endDateTime);

        //
        // セレクト
        //
        String sql = "SELECT sum(log_step) FROM step_log_t WHERE log_datetime BETWEEN "+startTime+" AND "+endTime;

        Cursor c = null;
        try {
            c = select(context, sql);
            if (c != null) {
                ret = c.getInt(0);
            }
        } finally {
            if (c != null) c.close();
        }

        LogUtil.end();
        return ret;
    }

    /**
     * Uses the same range handling as getStepLogStepByDate but sums log_cal. It also returns 0 for
     * null arguments or when there is no cursor.
     */
    public static int getStepLogCalByDate(Context context, Calendar startDateTime, Calendar endDateTime) {
        LogUtil.start();

        int ret = 0;
        if (context == null || startDateTime == null || endDateTime == null) {
            LogUtil.d("invalid arguments");
            return ret;
        }

        int startTime = DBUtil.getLogTimeInSeconds(startDateTime);
        int endTime = DBUtil.getLogTimeInSeconds(endDateTime);

        //
        // セレクト
        //
        String sql = "SELECT sum(log_cal) FROM step_log_t WHERE log_datetime BETWEEN "+startTime+" AND "+endTime;

        Cursor c = null;
        try {
            c = select(context, sql);
            if (c != null) {
                ret = c.getInt(0);
            }
        } finally {
            if (c != null) c.close();
        }

        LogUtil.end();
        return ret;
    }

    /**
     * 期間中の起床回数を取得する<br/>
     * 期間内の睡眠判定が無い個数として与える
     * @param context Context
     * @param startDateTime 開始日時(含む)
     * @param endDateTime 終了日時(含む)
     * @return 起床回数
     */
    public static int getWakeupCountByDate(Context context, Calendar startDateTime, Calendar endDateTime) {
        // Counts rows in the range where both sleep columns are 0. For 00:00 to 01:00 with rows at
        // 00:00, 00:15, 00:30, 00:45 and 01:00, of which two carry light_sleep 15, the count is 3.
        // Slots with no stored row add nothing.
        LogUtil.start();

        int ret = 0;
        if (context == null || startDateTime == null || endDateTime == null) {
            LogUtil.d("invalid arguments");
            return ret;
        }

        int startTime = DBUtil.getLogTimeInSeconds(startDateTime);
        int endTime = DBUtil.getLogTimeInSeconds(endDateTime);

        //
        // セレクト
        //
        StringBuilder sql =new StringBuilder();
        sql.append("SELECT count(log_datetime) FROM step_log_t");
        sql.append(" WHERE log_datetime BETWEEN ").append(startTime).append(" AND ").append(endTime);
        sql.append(" AND light_sleep = 0");
        sql.append(" AND deep_sleep = 0");

        Cursor c = null;
        try {
            c = select(context, sql.toString());
            if (c != null) {
                ret = c.getInt(0);
            }
        } finally {
            if (c != null) c.close();
        }

        LogUtil.end();
        return ret;
    }


    /**
     * Returns the epoch seconds of the latest step_log_t row as a Calendar in the default zone. It
     * gives null when the table is empty, when the database cannot be opened, or when context is
     * null, because select turns a null context into a null cursor.
     */
    public static Calendar getStepLogNewDate(Context context) {
        LogUtil.start();

        String sql = "SELECT MAX( log_datetime ) FROM step_log_t";
        Calendar cal = getStepLogDate(context, sql);

        if (cal != null) {
            LogUtil.d("Newest date: " + LogUtil.convertCalendar(cal));
        }

        LogUtil.end();
        return cal;
    }

    /**
     * Works like getStepLogNewDate but uses MIN, giving the earliest stored slot or null.
     */
    public static Calendar getStepLogOldDate(Context context) {
        LogUtil.start();

        String sql = "SELECT MIN( log_datetime ) FROM step_log_t";
        Calendar cal = getStepLogDate(context, sql);

        if (cal != null) {
            LogUtil.d("Oldest date: " + LogUtil.convertCalendar(cal));
        }

        LogUtil.end();
        return cal;
    }

    /**
     * True when a row exists whose log_datetime equals the target floored to the minute, so
     * 10:15:42 is searched as 10:15:00. Any row count above zero counts as present, and an empty
     * result gives false because select returns null.
     */
    public static boolean getStepLogConfirmationByDate(Context context, Calendar targetDateTime) {
        LogUtil.start();
        if (context == null || targetDateTime == null) {
            LogUtil.d("invalid arguments");
            return false;
        }
        //
        // セレクト
        //

        //検索日時の取得
        int datetime = getLogTimeInSeconds(targetDateTime);

        String sql = "SELECT * FROM step_log_t WHERE log_datetime = "+datetime;

        boolean isExist = false;
        Cursor c = null;

        try {
            c = select(context, sql);

            if (c != null) {
                if (c.getCount() != 0) {
                    isExist = true;
                }
            }
        } finally {
            if (c != null) c.close();
        }

        LogUtil.end("isExist: " + isExist);
        return isExist;
    }

    /**
     * 指定日の日付で、データの内容をチェックする
     *
     * @param context   Context
     * @param targetDateTime 検索日時
     * @return true: 1日分のデータがある<br/>false: 1日分のデータがない
     */
    public static boolean checkOneDayData(Context context, Calendar targetDateTime) {
        // Counts rows from midnight to 23:45 of the target's day, in the Calendar's own zone. Only
        // exactly ROWS_PER_DAY rows give true. 95 rows give false, as do more than 96. An empty
        // day also gives false because select returns null.
        LogUtil.start();
        if (context == null || targetDateTime == null) {
            LogUtil.d("invalid arguments");
            return false;
        }

        //
        // セレクト
        //

        int startTime = DBUtil.getTimeInSeconds(targetDateTime);
        int endTime = DBUtil.getLastTimeInSeconds(targetDateTime);
        //検索日時の取得
        String sql = "SELECT * FROM step_log_t WHERE log_datetime BETWEEN "+startTime+" AND "+endTime;

        boolean isFull = false;
        Cursor c = null;

        try {
            c = select(context, sql);

            if (c != null) {
                if (c.getCount() == ROWS_PER_DAY) {
                    isFull = true;
                }
            }
        } finally {
            if (c != null) c.close();
        }

        LogUtil.end("isFull: " + isFull);
        return isFull;
    }

    /**
     * Deletes every row in the inclusive, minute-floored range. Returns false both on failure and
     * when no row matched, since delete commits only when it removed at least one row.
     */
    public static boolean deleteStepLogByDate(Context context, Calendar startDateTime, Calendar endDateTime) {
        LogUtil.start();

        boolean ret;

        if (context == null || startDateTime == null || endDateTime == null) {
            LogUtil.d("invalid arguments");
            return false;
        }

        ///
        // 削除
        //
        String whereClause = "log_datetime BETWEEN "
                +DBUtil.getLogTimeInSeconds(startDateTime) + " AND "
                +DBUtil.getLogTimeInSeconds(endDateTime);
        ret = delete(context, "step_log_t", whereClause, null);

        LogUtil.end();
        return ret;
    }

    // ===========================================================================
    // sleep_manage_t
    // ===========================================================================


    public static boolean insertSleepManage(Context context, Calendar settingDate, Calendar startTime, Calendar endTime) {
        // Stores one sleep window per day. setting_date is the date formatted as an eight-digit
        // yyyyMMdd int in the default zone. Start and end are seconds from that day's midnight,
        // built from hour and minute only, so seconds in the inputs are ignored. When start is
        // after end, the window crosses midnight: 23:00 to 06:00 is stored as -3600 and 21600.
        LogUtil.start();

        if (context == null || settingDate == null || startTime == null || endTime == null) {
            LogUtil.d("invalid arguments");
            return false;
        }

        //yyyyMMdd型式に変更
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        int settingDateInt = Integer.parseInt(sdf.format(settingDate.getTime()));

        int startHour = startTime.get(Calendar.HOUR_OF_DAY);
        int startMinute = startTime.get(Calendar.MINUTE);
        int endHour = endTime.get(Calendar.HOUR_OF_DAY);
        int endMinute = endTime.get(Calendar.MINUTE);


        int startTimeInt;
        int endTimeInt;
        // after compares the two Calendars as full instants, dates included, not only their clock
        // times, so the overnight branch depends on the dates the caller sets.
        if (startTime.after(endTime)) {
            //開始時間より終了時間の方が前に設定されていた場合
            //開始時間を設定時間の前日とする
            // Shifts the start back by one day (86400 s), so the start offset is negative.
            startTimeInt = startHour * 60 * 60 + startMinute * 60 - 24 * 60 * 60;
            endTimeInt = endHour * 60 * 60 + endMinute * 60;
        } else {
            startTimeInt = startHour * 60 * 60 + startMinute * 60;
            endTimeInt = endHour * 60 * 60 + endMinute * 60;
        }

        //構造体に格納
        SleepManage sleepManage = new SleepManage();
        sleepManage.setting_date = settingDateInt;
        sleepManage.sleep_start_time = startTimeInt;
        sleepManage.sleep_end_time = endTimeInt;


        //
        // 挿入
        //
        ContentValues values = new ContentValues();
        values.put("setting_date", sleepManage.setting_date);
        values.put("sleep_start_time", sleepManage.sleep_start_time);
        values.put("sleep_end_time", sleepManage.sleep_end_time);


        boolean ret = insert(context, "sleep_manage_t", values);

        LogUtil.end("ret: " + ret);
        return ret;
    }

    /**
     * Recomputes the window exactly as insertSleepManage does and overwrites the rows that have
     * this setting_date. A window crossing midnight again gives a negative start: 22:30 to 05:15
     * becomes -5400 and 18900. Returns false when no row for that date exists.
     */
    public static boolean updateSleepManageByDate(Context context,Calendar settingDate, Calendar startTime,Calendar endTime) {
        LogUtil.start();

        if (context == null || settingDate == null || startTime == null || endTime == null) {
            LogUtil.d("invalid arguments");
            return false;
        }
        //yyyyMMdd型式に変換
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        int settingDateInt = Integer.parseInt(sdf.format(settingDate.getTime()));

        int startHour = startTime.get(Calendar.HOUR_OF_DAY);
        int startMinute = startTime.get(Calendar.MINUTE);
        int endHour = endTime.get(Calendar.HOUR_OF_DAY);
        int endMinute = endTime.get(Calendar.MINUTE);


        int startTimeInt;
        int endTimeInt;
        if (startTime.after(endTime)) {
            //開始時間より終了時間の方が前に設定されていた場合
            //開始時間を設定時間の前日とする
            startTimeInt = startHour * 60 * 60 + startMinute * 60 - 24 * 60 * 60;
            endTimeInt = endHour * 60 * 60 + endMinute * 60;
        } else {
            startTimeInt = startHour * 60 * 60 + startMinute * 60;
            endTimeInt = endHour * 60 * 60 + endMinute * 60;
        }
        //構造体に格納
        SleepManage sleepManage = new SleepManage();
        sleepManage.setting_date = settingDateInt;
        sleepManage.sleep_start_time = startTimeInt;
        sleepManage.sleep_end_time = endTimeInt;
        //
        // 更新
        //
        ContentValues values = new ContentValues();
        values.put("setting_date", sleepManage.setting_date);
        values.put("sleep_start_time", sleepManage.sleep_start_time);
        values.put("sleep_end_time", sleepManage.sleep_end_time);

        String whereClause = "setting_date = "+settingDateInt;
        boolean ret = update(context, "sleep_manage_t", values, whereClause, null);

        LogUtil.end("ret: " + ret);
        return ret;
    }


    /**
     * Overwrites only setting_date and sleep_end_time for the given date, leaving sleep_start_time
     * as stored. The end offset is always hour*3600 + minute*60, so 06:30 gives 23400, and
     * startTime plays no part in the stored values.
     */
    public static boolean updateSleepManageByDateToEndTime(Context context,Calendar settingDate, Calendar startTime,Calendar endTime) {
        LogUtil.start();

        if (context == null || settingDate == null || startTime == null || endTime == null) {
            LogUtil.d("invalid arguments");
            return false;
        }
        //yyyyMMdd型式に変換
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        int settingDateInt = Integer.parseInt(sdf.format(settingDate.getTime()));

        int endHour = endTime.get(Calendar.HOUR_OF_DAY);
        int endMinute = endTime.get(Calendar.MINUTE);
        int endTimeInt;
        if (startTime.after(endTime)) {
            endTimeInt = endHour * 60 * 60 + endMinute * 60;
        } else {
            endTimeInt = endHour * 60 * 60 + endMinute * 60;
        }
        //構造体に格納
        SleepManage sleepManage = new SleepManage();
        sleepManage.setting_date = settingDateInt;
        sleepManage.sleep_end_time = endTimeInt;
        //
        // 更新
        //
        ContentValues values = new ContentValues();
        values.put("setting_date", sleepManage.setting_date);
        values.put("sleep_end_time", sleepManage.sleep_end_time);

        String whereClause = "setting_date = "+settingDateInt;
        boolean ret = update(context, "sleep_manage_t", values, whereClause, null);

        LogUtil.end("ret: " + ret);
        return ret;
    }
    /**
     * Returns every sleep_manage_t row stored under the target's yyyyMMdd key, so only the date
     * part of targetDate matters. An empty list means no row for that day, and null means invalid
     * arguments.
     */
    public static ArrayList<SleepManage> getSleepManageByDate(Context context, Calendar targetDate) {
        LogUtil.start();

        if (context == null || targetDate == null) {
            LogUtil.d("invalid arguments");
            return null;
        }

        //yyyyMMdd型式に変換
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        int settingDate = Integer.parseInt(sdf.format(targetDate.getTime()));


        //
        // セレクト
        //
        String sql = "SELECT * FROM sleep_manage_t WHERE setting_date = "+settingDate;

        Cursor c = null;
        ArrayList<SleepManage> ret = new ArrayList<>();
        try {
            c = select(context, sql);

            if (c != null) {
                do {
                    SleepManage sleepManage = new SleepManage();
                    sleepManage.setting_date = c.getInt(c.getColumnIndexOrThrow("setting_date"));
                    sleepManage.sleep_start_time = c.getInt(c.getColumnIndexOrThrow("sleep_start_time"));
                    sleepManage.sleep_end_time = c.getInt(c.getColumnIndexOrThrow("sleep_end_time"));
                    ret.add(sleepManage);
                } while (c.moveToNext());
            }
        } catch (IllegalArgumentException e) {
            LogUtil.e(e);
        } finally {
            if (c != null) c.close();
        }

        LogUtil.end();
        return ret;
    }

    /**
     * Removes the rows for the date's yyyyMMdd key. Returns false when none existed, because
     * delete commits only on at least one removed row.
     */
    public static boolean deleteSleepManageByDate(Context context, Calendar deleteDate) {
        LogUtil.start();

        if (context == null || deleteDate == null) {
            LogUtil.d("invalid arguments");
            return false;
        }

        //yyyyMMdd型式に変換
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        int settingDateInt = Integer.parseInt(sdf.format(deleteDate.getTime()));
        String whereClause = "setting_date = "+settingDateInt;

        //
        // 削除する
        //
        boolean ret = delete(context, "sleep_manage_t", whereClause, null);

        LogUtil.end();
        return ret;
    }

    // ===========================================================================
    // *_log_t共通
    // ===========================================================================

    //
    // insert
    //
    private static boolean insert(Context context, String tableName, ArrayList<ContentValues> valuesList) {
        // Inserts every row in one transaction and commits only after all succeed.
        // SQLiteDatabase.insert returns -1 on failure. Returning from inside the try still runs
        // the finally, and endTransaction without setTransactionSuccessful rolls back the rows
        // this call already inserted.
        LogUtil.start();

        if (context == null || TextUtils.isEmpty(tableName) || valuesList == null || valuesList.size() == 0) {
            LogUtil.end("invalid arguments");
            return false;
        }

        SQLiteDatabase db;
        try {
            db = new ExSQLiteOpenHelper(context).getWritableDatabase();
        } catch (SQLiteException e) {
            LogUtil.e(e);
            LogUtil.end();
            return false;
        }

        boolean ret = false;
        db.beginTransaction();
        try {
            //insert
            for( ContentValues cv : valuesList ) {
                long r = db.insert(tableName, null, cv);
                if (r == -1) {
                    LogUtil.d("Insert Fail");
                    return false;
                }
            }
            //全件成功した場合のみコミット
            db.setTransactionSuccessful();
            ret = true;
        } finally {
            db.endTransaction();
            db.close();
        }

        LogUtil.end("ret: " + ret);
        return ret;
    }

    /**
     * Inserts one row in its own transaction. Only a row id above 0 counts as success and leads to
     * a commit. A database that cannot be opened makes it return false instead of throwing.
     */
    private static boolean insert(Context context, String tableName, ContentValues cv) {
        LogUtil.start();

        if (context == null || TextUtils.isEmpty(tableName) || cv == null) {
            LogUtil.end("invalid arguments");
            return false;
        }

        SQLiteDatabase db;
        try {
            db = new ExSQLiteOpenHelper(context).getWritableDatabase();
        } catch (SQLiteException e) {
            LogUtil.e(e);
            LogUtil.end();
            return false;
        }

        boolean ret = false;
        db.beginTransaction();
        try {
            //insert
            long r = db.insert(tableName, null, cv);
            if (r > 0) {
                LogUtil.d("Insert Success");
                //成功した場合のみコミット
                db.setTransactionSuccessful();
                ret = true;
            }
        } finally {
            db.endTransaction();
            db.close();
        }

        LogUtil.end("ret: " + ret);
        return ret;
    }

    //
    // update
    //
    private static boolean update(Context context, String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        // Runs one UPDATE with the given clause and commits only when at least one row changed.
        // Zero matches and any exception both return false and leave the table as it was.
        LogUtil.start();

        if (context == null || TextUtils.isEmpty(tableName) || values == null || TextUtils.isEmpty(whereClause)) {
            LogUtil.d("invalid arguments");
        }

        SQLiteDatabase db;
        try {
            db = new ExSQLiteOpenHelper(context).getWritableDatabase();
        } catch (SQLiteException e) {
            LogUtil.e(e);
            LogUtil.end();
            return false;
        }

        boolean ret = false;
        db.beginTransaction();

        try {
            //update
            int r = db.update(tableName, values, whereClause, whereArgs);
            if (r > 0) {
                LogUtil.d("Update Success");
                //成功した場合のみコミット
                db.setTransactionSuccessful();
                ret = true;
            }
        } catch ( Exception e ) {
            LogUtil.e( e );
            ret = false;
        } finally {
            db.endTransaction();
            db.close();
        }

        LogUtil.end();
        return ret;
    }

    /**
     * Updates each ContentValues one at a time inside a shared transaction. The whereClause must
     * contain one ? placeholder, which is bound to that entry's log_datetime as a string. The
     * first entry that matches no row returns false, and the finally then rolls back the updates
     * already made.
     */
    private static boolean updateStepLog(Context context, String tableName, ArrayList<ContentValues> cvList, String whereClause, String[] whereArgs) {
        LogUtil.start();

        if (context == null || TextUtils.isEmpty(tableName) || cvList == null || cvList.size() == 0) {
            LogUtil.end("invalid arguments");
            return false;
        }

        SQLiteDatabase db;
        try {
            db = new ExSQLiteOpenHelper(context).getWritableDatabase();
        } catch (SQLiteException e) {
            LogUtil.e(e);
            LogUtil.end();
            return false;
        }

        boolean ret = false;
        db.beginTransaction();

        try {
            //update
            for (ContentValues cv: cvList) {
                String[] parameter = {cv.getAsString("log_datetime")};
                int r = db.update(tableName, cv, whereClause, parameter);
                if (r < 1) {
                    LogUtil.d("Update Fail");
                    return false;
                }
            }
            //全件成功した場合のみコミット
            db.setTransactionSuccessful();
            ret = true;
        } finally {
            db.endTransaction();
            db.close();
        }

        LogUtil.end("ret: " + ret);
        return ret;
    }

    /**
     * Follows the same per-entry pattern as updateStepLog but binds each entry's data_date. One
     * unmatched entry rolls back the whole fat_and_activity_t batch.
     */
    private static boolean updateFatAndActivity(Context context, String tableName, ArrayList<ContentValues> cvList, String whereClause, String[] whereArgs) {
        LogUtil.start();

        if (context == null || TextUtils.isEmpty(tableName) || cvList == null || cvList.size() == 0) {
            LogUtil.end("invalid arguments");
            return false;
        }

        SQLiteDatabase db;
        try {
            db = new ExSQLiteOpenHelper(context).getWritableDatabase();
        } catch (SQLiteException e) {
            LogUtil.e(e);
            LogUtil.end();
            return false;
        }

        boolean ret = false;
        db.beginTransaction();

        try {
            //updateは一件ずつupdate処理
            for (ContentValues cv: cvList) {
                String[] parameter = {cv.getAsString("data_date")};
                int r = db.update(tableName, cv, whereClause, parameter);
                if (r < 1) {
                    LogUtil.d("Update Fail");
                    return false;
                }
            }
            //全件成功した場合のみコミット
            db.setTransactionSuccessful();
            ret = true;
        } finally {
            db.endTransaction();
            db.close();
        }

        LogUtil.end("ret: " + ret);
        return ret;
    }

    //
    // delete
    //
    private static boolean delete( Context context, String tableName, String whereClause, String[] whereArgs ) {
        // Deletes with the given clause inside a transaction and commits only when at least one
        // row was removed. An exception is logged and gives false, as does a clause that matches
        // nothing.
        LogUtil.start();

        boolean ret = false;

        if (context == null || TextUtils.isEmpty(tableName) || TextUtils.isEmpty(whereClause)) {
            LogUtil.d("invalid arguments");
            return ret;
        }

        SQLiteDatabase db;
        try {
            db = new ExSQLiteOpenHelper(context).getWritableDatabase();
        } catch (SQLiteException e) {
            LogUtil.e(e);
            LogUtil.end();
            return false;
        }

        db.beginTransaction();
        try {
            //delete
            int r = db.delete( tableName, whereClause, whereArgs );
            if ( r > 0 ) {
                LogUtil.d( "Delete Success" );
                //成功した場合のみコミット
                db.setTransactionSuccessful();
                ret = true;
            }
        } catch ( Exception e ) {
            LogUtil.e( e );
            LogUtil.end();
        } finally {
            db.endTransaction();
            db.close();
        }

        LogUtil.end();
        return ret;
    }


    //
    // select
    //
    private static Cursor select(Context context, String sql) {
        // Runs a raw query on a readable database and returns the cursor positioned on its first
        // row. It returns null when the arguments are empty, the database cannot be opened, or the
        // query returns no rows. Every caller closes the cursor it receives. An aggregate such as
        // MAX or sum without GROUP BY always yields one row, so a non-null cursor can still hold
        // NULL in column 0.
        LogUtil.start();

        Cursor c = null;

        if (context == null || TextUtils.isEmpty(sql)) {
            LogUtil.d("invalid arguments");
            return c;
        }

        SQLiteDatabase db;
        try {
            db = new ExSQLiteOpenHelper(context).getReadableDatabase();
        } catch (SQLiteException e) {
            LogUtil.e(e);
            LogUtil.end();
            return c;
        }

        try {
            c = db.rawQuery( sql, null );
            if ( c != null && !c.moveToFirst() ) {
                LogUtil.d("cursor is empty");
                c.close();
                c = null;
            }
        } finally {
            db.close();
        }

        LogUtil.end();
        return c;
    }

    //
    // time
    //
    private static int getLogTimeInSeconds(Calendar origin) {
        // Returns the epoch seconds of the given instant with the seconds field cleared, computed
        // on a clone so the caller's Calendar is unchanged. Milliseconds are dropped by the
        // integer division: 10:15:42.500 becomes 10:15:00.500, then the whole second of 10:15:00.
        // A null Calendar gives 0.
        LogUtil.start();

        int time = 0;

        if (origin != null) {
            Calendar cal = (Calendar) origin.clone();
            cal.set(Calendar.SECOND,0);
            time = (int)(cal.getTimeInMillis() / 1000);

            LogUtil.d("time: " + time);
            LogUtil.end();
        }

        return time;
    }

    /**
     * Returns the epoch seconds of midnight on the Calendar's day in its own zone, computed on a
     * clone. For example, 14:37:20 becomes 00:00:00 of the same day. It serves as the day key for
     * log_manage_t, for fat_and_activity_t ranges and for the start of checkOneDayData. Null gives
     * 0.
     */
    public static int getTimeInSeconds(Calendar origin) {
        LogUtil.start();

        int time = 0;

        if (origin != null) {
            Calendar cal = (Calendar) origin.clone();
            cal.set(Calendar.HOUR_OF_DAY,0);
            cal.set(Calendar.MINUTE,0);
            cal.set(Calendar.SECOND,0);
            time = (int)(cal.getTimeInMillis() / 1000);

            LogUtil.d("time: " + time);
            LogUtil.end();
        }

        return time;
    }

    /**
     * Returns the epoch seconds of 23:45:00 on the Calendar's day, the last quarter-hour slot. On
     * a day without a clock change this is midnight plus 85500 seconds. Null gives 0.
     */
    private static int getLastTimeInSeconds(Calendar origin) {
        LogUtil.start();

        int time = 0;

        if (origin != null) {
            Calendar cal = (Calendar) origin.clone();
            cal.set(Calendar.HOUR_OF_DAY,23);
            cal.set(Calendar.MINUTE,45);
            cal.set(Calendar.SECOND,0);
            time = (int)(cal.getTimeInMillis() / 1000);

            LogUtil.d("time: " + time);
            LogUtil.end();
        }

        return time;
    }

    // ===========================================================================
    // private
    // ===========================================================================

    //
    // getNewDate, getOldDate
    //
    private static Calendar getStepLogDate(Context context, String sql) {
        // Reads column 0 of a one-row MIN or MAX result as epoch seconds and turns it into a
        // Calendar in the default zone. Multiplying by 1000L widens the int seconds to long before
        // scaling, so the millisecond value does not overflow.
        LogUtil.start();

        Calendar cal = null;
        Cursor c = null;
        try {
            c = select(context, sql);
            // An empty table gives one NULL row, so the result is null rather than the epoch.
            if (c != null && !c.isNull(0)) {
                int seconds = c.getInt(0);
                cal = Calendar.getInstance();
                cal.setTimeInMillis(seconds * 1000L);
            }
        } finally {
            if (c != null) c.close();
        }

        LogUtil.end();

        return cal;
    }

    // ===========================================================================
    // fat_and_activity_t
    // ===========================================================================

    public static boolean insertFatAndActivityLog(Context context, FatAndActivityLog fatAndActivityLog) {
        // Writes one fat_and_activity_t row keyed by data_date, with full_flag stored in full_f.
        // The readers below treat only the stored value 1 as complete.
        LogUtil.start();

        if (context == null || fatAndActivityLog == null) {
            LogUtil.d("invalid arguments");
            return false;
        }

        //
        // 挿入
        //
        ContentValues values = new ContentValues();
        values.put("data_date",fatAndActivityLog.log_date);
        values.put("fatcombution",fatAndActivityLog.log_fatcombution);
        values.put("activity", fatAndActivityLog.log_activity);
        values.put("full_f", fatAndActivityLog.full_flag);


        boolean ret = insert(context, "fat_and_activity_t", values);

        LogUtil.end("ret: " + ret);
        return ret;
    }

    /**
     * Batch form of the insert above: all rows commit together or none do. An empty list returns
     * false from the batch helper.
     */
    public static boolean insertFatAndActivityLog(Context context, ArrayList<FatAndActivityLog> fatAndActivityLogList) {
        LogUtil.start();

        if (context == null || fatAndActivityLogList == null) {
            LogUtil.d("invalid arguments");
            return false;
        }

        //
        // 挿入
        //
        ArrayList<ContentValues> valuesList = new ArrayList<>();
        for( FatAndActivityLog fatAndActivityLog: fatAndActivityLogList) {
            ContentValues values = new ContentValues();
            values.put("data_date",fatAndActivityLog.log_date);
            values.put("fatcombution",fatAndActivityLog.log_fatcombution);
            values.put("activity",fatAndActivityLog.log_activity);
            values.put("full_f", fatAndActivityLog.full_flag);
            valuesList.add(values);
        }

        boolean ret = insert(context, "fat_and_activity_t", valuesList);

        LogUtil.end("ret: " + ret);
        return ret;
    }

    /**
     * Overwrites the row whose data_date equals dateTime's exact epoch seconds, with no flooring.
     * The row's data_date is also replaced by the log's own log_date. Returns false when no row
     * matched.
     */
    public static boolean updateFatAndActivityLogByDate(Context context, Calendar dateTime, FatAndActivityLog fatAndActivityLog) {
        LogUtil.start();

        if (context == null || dateTime == null || fatAndActivityLog == null) {
            LogUtil.d("invalid arguments");
            return false;
        }

        //
        // 更新
        //
        ContentValues values = new ContentValues();
        values.put("data_date",fatAndActivityLog.log_date);
        values.put("fatcombution",fatAndActivityLog.log_fatcombution);
        values.put("activity", fatAndActivityLog.log_activity);
        values.put("full_f", fatAndActivityLog.full_flag);

        int searchTime = (int)(dateTime.getTimeInMillis() / 1000);
        String whereClause = "data_date = "+searchTime;
        boolean ret = update(context, "fat_and_activity_t", values, whereClause, null);

        LogUtil.end("ret: " + ret);
        return ret;
    }

    /**
     * Updates each log's row by its own data_date in one transaction. A log with no existing row
     * makes the whole batch roll back and return false.
     */
    public static boolean updateFatAndActivityLog(Context context, ArrayList<FatAndActivityLog> fatAndActivityLogList) {
        LogUtil.start();

        if (context == null || fatAndActivityLogList == null) {
            LogUtil.d("invalid arguments");
            return false;
        }

        //
        // 更新
        //
        ArrayList<ContentValues> valuesList = new ArrayList<>();
        for( FatAndActivityLog fatAndActivityLog: fatAndActivityLogList) {
            ContentValues values = new ContentValues();
            values.put("data_date",fatAndActivityLog.log_date);
            values.put("fatcombution",fatAndActivityLog.log_fatcombution);
            values.put("activity",fatAndActivityLog.log_activity);
            values.put("full_f", fatAndActivityLog.full_flag);
            valuesList.add(values);
        }
        String whereClause =  "data_date=?";
        boolean ret = updateFatAndActivity(context, "fat_and_activity_t", valuesList, whereClause, null);

        LogUtil.end("ret: " + ret);
        return ret;
    }

    /**
     * Does the same conversion as getStepLogDate and is shared by the two fat_and_activity_t
     * newest-date queries. It gives null when the aggregate is NULL or there is no cursor.
     */
    private static Calendar getFatAndActivityLogDate(Context context, String sql) {
        LogUtil.start();

        Calendar cal = null;
        Cursor c = null;
        try {
            c = select(context, sql);
            if (c != null && !c.isNull(0)) {
                int seconds = c.getInt(0);
                cal = Calendar.getInstance();
                cal.setTimeInMillis(seconds * 1000L);
            }
        } finally {
            if (c != null) c.close();
        }

        LogUtil.end();
        return cal;
    }

    /**
     * fat_and_activityの最も新しい日時を取得する
     * @param context Context
     */
    public static Calendar getFatAndActivityLogNewDate(Context context) {
        // Returns null when the table is empty, because the MAX row then holds NULL.
        LogUtil.start();
        String sql = "SELECT MAX( data_date ) FROM fat_and_activity_t";
        Calendar cal = getFatAndActivityLogDate(context, sql);
        if (cal != null) {
            LogUtil.d("Newest date: " + LogUtil.convertCalendar(cal));
        }
        LogUtil.end();
        return cal;
    }

    /**
     * 完全なfat_and_activityの最も新しい日時を取得する
     * @param context Context
     */
    public static Calendar getFatAndActivityLogCompletedNewDate(Context context) {
        // Considers only rows with full_f=1, so incomplete rows newer than the last complete one
        // do not affect the result.
        LogUtil.start();

        String sql = "SELECT MAX( data_date ) FROM fat_and_activity_t WHERE full_f=1";
        Calendar cal = getFatAndActivityLogDate(context, sql);
        if (cal != null) {
            LogUtil.d("Newest date: " + LogUtil.convertCalendar(cal));
        }
        LogUtil.end();
        return cal;
    }

    /**
     * Both bounds are moved to midnight of their days, so the range runs from the start day's
     * midnight to the end day's midnight, both included. A row at 09:00 on the end day falls
     * outside. activity is read as a double, and full_f maps to true only when it is 1.
     */
    public static ArrayList<FatAndActivityLog> getFatAndActivityLogByDate(Context context, Calendar startDateTime, Calendar endDateTime) {
        LogUtil.start();

        if (context == null || startDateTime == null || endDateTime == null) {
            LogUtil.d("invalid arguments");
            return null;
        }

        int startTime = DBUtil.getTimeInSeconds(startDateTime);
        int endTime = DBUtil.getTimeInSeconds(endDateTime);

        //
        // セレクト
        //
        String sql = "SELECT * FROM fat_and_activity_t WHERE data_date BETWEEN "+startTime+" AND "+endTime;

        Cursor c = null;
        ArrayList<FatAndActivityLog> ret = new ArrayList<>();
        try {
            c = select(context, sql);

            if (c != null) {
                do {
                    FatAndActivityLog fatAndActivityLog = new FatAndActivityLog();
                    fatAndActivityLog.log_date = c.getInt(c.getColumnIndexOrThrow("data_date"));
                    fatAndActivityLog.log_fatcombution = c.getInt(c.getColumnIndexOrThrow("fatcombution"));
                    fatAndActivityLog.log_activity = c.getDouble(c.getColumnIndexOrThrow("activity"));
                    int flag = c.getInt(c.getColumnIndexOrThrow("full_f"));
                    fatAndActivityLog.full_flag = flag == 1;
                    ret.add(fatAndActivityLog);
                } while (c.moveToNext());
            }
        } catch (IllegalArgumentException e) {
            LogUtil.e(e);
        } finally {
            if (c != null) c.close();
        }

        LogUtil.end();
        return ret;
    }

    /**
     * 未完了(full_f=0)のfat_and_activity_tのログを返す
     */
    public static ArrayList<FatAndActivityLog> getFatAndActivityLogNotCompleted(Context context) {
        // Returns every row still flagged full_f=0, whatever its date. The list is empty when
        // there are none, and the result is null only for a null context.
        LogUtil.start();

        if (context == null) {
            LogUtil.d("invalid arguments");
            return null;
        }


        //
        // セレクト
        //
        String sql = "SELECT * FROM fat_and_activity_t WHERE full_f=0";

        Cursor c = null;
        ArrayList<FatAndActivityLog> ret = new ArrayList<>();
        try {
            c = select(context, sql);

            if (c != null) {
                do {
                    FatAndActivityLog fatAndActivityLog = new FatAndActivityLog();
                    fatAndActivityLog.log_date = c.getInt(c.getColumnIndexOrThrow("data_date"));
                    fatAndActivityLog.log_fatcombution = c.getInt(c.getColumnIndexOrThrow("fatcombution"));
                    fatAndActivityLog.log_activity = c.getDouble(c.getColumnIndexOrThrow("activity"));
                    int flag = c.getInt(c.getColumnIndexOrThrow("full_f"));
                    fatAndActivityLog.full_flag = flag == 1;
                    ret.add(fatAndActivityLog);
                } while (c.moveToNext());
            }
        } catch (IllegalArgumentException e) {
            LogUtil.e(e);
        } finally {
            if (c != null) c.close();
        }

        LogUtil.end();
        return ret;
    }

    // ===========================================================================
    // log_manage_t
    // ===========================================================================

    /**
     * log_manage_tの最終日の翌日から指定日までの日付を追加する
     * @param context Context
     * @param endday 終了日
     * @return 成功時true
     */
    public static boolean insertLogDateByEndDay(Context context, Calendar endday) {
        // Extends log_manage_t one day at a time, from the day after its newest entry up to
        // endday's midnight. Example: the newest entry is midnight of day D and endday is D+3 at
        // 10:00. endDayMidnight is then D+3 00:00, and the loop inserts D+1, D+2 and D+3. Each day
        // is inserted in its own transaction, so a failure stops the loop but keeps the days
        // already added.
        LogUtil.start();

        boolean result = false;

        if (context == null || endday == null) {
            LogUtil.end();
            return false;
        }

        LogUtil.d("input day: "+LogUtil.convertCalendar(endday));

        Cursor c = null;

        try {
            String sql = "SELECT MAX( log_datetime ) FROM log_manage_t";
            c = select(context, sql);

            int lastday = 0;
            Calendar insertDay;

            if (c != null) {
                // A stored maximum of 0 is treated as an empty table and the method returns false,
                // so it never adds a first entry. If select returns null, result stays false as
                // well.
                lastday = c.getInt(0);

                if(lastday == 0){
                    LogUtil.d( "db is empty");
                    LogUtil.end();
                    return false;
                }

                insertDay = Calendar.getInstance();
                insertDay.setTimeInMillis(lastday * 1000L);
                Calendar endDayMidnight = Calendar.getInstance();
                endDayMidnight.setTimeInMillis(getTimeInSeconds(endday) * 1000L);

                LogUtil.d("last day[db]: "+LogUtil.convertCalendar(insertDay));

                // endday must be strictly after the newest stored day, otherwise the method
                // returns false. Both sides are compared as full instants, so endDayMidnight is
                // normalised to midnight first.
                int compare = endDayMidnight.compareTo(insertDay);
                if(compare <= 0){
                    LogUtil.d("Illegal input date");
                    LogUtil.end();
                    return false;
                }

                do {
                    //1日を足す => 次に追加する日
                    insertDay.add(Calendar.DATE, 1);
                    // Calendar.add keeps insertDay's local time of day, so when the newest stored
                    // entry is a midnight, each inserted key is also a midnight.
                    int time = (int)(insertDay.getTimeInMillis() / 1000);

                    ContentValues values = new ContentValues();
                    values.put("log_datetime",time);
                    values.put("full", false);

                    result = DBUtil.insert(context, "log_manage_t", values);
                    if (!result) {
                        break;
                    } else {
                        LogUtil.d("insert day[DB]: "+LogUtil.convertCalendar(insertDay));
                    }

                    // The loop stops once insertDay reaches endDayMidnight exactly, comparing full
                    // instants. result holds the outcome of the last insert.
                    compare = insertDay.compareTo(endDayMidnight);
                } while (compare != 0);
            }
        } finally {
            if (c != null) c.close();
        }

        LogUtil.end();
        return result;
    }

    /**
     * Adds one day key, the midnight of the target's day, with full set to 0. Returns whatever the
     * single-row insert returns.
     */
    public static boolean insertLogDateByDate( Context context, Calendar targetDateTime ) {
        LogUtil.start();

        if (context == null || targetDateTime == null) {
            LogUtil.end("invalid arguments");
            return false;
        }

        ContentValues values = new ContentValues();
        values.put( "log_datetime", DBUtil.getTimeInSeconds(targetDateTime) );
        values.put( "full", 0 ); // 完了したわけではない

        boolean ret =  insert( context, "log_manage_t", values );

        LogUtil.end("ret: "+ret);
        return ret;
    }

    /**
     * Removes the entry whose key is the midnight of the target's day. Returns false when none
     * matched.
     */
    public static boolean deleteLogDateByDate( Context context, Calendar targetDateTime ) {
        LogUtil.start();

        if (context == null || targetDateTime == null) {
            LogUtil.end("invalid arguments");
            return false;
        }

        String whereClause = "log_datetime = "+DBUtil.getTimeInSeconds(targetDateTime);
        boolean ret = delete( context, "log_manage_t", whereClause, null );

        LogUtil.end("ret: "+ret);
        return ret;
    }
}
