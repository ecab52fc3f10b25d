package com.lorlara.farmlib;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.google.ads.AdView;
import com.lorlara.farmfree.R;
import com.lorlara.farmlib.ui.BirdsActivity;
import com.lorlara.ui.AdSenseView;

/**
 * The game screen: the level's BirdsCanvas and, in the free build, an ad banner that slides down
 * over its top. It also holds the state the screens share.
 */
public class AngryFarm extends BirdsActivity {
  /**
   * Set in each screen's onCreate before its layout is inflated; BitmapLoader and LevelView read
   * it.
   */
  public static Context appContext;
  /** True in this free build; only a registered copy turns it off. */
  public static boolean freeVersion = true;
  /** Set by the start screen's secret taps: every level is open. */
  public static boolean hasNextLevel = false;
  private static boolean adShown = false;
  private static boolean paused = false;

  private BirdsCanvas canvas;
  private AdView adView;
  private boolean adAnimating = false;

  public static void setAdShown(boolean shown) {
    adShown = shown;
  }

  public static boolean isAdShown() {
    return adShown;
  }

  public static void setPaused(boolean isPaused) {
    paused = isPaused;
  }

  public static boolean isPaused() {
    return paused;
  }

  /** Loads the game's sounds. */
  public static void loadSounds(Context context) {
    new SoundPreloader(context).run();
  }

  public static AdView createAdView(Activity activity) {
    return new AdView(activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    appContext = getApplicationContext();
    // The volume keys then change the game's sound, not the ringer.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    setContentView(R.layout.game);
    canvas = (BirdsCanvas) findViewById(R.id.BC);
    if (freeVersion) {
      // Appended to the game frame after its layout, so it draws over the canvas; it stays gone
      // until showAd.
      adView = createAdView(this);
      ((FrameLayout) findViewById(R.id.game)).addView(adView);
      FrameLayout.LayoutParams adLayout = (FrameLayout.LayoutParams) adView.getLayoutParams();
      adLayout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
      adView.setLayoutParams(adLayout);
      adView.setVisibility(View.GONE);
      adView.a(new com.google.ads.d());
    }
  }

  /** Slides the banner down over the top of the game; the canvas's padding follows it. */
  public void showAd() {
    // A slide already running is not restarted; hideAd clears the flag.
    if (adView != null && !adAnimating) {
      adAnimating = true;
      adView.setVisibility(View.VISIBLE);
      // The animation gets the negative ad height and the canvas, whose top padding it moves with
      // the banner.
      Animation slide = new FarmSlideAnimation(this, -AdSenseView.getAdHeight(this), canvas);
      slide.setDuration(800);
      // Keeps the banner where the slide ends instead of snapping back.
      slide.setFillAfter(true);
      adView.startAnimation(slide);
    }
  }

  public void hideAd() {
    if (adView != null) {
      adAnimating = false;
      adView.clearAnimation();
      adView.setVisibility(View.GONE);
      // The canvas gets the banner's space back at once.
      canvas.setPaddingTop(0);
    }
  }

  public boolean isAdAnimating() {
    return adAnimating;
  }

  public void quitLevel() {
    finish();
  }

  /** During play the back key fails the level; once it has ended, it quits. */
  @Override
  public void onBackPressed() {
    // The render thread advances the level under its lock, so failing it takes the same lock.
    LevelScreen2 engine = canvas.engine;
    // A level not yet made, before the surface has a size, or one already ended, leads to
    // quitting.
    if (engine != null && !engine.isLevelEnded()) {
      synchronized (engine) {
        engine.failLevel();
      }
    } else {
      quitLevel();
    }
  }

  /** The menu key pauses the game behind the menu dialog; closing it resumes the game. */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      // Paused before the dialog shows, so the level stops advancing behind it.
      canvas.setPaused(true);
      FarmMenuDialog menu = new FarmMenuDialog(this, this);
      menu.setOnDismissListener(new ResumeOnDismissListener(this));
      menu.show();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    // The level is null until the surface first has a size. Tutorial flags are saved here so a
    // tutorial seen once stays seen.
    if (canvas.engine != null) {
      canvas.engine.saveTutorialFlags();
      canvas.engine.stopAmbiance();
    }
    super.onPause();
  }
}
