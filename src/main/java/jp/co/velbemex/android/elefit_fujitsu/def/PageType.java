package jp.co.velbemex.android.elefit_fujitsu.def;

public enum PageType {
	/**
	 * Position is the page index in the pager; it must match the order the pages are added.
	 */
	STEPS(0),
	SLEEP(1)
	;

	/** ポジション */
	private final int position;

	/**
	 * コンストラクタ
	 *
	 * @param position
	 *            ポジション
	 */
	PageType(int position) {
		this.position = position;
	}

	/**
	 * ポジション 取得処理
	 *
	 * @return ポジション
	 */
	public int getPosition() {
		return position;
	}
}
