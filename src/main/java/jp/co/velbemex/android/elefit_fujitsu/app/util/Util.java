/*
 * Shared helpers: cancelling the system font scale on text views, checking network state,
 * converting dp to px and km to miles, computing distance from steps, and shrinking text until it
 * fits its view. The font fix keeps each view's original size in a weak map, so repeated calls
 * always start from the layout size. The shrink helpers defer their work with post until the view
 * has been laid out.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.util;

import android.content.Context;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

import jp.co.velbemex.android.elefit_fujitsu.ElefitApplication;

/**
 * 共通ユーティリティ
 */
public class Util {

    /** 1マイルのkm */
    private static final double KM_PER_MILE = 1.609344;

    /** 歩幅(身長に対する比率) */
    private static final double STRIDE_RATE = 0.45;

    /** 文字サイズ固定前のサイズ(px)。二度目の呼び出しでも元のサイズから計算する */
    private static final Map<TextView, Float> layoutTextSizes = new WeakHashMap<TextView, Float>();

    /**
     * 端末のフォントサイズ設定に関わらず、レイアウトで指定した文字サイズで表示する
     *
     * @param context
     * @param view
     */
    public static void fixTextViewFontSize(Context context, TextView view) {
        Float size = layoutTextSizes.get(view);
        if (size == null) {
            size = view.getTextSize();
            layoutTextSizes.put(view, size);
        }
        float fontScale = context.getResources().getConfiguration().fontScale;
        // getTextSize already includes the font scale, so dividing removes it: 26 px at scale 1.3
        // becomes 20 px, the size at scale 1.0. Sizes set in px are not scaled again.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / fontScale);
    }

    public static void fixEditTextFontSize(Context context, EditText view) {
        fixTextViewFontSize(context, view);
    }

    public static void fixRadioButtonFontSize(Context context, RadioButton view) {
        fixTextViewFontSize(context, view);
    }

    public static void fixButtonFontSize(Context context, Button view) {
        fixTextViewFontSize(context, view);
    }

    /**
     * ネットワーク接続有無
     */
    public static boolean isOnline() {
        return NetWorkUtil.isConnected(ElefitApplication.getInstance());
    }

    public static int dp2px(int dp) {
        float density = ElefitApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 3 dp at density
        // 1.5 gives 4.5 + 0.5, which becomes 5 px.
        return (int) (dp * density + 0.5f);
    }

    public static double kmToMile(double km) {
        // For example, 10 km / 1.609344 gives about 6.21 miles.
        return km / KM_PER_MILE;
    }

    /**
     * 歩数と身長から移動距離(km)を計算する
     *
     * @param steps    歩数
     * @param heightCm 身長(cm)
     * @return 移動距離(km) 例: 10000歩, 170cm -> 7.65km
     */
    public static double calcMoveDistance(int steps, int heightCm) {
        // The stride in cm is the height times 0.45; dividing by 100 and then by 1000 turns cm
        // into km.
        return steps * heightCm * STRIDE_RATE / 100 / 1000;
    }

    public static void shrinkAchieveTextView(TextView view, int minSize) {
        // All four wrappers shrink the text by one pixel per step.
        shrinkTextView(view, minSize, -1);
    }

    public static void shrinkClearCoursePointTextView(TextView view, int minSize) {
        shrinkTextView(view, minSize, -1);
    }

    public static void shrinkClearCourseNameTextView(TextView view, int minSize) {
        shrinkTextView(view, minSize, -1);
    }

    public static void shrinkFacebookCourseTextView(TextView view, int minSize) {
        shrinkTextView(view, minSize, -1);
    }

    /**
     * 文字列がViewの幅に収まるまで文字サイズを小さくする(レイアウト後に実行)
     *
     * @param view
     * @param minSize 最小の文字サイズ(sp)
     * @param step    1回に変える文字サイズ(px, 負の値)
     */
    public static void shrinkTextView(final TextView view, final int minSize, final int step) {
        // Posting waits until pending layout has run, so getWidth returns the real width instead
        // of 0.
        view.post(new Runnable() {
            @Override
            public void run() {
                float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minSize,
                        view.getResources().getDisplayMetrics());
                int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
                String text = view.getText().toString();
                // The loop stops when the text fits or when the next step would drop below the
                // minimum. It does not run at all when step is not negative or the width is not
                // positive. For example, 40 px text with a 30 px minimum stops at 30 px at the
                // latest.
                while (step < 0 && width > 0 && view.getTextSize() + step >= min
                        && view.getPaint().measureText(text) > width) {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() + step);
                }
            }
        });
    }
}
