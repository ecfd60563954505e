package jp.co.velbemex.android.elefit_fujitsu.def;

/**
 * 性別種別 ENUM
 *
 */
public enum GenderType {
	/**
	 * Ids are explicit and may be stored; getType depends on them being unique.
	 */
	MALE(0),
	FEMALE(1);

	/** 性別ID */
	private final int id;

	/**
	 * コンストラクタ
	 *
	 * @param id
	 *            性別ID
	 */
	GenderType(final int id) {
		this.id = id;
	}

	/**
	 * 性別ID 取得処理
	 *
	 * @return 性別ID
	 */
	public int getId() {
		return id;
	}

	/**
	 * 性別 取得処理
	 *
	 * @param genderId
	 *            性別ID
	 * @return 性別
	 */
	public static GenderType getType(final int genderId) {
		for (final GenderType type : GenderType.values()) {
			if (type.getId() == genderId) {
				return type;
			}
		}

		// Unknown ids yield null, not an exception, so callers must handle null.
		return null;
	}
}
