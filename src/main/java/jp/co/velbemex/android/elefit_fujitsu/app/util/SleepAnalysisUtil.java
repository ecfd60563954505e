package jp.co.velbemex.android.elefit_fujitsu.app.util;

import java.math.BigDecimal;
import java.math.MathContext;

public class SleepAnalysisUtil {

    /**
     * 睡眠分析をUI表示用の「時」に変換する
     *
     * @param time
     */
    public static int convSleepAnalysisHour(int time) {

        BigDecimal bd = new BigDecimal(time);

        int ret = 0;

        // A negative value is treated as time before midnight. For example -5400 gives -1.5 hours,
        // 24 - 1.5 = 22.5, truncated to 22.
        if (time < 0) {
            // 負の値は前日側として24時から遡った時刻にする
            bd = bd.divide(new BigDecimal(60), MathContext.DECIMAL64);
            double calc = 24.0 + bd.divide(new BigDecimal(60), MathContext.DECIMAL64).doubleValue();
            ret = (int) calc;
        } else {
            // Dividing by 60 twice with ROUND_DOWN truncates to whole hours, for example 5400
            // seconds gives 90 minutes and then 1.
            bd = bd.divide(new BigDecimal(60), BigDecimal.ROUND_DOWN);
            bd = bd.divide(new BigDecimal(60), BigDecimal.ROUND_DOWN);
            ret = bd.intValue();
        }
        return ret;
    }

    /**
     * 睡眠分析をUI表示用の「分」に変換する
     *
     * @param time
     */
    public static int convSleepAnalysisMinute(int time) {

        int ret = 0;

        if (time < 0) {
            // Java's % keeps the sign of the dividend, so 60 is added and % 60 taken again. For
            // example -900 gives -15 % 60 = -15, then 45, pairing with hour 23 to read 23:45.
            ret = ((time / 60) % 60 + 60) % 60;
        } else {
            ret = (time / 60) % 60;
        }
        return ret;
    }
}
