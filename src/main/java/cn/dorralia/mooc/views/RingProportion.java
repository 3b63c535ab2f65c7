/*
 * Draws a percentage ring: a full background circle, an arc from the top that covers score out of
 * 100 of the circle, and the percentage as text. Every size is scaled from one dimension, tb, and
 * setScore triggers a redraw.
 */
package cn.dorralia.mooc.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.dorralia.mooc.R;

public class RingProportion extends View {

    private int backgroundColor = Color.parseColor("#FFD599");
    private int outsideColor = Color.parseColor("#FF9600");
    private Paint paintBackground, paintOutside, paintScore;
    private float angle;
    private int score;
    private float tb;
    private RectF rectf;

    public RingProportion(Context context) {
        this(context, null);
    }

    public RingProportion(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingProportion(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        tb = getResources().getDimension(R.dimen.space_margin_20);

        paintBackground = new Paint();
        paintBackground.setAntiAlias(true);
        paintBackground.setColor(backgroundColor);
        // Both ring strokes are 0.2 × tb wide.
        paintBackground.setStrokeWidth(tb * 0.2f);
        paintBackground.setStyle(Paint.Style.STROKE);

        paintOutside = new Paint();
        paintOutside.setColor(outsideColor);
        paintOutside.setAntiAlias(true);
        paintOutside.setStrokeWidth(tb * 0.2f);
        paintOutside.setStyle(Paint.Style.STROKE);
        paintOutside.setTextAlign(Paint.Align.CENTER);

        paintScore = new Paint();
        paintScore.setAntiAlias(true);
        paintScore.setColor(backgroundColor);
        paintScore.setTextSize(tb * 0.65f);
        paintScore.setTextAlign(Paint.Align.CENTER);
        paintScore.setStyle(Paint.Style.FILL);

        rectf = new RectF();
        // The ring's bounds run from 0.1 × tb to 2 × tb, so its centre is at 1.05 × tb, inside the
        // 5 × tb square requested below.
        rectf.set(tb * 0.1f, tb * 0.1f, tb * 2f, tb * 2f);
        setLayoutParams(new ViewGroup.LayoutParams((int) (tb * 5f), (int) (tb * 5f)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: a score of 25 gives 25 / 100 × 360 = 90 degrees, a quarter ring. A score above
        // 100 goes past a full turn, and a negative score sweeps counter-clockwise.
        angle = (float) score / 100f * 360f;
        canvas.drawArc(rectf, -90, 360, false, paintBackground);
        canvas.drawArc(rectf, -90, angle, false, paintOutside);
        // The text is centre-aligned, so the wider "100%" is drawn at the ring centre of 1.05 ×
        // tb, while shorter values sit slightly right of it at 1.1 × tb.
        if (score == 100) {
            canvas.drawText(score + "%", tb * 1.05f, tb * 1.3f, paintScore);
        } else {
            canvas.drawText(score + "%", tb * 1.1f, tb * 1.3f, paintScore);

        }
    }

    public void setScore(int progress) {
        this.score = progress;
        invalidate();
    }
}
