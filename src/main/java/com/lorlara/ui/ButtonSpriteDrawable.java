/*
 * Draws a button background from a sprite sheet frame picked by the view's state. Frame 0 is
 * normal, 1 pressed and 2, or the last frame when fewer exist, focused or selected; an inset grows
 * the reported size on every side and shifts the frame inward by that amount.
 */
package com.lorlara.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class ButtonSpriteDrawable extends Drawable
{

    private final Sprite sprite;
    private int frameIndex;
    private int inset = 0;
    /**
     * Together with currentState, lets setState report a change only when the pressed, focused or
     * selected state really changed.
     */
    private int previousState = -1;
    private int currentState = -1;

    public ButtonSpriteDrawable(final Sprite sprite)
    {
        this.sprite = sprite;
    }

    public ButtonSpriteDrawable(final Sprite sprite, final int inset)
    {
        this.sprite = sprite;
        this.inset = inset;
    }

    @Override
    public void draw(final Canvas canvas)
    {
        // The first pressed, selected or focused entry decides the frame; with an empty state
        // array the frame from the previous draw is kept.
        for (final int state : getState())
        {
            if (state == android.R.attr.state_pressed)
            {
                frameIndex = 1;
                break;
            }
            else if (state == android.R.attr.state_selected || state == android.R.attr.state_focused)
            {
                // With a 3 frame sheet this gives 2; with a 2 frame sheet, 1.
                frameIndex = Math.min(sprite.getFrameCount() - 1, 2);
                break;
            }
            else
            {
                frameIndex = 0;
            }
        }
        // start sets the sprite's tick count to this frame, so drawFrame shows it.
        sprite.start(frameIndex);
        // Sprite draws at its position minus the given offset, so -inset moves the frame inset
        // pixels right and down.
        sprite.drawFrame(canvas, -inset, -inset);
    }

    @Override
    public int getIntrinsicHeight()
    {
        // For a 64 pixel frame with inset 4 this gives 72.
        return sprite.getFrameHeight() + 2 * inset;
    }

    @Override
    public int getIntrinsicWidth()
    {
        return sprite.getFrameWidth() + 2 * inset;
    }

    /** {@inheritDoc} */
    @Override
    public int getOpacity()
    {
        // The sprite sheets have transparent parts.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful()
    {
        return true;
    }

    @Override
    public void setAlpha(final int alpha)
    {
    }

    @Override
    public void setColorFilter(final ColorFilter cf)
    {

    }

    /** {@inheritDoc} */
    @Override
    public boolean setState(final int[] stateSet)
    {
        boolean changed = false;
        super.setState(stateSet);
        if (stateSet != null)
        {
            previousState = currentState;
            currentState = -1;
            // Keeps the last pressed, focused or selected entry in the array, or -1 when none is
            // present.
            for (final int i : stateSet)
            {
                if (i == android.R.attr.state_pressed)
                {
                    currentState = i;
                }
                else if (i == android.R.attr.state_focused)
                {
                    currentState = i;
                }
                else if (i == android.R.attr.state_selected)
                {
                    currentState = i;
                }
            }
            if (previousState != currentState)
            {
                invalidateSelf();
                changed = true;
            }
        }
        return changed;
    }
}
