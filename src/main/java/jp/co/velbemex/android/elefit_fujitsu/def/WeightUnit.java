package jp.co.velbemex.android.elefit_fujitsu.def;

/**
 * 体重単位 ENUM
 *
 */
public enum WeightUnit {
	/** KG */
	KG(0, "kg"),
	/** POND */
	POND(1, "lb");

	/** 体重単位種類ID */
	private int id;
	/** 体重単位種類表示名 */
	private String dispName;

	/**
	 * コンストラクタ
	 *
	 * @param id
	 *            体重単位種類ID
	 * @param dispName
	 *            体重単位種類表示名
	 */
	WeightUnit(int id, String dispName) {
		// Id 0 is kilograms, 1 is pounds; the display label for POND is "lb".
		this.id = id;
		this.dispName = dispName;
	}

	/**
	 * 体重単位種類ID 取得処理
	 *
	 * @return 体重単位種類ID
	 */
	public int getId() {
		return id;
	}

	/**
	 * 体重単位種類表示名 取得処理
	 *
	 * @return 体重単位種類表示名
	 */
	public String getDispName() {
		return dispName;
	}
}
