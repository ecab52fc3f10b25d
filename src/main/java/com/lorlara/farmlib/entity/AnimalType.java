/*
 * Holds the sprite, circle collision shape and physics constants for one animal kind; every Animal
 * built from the kind shares these same objects.
 */
package com.lorlara.farmlib.entity;

import com.badlogic.gdx.physics.box2d.CircleShape;
import com.lorlara.ui.Sprite;

public final class AnimalType {
    Sprite sprite;
    private int resId;
    public float restitution;
    public float friction, density;
    CircleShape shape;
    String name;

    /**
     * Note the restitution arg must be passed as a percentage (0-100).
     */
    public AnimalType(int spriteId, int restitution, float density, String name) {
        resId = spriteId;
        sprite = new Sprite(resId, 1);
        this.friction = 0.4f;
        this.density = density;
        // For example, a restitution of 99 becomes 0.99.
        this.restitution = restitution / 100f;
        this.name = name;

        this.shape = new CircleShape();

        // Eggs get a radius of 0.073 world units, and every other kind gets 0.13.
        if (name != "egg") {
            this.shape.setRadius(0.13f);
        } else {
            this.shape.setRadius(0.073f);
        }
    }
}
