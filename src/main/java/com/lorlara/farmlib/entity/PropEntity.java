/*
 * Builds scenery props from level XML. A table of ten kinds is filled on first use, the tag's type
 * attribute picks one, and the Body element that follows supplies the spawn position. Each kind's
 * hit count sets the inherited countdown, and getPoints reports the kind's points value. isHay
 * depends on the two hay kinds being the first two entries of the table.
 */
package com.lorlara.farmlib.entity;

import com.badlogic.gdx.physics.box2d.Shape;
import com.lorlara.farmfree.R;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class PropEntity extends SpriteEntity  {

    private static ObjectType[] types;
    private ObjectType type;
    private static HashMap typesByName = new HashMap();

    private PropEntity(ObjectType type) {
        super(type.sprite);
        this.type = type;
        // Hits become the countdown: hay (1) expires on the first tick, rock (5) on the fifth.
        setCountdown(this.type.hits);
    }

    public static PropEntity fromXml(final XmlPullParser parser) throws IOException, XmlPullParserException {
        
        final String attrName = parser.getAttributeValue(null, "type");
        
        if (types == null) {
            // Each entry gives the sprite, cutoff, density, name, whether it is round, its points
            // and its hits.
            types = new ObjectType[] {
                    new ObjectType(R.drawable.hay_long, 0, 0.5f, "hay_long", false, 10, 1),
                    new ObjectType(R.drawable.hay_fat, 0, 0.5f, "hay_fat", false, 10, 1),

                    new ObjectType(R.drawable.log_fat, 0, 1, "log_fat", false, 25, 2),
                    new ObjectType(R.drawable.log_long, 0, 1, "log_long", false, 25, 2),

                    new ObjectType(R.drawable.log_round, 60, 3, "log_round", true, 35, 2),
                    new ObjectType(R.drawable.log_square, 0, 3, "log_square", false, 35, 2),
                    
                    new ObjectType(R.drawable.rock_fat, 0, 9, "rock_fat", false, 500, 5),
                    new ObjectType(R.drawable.rock_long, 0, 9, "rock_long", false, 500, 5),

                    new ObjectType(R.drawable.rock_round, 0, 9, "rock_round", true, 500, 5),
                    new ObjectType(R.drawable.rock_square, 0, 9, "rock_square", false, 500, 5),

            };
            for (int i=0;i<types.length;i++) {
                typesByName.put(types[i].name, types[i]);
            }
        }
        
        final ObjectType type = (ObjectType) typesByName.get(attrName);
        
        // A missing or unknown type name is rejected here, before a null kind reaches the
        // constructor.
        if (type == null) {
            throw new IllegalArgumentException("Uknown type: " + attrName);
        }
        
        final PropEntity instance = new PropEntity(type);

        int eventType;
        
        // Advances past any text up to the next element, which is expected to be Body, or to the
        // end of the document.
        do {
            eventType = parser.next();
        } while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT);

        if (eventType == XmlPullParser.START_TAG && parser.getName().equals("Body")) {
            instance.loadFromXml(parser);
        }
        
        return instance;
    } 


    @Override
    public Shape getShape() {
        return type.shape;
    }

    public boolean isHay() {
        // Compares by identity with hay_long and hay_fat, the first two table entries, so
        // reordering the table changes the result; types is filled by fromXml, which every
        // instance comes from.
        return (type == types[0] || type == types[1]);
    }

    @Override
    public int getPoints() {
        return type.points;
    }

}
