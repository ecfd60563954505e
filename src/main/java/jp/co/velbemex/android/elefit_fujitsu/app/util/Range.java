package jp.co.velbemex.android.elefit_fujitsu.app.util;

/**
* 範囲(Range)格納ホルダクラス<br />
*
*
*/
public class Range<T extends Comparable<? super T>> {
    /**
     * A null bound means that side has no limit.
     */
    private final T min;
    private final T max;
    private final boolean containsMin;
    private final boolean containsMax;

    /**
     * コンストラクタ
     */
    public Range() {
        this(null, null);
    }

    /**
     * コンストラクタ
     *
     * @param _min
     * @param _max
     */
    public Range(T _min, T _max) {
        // The default is half-open, so min is included and max is excluded. For example Range(1,
        // 5) contains 1 to 4 but not 5.
        this(_min, true, _max, false);
    }

    /**
     * コンストラクタ
     *
     * @param _min
     * @param _containsMinVal
     * @param _max
     * @param _containsMaxVal
     */
    public Range(T _min, boolean _containsMinVal, T _max, boolean _containsMaxVal) {
        min = _min;
        containsMin = _containsMinVal;
        max = _max;
        containsMax = _containsMaxVal;
    }

    /**
     * この範囲が val を含むかどうか判定する
     *
     * @param val
     * @return 判定結果
     */
    public boolean contains(T val) {
        // Both sides must pass. With the no-argument constructor both bounds are null, so every
        // value is contained.
        return evalMin(val) && evalMax(val);
    }

    /**
     * val が最小値側の範囲内かどうかを判定する
     *
     * @param val
     * @return 判定結果
     */
    private boolean evalMin(T val) {
        boolean ret = true;
        if (min != null) {
            if (containsMin) {
                // min.compareTo(val) <= 0 means min <= val, the inclusive lower bound.
                ret = min.compareTo(val) <= 0;
            } else {
                ret = min.compareTo(val) < 0;
            }
        }
        return ret;
    }

    /**
     * val が最大値側の範囲内かどうかを判定する
     *
     * @param val
     * @return 判定結果
     */
    private boolean evalMax(T val) {
        boolean ret = true;
        if (max != null) {
            if (containsMax) {
                // max.compareTo(val) >= 0 means val <= max, the inclusive upper bound.
                ret = max.compareTo(val) >= 0;
            } else {
                ret = max.compareTo(val) > 0;
            }
        }
        return ret;
    }

    /**
     * 最小値を取得する
     *
     * @return 最小値
     */
    public T getMin() {
        return min;
    }

    /**
     * 最大値を取得する
     * @return 最大値
     */
    public T getMax() {
        return max;
    }
}
