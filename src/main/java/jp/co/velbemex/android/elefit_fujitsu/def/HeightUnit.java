package jp.co.velbemex.android.elefit_fujitsu.def;

/**
 * 身長単位ENUM
 *
 */
public enum HeightUnit {
	/** CM */
	CM(0, "cm"),
	/** FEET_INCH */
	FEET_INCH(1, "feet-inch");

	/** 身長単位種類ID */
	private int id;
	/** 身長単位種類表示名 */
	private String dispName;

	/**
	 * コンストラクタ
	 *
	 * @param id
	 *            身長単位種類ID
	 * @param dispName
	 *            身長単位種類表示名
	 */
	HeightUnit(int id, String dispName) {
		// Id 0 is centimetres, 1 is feet-inch; keep these fixed as they may be persisted.
		this.id = id;
		this.dispName = dispName;
	}

	/**
	 * 身長単位種類ID 取得処理
	 *
	 * @return 身長単位種類ID
	 */
	public int getId() {
		return id;
	}

	/**
	 * 身長単位種類表示名 取得処理
	 *
	 * @return 身長単位種類表示名
	 */
	public String getDispName() {
		return dispName;
	}
}
