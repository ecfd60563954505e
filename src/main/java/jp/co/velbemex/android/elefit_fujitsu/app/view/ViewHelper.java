package jp.co.velbemex.android.elefit_fujitsu.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.ViewGroup;

/**
 * View関連、表示のヘルパークラス
 */
public class ViewHelper {

    /**
     * Log tag for this class.
     */
    private static final String TAG = ViewHelper.class.getSimpleName();

    /**
     * View Selector設定
     *
     * @param context          targetContext
     * @param view             View
     * @param imageNameByOn    画像ON
     * @param imageNameByOff   画像OFF
     */
    @SuppressLint("NewApi")
    public static final void addSelector(Context context, ViewGroup view, String imageNameByOn, String imageNameByOff) {

        Drawable iconOn = context.getResources().getDrawable(
                ViewHelper.getResourcesIdByDrawable(context, imageNameByOn));
        Drawable iconOff = context.getResources().getDrawable(
                ViewHelper.getResourcesIdByDrawable(context, imageNameByOff));
        StateListDrawable stateDrawable = new StateListDrawable();
        // Pressed shows the "on" image. Any non-selected state falls back to "off", as does any
        // other state, and states are matched in the order they were added.
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, iconOn);
        stateDrawable.addState(new int[]{-android.R.attr.state_selected}, iconOff);
        stateDrawable.addState(new int[]{}, iconOff);
        // setBackground only exists from API 16, so older devices use the earlier method.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(stateDrawable);
        } else {
            view.setBackground(stateDrawable);
        }
    }

    /**
     * IDを画像ファイル名→画像IDに変換します.
     *
     * @param context targetContext
     * @param idStr   画像ファイル名
     * @return 画像ID
     */
    public final static int getResourcesIdByDrawable(Context context, String idStr) {
        // Lookup is by name in this package. getIdentifier returns 0 when nothing matches, so
        // callers must treat 0 as not found.
        return context.getResources().getIdentifier(idStr, "drawable", context.getPackageName());
    }

    /**
     * 色リソース名→色IDに変換します.
     *
     * @param context targetContext
     * @param idStr   色リソース名
     * @return 色ID
     */
    public final static int getResourcesIdByColor(Context context, String idStr) {
        return context.getResources().getIdentifier(idStr, "color", context.getPackageName());
    }

    /**
     * ヘッダー色IDを取得します.
     *
     * @param context targetContext
     * @param idx     ヘッダー色番号
     * @return ヘッダー色ID
     */
    public final static int getHeaderColorResourcesId(Context context, int idx) {
        // The index is zero-padded to two digits. Example: 3 becomes "header_color_03". 0 is
        // returned if that color does not exist.
        return context.getResources().getIdentifier(String.format("header_color_%02d", idx), "color", context.getPackageName());
    }

    /**
     * rawリソース名→rawリソースIDに変換します.
     *
     * @param context targetContext
     * @param idStr   rawリソース名
     * @return rawリソースID
     */
    public final static int getResourcesIdByRaw(Context context, String idStr) {
        return context.getResources().getIdentifier(idStr, "raw", context.getPackageName());
    }

    /**
     * ID名→IDに変換します.
     *
     * @param context targetContext
     * @param idStr   ID名
     * @return ID
     */
    public final static int getResourcesIdById(Context context, String idStr) {
        return context.getResources().getIdentifier(idStr, "id", context.getPackageName());
    }


}
