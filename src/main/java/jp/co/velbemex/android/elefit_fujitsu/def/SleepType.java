package jp.co.velbemex.android.elefit_fujitsu.def;

/**
 * スリープタイプENUM
 * 
 */
public enum SleepType {
    /** 深い眠り */
    DEEP(2),
    /** 浅い眠り */
    LIGHT(1),
    /** 歩行 */
    WALK(0);

    /** ID */
    private final int id;

    /**
     * コンストラクタ
     * 
     * @param id
     *            ID
     */
    SleepType(final int id) {
        // Ids follow depth, with walking at 0 and deep sleep at 2, not the declaration order.
        this.id = id;
    }

    /**
     * スリープタイプID 取得処理
     * 
     * @return スリープタイプID
     */
    public int getId() {
        return id;
    }
}
