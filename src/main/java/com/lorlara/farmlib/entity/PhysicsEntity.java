/*
 * Base for game objects backed by a Box2D body. Subclasses supply a shape and material values
 * through overridable getters, and addToWorld turns them into a dynamic body at the spawn
 * position. loadFromXml reads the spawn position and angle in pixels, so it must run before
 * addToWorld for them to apply; otherwise the body starts at the origin. Positions are divided by
 * 100 into world units when the body is created, and getPixelPosition and getPixelVelocity scale
 * them back. An optional countdown, armed through setCountdown, counts down on ticks spaced more
 * than 100 ms apart.
 */
package com.lorlara.farmlib.entity;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.lorlara.ui.Animatable;

import org.xmlpull.v1.XmlPullParser;

public abstract class PhysicsEntity implements Animatable {
    private boolean dead = false;

    private float depth;

    @Override
    public float getDepth() {
        return depth;
    }

    private boolean alive = true;

    @Override
    public void update(float elapsed) {

    }

    /**
     * A value of -1 means no countdown, and countdownExpired then always returns false.
     */
    private int countdown = -1;
    private long lastCountdownTick;

    protected final void setCountdown(int n) {
        countdown = n;
    }

    protected Vector2 spawnPosition;
    private float startAngle;

    @Override
    public final boolean isVisible() {
        return visible;
    }

    private boolean visible = true;

    /**
     * Returning null makes addToWorld create no body, so body stays null.
     */
    public Shape getShape() {
        return null;
    }

    public float getRestitution() {
        return 0.0f;
    }

    public float getFriction() {
        return 1;
    }

    public float getDensity() {
        return 1;
    }

    public int getPoints() {
        return 1;
    }

    public void addToWorld(World world) {
        BodyDef bodyDef = new BodyDef();

        bodyDef.active = true;

        final Shape shape = this.getShape();
        if (shape != null) {

            if (spawnPosition == null) {
                spawnPosition = new Vector2();
            }

            bodyDef.type = BodyType.DynamicBody;
            bodyDef.position.x = spawnPosition.x / 100f;
            bodyDef.position.y = spawnPosition.y / 100f;

            // Adds a quarter turn to the angle read from XML; SpriteEntity.drawFrame subtracts it
            // again when drawing.
            bodyDef.angle = (float) (startAngle + Math.PI/2f);
            bodyDef.angularDamping = 0.5f;
            bodyDef.linearDamping = 0.5f;

            body = world.createBody(bodyDef);
            final Fixture fixture = body.createFixture(shape, this.getDensity());

            fixture.setFriction(this.getFriction());
            fixture.setRestitution(this.getRestitution());

            // The user data lets code that holds the Box2D body get back to this entity.
            body.setUserData(this);
        }
    }

    public Body body;

    @Override
    public final boolean intersects(int x, int y, int width, int height) {
        // Reports every entity as intersecting any rectangle, whatever the arguments.
        return true;
    }

    public final Vector2 getPixelPosition() {
        // Needs the body to exist; the position is copied so that scaling leaves the body's own
        // vector untouched.
        Vector2 pos = new Vector2(body.getPosition());
        pos.scl(100);
        return pos;
    }

    public final Vector2 getPixelVelocity() {
        Vector2 vel = body.getLinearVelocity();
        vel.scl(100);
        return vel;
    }

    /**
     * With a countdown of 3, the first qualifying call drops it to 2, the next drops it to 1, and
     * the next returns true. From then on, every call more than 100 ms after the previous tick
     * returns true, and calls in between return false.
     */
    final public boolean countdownExpired() {
        if (countdown != -1) {
            final long now = System.currentTimeMillis();
            // lastCountdownTick starts at 0, so the first call always counts as a tick.
            if (now - lastCountdownTick > 100) {
                lastCountdownTick = System.currentTimeMillis();
                if (countdown <= 1) {
                    return true;
                }
                countdown--;
            }
        }

        return false;
    }

    public boolean isAlive() {
        return alive;
    }

    public void kill() {
        alive = false;
    }

    /**
     * Reads the x, y and angle attributes as floats; if any of them is missing, parseFloat throws
     * a NullPointerException.
     */
    public final void loadFromXml(XmlPullParser pp) {
        final float x = Float.parseFloat(pp.getAttributeValue(null, "x"));
        final float y = Float.parseFloat(pp.getAttributeValue(null, "y"));

        spawnPosition = new Vector2(x, y);

        startAngle = Float.parseFloat(pp.getAttributeValue(null, "angle"));
    }

}
