package jp.co.velbemex.android.elefit_fujitsu.def;

/**
 * 距離単位enumクラス
 * 
 */
public enum DistanceUnit {
    /**
     * The display names are what the unit setting stores, so they must stay unchanged.
     */
    KM(0, "km"),
    MILE(1, "mile");

    /** 距離単位種類ID */
    private int id;
    /** 距離単位種類表示名 */
    private String dispName;

    /**
     * コンストラクタ
     * 
     * @param id
     *            距離単位種類ID
     * @param dispName
     *            距離単位種類表示名
     */
    DistanceUnit(int id, String dispName) {
        // The display name is shown as the unit label, so it is not localised here.
        this.id = id;
        this.dispName = dispName;
    }

    /**
     * 距離単位種類ID 取得処理
     * 
     * @return 距離単位種類ID
     */
    public int getId() {
        return id;
    }

    /**
     * 距離単位種類表示名 取得処理
     * 
     * @return 距離単位種類表示名
     */
    public String getDispName() {
        return dispName;
    }
}
