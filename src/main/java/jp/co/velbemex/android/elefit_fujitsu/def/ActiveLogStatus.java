package jp.co.velbemex.android.elefit_fujitsu.def;

/**
 * Order matters if ordinal() is stored or compared; append new values at the end.
 */
public enum ActiveLogStatus {
    // 歩行
    ACTIVE,
    // 浅い睡眠
    LIGHT_SLEEP,
    // 深い睡眠
    DEEP_SLEEP
}
