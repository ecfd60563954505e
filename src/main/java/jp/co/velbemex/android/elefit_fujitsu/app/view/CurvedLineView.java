/*
 * Plots a sequence of step-log samples as one smooth line. Each sample is classed as walking,
 * light sleep or deep sleep, and placed at a vertical band of height/2 times the type's id.
 * Samples are spaced evenly across the width, and consecutive points are joined by cubic curves
 * whose two control points share the midpoint x, which gives flat-in, flat-out transitions. Only
 * the four-argument constructor sets the list and size; the other constructors leave the list
 * null, which fails in onDraw.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import jp.co.velbemex.android.elefit_fujitsu.R;
import jp.co.velbemex.android.elefit_fujitsu.def.SleepType;
import jp.co.velbemex.android.elefitsdk.db.StepLog;

/**
 * スリープ睡眠データのグラフ表示用View
 *
 */
public class CurvedLineView extends View {

    /** 太さ */
    private static final int STROKE = 3;

    /** Path */
    private Path path;

    /** ペイント */
    private Paint paint;
    
    /** 幅 */
    private int width;
    
    /** 高さ */
    private int height;

    /** データlist */
    private List<StepLog> list;

    /**
     * コンストラクタ
     * @param context Context
     */
    public CurvedLineView(Context context){
        super(context);
    }

    /**
     * コンストラクタ
     * @param context
     * @param attr
     */
    public CurvedLineView(Context context, AttributeSet attr){
        super(context, attr);
    }

    /**
     * コンストラクタ
     * @param context Context
     * @param width int
     * @param height int
     * @param list List<StepLog>
     */
    public CurvedLineView(Context context, int width, int height, List<StepLog> list){
        super(context);
        this.list = list;
        this.width = width;
        this.height = height;
    }

    /**
     * 描画
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        
        paint = new Paint();
        paint.setColor(getResources().getColor (R.color.green03));
        // Three raw pixels, not scaled by density.
        paint.setStrokeWidth(STROKE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Spacing between samples, for example width 300 with 7 samples gives 50. An empty list
        // makes the divisor -1, but the loop then never runs and nothing is drawn.
        double w = (double) width / (list.size() - 1);
        float nowHeight = 0.0f;
        
        path = new Path();
        for (int i = 0;i < list.size(); i++) {
            StepLog stepLog = list.get(i);
            SleepType type = SleepType.WALK;
            
            // light_sleep is tested first, so a sample with light_sleep of 1 or more and
            // deep_sleep of 8 or more counts as LIGHT. Deep sleep needs deep_sleep of at least 8,
            // and anything else stays WALK.
            if(stepLog.light_sleep >= 1) {
                type = SleepType.LIGHT;
            } else if(stepLog.deep_sleep >= 8) {
                type = SleepType.DEEP;
            }
            
            if(i == 0) {
                if(type == SleepType.DEEP) {
                    // height/2 is integer division, so an odd height loses half a pixel. The
                    // offsets of -3 for deep, +3 for light and +6 for walk nudge the line within
                    // its band.
                    path.moveTo((float)(i*w), height/2*type.getId()-3);
                } else if(type == SleepType.LIGHT) {
                    path.moveTo((float)(i*w), height/2*type.getId()+3);
                } else {
                    path.moveTo((float)(i*w), height/2*type.getId()+6);
                }
                // nowHeight keeps the band height without its offset. The next segment adds that
                // sample's own offset to it.
                nowHeight = height/2*type.getId();
            } else {
                if(type == SleepType.DEEP) {
                    // Both control points sit halfway between the previous sample and this one.
                    // The first keeps the previous band and the second uses the new band, so the
                    // curve leaves and arrives level. For example, with w 50 at i 2, the control x
                    // is 75 and the end x is 100.
                    path.cubicTo(
                             (float)((i-1)*w+0.5*w)
                            ,nowHeight-3
                            ,(float)((i-1)*w+0.5*w)
                            ,height/2*type.getId()-3
                            ,(float)(i*w)
                            ,height/2*type.getId()-3);
                } else if(type == SleepType.LIGHT) {
                    path.cubicTo(
                             (float)((i-1)*w+0.5*w)
                            ,nowHeight+3
                            ,(float)((i-1)*w+0.5*w)
                            ,height/2*type.getId()+3
                            ,(float)(i*w)
                            ,height/2*type.getId()+3);
                } else {
                    path.cubicTo(
                             (float)((i-1)*w+0.5*w)
                            ,nowHeight+6
                            ,(float)((i-1)*w+0.5*w)
                            ,height/2*type.getId()+6
                            ,(float)(i*w)
                            ,height/2*type.getId()+6);
                }
                // Remembers this sample's band as the start height for the next segment.
                nowHeight = height/2*type.getId();
            }
        }
        
        // The path is drawn only when there is at least one sample.
        if(list.size() > 0) {
            canvas.drawPath(path, paint);
        }
    }
}
