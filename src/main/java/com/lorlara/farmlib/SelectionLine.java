package com.lorlara.farmlib;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lorlara.ui.Animatable;

/**
 * Animatable that draws the aiming line while a bird is being aimed; its update step drives the
 * owning LevelScreen2.
 */
final class SelectionLine implements Animatable {

    float depth;
    int x1;
    int y1;
    int x2;
    int y2;

    private LevelScreen2 owner;

    SelectionLine(LevelScreen2 owner) {
        this.owner = owner;
    }

    @Override
    public final float getDepth() {
        // The level sets the depth when it places the band; update never writes it.
        return depth;
    }

    @Override
    public final boolean isVisible() {
        return true;
    }

    @Override
    public final boolean intersects(int x, int y, int width, int height) {
        return true;
    }

    @Override
    public final void drawFrame(Canvas canvas, int offsetX, int offsetY) {
        // Drawn only in the owner's aiming state with a live, aiming active bird; otherwise
        // nothing is drawn.
        if (owner.state == LevelScreen2.STATE_AIMING && owner.activeBird != null
                && owner.activeBird.isAlive() && owner.activeBird.isAiming()) {
            Paint paint = new Paint();
            paint.setARGB(255, 247, 148, 30);
            paint.setStrokeWidth(5);

            // Endpoints are in world coordinates and are shifted by the scroll offset into screen
            // space.
            canvas.drawLine(x1 - offsetX, y1 - offsetY, x2 - offsetX, y2 - offsetY, paint);
        }
    }

    @Override
    public final void update(float dt) {
        // The level's per-frame advance runs from this layer's update, so removing the line from
        // the animation list stops the level logic too.
        owner.updateSlingLines();
    }
}
