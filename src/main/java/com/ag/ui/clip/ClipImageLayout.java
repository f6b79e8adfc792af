package com.ag.ui.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

/**
 * Stacks the zoomable image and the circular border used for clipping.
 */
public class ClipImageLayout extends RelativeLayout
{

    private ClipZoomImageView zoomImageView;

    private ClipImageBorderView borderView;

    /**
     * Horizontal padding of the clip area, in dp until converted to px in the constructor.
     */
    private int horizontalPadding = 60;

    public ClipImageLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        zoomImageView = new ClipZoomImageView(context);
        borderView = new ClipImageBorderView(context);

        android.widget.RelativeLayout.LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The border is added after the image so it is drawn on top of it.
        this.addView(zoomImageView, lp);
        this.addView(borderView, lp);
        // 计算padding的px
        horizontalPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, horizontalPadding, getResources()
                        .getDisplayMetrics());
        // Both children get the same px value so the drawn circle and the zoom view's padding
        // match.
        zoomImageView.setHorizontalPadding(horizontalPadding);
        borderView.setHorizontalPadding(horizontalPadding);
    }

    /**
     * 对外公布设置边距的方法
     */
    public void setHorizontalPadding(int horizontalPadding)
    {
        // Both children take the new value, as in the constructor.
        this.horizontalPadding = horizontalPadding;
        zoomImageView.setHorizontalPadding(horizontalPadding);
        borderView.setHorizontalPadding(horizontalPadding);
    }

    /**
     * 裁切图片
     */
    public Bitmap getClippedBitmap()
    {
        return zoomImageView.getClippedBitmap();
    }

	public void setBitmap(Bitmap src){
		zoomImageView.setImageBitmap(src);
	}
}
