package com.lorlara.farmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lorlara.farmfree.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: starts a screen as Android would (Splash, the launcher, unless -Dscreen
 * names LevelScreen or AngryFarm, with -Dlevel) and saves what it shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {

  @Test
  public void startsTheScreenAndSavesWhatItShows() throws Exception {
    String screen = System.getProperty("screen", "Splash");
    // A level that is not a number throws NumberFormatException.
    int level = Integer.parseInt(System.getProperty("level", "0"));
    Activity activity;
    Bitmap shown;
    if (screen.equals("AngryFarm")) {
      // The canvas's own render thread plays the level for a moment on a surface that posts.
      GameDriver game = new GameDriver(level, true);
      // Takes the 60th frame after the game starts. The mutable copy can take the banner drawn
      // over it below.
      shown = game.surface.await(60).copy(Bitmap.Config.ARGB_8888, true);
      game.destroySurface();
      activity = game.activity;
      // The ad banner, while it shows, lies over the top of the game.
      View banner = ((ViewGroup) activity.findViewById(R.id.game)).getChildAt(1);
      if (banner.getVisibility() == View.VISIBLE) {
        Canvas canvas = new Canvas(shown);
        // A view draws in its own coordinates, so the canvas is moved to where the banner lies.
        canvas.translate(banner.getLeft(), banner.getTop());
        banner.draw(canvas);
      }
    } else {
      Class<? extends Activity> type = screen.equals("LevelScreen") ? LevelScreen.class : Splash.class;
      activity = Robolectric.buildActivity(type,
          new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
      // Sent before the looper runs, so whatever the screen posts on focus is drawn too.
      activity.onWindowFocusChanged(true);
      shadowOf(Looper.getMainLooper()).idle();
      shown = draw(activity);
    }
    // The target folder must already exist, or FileOutputStream throws.
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      shown.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    if (activity instanceof Splash) {
      View play = activity.findViewById(R.id.button_play);
      for (int id : new int[] {R.id.button_play, R.id.button_about, R.id.button_mute}) {
        View button = activity.findViewById(id);
        assertTrue(button.isShown() && button.getWidth() > 0);
      }
      int[] at = new int[2];
      play.getLocationInWindow(at);
      // The play sheet's normal frame, and the splash art beside it.
      assertEquals(0xff2e7d32, shown.getPixel(at[0] + 4, at[1] + play.getHeight() / 2));
      // 20 px left of the play button, level with its top.
      assertEquals(0xffb5462f, shown.getPixel(at[0] - 20, at[1]));
    }
    // The centre must not be fully transparent black, which is what an undrawn screen leaves.
    assertNotEquals(0, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
  }

  private static Bitmap draw(Activity activity) {
    View decor = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    return bitmap;
  }
}
