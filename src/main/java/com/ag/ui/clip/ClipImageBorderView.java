/*
 * Draws a white circle outline over the clip area, with its radius taken from the view width minus
 * a horizontal padding that the parent layout sets.
 */
package com.ag.ui.clip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws the circular white border of the clip area.
 */
public class ClipImageBorderView extends View
{
    private int horizontalPadding;
    /**
     * Border width, in dp until converted to px in the constructor.
     */
    private int borderWidth = 2;
    private Paint paint;

    public ClipImageBorderView(Context context)
    {
        this(context, null);
    }


    public ClipImageBorderView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    

    public ClipImageBorderView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Converts the 2 dp default to pixels once; e.g. at density 2.0 the stroke is 4 px wide.
        borderWidth = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, borderWidth, getResources()
                .getDisplayMetrics());

        paint = new Paint();
        paint.setAntiAlias(true);
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        paint.setColor(Color.parseColor("#FFFFFF"));
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);

        // The circle is centred in the view, and its radius is half the width minus the padding;
        // e.g. width 720 px with padding 120 px gives radius 240 px. Height does not change the
        // radius.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2
                - horizontalPadding, paint);
    }

    public void setHorizontalPadding(int horizontalPadding)
    {
        // This does not call invalidate, so the new padding shows on the next draw.
        this.horizontalPadding = horizontalPadding;
    }

}
