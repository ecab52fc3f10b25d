/*
 * Builds animal projectiles from a table of named kinds and gives some of them a special ability.
 * getByName fills the shared table on its first call, then wraps the chosen kind in a new Animal
 * that takes its sprite, circle shape and physics values from that kind. Drawing turns the body's
 * world position into pixels by multiplying by 100, then subtracts both the camera offset and the
 * sprite offset. applyAbility needs a body already in the world: the cow speeds up, and the
 * chicken fires eggs through the level screen and then kills itself.
 */
package com.lorlara.farmlib.entity;

import android.graphics.Canvas;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Shape;
import com.lorlara.farmfree.R;
import com.lorlara.farmlib.LevelScreen2;

import java.util.HashMap;

public final class Animal extends SpriteEntity {

    /**
     * Name-to-kind index shared by every Animal; it is filled together with types, only once, on
     * the first getByName call.
     */
    private static HashMap typesByName = new HashMap();
    private static AnimalType[] types;
    /**
     * Total spread of the egg fan, pi/4 radians (45 degrees).
     */
    private final float angle = (float) (Math.PI/4f);
    private final int eggCount = 3;
    private AnimalType type;

    private Animal(AnimalType type) {
        super(type.sprite);
        this.type = type;
    }

    static public Animal getByName(String name) {
        if (types == null) {
            types = new AnimalType[]{
                    new AnimalType(R.drawable.pig_32x32, 99, 1, "pig"),
                    new AnimalType(R.drawable.goat_32x32, 50, 2, "goat"),
                    new AnimalType(R.drawable.cow_32x32, 40, 3, "cow"),
                    new AnimalType(R.drawable.rooster_32x32, 50, 1, "chicken"),
                    new AnimalType(R.drawable.egg, 20, 3, "egg"),
            };
            for (int i = 0; i < types.length; i++) {
                typesByName.put(types[i].name, types[i]);
            }
        }

        // An unknown name yields a null kind, and the constructor then throws a
        // NullPointerException on type.sprite.
        return new Animal((AnimalType) typesByName.get(name));
    }

    @Override
    public float getDepth() {
        // Fixed depth, ignoring the depth field of the base class.
        return 501;
    }

    @Override
    public void drawFrame(Canvas c, int offsetX, int offsetY) {
        if (body != null) {
            final Vector2 pos = body.getPosition();
            // Unlike SpriteEntity, the body angle is passed to the sprite unchanged.
            sprite.draw(c, (int) (pos.x * 100) - offsetX - this.offsetX, (int) (pos.y * 100) - offsetY - this.offsetY, body.getAngle());
        }
    }

    public void applyAbility(LevelScreen2 screen) {
        if (type.name == "pig") {
        } else if (type.name == "goat") {
        } else if (type.name == "cow") {
            // Triples the current velocity and turns on Box2D continuous collision, so the faster
            // body does not pass through thin objects between steps.
            final Vector2 vel = body.getLinearVelocity();
            body.setBullet(true);
            vel.scl(3);
            body.setLinearVelocity(vel);
        } else if (type.name == "chicken") {

            // The pixel position is read once, so every egg and the score popup start at the
            // chicken's last position.
            int ix = (int) getPixelPosition().x;
            int iy = (int) getPixelPosition().y;

            for (int i = 0; i < eggCount; i++) {
                Animal egg = Animal.getByName("egg");
                egg.addToWorld(screen.getWorld());
                egg.body.setType(BodyType.DynamicBody);

                // Dividing by 100 converts the pixel position back to world units.
                egg.body.setTransform(new Vector2(ix / 100f, iy / 100f), 0);
                Vector2 myvel = new Vector2(body.getLinearVelocity());

                // eggs fan out across the angle, centred on the current direction
                float a = (-angle/2f) + (angle/2f * i);
                float b = myvel.x;
                // Keeps the chicken's x speed and sets y so the direction makes angle a with the x
                // axis; with x speed 2, i=0 gives y = tan(-pi/8)*2 ≈ -0.83, i=1 gives 0 and i=2
                // gives ≈ 0.83.
                myvel.y = (float) Math.tan(a) * b;

                egg.body.setLinearVelocity(myvel);

                Vector2 pos = egg.body.getPosition();
                // Moves the egg ahead by one hundredth of its velocity so the three eggs separate;
                // scl changes myvel in place, but only after it has already been set as the
                // velocity.
                egg.body.setTransform(pos.add(myvel.scl(0.01f)), 0);
                screen.addBird(egg);

            }

            screen.addScorePopup(ix, iy, 500, R.drawable.drumstick);
            // kill only clears the alive flag; the chicken's body stays in the world.
            kill();
        }
    }

    @Override
    public Shape getShape() {
        return type.shape;
    }

    @Override
    public float getRestitution() {
        return type.restitution;
    }

    @Override
    public float getFriction() {
        return type.friction;
    }

    @Override
    public float getDensity() {
        return type.density;
    }

    /**
     * The bird rests in the sling, kept static, until it is released.
     */
    public boolean isAiming() {
        return body != null && body.getType() == BodyType.StaticBody;
    }

    public String getName() {
        return type.name;
    }

    @Override
    public String toString() {
        return type.name;
    }
}
