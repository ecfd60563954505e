/*
 * Static helpers that persist app state in one private SharedPreferences file and read user
 * profile values from HumanCentricSettings. Each setter gets a fresh editor through getEditor,
 * writes a single key and commits it synchronously. Each getter reads through getSharedPreferences
 * with a fixed default, such as -1, false, null or SleepMeasureState.SELF, so callers can tell an
 * unset value apart. A remove method deletes its key, and the matching getter then returns that
 * default again. Height, weight, birthday and gender are never stored here; each call builds a new
 * HumanCentricSettings and reads from it directly.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fujitsu.mobile_phone.HumanCentricSettings.HumanCentricSettings;

import java.util.Calendar;

import jp.co.velbemex.android.elefit_fujitsu.R;
import jp.co.velbemex.android.elefit_fujitsu.def.ElefitPreference;
import jp.co.velbemex.android.elefit_fujitsu.def.GenderType;
import jp.co.velbemex.android.elefit_fujitsu.def.SleepMeasureState;

/**
 * プリファレンスの格納クラス <br />
 *
 *
 */
public class PreferenceUtil {

    /**
     * Indexes into the int array returned by HumanCentricSettings.getBirthday: year, month and
     * day. The month is 1-based, which is why getBirthday subtracts 1 before handing it to
     * Calendar.
     */
    private static final int BIRTHDAY_YEAR = 0;
    private static final int BIRTHDAY_MONTH = 1;
    private static final int BIRTHDAY_DAY = 2;

    /**
     * プリファレンスを取得する
     *
     * @param context
     * @return
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        // The file name is the enum constant's name(), so renaming ELEFIT_PREFERENCE would open a
        // different, empty file and every stored value would seem to vanish. MODE_PRIVATE limits
        // access to this app.
        return context.getSharedPreferences(ElefitPreference.ELEFIT_PREFERENCE.name(),
                Context.MODE_PRIVATE);
    }

    /**
     * プリファレンスのeditorを取得する
     *
     * @param context
     * @return
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        // Each call returns a new Editor, and nothing it holds is saved until commit. Every setter
        // and remover in this class commits before returning.
        return getSharedPreferences(context).edit();
    }

    /**
     * 最終更新日時をプリファレンスに保存する
     *
     * @param context
     * @param calendar
     */
    public static void setLastUpdateDataTime(Context context, Calendar calendar) {
        //15分単位に切り捨てて最終更新日時を保持する

        calendar.set(Calendar.MILLISECOND, 0);
        // Taken after the milliseconds are cleared, so a time already on a 15-minute mark is
        // stored from this value unchanged.
        long time = calendar.getTimeInMillis();
        LogUtil.d("最終更新日時の保存チェック前===:" + calendar.getTime().toString());
        // Seconds elapsed within the current hour, 0 to 3599. For example, 10:37:20 gives 37*60+20
        // = 2240. The set calls below change the caller's Calendar in place, so the caller also
        // sees the rounded time.
        int sec = calendar.get(Calendar.SECOND)
                + calendar.get(Calendar.MINUTE) * 60;


        // Values already on a 15-minute mark (0, 900, 1800, 2700) are stored with only their
        // milliseconds cleared.
        if (sec != 0 && sec != 15 * 60 && sec != 30 * 60 && sec != 45 * 60) {

            // Each branch rounds down to the start of its quarter hour and leaves the hour
            // unchanged, so the result never moves into the next hour. With sec = 2240, the first
            // two tests fail and 2240 < 2700 holds, so the minute becomes 30 and 10:37:20 is
            // stored as 10:30:00.
            if (sec < 15 * 60) {
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
            } else if (sec < 30 * 60) {
                calendar.set(Calendar.MINUTE, 15);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
            } else if (sec < 45 * 60) {
                calendar.set(Calendar.MINUTE, 30);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
            } else {
                calendar.set(Calendar.MINUTE, 45);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
            }

            // The millis must be read again after the field changes; otherwise the unrounded value
            // from before the branch would be stored.
            time = calendar.getTimeInMillis();
        }

        LogUtil.d("最終更新日時の保存チェック後===:" + calendar.getTime().toString());

        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(ElefitPreference.LAST_UPDATE.name(), time);
        editor.commit();
    }

    /**
     * 最終更新日時の取得
     *
     * @param context
     * @return
     */
    public static Calendar getLastUpdateDataTime(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // -1 stands for "never saved". The method returns null in that case and after
        // removeLastUpdateDataTime, so callers must check for null.
        long time = sp.getLong(ElefitPreference.LAST_UPDATE.name(), -1);
        Calendar calendar = null;

        if (time != -1) {
            calendar = Calendar.getInstance();
            // The stored value is absolute epoch millis, so the returned Calendar shows that
            // instant in the device's current default time zone.
            calendar.setTimeInMillis(time);
        }

        return calendar;
    }

    /**
     * 最終更新日時削除
     *
     * @param context
     */
    public static void removeLastUpdateDataTime(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        // Once the key is removed, getLastUpdateDataTime returns null until the next
        // setLastUpdateDataTime.
        editor.remove(ElefitPreference.LAST_UPDATE.name());
        editor.commit();
    }

    // 以下、富士通HumanCentricSettingsからの取得

    /**
     * 身長を取得（HumanCentricSettings）
     *
     * @param context
     * @return
     */
    public static int getHeight(Context context) {
        // Nothing is cached, so each call builds a new HumanCentricSettings and returns whatever
        // it holds right now.
        HumanCentricSettings hcs = new HumanCentricSettings(context);
        return hcs.getHeight();
    }

    /**
     * 体重を取得（HumanCentricSettings）
     *
     * @param context
     * @return
     */
    public static int getWeight(Context context) {
        HumanCentricSettings hcs = new HumanCentricSettings(context);
        return hcs.getWeight();
    }

    /**
     * 誕生日を取得（HumanCentricSettings）
     *
     * @param context
     * @return
     */
    public static Calendar getBirthday(Context context) {
        HumanCentricSettings hcs = new HumanCentricSettings(context);
        // The array is read by fixed position, using the BIRTHDAY_YEAR, BIRTHDAY_MONTH and
        // BIRTHDAY_DAY indexes.
        int[] birthday = hcs.getBirthday();

        // The Calendar is first passed through CalendarUtil.formatYYYYMMDD. The set call below
        // replaces only year, month and day, so every other field stays as that method left it.
        Calendar cal = CalendarUtil.formatYYYYMMDD(Calendar.getInstance());
        // Calendar months are 0-based. For example, a birthday array of {1980, 4, 15} sets month
        // 3, which is Calendar.APRIL, giving 15 April 1980.
        cal.set(birthday[BIRTHDAY_YEAR], birthday[BIRTHDAY_MONTH] - 1, birthday[BIRTHDAY_DAY]);

        return cal;
    }

    /**
     * 性別を取得（HumanCentricSettings）
     *
     * @param context
     * @return
     */
    public static GenderType getGender(Context context) {
        HumanCentricSettings hcs = new HumanCentricSettings(context);

        // The raw gender value from HumanCentricSettings is turned into a GenderType by
        // GenderType.getType.
        return GenderType.getType(hcs.getGender());
    }

    /**
     * ユーザアイコンを保存する<br />
     *
     * Base64に変換して保存
     *
     * @param icon 保存対象のアイコン
     */
    public static void setIcon(Context context, Bitmap icon) {

        SharedPreferences.Editor editor = getEditor(context);
        // The bitmap is stored as a Base64 string because preferences hold only primitive and
        // string values. The stored string grows with the image's encoded size.
        String iconString = BitmapUtil.convBitmapToBase64(icon);

        editor.putString(ElefitPreference.PROFILE_IMAGE.name(), iconString);
        editor.commit();
    }

    /**
     * ユーザアイコンを取得する<br />
     *
     * @return アイコン画像
     */
    public static Bitmap getIcon(Context context) {
        SharedPreferences sp = getSharedPreferences(context);

        // A null default lets the method tell "no icon saved yet" apart from a saved one.
        String iconString = sp.getString(ElefitPreference.PROFILE_IMAGE.name(), null);
        Bitmap bitmap = null;
        if (iconString == null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // When no icon has been saved, the bundled profile_menu drawable is decoded with
            // default options and returned instead.
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.profile_menu, opt);
        } else {
            // Decoding is the reverse of setIcon's conversion, so both must go through BitmapUtil
            // for the round trip to hold.
            bitmap = BitmapUtil.convBase64ToBitmap(iconString);
        }

        return bitmap;
    }

    /**
     * バーチャルコース参加フラグを更新する
     *
     * @param context
     */
    public static void setVirtualCourseJoinFlag(Context context, boolean isJoin) {

        SharedPreferences.Editor editor = getEditor(context);
        // The set, get and remove methods for this flag all use the key spelled
        // IS_VIRSUTAL_COURSE_JOIN. Changing it in one place only would leave the value stored
        // under the old name.
        editor.putBoolean(ElefitPreference.IS_VIRSUTAL_COURSE_JOIN.name(), isJoin);
        editor.commit();
    }

    /**
     * バーチャルコース参加フラグを取得する
     *
     * @param context
     * @return
     */
    public static boolean isVirtualCourseJoinFlag(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // Reads false when the flag was never set or has been removed.
        return sp.getBoolean(ElefitPreference.IS_VIRSUTAL_COURSE_JOIN.name(), false);
    }

    /**
     * バーチャルコース参加フラグを削除する
     *
     * @param context
     */
    public static void removeVirtualCourseJoinFlag(Context context) {

        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(ElefitPreference.IS_VIRSUTAL_COURSE_JOIN.name());
        editor.commit();
    }

    /**
     * バーチャルコース参加日時を保存する
     *
     * @param context
     */
    public static void setVirtualCourseJoinTime(Context context, Calendar calendar) {
        // Only epoch millis are kept; getVirtualCourseJoinTime builds a new Calendar from them.
        long time = calendar.getTimeInMillis();
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(ElefitPreference.VIRSUTAL_COURSE_START_TIME.name(), time);
        editor.commit();
    }

    /**
     * バーチャルコース参加日時を取得する
     *
     * @param context
     * @return
     */
    public static Calendar getVirtualCourseJoinTime(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // -1 is the "not saved" marker, returned to callers as null.
        long time = sp.getLong(ElefitPreference.VIRSUTAL_COURSE_START_TIME.name(), -1);
        Calendar calendar = null;

        if (time != -1) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
        }
        return calendar;
    }

    /**
     * バーチャルコース参加日時を削除する
     *
     * @param context
     */
    public static void removeVirtualCourseJoinTime(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(ElefitPreference.VIRSUTAL_COURSE_START_TIME.name());
        editor.commit();
    }

    /**
     * 参加中バーチャルコースIDを保存する
     *
     * @param context
     */
    public static void setJoinedVirtualCourseId(Context context, long id) {
        SharedPreferences.Editor editor = getEditor(context);
        // Stored as a long; getJoinedVirtualCourseId reads -1 when no id has been saved.
        editor.putLong(ElefitPreference.VIRSUTAL_COURSE_NO.name(), id);
        editor.commit();
    }

    /**
     * 参加中バーチャルコースIDを取得する
     *
     * @param context
     * @return
     */
    public static long getJoinedVirtualCourseId(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // -1 means no course id is stored, either because none was set or because
        // removeJoinedVirtualCourseId ran.
        return sp.getLong(ElefitPreference.VIRSUTAL_COURSE_NO.name(), -1);
    }

    /**
     * 参加中バーチャルコースIDを削除する
     *
     * @param context
     */
    public static void removeJoinedVirtualCourseId(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(ElefitPreference.VIRSUTAL_COURSE_NO.name());
        editor.commit();
    }

    /**
     * 参加中バーチャルコースの簡単情報を保存する
     *
     * @param context
     */
    public static void setJoinedVirtualCourseSummary(Context context, String data) {
        SharedPreferences.Editor editor = getEditor(context);
        // The string is stored exactly as given; its format is up to the caller, and this class
        // never parses it.
        editor.putString(ElefitPreference.VIRSUTAL_COURSE_INFO.name(), data);
        editor.commit();
    }

    /**
     * 参加中バーチャルコースの簡単情報を取得する
     *
     * @param context
     * @return
     */
    public static String getJoinedVirtualCourseSummary(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // Returns null when no summary has been saved.
        return sp.getString(ElefitPreference.VIRSUTAL_COURSE_INFO.name(), null);
    }

    /**
     * 参加中バーチャルコースの簡単情報を削除する
     *
     * @param context
     */
    public static void removeJoinedVirtualCourseSummary(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(ElefitPreference.VIRSUTAL_COURSE_INFO.name());
        editor.commit();
    }

    /**
     * 参加中バーチャルコースの詳細情報を保存する
     *
     * @param context
     */
    public static void setJoinedVirtualCourseDetail(Context context, String data) {
        SharedPreferences.Editor editor = getEditor(context);
        // The detail string is stored as is, under a key separate from the summary, so either can
        // be removed on its own.
        editor.putString(ElefitPreference.VIRSUTAL_COURSE_DATA.name(), data);
        editor.commit();
    }

    /**
     * 参加中バーチャルコースの詳細情報を取得する
     *
     * @param context
     * @return
     */
    public static String getJoinedVirtualCourseDetail(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // Returns null when no detail has been saved.
        return sp.getString(ElefitPreference.VIRSUTAL_COURSE_DATA.name(), null);
    }

    /**
     * 参加中バーチャルコースの詳細情報を削除する
     *
     * @param context
     */
    public static void removeJoinedVirtualCourseDetail(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(ElefitPreference.VIRSUTAL_COURSE_DATA.name());
        editor.commit();
    }

    /**
     * クリアチェックポイント名を保存する
     *
     * @param context
     * @param name    チェックポイント名
     */
    public static void setVirtualCourseLastClearPointName(Context context, String name) {
        SharedPreferences.Editor editor = getEditor(context);
        // Only one name is kept, so each save replaces the previous checkpoint name.
        editor.putString(ElefitPreference.LATEST_CLEAR_POINT_NAME.name(), name);
        editor.commit();
    }

    /**
     * クリアチェックポイント名を取得する
     *
     * @param context
     */
    public static String getVirtualCourseLastClearPointName(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // Returns null until a checkpoint name has been saved.
        return sp.getString(ElefitPreference.LATEST_CLEAR_POINT_NAME.name(), null);
    }

    /**
     * クリアチェックポイント名を削除する
     *
     * @param context
     */
    public static void removeVirtualCourseLastClearPointName(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(ElefitPreference.LATEST_CLEAR_POINT_NAME.name());
        editor.commit();
    }

    /**
     * 睡眠計測サービスが正常に停止したかのフラグを設定する
     *
     * @param context
     * @param flag
     */
    public static void setSleepMeasureFinishMemoryFlag(Context context, boolean flag) {
        SharedPreferences.Editor editor = getEditor(context);
        // This flag uses the literal key "item_memory" rather than an ElefitPreference name. The
        // set, is and remove methods must keep the same literal.
        editor.putBoolean("item_memory", flag);
        editor.commit();
    }

    /**
     * 睡眠計測サービスが正常に停止したかのフラグを取得する
     *
     * @param context
     * @return
     */
    public static boolean isSleepMeasureFinishMemoryFlag(Context context) {
        SharedPreferences pref = getSharedPreferences(context);
        // Defaults to false, so a missing key reads the same as a flag explicitly set to false.
        return pref.getBoolean("item_memory", false);
    }

    /**
     * 睡眠計測サービスが正常に停止したかのフラグを削除する
     *
     * @param context
     */
    public static void removeSleepMeasureFinishMemoryFlag(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove("item_memory");
        editor.commit();
    }

    /**
     * 睡眠測定状態を設定する
     *
     * @param context
     * @param state
     */
    public static void setSleepMeasureState(Context context, SleepMeasureState state) {
        SharedPreferences.Editor editor = getEditor(context);
        // The state's getId value is stored, not its name or ordinal; getSleepMeasureState maps it
        // back with SleepMeasureState.getState.
        editor.putInt(ElefitPreference.SLEEP_MEASURE_STATE.name(), state.getId());
        editor.commit();
    }

    /**
     * 睡眠測定状態を取得する
     *
     * @param context
     * @return
     */
    public static SleepMeasureState getSleepMeasureState(Context context) {
        SharedPreferences pref = getSharedPreferences(context);
        // When no state has been stored, or after removeSleepMeasureState, the id of SELF is used,
        // so the result starts as SELF.
        int id = pref.getInt(ElefitPreference.SLEEP_MEASURE_STATE.name(), SleepMeasureState.SELF.getId());
        return SleepMeasureState.getState(id);
    }

    /**
     * 睡眠測定状態を削除する
     *
     * @param context
     */
    public static void removeSleepMeasureState(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(ElefitPreference.SLEEP_MEASURE_STATE.name());
        editor.commit();
    }

    /**
     * バーチャルコース参加時点の、その時間(00分から)の歩数を登録する
     *
     * @param context
     * @param step
     */
    public static void setVirtualCourseDiffStep(Context context, int step) {
        SharedPreferences.Editor editor = getEditor(context);
        // The step count stored at the moment of joining, per the existing doc, is saved under
        // VIRTUAL_COURSE_DIFF_STEP.
        editor.putInt(ElefitPreference.VIRTUAL_COURSE_DIFF_STEP.name(), step);
        editor.commit();
    }

    /**
     * バーチャルコース参加時点の、その時間(00分から)の歩数を取得する
     *
     * @param context
     */
    public static int getVirtualCourseDiffStep(Context context) {
        SharedPreferences pref = getSharedPreferences(context);
        // -1 marks "not saved", which lets callers tell it apart from a real count of 0 steps.
        return pref.getInt(ElefitPreference.VIRTUAL_COURSE_DIFF_STEP.name(), -1);
    }

    /**
     * バーチャルコース参加時点の、その時間(00分から)の歩数を削除する
     *
     * @param context
     */
    public static void removeVirtualCourseDiffStep(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(ElefitPreference.VIRTUAL_COURSE_DIFF_STEP.name());
        editor.commit();
    }

    /**
     * 睡眠測定アプリ注意書きフラグ設定する
     *
     * @param context
     * @param flag
     */
    public static void setSleepMeasurePrecautionFlag(Context context, boolean flag) {
        SharedPreferences.Editor editor = getEditor(context);
        // Saved as a plain boolean; isSleepMeasurePrecautionFlag reads false until it is set.
        editor.putBoolean(ElefitPreference.SLEEP_MEASURE_PRECAUTION_FLAG.name(), flag);
        editor.commit();
    }

    /**
     * 睡眠測定アプリ注意書きフラグを取得する
     *
     * @param context
     * @return
     */
    public static boolean isSleepMeasurePrecautionFlag(Context context) {
        SharedPreferences pref = getSharedPreferences(context);
        return pref.getBoolean(ElefitPreference.SLEEP_MEASURE_PRECAUTION_FLAG.name(), false);
    }

    /**
     * 睡眠測定アプリ注意書きフラグを削除する
     *
     * @param context
     */
    public static void removeSleepMeasurePrecautionFlag(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(ElefitPreference.SLEEP_MEASURE_PRECAUTION_FLAG.name());
        editor.commit();
    }

    /**
     * パラメタ付き歩数グラフを表示するかのフラグを設定する
     *
     * @param context
     * @param hasValues
     */
    public static void setStepGraphDrawFlag(Context context, boolean hasValues) {

        SharedPreferences.Editor editor = getEditor(context);
        // The log line is written only after commit returns, so it comes after the write.
        editor.putBoolean(ElefitPreference.STEP_GRAPH_HAS_VALUES.name(), hasValues);
        editor.commit();

        LogUtil.d("パラメタ付き歩数グラフの表示フラグを変更しました -> " + hasValues);
    }

    /**
     * パラメタ付き歩数グラフを表示するかのフラグを取得する
     *
     * @param context
     * @return
     */
    public static boolean getStepGraphDrawFlag(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // Defaults to false when the flag has never been set.
        return sp.getBoolean(ElefitPreference.STEP_GRAPH_HAS_VALUES.name(), false);
    }

    /**
     * パラメタ付き睡眠グラフを表示するかのフラグを設定する
     *
     * @param context
     * @param hasValues
     */
    public static void setSleepGraphDrawFlag(Context context, boolean hasValues) {

        SharedPreferences.Editor editor = getEditor(context);
        // Stored under a key separate from the step graph flag, so the two graphs can be switched
        // independently.
        editor.putBoolean(ElefitPreference.SLEEP_GRAPH_HAS_VALUES.name(), hasValues);
        editor.commit();

        LogUtil.d("パラメタ付き睡眠グラフの表示フラグを変更しました -> " + hasValues);
    }

    /**
     * パラメタ付き睡眠グラフを表示するかのフラグを取得する
     *
     * @param context
     * @return
     */
    public static boolean getSleepGraphDrawFlag(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getBoolean(ElefitPreference.SLEEP_GRAPH_HAS_VALUES.name(), false);
    }

    /**
     * 睡眠測定サービスを最後に実行した時間を登録する
     *
     * @param context
     * @param time
     */
    public static void setSleepMeasureServiceLastRunTime(Context context, long time) {
        SharedPreferences.Editor editor = getEditor(context);
        // The long is stored as given; this class neither checks nor converts its unit.
        editor.putLong(ElefitPreference.SLEEP_MEASURE_LAST_RUN_TIME.name(), time);
        editor.commit();
    }

    /**
     * 睡眠測定サービスを最後に実行した時間を取得する
     *
     * @param context
     * @return
     */
    public static long getSleepMeasureServiceLastRunTime(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // Returns -1L when no run time has been recorded.
        return sp.getLong(ElefitPreference.SLEEP_MEASURE_LAST_RUN_TIME.name(), -1L);
    }

    /**
     * 睡眠測定サービスを終了する場合は、trueをセットする
     *
     * @param context
     * @param flag
     */
    public static void setSleepMeasurementCloseFlag(Context context, boolean flag) {
        SharedPreferences.Editor editor = getEditor(context);
        // Saved as a plain boolean; getSleepMeasurementCloseFlag reads it back.
        editor.putBoolean(ElefitPreference.SLEEP_MEASURE_CLOSE_FLAG.name(), flag);
        editor.commit();
    }

    /**
     * 睡眠測定サービスを終了するかを取得する
     *
     * @param context
     * @return
     */
    public static boolean getSleepMeasurementCloseFlag(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // Defaults to false, so without a saved flag the result is "do not close".
        return sp.getBoolean(ElefitPreference.SLEEP_MEASURE_CLOSE_FLAG.name(), false);
    }
}
