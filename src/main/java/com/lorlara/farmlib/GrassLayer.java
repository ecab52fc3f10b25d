/*
 * Wraps BackgroundRenderer's static grass drawing as an Animatable, so the grass can be updated
 * and drawn like other scene objects. It reads the owner's size on every frame, so a later setSize
 * call takes effect on the next draw.
 */
package com.lorlara.farmlib;

import android.graphics.Canvas;

import com.lorlara.ui.Animatable;

/**
 * Background layer that draws the grass strip at depth -100, at the owner's size.
 */
final class GrassLayer implements Animatable {

    private BackgroundRenderer owner;

    GrassLayer(BackgroundRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final float getDepth() {
        return -100;
    }

    @Override
    public final void update(float dt) {
    }

    @Override
    public final boolean isVisible() {
        return true;
    }

    @Override
    public final boolean intersects(int x, int y, int width, int height) {
        // Reporting an intersection for every region keeps the strip from being culled at any
        // scroll position.
        return true;
    }

    @Override
    public final void drawFrame(Canvas canvas, int offsetX, int offsetY) {
        BackgroundRenderer.drawGrass(canvas, offsetX, offsetY, owner.width, owner.height);
    }
}
