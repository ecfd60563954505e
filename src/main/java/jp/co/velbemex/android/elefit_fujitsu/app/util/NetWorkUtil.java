/*
 * Reads connectivity state and the Wi-Fi MAC address from Android system services obtained through
 * the given Context. Both methods swallow exceptions: isConnected then reports false and
 * getMacAddress returns null.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 *<li> ネットワーク共通 </li>
 */

public class NetWorkUtil {

	/** Logのタグ */
	public static final String TAG = NetWorkUtil.class.getSimpleName();

	/**
	 * インスタンス化による破損を防ぐ。
	 */
	private NetWorkUtil() {};

	/**
	 * ネットワーク接続状態をチェック。
	 * @param _context コンテキスト
	 * @return 接続している場合はtrue
	 */

	public final static boolean isConnected(Context _context) {
		boolean result = false;
		try
		{
			ConnectivityManager cm = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when there is no default network, which is treated
			// as not connected.
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				result = info.isConnected();
			}
		}
		catch(Exception e) {
		}
		return result;
	}

	/**
	 * Wi-FiのMACアドレスを取得する。
	 * @param _context コンテキスト
	 * @return Wi-Fiが無効の場合は空文字
	 */
	public final static String getMacAddress(Context _context) {
		String result = null;

		try
		{
			WifiManager wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// The connection info is fetched before the enabled check but used only when Wi-Fi is
			// on. Disabled Wi-Fi gives an empty string.
			if(wifiManager.isWifiEnabled())
				result = wifiInfo.getMacAddress();
			else
				result = "";

		}
		catch(Exception e) {
		}
		return result;
	}

}
