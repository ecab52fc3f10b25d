/*
 * Checks that the FoxEntity, PropEntity and Ramp readers stop cleanly when the element they are
 * given is self-closing and the last thing in the file. Before each test the application context
 * is set and a throwaway Box2D world is created and disposed. at gives a parser already standing
 * on the first object.
 */
package com.lorlara.farmlib.entity;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.lorlara.farmlib.AngryFarm;

import java.io.StringReader;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** The level file's objects, read as LevelLoader hands each element on. */
@RunWith(RobolectricTestRunner.class)
public class EntityXmlTest {

  @Before
  public void world() {
    AngryFarm.appContext = RuntimeEnvironment.getApplication();
    new World(new Vector2(0, 10), true).dispose(); // loads Box2D, as the level does first
  }

  /** A parser on the first element inside objects. */
  private static XmlPullParser at(String objects) throws Exception {
    XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
    parser.setInput(new StringReader("<level><objects>" + objects + "</objects></level>"));
    // Three nextTag calls step past the level and objects start tags onto the first object's start
    // tag.
    parser.nextTag();
    parser.nextTag();
    parser.nextTag();
    return parser;
  }

  @Test
  public void aLastElementWithoutABodyEndsAtTheEndOfTheFile() throws Exception {
    // The reads run on a daemon thread through a FutureTask, so a reader stuck in a loop ends the
    // wait with a timeout instead of hanging the run. Each parser is expected at END_DOCUMENT,
    // event type 1, after its read.
    FutureTask<String> read = new FutureTask<>(() -> {
      XmlPullParser fox = at("<Pig type=\"fox\"/>");
      FoxEntity.fromXml(fox);
      XmlPullParser log = at("<Log type=\"hay_fat\"/>");
      PropEntity.fromXml(log);
      XmlPullParser ramp = at("<Platform width=\"100\" height=\"20\" tri_width=\"10\"/>");
      Ramp.fromXml(ramp);
      return fox.getEventType() + " " + log.getEventType() + " " + ramp.getEventType();
    });
    Thread reader = new Thread(read);
    reader.setDaemon(true);
    reader.start();
    // END_DOCUMENT each time; a reader that never returns times out.
    assertEquals("1 1 1", read.get(30, TimeUnit.SECONDS));
  }
}
