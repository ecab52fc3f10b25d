package com.lorlara.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Special ImageView which will display a background which will always be of the
 * same width as the view that contains it.
 * 
 */
public class ScalingBackground extends ImageView
{
    public ScalingBackground(final Context context)
    {
        super(context);
    }

    public ScalingBackground(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

    }

    /** {@inheritDoc} */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        final int requestedWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Requires a drawable; getDrawable() returning null throws here.
        int requestedHeight = getDrawable().getIntrinsicHeight();

        // At widths up to the intrinsic width, the height stays intrinsic; wider views scale the
        // height up.
        if (requestedWidth > getDrawable().getIntrinsicWidth())
        {
            // don't want the image to shrink
            requestedHeight = (int) ((getDrawable().getIntrinsicHeight() / (float) getDrawable().getIntrinsicWidth()) * requestedWidth);
        }
        setMeasuredDimension(requestedWidth, requestedHeight);
    }
}
