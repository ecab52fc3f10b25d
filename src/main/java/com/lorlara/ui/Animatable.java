package com.lorlara.ui;

import android.graphics.Canvas;

/**
 * Something the level draws and updates each frame; the level sorts them by depth, deepest last.
 */
public interface Animatable
{
    float getDepth();

    void update(float delta);

    void drawFrame(Canvas canvas, int x, int y);

    /**
     * With SpriteList culling on, a sprite that is not visible is not drawn.
     */
    boolean isVisible();

    boolean intersects(int x, int y, int width, int height);
}
