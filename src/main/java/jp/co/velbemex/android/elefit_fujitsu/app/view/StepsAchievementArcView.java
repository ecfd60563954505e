/*
 * Draws one orange arc that shows a step-count achievement percentage as part of a ring. Size and
 * percentage come only from the four-argument constructor; the other constructors leave width,
 * height and achievement at 0. onDraw clamps the percentage to 100 and sweeps 3.1 degrees per
 * percent from a fixed start angle.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import jp.co.velbemex.android.elefit_fujitsu.R;

/**
 * 歩数の達成度を円弧で描画するクラス
 */
public class StepsAchievementArcView extends View {

    /**
     * Width
     */
    private int width;

    /**
     * Height
     */
    private int height;

    /**
     * Achievement
     */
    private int achievement;

    /**
     * Constructor
     *
     * @param context Context
     */
    public StepsAchievementArcView(Context context) {
        super(context);
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param attr    Attribute
     */
    public StepsAchievementArcView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Constructor
     *
     * @param context     Context
     * @param width       Width of View
     * @param height      Height of View
     * @param achievement Achievement (%)
     */
    public StepsAchievementArcView(Context context, int width, int height, int achievement) {
        super(context);
        this.width = width;
        this.height = height;
        this.achievement = achievement;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.theme_text_orange_1));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke thickness and inset both scale with density. The 1.55-unit inset is more than
        // half the 2.8-unit stroke, so the stroke, which is centred on the oval edge, stays inside
        // the width-by-height box.
        float strokeWidth = 2.8f * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(strokeWidth);

        // The clamp writes back into the field, so a value above 100 stays at 100 for later draws.
        if (achievement > 100) {
            achievement = 100;
        }

        float ovalMargin = 1.55f * getResources().getDisplayMetrics().density;
        RectF oval = new RectF(ovalMargin, ovalMargin, width - ovalMargin, height - ovalMargin);

        // Integer arithmetic: 100 sweeps 310 degrees, 50 sweeps 155, and 33 sweeps 102 (1023 / 10
        // truncated). Angles run clockwise from 3 o'clock, so starting at 295 leaves a 50-degree
        // gap centred on the top at full achievement.
        int angle = achievement * 31 / 10;
        canvas.drawArc(oval, 295, angle, false, paint);
    }

}
