/*
 * A LinearLayout that infers the soft keyboard appearing or disappearing from changes in its own
 * height during measurement. Each onMeasure compares the height the parent offers with the height
 * last laid out. Once a listener is set, it posts a shown or hidden callback to the view's handler
 * when the change is larger than 100 px. Any exception in this path is swallowed.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * キーボードイベントレイアウト
 */
public class KeyboardEventLayout extends LinearLayout {

    /**
     * ログ用TAG
     */
    private static final String TAG = KeyboardEventLayout.class.getSimpleName();

    /**
     * キーボード表示/非表示イベントリスナー
     */
    private KeyboardListener keyboardListener;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public KeyboardEventLayout(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs   属性
     */
    public KeyboardEventLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * リスナ設定
     *
     * @param keyboardListener キーボード表示/非表示イベントリスナー
     */
    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            if (keyboardListener == null) {
                return;
            }

            int proposedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            final int actualHeight = getHeight();
            // Positive when the layout is about to shrink. A current 1800 px with a proposed 1000
            // px gives 800, over 100, so onKeyboardShown runs. Growing from 1000 to 1800 gives
            // -800 and onKeyboardHidden. A change within 100 px either way reports nothing.
            final int diffHeight = actualHeight - proposedHeight;

            if (diffHeight == 0) {
                // 高さの変化なし
                return;
            }

            // Posting defers the callback until after the current measure pass instead of calling
            // the listener in the middle of layout. The final values of diffHeight and
            // keyboardListener captured here are what the posted task sees.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (diffHeight > MIN_KEYBOARD_HEIGHT) {
                        // 表示状態
                        keyboardListener.onKeyboardShown();
                    } else if (diffHeight < (-MIN_KEYBOARD_HEIGHT)) {
                        // 非表示状態
                        keyboardListener.onKeyboardHidden();
                    }
                }
            });

        } catch (Exception ex) {
            // 例外発生時は処理をせず、終了する
        }
    }

    /**
     * キーボード高さ最小値 (px)
     */
    private static final int MIN_KEYBOARD_HEIGHT = 100;


    /**
     * Keyboard Listener
     */
    public interface KeyboardListener {

        /**
         * キーボード表示時イベント
         */
        void onKeyboardShown();

        /**
         * キーボード非表示時イベント
         */
        void onKeyboardHidden();

    }
}
