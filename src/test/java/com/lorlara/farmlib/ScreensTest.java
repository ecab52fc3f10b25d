/*
 * Drives the start screen, the level grid and the about screen through Robolectric as a user
 * would, checking sound, the theme song, the banner, level unlocking and which screen each click
 * opens. Tests open screens with start and read launches with started. Static game state outlives
 * a test, so reset clears it before each one.
 */
package com.lorlara.farmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorlara.common.SoundPlayer;
import com.lorlara.farmfree.R;
import com.lorlara.farmlib.ui.AboutScreen;
import com.lorlara.farmlib.ui.BirdsActivity;
import com.lorlara.ui.BitmapFontLabel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The start screen, the level grid and the about screen, as a person uses them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

  /**
   * Each test begins with no open score database, no forced next level and sounds on. Every media
   * source gets a 60000 ms duration and no preparation delay, so the theme player can prepare and
   * play under the shadow.
   */
  @Before
  public void reset() {
    LevelScore.database = null;
    AngryFarm.hasNextLevel = false;
    SoundPlayer.setEnabled(true);
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
  }

  /**
   * setup takes the activity through create, start and resume and makes its window visible; idling
   * the main looper afterwards runs whatever was posted during setup.
   */
  private static <T extends Activity> ActivityController<T> start(Class<T> type) {
    ActivityController<T> controller = Robolectric.buildActivity(type,
        new Intent(RuntimeEnvironment.getApplication(), type)).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  /**
   * getNextStartedActivity takes the launch off the shadow's queue; with no launch it returns null
   * and this throws.
   */
  private static String started(Activity from) {
    return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
  }

  /**
   * Reads BirdsActivity's static themeSong field, passing null in place of an instance; null here
   * means no theme player is held.
   */
  private static MediaPlayer theme() {
    return (MediaPlayer) GameDriver.read(BirdsActivity.class, "themeSong", null);
  }

  @Test
  public void muteStopsTheThemeAndSoundsAndIsKept() {
    Splash splash = start(Splash.class).get();
    assertTrue(theme().isPlaying());
    CheckBox mute = (CheckBox) splash.findViewById(R.id.button_mute);
    // Muting drops the theme player and makes playSound return 0. The checked state is kept, so a
    // second Splash opens checked and silent, and unchecking it brings back both the theme and the
    // sounds.
    mute.performClick();
    assertNull(theme());
    assertEquals(0, SoundPlayer.playSound(R.raw.select, 1));
    Splash again = start(Splash.class).get();
    assertTrue(((CheckBox) again.findViewById(R.id.button_mute)).isChecked());
    assertNull(theme());
    ((CheckBox) again.findViewById(R.id.button_mute)).performClick();
    assertTrue(theme().isPlaying());
    assertTrue(SoundPlayer.playSound(R.raw.select, 1) != 0);
  }

  @Test
  public void pausingLetsTheSoundsGoAndResumingLoadsThemAgain() {
    ActivityController<Splash> controller = start(Splash.class);
    // Pausing frees the loaded sounds, so playSound gives 0 until resume loads them again.
    controller.pause();
    assertEquals(0, SoundPlayer.playSound(R.raw.select, 1));
    controller.resume();
    assertTrue(SoundPlayer.playSound(R.raw.select, 1) != 0);
  }

  @Test
  public void resumingAPausedGameAfterAnAdPlaysOneTheme() {
    ActivityController<Splash> controller = start(Splash.class);
    MediaPlayer first = theme();
    // An ad was shown while the game was paused: the theme plays on through the pause.
    AngryFarm.setAdShown(true);
    AngryFarm.setPaused(true);
    // With both flags set, a theme still plays after pause and resume, and the first player must
    // be in END, released, so only one theme is left.
    controller.pause().resume();
    assertTrue(theme().isPlaying());
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
  }

  @Test
  public void playClicksAndOpensTheLevelGrid() {
    Splash splash = start(Splash.class).get();
    splash.findViewById(R.id.button_play).performClick();
    assertTrue(GameDriver.sounds().wasResourcePlayed(R.raw.select));
    assertEquals(LevelScreen.class.getName(), started(splash));
  }

  @Test
  public void theFreeBuildsBannerSlidesUpOnceItsAdArrives() {
    Splash splash = start(Splash.class).get();
    assertTrue(AngryFarm.freeVersion);
    ViewGroup banner = Splash.adView;
    assertEquals(splash.findViewById(R.id.splash_framelayout), banner.getParent());
    assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
    assertNotNull(banner.getAnimation());
    // The banner is the static Splash.adView inside the splash frame layout, showing "Ad" once its
    // ad arrives; it has an animation set and its bottom edge rests at y 480 in the window.
    int[] at = new int[2];
    banner.getLocationInWindow(at);
    assertEquals(480, at[1] + banner.getHeight());
  }

  @Test
  public void theGridOpensLevelsAsTheLevelsBeforeThemAreCleared() {
    ActivityController<LevelScreen> controller = start(LevelScreen.class);
    LevelView grid = (LevelView) controller.get().findViewById(R.id.levels);
    LevelButton first = (LevelButton) grid.getChildAt(0);
    assertFalse(first.locked);
    assertTrue(((LevelButton) grid.getChildAt(1)).locked);
    // The first button is drawn into a bitmap of its own size; more than ten opaque white pixels
    // show that its number was painted.
    Bitmap drawn = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
    first.draw(new Canvas(drawn));
    int white = 0;
    for (int x = 0; x < drawn.getWidth(); x++) {
      for (int y = 0; y < drawn.getHeight(); y++) {
        white += drawn.getPixel(x, y) == 0xffffffff ? 1 : 0;
      }
    }
    assertTrue(white > 10); // its number
    // Level 1 is cleared with two ribbons, and the grid is shown again.
    LevelScore cleared = new LevelScore(0);
    cleared.setRibbons(2);
    cleared.save();
    LevelScore next = new LevelScore(1);
    next.unlock();
    next.save();
    // After the activity is cycled back to resumed, the second button must be open, so the grid
    // reflects the saved scores.
    controller.pause().stop().restart().start().resume();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(((LevelButton) grid.getChildAt(1)).locked);
    // The first shows its two ribbons apart along its bottom edge.
    first = (LevelButton) grid.getChildAt(0);
    drawn.eraseColor(0);
    first.draw(new Canvas(drawn));
    int ribbons = 0;
    int y = drawn.getHeight() - 12;
    // A pixel counts when it has the ribbon colour and its left neighbour doesn't, so each
    // separate run adds one: two runs mean two ribbons with a gap between them. The scan starts at
    // x 1, so a run touching the left edge is not counted.
    for (int x = 1; x < drawn.getWidth(); x++) {
      ribbons += drawn.getPixel(x, y) == 0xff1e63c6 && drawn.getPixel(x - 1, y) != 0xff1e63c6 ? 1 : 0;
    }
    assertEquals(2, ribbons);
    // A locked level explains itself; an open one starts the game on it.
    grid.getChildAt(2).performClick();
    // Child 2 is still locked; its click opens a dialog whose first content view is a
    // BitmapFontLabel.
    ViewGroup sorry = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    assertTrue(((BitmapFontLabel) sorry.getChildAt(0)).getText().toString().startsWith("Sorry!"));
    grid.getChildAt(1).performClick();
    // Child 1 opens AngryFarm with the zero-based index 1 in the "level" extra.
    Intent game = shadowOf(controller.get()).getNextStartedActivity();
    assertEquals(AngryFarm.class.getName(), game.getComponent().getClassName());
    assertEquals(1, game.getIntExtra("level", -1));
  }

  @Test
  public void theSecretEdgeTapsOpenEveryLevel() {
    Splash splash = start(Splash.class).get();
    View screen = splash.findViewById(R.id.splash);
    int w = screen.getWidth();
    int h = screen.getHeight();
    // Two rounds of taps 2 pixels in from the top middle, the left middle and the right middle set
    // hasNextLevel, and a freshly started grid then shows its sixth button open.
    for (int i = 0; i < 2; i++) {
      tap(splash, w / 2, 2);
      tap(splash, 2, h / 2);
      tap(splash, w - 2, h / 2);
    }
    assertTrue(AngryFarm.hasNextLevel);
    LevelView grid = (LevelView) start(LevelScreen.class).get().findViewById(R.id.levels);
    assertFalse(((LevelButton) grid.getChildAt(5)).locked);
  }

  private static void tap(Activity activity, int x, int y) {
    // Only an ACTION_DOWN goes straight to the activity's onTouchEvent, with no view dispatch and
    // no up event.
    activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
  }

  @Test
  public void aboutOpensTheAboutScreenAndBackReturns() {
    Splash splash = start(Splash.class).get();
    splash.findViewById(R.id.button_about).performClick();
    assertEquals(AboutScreen.class.getName(), started(splash));
    AboutScreen about = start(AboutScreen.class).get();
    ViewGroup content = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals("Farm Free, version 1.0", ((TextView) content.getChildAt(1)).getText().toString());
    about.onBackPressed();
    assertTrue(about.isFinishing());
  }
}
