/*
 * Draws one anti-aliased arc whose sweep grows with an achievement percentage, fitted inside the
 * width and height given to the four-argument constructor. The other constructors leave width,
 * height and achievement at 0, so they draw no visible arc.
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
 * コース達成率アニメーション用View
 *
 */
public class CourseAchievementArcView extends View {

	/** 幅 */
	private int width;

	/** 高さ */
	private int height;

	/** 達成率 */
	private int achievement;
	
	/**
	 * コンストラクタ
	 * @param context Context
	 */
	public CourseAchievementArcView(Context context){
		super(context);
	}
	
	/**
	 * コンストラクタ
	 * @param context Context
	 * @param attr AttributeSet
	 */
	public CourseAchievementArcView(Context context, AttributeSet attr){
		super(context, attr);
	}
	
	/**
	 * コンストラクタ
	 * @param context Context
	 * @param width int
	 * @param height int
	 * @param achievement int
	 */
	public CourseAchievementArcView(Context context, int width, int height, int achievement){
		super(context);
        this.width = width;
        this.height = height;
        this.achievement = achievement;
	}
    
	/**
	 * 描画
	 */
	@SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
		
		Paint paint = new Paint();
		paint.setColor(getResources().getColor (R.color.theme_text_purple_1));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		// The stroke is 2.8 dp, scaled by the screen density.
		float strokeWidth = 2.8f * getResources().getDisplayMetrics().density;
		paint.setStrokeWidth(strokeWidth);
		
		// Clamps values above 100 and writes the clamp back into the field. Negative values are
		// not clamped.
		if(achievement > 100) {
			achievement = 100;
		}
		
		// The margin of 1.55 dp is slightly more than half the stroke width, so the centred stroke
		// stays inside the view's bounds.
		float ovalMargin = 1.55f * getResources().getDisplayMetrics().density;
		RectF oval = new RectF();
		oval.left = ovalMargin;
		oval.top = ovalMargin;
		oval.right = width - ovalMargin; 
		oval.bottom = height - ovalMargin; 
		
		// The arc starts at 295 degrees, measured clockwise from 3 o'clock, and the sweep uses
		// integer maths: 100 gives 310 degrees, 50 gives 155, and 33 gives 102, because 1023/10
		// truncates. The full ring therefore always leaves a 50-degree gap.
		canvas.drawArc(oval, 295.0f, 31*achievement/10, false, paint);
	}
}
