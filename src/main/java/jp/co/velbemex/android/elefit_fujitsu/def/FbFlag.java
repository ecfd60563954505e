package jp.co.velbemex.android.elefit_fujitsu.def;

/**
 * FBFLAG enum
 */
public enum FbFlag {
    // 目標設定完了
    SETTING_GOAL(0),
    // 目標達成
    CLEAR_GOAL(1),
    // ポイント達成
    CLEAR_POINT(2),
    // コース達成
    CLEAR_COURSE(3);

    /** ID */
    private final int id;

    /**
     * コンストラクタ
     *
     * @param id
     *            ID
     */
    FbFlag(final int id) {
        // Ids are explicit so they stay fixed if constants are reordered.
        this.id = id;
    }

    /**
     * ID 取得処理
     *
     * @return ID
     */
    public int getId() {
        return id;
    }
}
