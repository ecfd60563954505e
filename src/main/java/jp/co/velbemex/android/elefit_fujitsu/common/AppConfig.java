package jp.co.velbemex.android.elefit_fujitsu.common;

/**
 * Debug settings; of these, only the log file name is read, by LogUtil.
 */
public class AppConfig {

    /**
     * 開発用デバッグモード<br>
     */
    public static final boolean DEBUG_MODE = false;

    /**
     * デバッグログ有効/無効<br>
     */
    public static final boolean DEBUG_LOG_ENABLE = false;

    /**
     * デバッグログファイル有効/無効<br>
     */
    public static final boolean DEBUG_LOG_FILE_ENABLE = false;

    /**
     * デバッグログファイルのファイル名<br>
     */
    public static final String DEBUG_LOG_FILE_NAME = "HelloHigh.log";

    /**
     * class名<br>
     */
    private static final String TAG = AppConfig.class.getSimpleName();
}
