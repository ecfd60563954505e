/*
 * Extends ViewPager in two ways: a drag that starts on the child with the set ID is left to that
 * child, and page-change scroll durations can be stretched or shortened. The duration change works
 * by replacing ViewPager's private Scroller through reflection. If those private fields cannot be
 * found, scroller stays null and setScrollDurationFactor does nothing.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * メイン画面のViewPager<br>
 * 指定した子Viewの上の横ドラッグは子Viewに任せ、ページ送りのスクロール時間を変えられる
 */
public class AppViewPager extends ViewPager {

    /** 横ドラッグを任せる子ViewのID(0: なし) */
    private int childId;

    /** スクロール時間を変えるScroller(差し替えに失敗した場合null) */
    private DurationScroller scroller;

    public AppViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // ViewPagerの持つScrollerを、同じInterpolatorで時間を変えられるものに差し替える
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            DurationScroller s = new DurationScroller(context, (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, s);
            scroller = s;
        } catch (Exception e) {
        }
    }

    public void setChildId(int childId) {
        this.childId = childId;
    }

    /**
     * 次のsetCurrentItemのスクロール時間の倍率
     */
    public void setScrollDurationFactor(double factor) {
        if (scroller != null) {
            // The factor stays in effect for every later scroll until it is set again.
            scroller.factor = factor;
        }
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // 触れた位置の子Viewが指定IDなら、その子がスクロールできるものとしてページャは横ドラッグを取らない
        if (childId != 0 && v.getId() == childId) {
            // Returning true tells ViewPager that a child can scroll, so the pager does not start
            // its own drag.
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    private static class DurationScroller extends Scroller {

        private double factor = 1;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // For example, a 600 ms scroll with a factor of 0.5 runs for 300 ms; factors above 1
            // slow the scroll down.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
