package jp.co.velbemex.android.elefit_fujitsu.def;

/**
 * カラータイプ enum
 * 
 */
public enum ColorType {
    /**
     * The id strings may be stored, so renaming one breaks values that were already saved.
     */
    TYPE_BLUE("blue"),
    TYPE_PINK("pink"),
    TYPE_GRAY("gray");

    /** カラーIDString */
    String id;

    /**
     * コンストラクタ
     * 
     * @param id
     *            カラーIDString
     */
    ColorType(String id) {
        this.id = id;
    }

    /**
     * カラーIDString 取得処理
     * 
     * @return カラーIDString
     */
    public String getId() {
        return id;
    }
}
