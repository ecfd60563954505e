package jp.co.velbemex.android.elefit_fujitsu.def;

/**
 * 睡眠測定状態
 *
 */
public enum SleepMeasureState {
    //自己
    SELF(0),
    //自動
    AUTO(1),
    //自動(復帰)
    WAKEUP(2),
    //アラーム
    ALARM(3),
    //エラー
    ERROR(4);

    /** ID */
    private final int id;

	/**
	 * コンストラクタ
	 *
	 * @param id
	 *            ID
	 */
	SleepMeasureState(final int id) {
		// Ids are stored in preferences and mapped back by getState, so they must stay unique and
		// unchanged.
		this.id = id;
	}

	/**
	 * IDタイプ 取得処理
	 *
	 * @return IDタイプ
	 */
	public int getId() {
		return id;
	}

	/**
	 * IDタイプから種類取得処理
	 *
	 * @param id ID
	 * @return 種別
	 */
	public static SleepMeasureState getState(final int id) {
		for (final SleepMeasureState state : SleepMeasureState.values()) {
			if (state.getId() == id) {
				return state;
			}
		}
		// Unknown or unset ids return null; callers comparing with == see no match, with no
		// exception.
		return null;
	}
}
