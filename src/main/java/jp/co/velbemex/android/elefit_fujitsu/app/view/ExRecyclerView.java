/*
 * A RecyclerView that watches each swipe through its own touch listener and tells an optional
 * SplitReadNotificationListener when a swipe pushes against the start or the end of the list. The
 * listener records the raw X on finger down. On finger up it compares that X with the release X
 * and with the positions of the first and last attached children. It never consumes the touch, so
 * normal scrolling still runs.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.EventListener;

public class ExRecyclerView extends RecyclerView {

    private SplitReadNotificationListener listener;

    /**
     * １段目、２段目が左端/右端に達したことを通知するリスナ
     */
    public interface SplitReadNotificationListener extends EventListener {

        /**
         * １段目、２段目が左端に達したことを通知するリスナ
         *
         * @return なし
         */
        void onLeftEnd();

        /**
         * １段目、２段目が右端に達したことを通知するリスナ
         *
         * @return なし
         */
        void onRightEnd();
    }

    /**
     * リスナを設定します.
     *
     * @param listener リスナ
     * @return なし
     */
    public void setListener(SplitReadNotificationListener listener) {
        this.listener = listener;
    }

    public ExRecyclerView(Context context) {
        super(context);
        // Both constructors install this listener; any later setOnTouchListener call on this view
        // replaces it and ends the end detection.
        setOnTouchListener(new RecyclerViewOnTouchListener());
    }

    public ExRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(new RecyclerViewOnTouchListener());
    }

    // スワイプで左端/右端に達したことを検出するタッチリスナ
    private class RecyclerViewOnTouchListener implements OnTouchListener {

        /**
         * 押下位置
         */
        private float touchedX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 押下処理
                touchedX = event.getRawX();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // 離上処理
                if (getChildCount() == 0) {
                    // 子要素なし
                    return false;
                }
                // 押下位置と離上位置の差分
                float distanceX = touchedX - event.getRawX();
                // 画面幅
                int width = getWidth();
                // 左端到達チェック
                View left = getChildAt(0);
                // Left end means the first attached child starts at x 0 and the finger moved
                // right, so distanceX is negative; for example, down at 100 and up at 300 gives
                // -200.
                if (left.getLeft() == 0 && distanceX < 0) {
                    if (listener != null) {
                        listener.onLeftEnd();
                    }
                    return false;
                }
                // 右端到達チェック
                if (getChildCount() >= 6) {
                    // This test runs only with six or more attached children, and only when the
                    // left test did not fire: the last child must end at or inside the view width
                    // while the swipe went left, for example down at 300 and up at 100 gives
                    // distanceX 200.
                    View right = getChildAt(getChildCount() - 1);
                    if (right.getRight() <= width && distanceX > 0) {
                        if (listener != null) {
                            listener.onRightEnd();
                        }
                        return false;
                    }
                }
            }
            // Returning false on every path leaves each event to RecyclerView's own handling.
            return false;
        }

    }
}
