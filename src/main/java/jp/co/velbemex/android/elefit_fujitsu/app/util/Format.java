/*
 * Provides a static helper that replaces a null string with a default. Only null is replaced, so
 * an empty string is returned as it is.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.util;

public class Format {

	/* ************************************************************* */
	// #.# constructor
	/* ************************************************************* */

	/**
	 * デフォルトのコンストラクタ。
	 */
	public Format() {
		super();
	}

	/* ************************************************************* */
	// #.# public methods
	/* ************************************************************* */

	/**
	 * 対象値がnullの場合はデフォルト値を返す。
	 */
	public static String nullCheckString(String targetValue,
			String defaultString) {
		String result = defaultString;

		if (targetValue != null) {
			result = targetValue;
		}
		return result;
	}


}
