/*
 * A single instance looks up color and drawable resource IDs by name at call time. It reads the
 * color type from preferences on every call, so a theme change takes effect on the next lookup
 * with no cache to clear.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.util;

import android.content.Context;

import jp.co.velbemex.android.elefit_fujitsu.ElefitApplication;
import jp.co.velbemex.android.elefit_fujitsu.app.view.ViewHelper;
import jp.co.velbemex.android.elefit_fujitsu.def.ColorType;
import jp.co.velbemex.android.elefit_fujitsu.def.ElefitPreference;

/**
 * テーマカラーのリソースIDを返す<br>
 * ElefitPreference.COLOR_TYPE のカラータイプ(未設定は青)ごとに
 * 「themeColor_[タイプ]_01」のような名前のリソースを引く
 */
public class ColorUtil {

    private static final ColorUtil instance = new ColorUtil();

    private ColorUtil() {
    }

    public static ColorUtil getInstance() {
        return instance;
    }

    /**
     * スライドメニュー項目のセレクタ(drawable)
     */
    public int getSlideMenuSelector() {
        Context context = ElefitApplication.getInstance();
        return ViewHelper.getResourcesIdByDrawable(context, "selector_slide_menu_" + getColorType(context).getId());
    }

    /**
     * テーマカラー01(ヘッダー背景, color)
     */
    public int getThemeColor01() {
        return getThemeColor(1);
    }

    /**
     * テーマカラー10(一覧の文字色, color)
     */
    public int getThemeColor10() {
        return getThemeColor(10);
    }

    private int getThemeColor(int no) {
        Context context = ElefitApplication.getInstance();
        return ViewHelper.getResourcesIdByColor(context,
                String.format("themeColor_%s_%02d", getColorType(context).getId(), no));
    }

    private ColorType getColorType(Context context) {
        String id = PreferenceUtil.getSharedPreferences(context)
                .getString(ElefitPreference.COLOR_TYPE.name(), ColorType.TYPE_BLUE.getId());
        // A stored id that matches no ColorType falls back to blue, just as an unset value does.
        for (ColorType type : ColorType.values()) {
            if (type.getId().equals(id)) {
                return type;
            }
        }
        return ColorType.TYPE_BLUE;
    }
}
