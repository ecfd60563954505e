/*
 * Typed accessors over an org.json JSONObject that never throw. Each reads the key with getString,
 * converts the text, and returns a fallback when the key is absent, JSON null, empty or
 * unparsable: an empty string, -1, false, or the caller's default. Because every value passes
 * through getString, numbers and booleans are accepted whether they are stored as JSON literals or
 * as quoted strings. A null jsonObject also gives the fallback, since the resulting exception is
 * caught.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.util;

import org.json.JSONObject;

/**
 *
 * JSONConvertUtil
 */
public class JSONConvertUtil {

	/* ************************************************************* */
	// #.# class fields
	/* ************************************************************* */
	public final static String TAG = JSONConvertUtil.class.getSimpleName();

	/* ************************************************************* */
	// #.# public methods
	/* ************************************************************* */
	/**
	 * JSONからString型の値を取得する。<br>
	 * nullだった場合、空文字を返す。
	 *
	 * @param jsonObject
	 * @param attrName
	 * @return 取得値
	 */
	public static String getStringByJson(JSONObject jsonObject, String attrName) {
		String result = "";
		try {
			// isNull is true both for an absent key and for JSON null. getString returns a number
			// or boolean value in its string form.
			if (!jsonObject.isNull(attrName)) {
				result = jsonObject.getString(attrName);
			}
		} catch(Exception e) {

		}
		return result;
	}

	/**
	 * JSONからString型の値を取得する。<br>
	 * nullだった場合、デフォルト値を返す。
	 *
	 * @param jsonObject
	 * @param attrName
	 * @param defaultVal 取得できない場合のデフォルト値
	 * @return 取得値
	 */
	public static String getStringByJson(JSONObject jsonObject, String attrName, String defaultVal) {
		String result = defaultVal;
		try {
			// Unlike the numeric getters, an empty string is returned as it is and is not replaced
			// by defaultVal.
			if (!jsonObject.isNull(attrName)) {
				result = jsonObject.getString(attrName);
			}
		} catch(Exception e) {

		}
		return result;
	}

	/**
	 * JSONからInteger型の値を取得する。<br>
	 * nullだった場合、-1を返す。
	 *
	 * @param jsonObject
	 * @param attrName
	 * @return 取得値
	 */
	public static int getIntByJson(JSONObject jsonObject, String attrName) {
		int result = -1;
		try {
			// Parsing through Double accepts "3.9" and "1e2". intValue truncates toward zero, so
			// "3.9" gives 3 and "-3.9" gives -3, and values outside the int range clamp to
			// Integer.MAX_VALUE or Integer.MIN_VALUE. A stored -1 cannot be told apart from the
			// fallback.
			if (!jsonObject.isNull(attrName) && !jsonObject.getString(attrName).isEmpty()) {
				result = Double.valueOf(jsonObject.getString(attrName)).intValue();
			}
		} catch(Exception e) {
			// お気になさらず～
		}
		return result;
	}

	/**
	 * JSONからInteger型の値を取得する。<br>
	 * nullだった場合、デフォルト値を返す。
	 *
	 * @param jsonObject
	 * @param attrName
	 * @param defaultVal 取得できない場合のデフォルト値
	 * @return 取得値
	 */
	public static int getIntByJson(JSONObject jsonObject, String attrName,
			int defaultVal) {
		int result = defaultVal;
		try {
			// Same conversion as the one-argument form, except that failures return defaultVal.
			if (!jsonObject.isNull(attrName) && !jsonObject.getString(attrName).isEmpty()) {
				result = Double.valueOf(jsonObject.getString(attrName)).intValue();
			}
		} catch(Exception e) {
			// お気になさらず～
		}
		return result;
	}

	/**
	 * JSONからLong型の値を取得する。<br>
	 * nullだった場合、-1を返す。
	 *
	 * @param jsonObject
	 * @param attrName
	 * @return 取得値
	 */
	public static long getLongByJson(JSONObject jsonObject, String attrName) {
		long result = -1;
		try {
			if (!jsonObject.isNull(attrName) && !jsonObject.getString(attrName).isEmpty()) {
				// Long.valueOf accepts only integer text, so "3.0" or "1e2" fails and returns -1,
				// unlike the int getters.
				result = Long.valueOf(jsonObject.getString(attrName));
			}
		} catch(Exception e) {

		}
		return result;
	}

	/**
	 * JSONからLong型の値を取得する。<br>
	 * nullだった場合、デフォルト値を返す。
	 *
	 * @param jsonObject
	 * @param attrName
	 * @param defaultVal 取得できない場合のデフォルト値
	 * @return 取得値
	 */
	public static long getLongByJson(JSONObject jsonObject, String attrName,
			long defaultVal) {
		long result = defaultVal;
		try {
			if (!jsonObject.isNull(attrName) && !jsonObject.getString(attrName).isEmpty()) {
				result = Long.valueOf(jsonObject.getString(attrName));
			}
		} catch (Exception e) {
			// お気になさらず～
		}
		return result;
	}

	/**
	 * JSONから指定の属性値をboolean型で取り出す<br>
	 * nullだった場合、falseを返す。
	 *
	 * @param jsonObject
	 * @param attrName
	 *            属性名。
	 * @return 取得値
	 */
	public static boolean getBooleanByJson(JSONObject jsonObject, String attrName) {
		boolean result = false;
		try {
			if (!jsonObject.isNull(attrName) && !jsonObject.getString(attrName).isEmpty()) {
				// Boolean.valueOf is true only for "true", ignoring case. Any other text, such as
				// "1" or "yes", gives false.
				result = Boolean.valueOf(jsonObject.getString(attrName));
			}
		} catch(Exception e) {

		}
		return result;
	}

	/**
	 * JSONから指定の属性値をboolean型で取り出す<br>
	 * nullだった場合、デフォルト値を返す。
	 *
	 * @param jsonObject
	 * @param attrName
	 *            属性名。
	 * @param defaultVal デフォルト値
	 * @return 取得値
	 */
	public static boolean getBooleanByJson(JSONObject jsonObject, String attrName,
			boolean defaultVal) {
		boolean result = defaultVal;
		try {
			if (!jsonObject.isNull(attrName) && !jsonObject.getString(attrName).isEmpty()) {
				// Any non-empty text other than "true" gives false, not defaultVal. The default is
				// used only for a missing, null, empty or unreadable value.
				result = Boolean.valueOf(jsonObject.getString(attrName));
			}
		} catch (Exception e) {
			// お気になさらず～
		}
		return result;
	}


}
