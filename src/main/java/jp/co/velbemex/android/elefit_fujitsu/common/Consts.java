/*
 * Gathers the app-wide fixed values: default log-edit times and status, PNG settings and file
 * names for profile and timeline images, profile defaults, per-unit height, weight, step and sleep
 * bounds, sleep search widths, the course info URL and the default sleep analysis window. Every
 * member is public static final and there are no methods, so callers read the values directly. The
 * int, long and String members are compile-time constants, which Java copies into each class that
 * reads them, so a changed value only takes effect in classes that are recompiled.
 */
package jp.co.velbemex.android.elefit_fujitsu.common;

import android.graphics.Bitmap;

import jp.co.velbemex.android.elefit_fujitsu.def.ActiveLogStatus;

public class Consts {

    /**
     * ログ編集のデフォルト開始・終了時刻
     */
    public static final int DEFAULT_LOG_EDIT_START_TIME_HOUR = 0;
    /**
     * With every part zero, the default log-edit start and end are the same time, 00:00:00.
     */
    public static final int DEFAULT_LOG_EDIT_START_TIME_MINUTE = 0;
    public static final int DEFAULT_LOG_EDIT_START_TIME_SECOND = 0;
    public static final int DEFAULT_LOG_EDIT_END_TIME_HOUR = 0;
    public static final int DEFAULT_LOG_EDIT_END_TIME_MINUTE = 0;
    public static final int DEFAULT_LOG_EDIT_END_TIME_SECOND = 0;
    /**
     * ダイアログのデフォルト活動状況
     */
    public static final ActiveLogStatus DEFAULT_LOG_EDIT_STATUS = ActiveLogStatus.ACTIVE;
    /**
     * ダイアログ起動時の入力可幅の時間差（秒）
     */
    public static final int LOG_EDIT_AVAILABLE_TIME_WIDTH = 9999;

    /**
     * プロファイルアイコンのビットマップの型
     */
    public static final Bitmap.CompressFormat BITMAP_TYPE_PROFILE_ICON = Bitmap.CompressFormat.PNG;

    /**
     * プロファイルアイコンのビットマップの画像クオリティ
     */
    public static final int BITMAP_PROFILE_ICON_QUALITY = 100;

    /**
     * タイムライン画像のビットマップの型
     */
    public static final Bitmap.CompressFormat BITMAP_TYPE_TIMELINE_IMAGE = Bitmap.CompressFormat.PNG;

    /**
     * タイムライン画像のビットマップの画像クオリティ
     */
    public static final int BITMAP_TIMELINE_IMAGE_QUALITY = 100;

    /**
     * 歩数タイムライン画像ファイル名
     */
    public static final String BITMAP_TIMELINE_IMAGE_STEPS = "steps.png";

    /**
     * 睡眠タイムライン画像ファイル名
     */
    public static final String BITMAP_TIMELINE_IMAGE_SLEEP = "sleep.png";

    /**
     * 仮想コース達成タイムライン画像ファイル名
     */
    public static final String BITMAP_TIMELINE_IMAGE_VC = "virtualcourse.png";

    // /////////////////////////////////////////////////////////////////////////
    // プロファイル初期値設定 開始

    /**
     * デフォルト身長(cm)
     */
    public static final int DEFAULT_HEIGHT_CM = 170;
    /**
     * デフォルト体重(Kg)
     */
    public static final int DEFAULT_WEIGHT_KG = 63;
    /**
     * デフォルト歩数目標
     */
    public static final int DEFAULT_STEPS_GOAL = 10000;
    /**
     * デフォルト睡眠時間目標（時間）
     */
    public static final int DEFAULT_SLEEP_HOUR_GOAL = 6;
    /**
     * デフォルト睡眠時間目標（分）
     */
    public static final int DEFAULT_SLEEP_MINUTE_GOAL = 0;
    /**
     * 生年月日デフォルト値<br>1984/1/1 00:00:00
     */
    public static final long DEFAULT_BIRTHDAY = 441730800000L;

    // プロファイル初期値設定 終了
    // /////////////////////////////////////////////////////////////////////////

    // 単位ごとの最小、最大、デフォルト定義
    // 身長
    public static final int MIN_HEIGHT_CM = 100;
    /**
     * Height in centimetres is bounded to 100..230, and the default of 170 lies inside.
     */
    public static final int MAX_HEIGHT_CM = 230;
    /**
     * Feet and inches have separate bounds, 3..7 and 4..7; the defaults of 5 and 6 lie inside
     * each.
     */
    public static final int MIN_HEIGHT_FEET = 3;
    public static final int MAX_HEIGHT_FEET = 7;
    public static final int MIN_HEIGHT_INCH = 4;
    public static final int MAX_HEIGHT_INCH = 7;
    public static final int DEFAULT_HEIGHT_FEET = 5;
    public static final int DEFAULT_HEIGHT_INCH = 6;
    // 体重(Kg)
    public static final int MAX_WEIGHT_KG = 200;
    /**
     * Kilogram weight runs from 20 to 200, with the default of 63 inside.
     */
    public static final int MIN_WEIGHT_KG = 20;
    // (Pond)
    public static final int MAX_WEIGHT_POND = 440;
    /**
     * The pound bounds track the kilogram ones at about 2.2 lb per kg: 20 kg is about 44 lb and
     * 200 kg about 441 lb, and the default of 138 lb is near 63 kg.
     */
    public static final int MIN_WEIGHT_POND = 45;
    public static final int DEFAULT_WEIGHT_POND = 138;
    // 歩数
    public static final int MIN_STEPS_GOAL = 1000;
    // 睡眠時間
    public static final int MIN_SLEEP_HOUR_GOAL = 1;
    /**
     * With a 1 h 0 min minimum, the smallest sleep goal is one hour; the default goal of 6 h 0 min
     * is above it.
     */
    public static final int MIN_SLEEP_MINUTE_GOAL = 0;

    // 睡眠帯の開始時間を検出する時間幅　時
    public static final int SLEEP_SEARCH_WIDTH_START_TIME = 2;
    // 睡眠帯の終了時間を検出する時間幅　時
    public static final int SLEEP_SEARCH_WIDTH_END_TIME = 2;

    /**
     * 仮想コース情報JSON URL
     */
    public static final String VIRTUAL_COURSE_INFO_URL = "http://app.vendor.example/data/hello/virtual_course.json";

    /**
     * 睡眠解析用開始時間
     */
    public static final int DEFAULT_SLEEP_ANALYSIS_START_TIME_HOUR = 1;
    /**
     * The default sleep analysis window starts at 01:00.
     */
    public static final int DEFAULT_SLEEP_ANALYSIS_START_TIME_MINUTE = 0;

    /**
     * 睡眠解析用終了時間
     */
    public static final int DEFAULT_SLEEP_ANALYSIS_END_TIME_HOUR = 6;
    /**
     * The window ends at 06:00, five hours after its start.
     */
    public static final int DEFAULT_SLEEP_ANALYSIS_END_TIME_MINUTE = 0;
}
