/*
 * Creates fox enemies from level XML. It looks up one of three named kinds in a table filled on
 * first use, then reads the fox's spawn position from the Body element that follows. The kind's
 * tier sets the countdown inherited from PhysicsEntity, so a higher tier needs more ticks before
 * countdownExpired reports true. Drawing places the sprite at the body's pixel position and always
 * keeps it upright.
 */
package com.lorlara.farmlib.entity;

import android.graphics.Canvas;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Shape;
import com.lorlara.farmfree.R;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class FoxEntity extends SpriteEntity {

    private static FoxType[] types;
    private static HashMap typesByName = new HashMap();

    private final FoxType type;

    private FoxEntity(FoxType type) {
        super(type.sprite);
        this.type = type;
        // The tier becomes the countdown: tier 1 expires on the first tick of countdownExpired,
        // tier 3 on the third.
        setCountdown(this.type.tier);
    }

    private FoxEntity(String name) {
        this((FoxType) typesByName.get(name));
    }

    /**
     * Expects the parser on the fox's start tag, which carries a type attribute; it returns with
     * the parser on the next start tag or at the end of the document.
     */
    public static FoxEntity fromXml(final XmlPullParser parser) throws IOException, XmlPullParserException {

        final String attrName = parser.getAttributeValue(null, "type");

        if (types == null) {
            types = new FoxType[] {
                    new FoxType(R.drawable.fox_patch_32x32, "fox", 1),
                    new FoxType(R.drawable.fox_bandana_37x37, "fox_boss", 2),
                    new FoxType(R.drawable.fox_boss_36x36, "fox_helmet", 3),
            };
            for (int i=0;i<types.length;i++) {
                typesByName.put(types[i].name, types[i]);
            }
        }

        // A missing or unknown type is rejected before construction, because the private
        // constructor would otherwise receive a null kind.
        if (!typesByName.containsKey(attrName)) {
            throw new IllegalArgumentException("Unknown type: " + attrName);
        }

        final FoxEntity instance = new FoxEntity(attrName);

        int eventType;

        // Skips to the next element, or to the end of the document; only a Body element gives the
        // fox a spawn position.
        do {
            eventType = parser.next();
        } while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT);

        if (eventType == XmlPullParser.START_TAG && parser.getName().equals("Body")) {
            instance.loadFromXml(parser);
        }

        return instance;
    }


    @Override
    public void drawFrame(Canvas c, int offsetX, int offsetY) {
        if (body != null) {
            final Vector2 pos = body.getPosition();
            // An angle of 0 keeps the fox upright whatever the body's rotation.
            sprite.draw(c, (int)(pos.x * 100) - offsetX - this.offsetX, (int)(pos.y * 100) - offsetY - this.offsetY, 0);
        }
    }

    @Override
    public Shape getShape() {
        return type.shape;
    }

    @Override
    public int getPoints() { return 6; }

    @Override
    public String toString() {
        return type.name;
    }

}
