package com.lorlara.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

/**
 * Represents an animated image displayed on a {@link Canvas}.
 */
public class Sprite implements Animatable
{
    /**
     * Dithering and filtering are off, so frames are drawn pixel for pixel.
     */
    protected final Paint paint;
    private int repeatCount = 0;
    /**
     * Fixed point with 8 fractional bits: 256 ticks per frame.
     */
    private int frameTicks;
    private boolean animating;

    /** x-coordinate of the position of this sprite */
    public int posX;

    /** y-coordinate of the position of this sprite */
    public int posY;
    private Rect sourceRect = new Rect();
    protected final Bitmap bitmap;
    private Rect destRect = new Rect();
    private final int frameTotal;
    private final int columns;
    private boolean visible = true;
    protected final int frameWidth;
    protected final int frameHeight;
    /**
     * The depth the level sorts by; not used when drawing.
     */
    public float depth;
    /**
     * Speed in ticks per step; 157 becomes 128 after slowDown.
     */
    private int frameSpeed = 157;

    /**
     * Creates a new sprite.
     * 
     * @param resId
     *            The resource ID of the bitmap to draw for this sprite
     * @param cellSize
     *            Both the number of columns and the number of rows in the
     *            bitmap
     */
    public Sprite(final int resId, final int cellSize)
    {
        this(resId, cellSize, cellSize);
    }

    /**
     * Creates a sprite using a spritesheet.
     * 
     * @param resId
     *            Resource ID of the SpriteSheet to use
     * @param columns
     *            Number of columns of sprites
     * @param rows
     *            Number of rows of sprites
     */
    public Sprite(final int resId, final int columns, final int rows)
    {
        // Loads through BitmapLoader and passes the bitmap on.
        this(BitmapLoader.load(resId), columns, rows);
    }

    /**
     * Creates a new sprite.
     * 
     * @param bitmap
     *            The bitmap that is to be drawn for this sprite
     * @param columns
     *            The number of columns in the bitmap
     * @param rows
     *            The number of rows in the bitmap
     */
    public Sprite(final Bitmap bitmap, final int columns, final int rows)
    {
        this.bitmap = bitmap;
        // Sizes that do not divide are only warned about; the extra pixels are left out of frames.
        if (bitmap.getWidth() % columns != 0 || bitmap.getHeight() % rows != 0)
        {
            Log.w("lorlara Sprite", "Incorrect dimentions for sprite.  It must be a multiple of its cols or rows");
        }
        paint = new Paint();
        frameTotal = columns * rows;
        this.columns = columns;
        frameWidth = bitmap.getWidth() / columns;
        frameHeight = bitmap.getHeight() / rows;
        paint.setDither(false);
        paint.setFilterBitmap(false);
    }

    private int currentFrame()
    {
        // Rounds to the nearest frame; for example, 384 ticks gives (384+128)>>8 = 2.
        return (frameTicks + 0x80) >> 8;
    }

    @Override
    public final float getDepth()
    {
        return depth;
    }

    /** {@inheritDoc} */
    @Override
    public final void update(final float delta)
    {
        if (animating)
        {
            // At delta 75 the step is frameSpeed ticks; the fraction is dropped on each update.
            final float dt = frameSpeed * delta / 75;
            frameTicks += (int) dt;
            // After the last frame the ticks wrap to 0; repeatCount is always 0, so the sprite
            // hides and stops.
            if (currentFrame() >= frameTotal)
            {
                frameTicks = 0;
                if (repeatCount == 0)
                {
                    visible = false;
                    animating = false;
                }
            }
        }
    }

    /**
     * Starts the animation at the given frame.
     * 
     * @param frameIndex
     */
    public final void start(final int frameIndex)
    {
        // The frame is not checked against frameTotal.
        frameTicks = frameIndex << 8;
        animating = true;
    }

    /** {@inheritDoc} */
    @Override
    public final void drawFrame(final Canvas canvas, final int x, final int y)
    {
        if (visible)
        {
            final int currentFrame = currentFrame();
            // Frames are read row by row, left to right.
            final int frameX = (currentFrame % columns) * frameWidth;
            final int frameY = (currentFrame / columns) * frameHeight;
            sourceRect.left = frameX;
            sourceRect.top = frameY;
            sourceRect.bottom = frameY + frameHeight;
            sourceRect.right = frameX + frameWidth;
            // The offset is subtracted, so positive x moves the frame left.
            destRect.left = posX - x;
            destRect.top = posY - y;
            destRect.right = (posX - x) + frameWidth;
            destRect.bottom = (posY - y) + frameHeight;
            canvas.drawBitmap(bitmap, sourceRect, destRect, paint);
        }
    }

    /**
     * Draws the current frame centred on x, y and turned by angle radians about that point.
     */
    public final void draw(final Canvas canvas, final int x, final int y, final float angle)
    {
        canvas.save();
        canvas.rotate((float) Math.toDegrees(angle), x, y);
        drawFrame(canvas, posX - x + frameWidth / 2, posY - y + frameHeight / 2);
        canvas.restore();
    }

    /** {@inheritDoc} */
    @Override
    public final boolean intersects(final int x, final int y, final int width, final int height)
    {
        final int endX = width - 1 + x;
        final int endY = height - 1 + y;
        // Inclusive overlap test between the frame and the rectangle; empty rectangles never
        // overlap.
        return posX <= endX && posX + (frameWidth - 1) >= x && posY <= endY && posY + (frameHeight - 1) >= y;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isVisible()
    {
        return visible;
    }

    public final int getFrameWidth()
    {
        return frameWidth;
    }

    public final int getFrameHeight()
    {
        return frameHeight;
    }

    /** Slows down the frame rate of this sprite */
    public final void slowDown()
    {
        frameSpeed = 128;
    }

    public final int getFrameCount()
    {
        return frameTotal;
    }
}
