/*
 * Draws the scrolling cloud and grass backdrop from two bitmaps that are loaded once, when the
 * class initializes. The static draw methods pick a window of each bitmap from the scroll position
 * and copy it onto the canvas, shifted 59 pixels down. An instance only stores the width and
 * height given to setSize, and the layer objects it creates read those values on every frame.
 */
package com.lorlara.farmlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lorlara.farmfree.R;
import com.lorlara.ui.Animatable;
import com.lorlara.ui.BitmapLoader;

public final class BackgroundRenderer {

    private static Bitmap grassBitmap = BitmapLoader.load(R.drawable.background_grassback);
    private static Bitmap cloudsBitmap = BitmapLoader.load(R.drawable.background_clouds);

    int width;
    int height;

    public static void drawClouds(Canvas canvas, int scrollX, int width, int height) {
        // The save and restore pair undoes the translate, so later drawing on the same canvas is
        // not shifted.
        canvas.save();
        canvas.translate(0, 59);

        // Clouds scroll at a quarter of the given horizontal position.
        Rect dest = new Rect(0, 0, width, height);
        // With scrollX 400 the window starts at x 100, so the clouds cover a quarter of the
        // distance the view moves.
        Rect src = new Rect(scrollX / 4, 0, scrollX / 4 + width, height);
        Paint paint = new Paint();
        canvas.drawBitmap(cloudsBitmap, src, dest, paint);
        canvas.restore();
    }

    public static void drawGrass(Canvas canvas, int scrollX, int scrollY, int width, int height) {
        canvas.save();
        canvas.translate(0, 59);
        // With a 100-pixel-tall bitmap and scrollY 0, the strip's top lands at 416, and each pixel
        // of scrollY lifts it by one pixel.
        int grassY = 516 - scrollY - grassBitmap.getHeight();
        Rect dest = new Rect(0, grassY, width, grassY + height);
        Rect src = new Rect(scrollX, 0, scrollX + width, height);
        Paint paint = new Paint();
        canvas.drawBitmap(grassBitmap, src, dest, paint);
        canvas.restore();
    }

    public final Animatable createCloudLayer() {
        return new SkyLayer(this);
    }

    /**
     * The layers read these fields when they draw, so until this is called they draw zero-sized
     * rectangles.
     */
    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final Animatable createGrassLayer() {
        return new GrassLayer(this);
    }
}
