/*
 * Draws a polyline graph from a list of GraphModel entries, stroked with a vertical three-colour
 * gradient. The list comes only from the two-argument constructor. Each entry's integer y picks a
 * row as a multiple of half the drawing height, and the entries are spaced evenly across a fixed
 * width. Each segment joins the previous entry's row to the current one.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import jp.co.velbemex.android.elefit_fujitsu.app.util.Util;
import jp.co.velbemex.android.elefit_fujitsu.model.GraphModel;

/**
 * グラフを描画するクラス
 * (コンストラクタでグラフに使用するリストを保持させ、折れ線として描画する)
 */
public class StraightLineView extends View {

    /**
     * 描画に使用するList
     */
    private List<GraphModel> list;

    /**
     * 線の太さ
     */
    private static final int STROKE = 5;

    /**
     * 描画に使用するPaint
     */
    private Paint paint;

    /**
     * Constructor
     *
     * @param context Context
     */
    public StraightLineView(Context context) {
        super(context);
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param attr    Attribute
     */
    public StraightLineView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param list    　グラフのモデル
     */
    public StraightLineView(Context context, List<GraphModel> list) {
        super(context);
        this.list = list;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // viewのサイズを取得
        int width = Util.dp2px(360);
        int height = Util.dp2px(138);


        // グラフ作成処理開始
        paint = new Paint();

        Shader s = new LinearGradient(0,
                0,
                0,
                height,
                new int[]{Color.parseColor("#ffdd7f"), Color.parseColor("#a4f4bc"), Color.parseColor("#4ec1e0")},
                new float[]{0.00f, 0.50f, 1.0f},
                Shader.TileMode.CLAMP);
        paint.setShader(s);
        paint.setStrokeWidth(STROKE);
        paint.setAntiAlias(true);                            // 辺をアンチエイリアスする
        paint.setStyle(Paint.Style.STROKE);                // 色をつけずにPathをなぞるだけの線
        // 1目盛りの横幅
        double w = (double) width / (list.size() - 1);

        int currentY = 0;
        for (int i = 0; i < list.size(); i++) {
            GraphModel m = list.get(i);

            if (i != 0) {
                // グラフの線引き
                canvas.drawLine((float) ((i - 1) * w), (currentY + STROKE), (float) (i * w), (((height / 2) * m.y) + STROKE), paint);
            }

            // Saved for the next pass, which draws from this point; entry 0 only sets it.
            currentY = (height / 2) * m.y;
        }
    }

}
