/*
 * Draws text in the score font onto a 400 by 200 transparent bitmap and checks where the ink
 * lands, its colour, the line height, and how wrapping and BitmapFontLabel measuring use the font.
 * inked finds the box around every non-transparent pixel, and each placement test compares that
 * box with the anchor point.
 */
package com.lorlara.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lorlara.farmfree.R;
import com.lorlara.farmlib.AngryFarm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Where the fonts put their text, and how they wrap it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapFontTest {
  private BitmapFont font;
  /**
   * JUnit makes a new instance for each test, so every test starts with a blank page.
   */
  private final Bitmap page = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);

  @Before
  public void scoreFont() {
    AngryFarm.appContext = RuntimeEnvironment.getApplication();
    font = new BitmapFont(R.drawable.scorefont, 4);
  }

  /** left, top, right and bottom of what was drawn. */
  private int[] inked() {
    // The box starts inverted, so a blank page gives back {width, height, -1, -1}; ink at (3, 5)
    // and (10, 2) gives {3, 2, 10, 5}. Partly transparent pixels count as ink.
    int[] box = {page.getWidth(), page.getHeight(), -1, -1};
    for (int x = 0; x < page.getWidth(); x++) {
      for (int y = 0; y < page.getHeight(); y++) {
        if (page.getPixel(x, y) != 0) {
          box = new int[] {Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y)};
        }
      }
    }
    return box;
  }

  @Test
  public void theLineHeightAndColourAreTheSheets() {
    assertEquals(24, font.getLineHeight());
    font.drawText(new Canvas(page), "Score: 8", 0, 0, 0);
    assertTrue(inked()[3] < 24);
    int solid = 0;
    for (int x = 0; x < 200; x++) {
      for (int y = 0; y < 24; y++) {
        // Pixels with any transparency are skipped; only fully opaque ones must have the sheet's
        // colour.
        if (page.getPixel(x, y) >>> 24 == 0xff) {
          assertEquals(0xff1a1a1a, page.getPixel(x, y));
          solid++;
        }
      }
    }
    assertTrue(solid > 20);
  }

  @Test
  public void anchor512PutsTheRightEdgeAtXAndTheTopAtY() {
    font.drawText(new Canvas(page), "Score: 100", 300, 50, 512);
    int[] box = inked();
    // The right edge of the ink may sit up to 4 pixels left of x 300, and the text must fit within
    // one 24-pixel line starting at y 50.
    assertTrue(box[2] <= 300 && box[2] >= 296);
    assertTrue(box[1] >= 50 && box[3] < 50 + 24);
  }

  @Test
  public void anchor770CentresTheTextOnXAndY() {
    font.drawText(new Canvas(page), "12", 200, 100, 770);
    int[] box = inked();
    assertEquals(200, (box[0] + box[2]) / 2.0, 2);
    assertEquals(100, (box[1] + box[3]) / 2.0, 4);
  }

  @Test
  public void aLabelMeasuresWhicheverWayItGetsItsFont() {
    int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    // Made with its font, as the locked level's message is.
    BitmapFontLabel made = new BitmapFontLabel(RuntimeEnvironment.getApplication(), font);
    made.measure(any, any);
    assertEquals(24, made.getMeasuredHeight());
    // Inflated without a font, it measures as a TextView; given one later, in that font's lines.
    BitmapFontLabel inflated = new BitmapFontLabel(RuntimeEnvironment.getApplication(),
        Robolectric.buildAttributeSet().build());
    String text = "Sorry! This level is locked.";
    inflated.setText(text);
    inflated.measure(any, any);
    inflated.layout(0, 0, inflated.getMeasuredWidth(), inflated.getMeasuredHeight());
    // Calling setFont after layout must request a new layout; measured again, the label is 24
    // pixels per wrapped line at its laid-out width, so 48 for two lines.
    inflated.setFont(font);
    assertTrue(inflated.isLayoutRequested());
    inflated.measure(any, any);
    assertEquals(24 * font.wrap(text, inflated.getWidth()).length, inflated.getMeasuredHeight());
  }

  @Test
  public void wrapBreaksAtSpacesWithinTheWidth() {
    int word = font.getTextWidth("Sorry! This");
    // Two pixels over the width of "Sorry! This" let exactly those words fill the first line. A
    // single word wider than 5 comes back whole, not split.
    String[] lines = font.wrap("Sorry! This level is locked.", word + 2);
    assertEquals("Sorry! This", lines[0]);
    for (String line : lines) {
      assertTrue(font.getTextWidth(line) <= word + 2);
    }
    assertArrayEquals(new String[] {"unbreakable"}, font.wrap("unbreakable", 5));
  }
}
