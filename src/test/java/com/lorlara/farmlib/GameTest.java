/*
 * Plays levels end to end under Robolectric with native graphics: each test builds a GameDriver,
 * feeds it touches and 16 ms frames, then checks engine state, pixels of the last frame, dialogs,
 * saved scores and sounds played. endGame finishes the driver so the activity and its render loop
 * end before the next test.
 */
package com.lorlara.farmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorlara.farmfree.R;
import com.lorlara.farmlib.entity.Animal;
import com.lorlara.farmlib.ui.EndLevelDialog;
import com.lorlara.ui.ImageDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.time.Duration;

/** Plays levels as a person would, through AngryFarm, its canvas and the level. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
  private GameDriver game;

  @Before
  public void noAds() {
    // The every-level-open flag is static and outlives a test, so it is cleared before each one
    // and lock checks see only what that test saved.
    AngryFarm.hasNextLevel = false;
  }

  @After
  public void endGame() {
    if (game != null) {
      game.finish();
    }
  }

  /** Counts the pixels within 48 of the colour in each channel. */
  private static int count(Bitmap frame, int color, int left, int top, int right, int bottom) {
    int found = 0;
    // Both ranges are clamped to the bitmap, so callers may pass rectangles that run past its
    // edges, such as tx - 2 near zero; an empty range counts nothing.
    for (int x = Math.max(0, left); x < Math.min(frame.getWidth(), right); x++) {
      for (int y = Math.max(0, top); y < Math.min(frame.getHeight(), bottom); y++) {
        int pixel = frame.getPixel(x, y);
        // Each channel must differ by less than 48, and alpha is ignored: against 0xff1a1a1a (26
        // per channel), a pixel of 0x40 per channel counts (64 - 26 = 38) but 0x50 does not (80 -
        // 26 = 54).
        if (Math.abs(Color.red(pixel) - Color.red(color)) < 48
            && Math.abs(Color.green(pixel) - Color.green(color)) < 48
            && Math.abs(Color.blue(pixel) - Color.blue(color)) < 48) {
          found++;
        }
      }
    }
    return found;
  }

  @Test
  public void aLevelIsDrawnBackToFront() {
    game = new GameDriver(0);
    LevelScreen2 level = game.engine();
    // The first shot puts the second bird on the sling and leaves a trail; 400 frames let it land
    // and aiming resume.
    game.shoot(-70, 0);
    game.frames(400);
    assertEquals(LevelScreen2.STATE_AIMING, level.state);
    // The second bird, pulled down and back, with both bands on it.
    int x = (int) level.activeBird.getPixelPosition().x;
    // The same world-to-screen conversion as GameDriver.shoot, with worldHeight - HEIGHT written
    // as 36 for this level.
    int y = (int) level.activeBird.getPixelPosition().y - 36 - 59;
    game.touch(android.view.MotionEvent.ACTION_DOWN, x, y);
    // The move has no release, so the frame shows the bird held where the pull left it, 20 back
    // and 40 down.
    game.touch(android.view.MotionEvent.ACTION_MOVE, x - 20, y + 40);
    game.frames(1);
    Bitmap frame = game.frame;
    assertEquals(0xff9fd4f5, frame.getPixel(400, 150)); // clouds
    assertEquals(0xff4caf50, frame.getPixel(300, 470)); // grass
    int pig = 0xfff4a6b8;
    int band = Color.rgb(247, 148, 30);
    assertEquals(pig, frame.getPixel(x - 20, y + 40));
    // The left band runs under the bird, the right band over its left edge.
    assertEquals(pig, frame.getPixel(x - 15, y + 34));
    assertEquals(band, frame.getPixel(x - 33, y + 39));
    // The first shot's trail, dots of white.
    int trail = level.trailBuffer[1];
    // Each trail entry packs x in the high 16 bits and y in the low 16, so 0x012C00C8 is x 300, y
    // 200; y is then moved to the screen like the bird's.
    int tx = trail >> 16;
    int ty = (trail & 0xffff) - 36 - 59;
    assertTrue(count(frame, Color.WHITE, tx - 2, ty - 2, tx + 12, ty + 12) > 0);
    // The scores, right-aligned at the top right below the canvas's padding.
    int top = game.canvas.getPaddingTop();
    // More than 50 dark text pixels must lie in the right 100 px below the padding, and none in
    // the left 600; with no banner the padding is 0, so the last check covers no pixels.
    assertTrue(count(frame, 0xff1a1a1a, 700, top, 800, top + 48) > 50);
    assertEquals(0, count(frame, 0xff1a1a1a, 0, 0, 600, top + 48));
    assertEquals(0, count(frame, 0xff1a1a1a, 790, 0, 800, top));
  }

  @Test
  public void aShotFliesOppositeThePullAndBreaksWhatItHits() {
    game = new GameDriver(0);
    game.shoot(-70, 0);
    Animal bird = game.engine().activeBird;
    assertEquals(LevelScreen2.STATE_FLIGHT, game.engine().state);
    // Launch speed is the pull reversed, times 20: a pull of -70, 0 gives 1400 across and no
    // vertical speed at release.
    assertEquals(1400, bird.getPixelVelocity().x, 1);
    assertEquals(0, bird.getPixelVelocity().y, 1);
    float vy = bird.getPixelVelocity().y;
    game.frames(5);
    assertTrue(bird.getPixelVelocity().y > vy + 50); // gravity
    // Frames run one at a time until the first points or the end of flight, then two more let the
    // hit reach the sprites and the frame.
    while (game.engine().score == 0 && game.engine().state == LevelScreen2.STATE_FLIGHT) {
      game.frames(1);
    }
    game.frames(2);
    assertTrue(game.engine().score > 0);
    assertTrue(game.sprites().stream().anyMatch(a -> a instanceof ThrownFoodLayer));
    assertTrue(count(game.frame, 0xffffeb3b, 0, 0, 800, 480) > 0); // a 500 popup
    assertTrue(GameDriver.sounds().wasResourcePlayed(R.raw.release));
    assertTrue(GameDriver.sounds().wasResourcePlayed(R.raw.ambiance1));
    assertTrue(GameDriver.sounds().wasResourcePlayed(R.raw.hay1));
  }

  @Test
  public void aPullFromAPannedViewFliesOppositeThePull() {
    game = new GameDriver(0);
    game.tap(400, 200);
    game.frames(2);
    // A drag away from the bird pans the view 40 px to the right.
    game.touch(android.view.MotionEvent.ACTION_DOWN, 600, 200);
    game.touch(android.view.MotionEvent.ACTION_MOVE, 560, 200);
    game.touch(android.view.MotionEvent.ACTION_UP, 560, 200);
    game.frames(2);
    Animal bird = game.engine().activeBird;
    // The pan moved the bird 40 px left on the screen, so the press is shifted to land on it.
    int x = (int) bird.getPixelPosition().x - 40;
    int y = (int) bird.getPixelPosition().y - (game.engine().worldHeight - GameDriver.HEIGHT) - 59;
    game.touch(android.view.MotionEvent.ACTION_DOWN, x, y);
    game.touch(android.view.MotionEvent.ACTION_MOVE, x - 30, y + 30);
    game.touch(android.view.MotionEvent.ACTION_UP, x - 30, y + 30);
    // A pull of 30 back and 30 down gives 600 right and 600 up, the same factor of 20, so the pan
    // leaves the launch unchanged.
    assertEquals(600, bird.getPixelVelocity().x, 1);
    assertEquals(-600, bird.getPixelVelocity().y, 1);
  }

  @Test
  public void clearingALevelSavesItAndOpensTheNext() {
    game = new GameDriver(0);
    // Up to three shots, stopping once the level ends; playOut then runs frames until the canvas
    // pauses for the end dialog.
    game.playOut(-70, 0, 3);
    EndLevelDialog dialog = (EndLevelDialog) ShadowDialog.getLatestDialog();
    assertEquals("Cleared!", ((TextView) dialog.findViewById(R.id.end_congrats)).getText().toString());
    int ribbons = (int) ((RatingBar) dialog.findViewById(R.id.end_ribbons)).getRating();
    assertTrue(ribbons > 0);
    LevelScore saved = new LevelScore(0);
    assertEquals(ribbons, saved.getRibbons());
    assertEquals(game.engine().highScore, saved.getHighscore());
    assertTrue(saved.getHighscore() > 0);
    assertFalse(new LevelScore(1).isLocked());
    // Next, its whole frame, lies within the dialog.
    View next = ((LinearLayout) dialog.findViewById(R.id.end_buttons)).getChildAt(2);
    int[] at = new int[2];
    next.getLocationInWindow(at);
    // The button is as wide as its background, so it is not squeezed, and its right edge stays
    // inside the dialog's window.
    assertEquals(next.getBackground().getIntrinsicWidth(), next.getWidth());
    assertTrue(at[0] + next.getWidth() <= dialog.getWindow().getDecorView().getWidth());
    next.performClick();
    assertEquals(1, game.engine().levelIndex);
    assertFalse(game.canvas.paused);
  }

  @Test
  public void runningOutOfBirdsFailsTheLevelAndRetryStartsItAgain() {
    game = new GameDriver(0);
    game.playOut(70, 0, 3); // each flies off backwards
    EndLevelDialog dialog = (EndLevelDialog) ShadowDialog.getLatestDialog();
    assertEquals("Failed", ((TextView) dialog.findViewById(R.id.end_congrats)).getText().toString());
    // A failed level shows two buttons, levels at 0 and retry at 1; a cleared one also has next at
    // 2.
    assertEquals(2, ((LinearLayout) dialog.findViewById(R.id.end_buttons)).getChildCount());
    assertTrue(new LevelScore(1).isLocked());
    // retry
    ((LinearLayout) dialog.findViewById(R.id.end_buttons)).getChildAt(1).performClick();
    assertEquals(LevelScreen2.STATE_ZOOMTOFIRST, game.engine().state);
    assertEquals(3, game.engine().queuedBirds.size());
    assertEquals(0, game.engine().score);
  }

  @Test
  public void backFailsTheLevelThenQuitsAndLevelsGoesBack() {
    game = new GameDriver(0);
    // Back during play fails the level rather than quitting; one frame lets the end dialog appear.
    game.activity.onBackPressed();
    game.frames(1);
    EndLevelDialog dialog = (EndLevelDialog) ShadowDialog.getLatestDialog();
    assertEquals("Failed", ((TextView) dialog.findViewById(R.id.end_congrats)).getText().toString());
    assertFalse(game.activity.isFinishing());
    // levels
    ((LinearLayout) dialog.findViewById(R.id.end_buttons)).getChildAt(0).performClick();
    assertTrue(game.activity.isFinishing());
  }

  @Test
  public void aTapInFlightSpeedsTheCow() {
    // Level 2 opens with the cow, whose tap in flight triples its speed; the check allows 5% of
    // the speed before the tap.
    game = new GameDriver(2);
    game.shoot(-50, 50);
    game.frames(3);
    float speed = game.engine().activeBird.getPixelVelocity().len();
    game.tap(400, 200);
    assertEquals(speed * 3, game.engine().activeBird.getPixelVelocity().len(), speed * 0.05);
    assertTrue(GameDriver.sounds().wasResourcePlayed(R.raw.cow1));
    // Past the world's right edge, the horse whinnies.
    assertFalse(GameDriver.sounds().wasResourcePlayed(R.raw.horsewhinny));
    game.frames(60);
    assertTrue(GameDriver.sounds().wasResourcePlayed(R.raw.horsewhinny));
  }

  @Test
  public void aTapInFlightMakesTheChickenLayThreeEggs() {
    game = new GameDriver(3);
    game.shoot(-50, 50);
    game.frames(3);
    Animal chicken = game.engine().activeBird;
    game.tap(400, 200);
    // No frames run between the tap and these checks, so the eggs appear as soon as the render
    // thread hands the tap on.
    assertFalse(chicken.isAlive());
    assertEquals(3, game.sprites().stream()
        .filter(a -> a instanceof Animal && ((Animal) a).getName().equals("egg")).count());
  }

  @Test
  public void eachAnimalsTutorialShowsTheFirstTimeOnly() {
    game = new GameDriver(0);
    game.tap(400, 200);
    Dialog tutorial = ShadowDialog.getLatestDialog();
    assertTrue(tutorial instanceof ImageDialog && tutorial.isShowing());
    // Pausing runs onPause, which saves the tutorial flags, so the pig's flag reads false before
    // the game is finished.
    game.controller.pause();
    assertFalse(game.activity.getSharedPreferences("AngryFarm", 0).getBoolean("show_pig_tutorial", true));
    game.finish();
    game = new GameDriver(0);
    game.tap(400, 200);
    assertEquals(tutorial, ShadowDialog.getLatestDialog());
  }

  @Test
  public void theCanvasRenderThreadPostsFramesWaitsWhileTheMenuPausesAndEndsWithTheSurface() {
    game = new GameDriver(0, true);
    Thread render = game.renderThread();
    Bitmap frame = game.surface.await(10); // past the intro's fade
    assertEquals(0xff9fd4f5, frame.getPixel(400, 150)); // clouds
    assertEquals(0xff4caf50, frame.getPixel(300, 470)); // grass
    game.shoot(-70, 0);
    game.frames(3);
    Animal bird = game.engine().activeBird;
    assertEquals(LevelScreen2.STATE_FLIGHT, game.engine().state);
    // The menu key pauses the game behind the menu: the thread stops posting frames and waits.
    game.activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
    Dialog menu = ShadowDialog.getLatestDialog();
    assertTrue(menu instanceof FarmMenuDialog && menu.isShowing());
    long bound = System.currentTimeMillis() + 60000;
    // Polls the render thread through the JVM's thread bean, for up to a minute, until it is
    // waiting.
    while (true) {
      ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(render.getId());
      // The lock must be the engine itself, the monitor setPaused notifies, so this is the pause
      // wait.
      if (info.getThreadState() == Thread.State.WAITING
          && info.getLockInfo().getIdentityHashCode() == System.identityHashCode(game.engine())) {
        break;
      }
      assertTrue("the paused thread still runs", System.currentTimeMillis() < bound);
      Thread.yield();
    }
    int posted = game.surface.posted();
    float x = bird.getPixelPosition().x;
    GameDriver.idle();
    assertEquals(posted, game.surface.posted());
    // Closing the menu resumes it.
    menu.dismiss();
    GameDriver.idle();
    game.frames(5);
    assertTrue(bird.getPixelPosition().x > x);
    game.destroySurface();
    assertFalse(render.isAlive());
  }

  @Test
  public void theBannerSlidesDownOverTheGameAndGoes() {
    game = new GameDriver(0);
    // Starts from a known state, banner gone and no padding; this needs the free build, which
    // creates the banner.
    game.activity.hideAd();
    View banner = ((android.view.ViewGroup) game.activity.findViewById(R.id.game)).getChildAt(1);
    assertEquals(View.GONE, banner.getVisibility());
    assertEquals(0, game.canvas.getPaddingTop());
    game.activity.showAd();
    assertTrue(game.activity.isAdAnimating());
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    int adHeight = com.lorlara.ui.AdSenseView.getAdHeight(game.activity);
    assertEquals(View.VISIBLE, banner.getVisibility());
    assertEquals(adHeight, game.canvas.getPaddingTop());
    game.frames(10);
    // No score text lies under the banner; it shows within 24 px below it, pushed down by the
    // padding.
    assertEquals(0, count(game.frame, 0xff1a1a1a, 600, 0, 800, adHeight));
    assertTrue(count(game.frame, 0xff1a1a1a, 600, adHeight, 800, adHeight + 24) > 20);
    game.activity.hideAd();
    assertEquals(View.GONE, banner.getVisibility());
    assertEquals(0, game.canvas.getPaddingTop());
  }
}
