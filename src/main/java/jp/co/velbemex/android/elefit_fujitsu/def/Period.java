/*
 * Lists the graph display periods, each with a fixed integer id; the fragments switch on the
 * constants themselves, and getUnitDays treats only WEEK as seven days.
 */
package jp.co.velbemex.android.elefit_fujitsu.def;

/**
 * グラフの表示期間 enum
 */
public enum Period {
	/**
	 * Ids become the ids of the period radio buttons in SelectPeriodView, so they stay distinct
	 * and positive.
	 */
	DETAIL(1),
	DAY(2),
	WEEK(3),
	MONTH(4);

	/** ID */
	private final int id;

	/**
	 * コンストラクタ
	 *
	 * @param id
	 *            ID
	 */
	Period(final int id) {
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
