/*
 * Describes one kind of prop: its sprite, score, hit count and a collision shape sized from the
 * sprite bitmap. The public constructor loads the bitmap to measure it, then passes the width and
 * height to the private constructor. That constructor builds a circle or a box in world units
 * (pixels divided by 100), shrunk by 2 pixels.
 */
package com.lorlara.farmlib.entity;

import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.lorlara.ui.BitmapLoader;
import com.lorlara.ui.Sprite;

public final class ObjectType {

    Sprite sprite;
    String name;
    private int resId;
    private int cutoff;
    private float density;
    Shape shape;
    int points;
    int hits;

    public ObjectType(int spriteId, int cutoff, float density, String name, boolean round, int points, int hits) {

        // Width and height come from the loaded bitmap, so the collision shape follows the drawn
        // image.
        this(
                spriteId,
                BitmapLoader.load(spriteId).getWidth(),
                BitmapLoader.load(spriteId).getHeight(),
                cutoff,
                density,
                name,
                round,
                points,
                hits
        );
    }

    private ObjectType(int spriteId, int realw, int realh, int cutoff, float density, String name, boolean round, int points, int hits) {
        this.resId = spriteId;
        this.sprite = new Sprite(resId, 1);
        this.cutoff = cutoff;
        this.density = density;
        this.name = name;
        this.points = points;
        this.hits = hits;

        final int size = 2;

        if (round) {
            this.shape = new CircleShape();
            ((CircleShape) this.shape).setRadius((realw - size)/2f/100f);
        } else {
            this.shape = new PolygonShape();
            ((PolygonShape) this.shape).setAsBox((realh - size)/2f/100f, (realw - size)/2f/100f);
        }

    }
}
