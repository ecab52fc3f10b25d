/*
 * Lines up the level number with the high score ribbon bar after each layout pass by changing
 * their layout params. It finds both views through the EndLevelDialog set on it, so that dialog
 * must be set before the first layout.
 */
package com.lorlara.farmlib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.lorlara.farmfree.R;

/**
 * Used to make sure the score and highscore text fields line up nicely
 * when displayed.
 *
 */
public class HackedLinearLayout extends LinearLayout
{
    private EndLevelDialog endLevelDialog = null;

    public HackedLinearLayout(final Context context)
    {
        super(context);
    }

    public HackedLinearLayout(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onLayout(final boolean changed, final int l, final int t, final int r, final int b)
    {
        super.onLayout(changed, l, t, r, b);
        // Throws if setEndLevelDialog has not been called yet.
        final RatingBar ribbons = (RatingBar) endLevelDialog.findViewById(R.id.end_highscore_ribbons);
        final int ribbonsWidth = ribbons.getWidth();
        final View number = endLevelDialog.findViewById(R.id.end_number);
        final MarginLayoutParams numberParams = (MarginLayoutParams) number.getLayoutParams();
        // Whichever is narrower is padded to the other's width: for a 40 pixel ribbon bar and a 60
        // pixel number, the ribbons get a right margin of 60 + 8 - 40 = 28 and the number a right
        // margin of 8.
        if (ribbonsWidth > number.getMeasuredWidth())
        {
            numberParams.width = ribbonsWidth;
        }
        else
        {
            final MarginLayoutParams ribbonParams = (MarginLayoutParams) ribbons.getLayoutParams();
            ribbonParams.rightMargin = number.getMeasuredWidth() + 8 - ribbonsWidth;
            numberParams.rightMargin = 8;
            ribbons.setLayoutParams(ribbonParams);
        }
        number.setLayoutParams(numberParams);
    }

    public void setEndLevelDialog(final EndLevelDialog endLevelDialog)
    {
        this.endLevelDialog = endLevelDialog;
    }
}
