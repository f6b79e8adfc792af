/*
 * Lays out its children in a square whose side is the width the parent offers.
 */
package com.telterio.destagon_staff.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

	public SquareLayout(Context context) {
		super(context);
	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize with a minimum of 0 takes the offered size on each axis, or 0 when that
		// axis is unspecified; only the width is used below.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

		
		int childWidthSize = getMeasuredWidth(); 
        int childHeightSize = getMeasuredHeight(); 
        //高度和宽度一样 
        childHeightSize = childWidthSize; 
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY); 
        // The same exact spec is passed as both width and height, so for a width of 360 the layout
        // and its children measure 360 by 360.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
	}
	
}
