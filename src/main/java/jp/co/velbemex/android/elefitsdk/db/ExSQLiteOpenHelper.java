/*
 * Opens the elefit_log.db SQLite file at schema version 1. On first creation it builds four
 * tables, each keyed by one INTEGER column: 15-minute step rows, sleep settings, per-day fat and
 * activity rows, and per-day log state.
 */
package jp.co.velbemex.android.elefitsdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * ログDBのOpenHelper
 */
public class ExSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "elefit_log.db";
    private static final int DB_VERSION = 1;

    public ExSQLiteOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the file does not exist yet. Editing these statements leaves
        // existing installs unchanged unless DB_VERSION rises.
        db.execSQL("CREATE TABLE step_log_t (log_datetime INTEGER PRIMARY KEY, log_step INTEGER,"
                + " log_cal INTEGER, light_sleep INTEGER, deep_sleep INTEGER)");
        db.execSQL("CREATE TABLE sleep_manage_t (setting_date INTEGER PRIMARY KEY,"
                + " sleep_start_time INTEGER, sleep_end_time INTEGER)");
        db.execSQL("CREATE TABLE fat_and_activity_t (data_date INTEGER PRIMARY KEY,"
                + " fatcombution INTEGER, activity REAL, full_f INTEGER)");
        db.execSQL("CREATE TABLE log_manage_t (log_datetime INTEGER PRIMARY KEY, full INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
