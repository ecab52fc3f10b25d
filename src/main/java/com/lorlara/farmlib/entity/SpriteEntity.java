/*
 * Adds a sprite to the physics base. The sprite is animated on each update and drawn at the body's
 * pixel position. The entity keeps its own alive flag, which replaces the base class's isAlive and
 * kill. Width and height are the sprite's frame size, read once at construction.
 */
package com.lorlara.farmlib.entity;

import android.graphics.Canvas;

import com.badlogic.gdx.math.Vector2;
import com.lorlara.ui.Sprite;

public class SpriteEntity extends PhysicsEntity {
    public Sprite sprite;
    private boolean alive = true;
    private int width, height;
    protected int offsetX;
    protected int offsetY;

    public SpriteEntity(Sprite s) {
        this.sprite = s;
        this.width = s.getFrameWidth();
        this.height = s.getFrameHeight();
    }

    @Override
    public final void update(float elapsed) {
        if (sprite != null) {
            sprite.update(elapsed);
        }
    }

    /**
     * These extra pixel shifts are subtracted from the draw position, on top of the camera offset.
     */
    public final void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    @Override
    public void drawFrame(Canvas c, int offsetX, int offsetY) {
        if (body != null) {
            final Vector2 pos = body.getPosition();
            // Subtracts the quarter turn that PhysicsEntity.addToWorld adds, so a body spawned
            // with angle 0 draws its sprite unrotated.
            sprite.draw(c, (int) (pos.x * 100) - offsetX - this.offsetX, (int) (pos.y * 100) - offsetY - this.offsetY, (float) (body.getAngle() - Math.PI/2f));
        }
    }

    @Override
    public final boolean isAlive() {
        return alive;
    }

    @Override
    public final void kill() {
        this.alive = false;
    }

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }



}
