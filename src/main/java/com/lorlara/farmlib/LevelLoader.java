/*
 * Reads a level description from an XML asset into two lists: birds, resolved by type name through
 * Animal, and scene objects built by the entity classes' fromXml factories. loadLevel opens the
 * asset, and the private constructor runs a pull parse over it. A failure to open the asset or set
 * up the parser yields null. A parse error is printed and stops reading, but the loader is still
 * returned with whatever was read before the error. getBirds supplies three pigs when the level
 * listed none.
 */
package com.lorlara.farmlib;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.lorlara.farmlib.entity.Animal;
import com.lorlara.farmlib.entity.FoxEntity;
import com.lorlara.farmlib.entity.PropEntity;
import com.lorlara.farmlib.entity.Ramp;

/**
 * Used for loading levels.
 */
public final class LevelLoader {

    /**
     * Filled in document order with PropEntity, FoxEntity and Ramp instances, and stays empty if
     * the level has no objects section.
     */
    private final ArrayList objects = new ArrayList();
    private final ArrayList birds = new ArrayList();

    private LevelLoader(XmlPullParser parser) {
        super();

        if (parser != null)
            parseLevel(parser);
    }

    /**
     * Attempts to load a level from xml, and returns the level if successful, otherwise null.
     */
    public static LevelLoader loadLevel(int level) {
        LevelLoader result = null;

        try {
            // Level 3 maps to the asset "level3.xml". Any exception from opening the asset or
            // creating the parser falls into the catch, and the method returns null.
            InputStream stream = AngryFarm.appContext.getAssets().open("level" + level + ".xml");

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(stream, "utf-8");

            // The constructor parses the whole stream before it returns, so the stream can be
            // closed right after it.
            result = new LevelLoader(parser);

            // We're done loading.
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Walks the parser's events until END_DOCUMENT, acting only on start tags. The birds and
     * objects sections are each consumed by an inner loop that stops at the section's end tag.
     */
    private void parseLevel(XmlPullParser parser) {
        String name;
        int eventType;

        try {
            do {
                eventType = parser.next();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equals("level")) {
                            // Root element, nothing to read.
                        } else if (name.equals("birds")) {

                            // Read the birds.
                            do {
                                eventType = parser.next();
                                if ((eventType == XmlPullParser.START_TAG)
                                        && parser.getName().equals("bird")) {
                                    // The bird's type attribute names the animal; for example,
                                    // type="pig" adds whatever Animal.getByName("pig") returns.
                                    birds.add(Animal.getByName(parser.getAttributeValue(null, "type")));
                                }

                                // If we reached the end of the birds section, break out of the loop.
                                if ((eventType == XmlPullParser.END_TAG)
                                        && parser.getName().equals("birds")) {
                                    break;
                                }
                            }
                            while (true);
                        } else if (name.equals("objects")) {
                            // Read the objects.
                            do {
                                eventType = parser.next();
                                if (eventType == XmlPullParser.START_TAG) {
                                    // Each factory receives the parser positioned on its start
                                    // tag. Tags other than Log, Pig and Platform are skipped.
                                    if (parser.getName().equals("Log")) {
                                        objects.add(PropEntity.fromXml(parser));
                                    } else if (parser.getName().equals("Pig")) {
                                        objects.add(FoxEntity.fromXml(parser));
                                    } else if (parser.getName().equals("Platform")) {
                                        objects.add(Ramp.fromXml(parser));
                                    }
                                }

                                // If we reached the end of the objects section, break out of the loop.
                                if (((eventType == XmlPullParser.END_TAG)
                                        && parser.getName().equals("objects"))
                                        || (eventType == XmlPullParser.END_DOCUMENT)) {
                                    break;
                                }
                            }
                            while (true);
                        }
                        break;
                    default:
                        break;
                }
            } while (eventType != XmlPullParser.END_DOCUMENT);
        } catch (Exception ex) {
            // Catching here instead of rethrowing means the constructor still completes, keeping
            // the lists filled before the error.
            ex.printStackTrace();
        }
    }

    public final ArrayList getObjects() {
        return objects;
    }

    public final ArrayList getBirds() {
        // Default to three pigs when the level lists no birds.
        if (birds.size() == 0) {
            birds.add(Animal.getByName("pig"));
            birds.add(Animal.getByName("pig"));
            birds.add(Animal.getByName("pig"));
        }

        // The defaults go into the stored list itself, so later calls find three entries and
        // return them without adding more.
        return birds;
    }
}
