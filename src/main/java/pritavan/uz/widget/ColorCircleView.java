package pritavan.uz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import pritavan.uz.R;
import pritavan.uz.util.DisplayMetricsUtils;

public class ColorCircleView extends AppCompatImageView {

    private Paint strokePaint, fillPaint;

    private int strokeWidth, fillInset;

    public ColorCircleView(@NonNull Context context) {
        super(context);
        init();
    }

    public ColorCircleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Radii come from width only, so the view is meant to be square. E.g. width 100, stroke 8,
     * fillInset 4: the ring spans 42–50 and the fill reaches 46. The fill is drawn second, so 4px
     * of ring stays visible.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //draw stroke
        canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2 - strokeWidth/2, strokePaint);

        //draw fill
        canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2 - fillInset, fillPaint);
    }

    /**
     * Stroke is white when selected and dark blue otherwise; invalidate redraws with the new
     * color.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(selected){
            strokePaint.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }else {
            strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorDarkBlue));
        }

        invalidate();
    }

    public void setFill(int fill){
        fillPaint.setColor(fill);
        invalidate();
    }

    /**
     * e.g. at density 2, strokeWidth is 8px and fillInset is 8−4=4px. fillInset must stay below
     * half the width.
     */
    private void init() {

        strokeWidth = DisplayMetricsUtils.dpToPx(getContext(), 4);

        fillInset = strokeWidth - DisplayMetricsUtils.dpToPx(getContext(), 2);


        //set strokePaint
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        //style
        strokePaint.setStyle(Paint.Style.STROKE);

        //stroke width
        strokePaint.setStrokeWidth(strokeWidth);

        //default color
        strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorDarkBlue));


        //set fillPaint
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
    }
}
