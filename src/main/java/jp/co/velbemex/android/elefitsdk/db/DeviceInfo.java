package jp.co.velbemex.android.elefitsdk.db;

/**
 * 接続デバイス情報
 */
public class DeviceInfo {
}
