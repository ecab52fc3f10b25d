/*
 * Holds the sprite, the tier and a circle shape of radius 0.13 world units for one fox kind; every
 * fox of that kind shares these objects.
 */
package com.lorlara.farmlib.entity;

import com.badlogic.gdx.physics.box2d.CircleShape;
import com.lorlara.ui.Sprite;

final class FoxType {
    Sprite sprite;
    private int resId;
    CircleShape shape;
    int tier = 1;
    String name;

    public FoxType(int spriteId, String name, int tier) {
        this.resId = spriteId;
        this.sprite = new Sprite(resId, 1);
        this.name = name;
        this.tier = tier;

        this.shape = new CircleShape();

        this.shape.setRadius(0.13f);
    }
}
