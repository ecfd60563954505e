// Stand-in for the SimpleSideDrawer library: a left menu behind the activity's content, which slides aside to show it.
package com.navdrawer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SimpleSideDrawer {

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int menuWidth;
    private boolean closed = true;

    public SimpleSideDrawer(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        menuWidth = activity.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        behind = new FrameLayout(activity);
        behind.setVisibility(View.GONE);
        above = new FrameLayout(activity);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        content.addView(behind, new FrameLayout.LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(above, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View setLeftBehindContentView(int layout) {
        behind.removeAllViews();
        View menu = LayoutInflater.from(behind.getContext()).inflate(layout, behind, false);
        behind.addView(menu);
        return menu;
    }

    public boolean isClosed() {
        return closed;
    }

    public void toggleLeftDrawer() {
        closed = !closed;
        above.animate().cancel();
        if (closed) {
            above.animate().translationX(0).withEndAction(new Runnable() {
                @Override
                public void run() {
                    behind.setVisibility(View.GONE);
                }
            });
        } else {
            behind.setVisibility(View.VISIBLE);
            above.animate().translationX(menuWidth);
        }
    }
}
