/*
 * Truncates a Calendar to a quarter hour or to the start of its day, working on a clone so the
 * caller's Calendar is left unchanged.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.util;

import java.util.Calendar;

/**
 * Calendar操作のユーティリティ<br>
 * どのメソッドも引数は変更せず、新しいCalendarを返す
 */
public class CalendarUtil {

    /**
     * 15分単位に切り捨てる(秒・ミリ秒は0)
     *
     * @param calendar
     * @return 例: 10:37:20 -> 10:30:00.000
     */
    public static Calendar adjustTimeQuarterToHour(Calendar calendar) {
        Calendar cal = (Calendar) calendar.clone();
        // Integer division drops the remainder, so a minute of 59 becomes 59 / 15 * 15 = 45.
        cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) / 15 * 15);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * その日の00:00:00.000にする
     *
     * @param calendar
     * @return
     */
    public static Calendar formatYYYYMMDD(Calendar calendar) {
        Calendar cal = (Calendar) calendar.clone();
        // HOUR_OF_DAY is used so that both morning and afternoon times go back to midnight.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
