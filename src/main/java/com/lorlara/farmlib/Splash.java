/*
 * Splash activity that wires the about, mute and play buttons, restores the mute state from the
 * "AngryFarm" preferences and, in the free build, places a banner ad at the bottom when there is
 * room. The ad view is held in a static field, so onResume moves it back into this layout and
 * onDestroy clears the field only when the ad was made with this activity. Each time the window
 * gains focus, the letterboxed background is measured and the play button is placed 60% of the way
 * down it. A six-tap sequence on the screen edges sets AngryFarm.hasNextLevel.
 */
package com.lorlara.farmlib;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.lorlara.common.RegistrationChecker;
import com.lorlara.common.SoundPlayer;
import com.lorlara.farmfree.R;
import com.lorlara.farmlib.ui.BirdsActivity;
import com.lorlara.ui.AdSenseView;
import com.lorlara.ui.BitmapLoader;
import com.lorlara.ui.ButtonSpriteDrawable;
import com.lorlara.ui.LetterboxedBackground;
import com.lorlara.ui.Sprite;

public class Splash extends BirdsActivity implements com.google.ads.e {
  /**
   * Created in onCreate only when the free build's ad fits; the null checks in onResume and
   * onDestroy cover the case where it was never made.
   */
  public static AdView adView;
  SharedPreferences preferences;
  /**
   * Slide-up animation for the ad, built in onCreate with the ad's height as its starting offset
   * and started by e().
   */
  private Animation slideAnimation;

  /**
   * Adds the ad to the splash frame layout at bottom centre and registers this activity as its
   * listener. A view cannot be added to a second parent, which is why onResume removes it before
   * calling this again.
   */
  private void setupAdView() {
    adView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    ((FrameLayout) findViewById(R.id.splash_framelayout)).addView(adView);
    FrameLayout.LayoutParams adViewLayout = (FrameLayout.LayoutParams) adView.getLayoutParams();
    adViewLayout.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    adView.setLayoutParams(adViewLayout);
    adView.setAdListener(this);
  }

  private View.OnClickListener playListener = new LevelClickListener(this);
  private View.OnClickListener aboutListener = new AboutClickListener(this);
  private CompoundButton.OnCheckedChangeListener soundListener = new SoundToggleListener(this);

  public final void d() {
  }

  public final void e() {
    adView.setAnimation(slideAnimation);
    adView.startAnimation(slideAnimation);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Stored statically so other classes, such as FarmSlideAnimation, can pass it to
    // AdSenseView.getAdHeight.
    AngryFarm.appContext = this;
    // Hardware volume keys then change the music stream while this screen is shown.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    // Must come before setContentView, since Android rejects window feature requests once content
    // has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.splash);

    View about = findViewById(R.id.button_about);
    CheckBox mute = (CheckBox) findViewById(R.id.button_mute);
    View play = findViewById(R.id.button_play);

    StateListDrawable muteDrawable = new StateListDrawable();
    // StateListDrawable uses the first matching state set, and the empty set matches anything. The
    // checked (muted) entry must therefore be added before the fallback.
    muteDrawable.addState(new int[] { android.R.attr.state_checked }, new ButtonSpriteDrawable(
        new Sprite(R.drawable.mute_focus_click, 3, 1)));
    muteDrawable.addState(new int[] {}, new ButtonSpriteDrawable(new Sprite(
        R.drawable.sound_focus_click, 3, 1)));

    about.setBackgroundDrawable(new ButtonSpriteDrawable(new Sprite(R.drawable.about_focus_click, 3,
        1)));
    mute.setButtonDrawable(muteDrawable);
    play.setBackgroundDrawable(new ButtonSpriteDrawable(
        new Sprite(R.drawable.play_focus_click, 3, 1)));

    about.setOnClickListener(aboutListener);
    mute.setOnCheckedChangeListener(soundListener);
    play.setOnClickListener(playListener);

    if (AngryFarm.freeVersion) {
      int adHeight = AdSenseView.getAdHeight(this);
      // The room below the play button is 40% of the display height minus the button background's
      // intrinsic height. For example, an 800-pixel display and a 100-pixel button give 220, so a
      // 50-pixel ad fits.
      double bottomScreen =
          ((getWindowManager().getDefaultDisplay().getHeight() * 0.40)) - play
              .getBackground().getIntrinsicHeight();

      // Show the ad only when it fits below the play button.
      if (adHeight <= bottomScreen) {
        // The ad starts adHeight pixels below its resting place, slides up over 800 ms and keeps
        // its final position afterwards.
        slideAnimation = new TranslateAnimation(0, 0, adHeight, 0);
        slideAnimation.setDuration(800);
        slideAnimation.setFillAfter(true);
        adView = AngryFarm.createAdView(this);
        setupAdView();
        com.google.ads.d adRequest = new com.google.ads.d();
        adView.a(adRequest);
      }
    }
    // Mode 0 is private to the app; soundOn defaults to true, so a first run starts unmuted.
    preferences = getSharedPreferences("AngryFarm", 0);
    boolean muted = !(preferences.getBoolean("soundOn", true));
    // setChecked runs the listener registered above whenever the box's state actually changes, so
    // restoring a muted state also stops the theme song and writes the preference again.
    mute.setChecked(muted);
    SoundPlayer.setEnabled(!(muted));
    mute.setWidth(muteDrawable.getMinimumWidth());

    // Each creation of this screen clears the unlock flag, so the tap sequence has to be repeated.
    AngryFarm.hasNextLevel = false;
    RegistrationChecker.checkRegistration(this);
  }

  @Override
  protected void onDestroy() {
    // The static ad is let go with the screen it was made for, so it does not hold that screen.
    if (adView != null && adView.getContext() == this) {
      adView = null;
    }
    super.onDestroy();
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The ad may still be attached to another layout, so it is detached from its current parent
    // and re-added to this one.
    if (adView != null && AngryFarm.freeVersion) {
      ((ViewManager) adView.getParent()).removeView(adView);
      setupAdView();
    }
  }

  /**
   * Progress through the tap sequence handled in onTouchEvent; any tap outside the expected region
   * resets it to 0.
   */
  private int secretStep = 0;
  
  // A secret sequence of taps on the screen edges sets AngryFarm.hasNextLevel.
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean retval = false;
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      View splash = findViewById(R.id.splash);
      // Steps alternate regions: top fifth, left sixth, right sixth, then the same three again.
      // For example, on a 600×480 view the top band is y < 96, the left band is x < 100 and the
      // right band is x > 500.
      if (secretStep == 0 && event.getY() < splash.getHeight() / 5) {
        secretStep++;
        retval = true;
      } else if (secretStep == 1 && event.getX() < splash.getWidth() / 6) {
        secretStep++;
        retval = true;
      } else if(secretStep == 2 && event.getX() > 5 * (splash.getWidth() / 6)) {
        secretStep++;
        retval = true;
      } else if (secretStep == 3 && event.getY() < splash.getHeight() / 5) {
        secretStep++;
        retval = true;
      } else if (secretStep == 4 && event.getX() < splash.getWidth() / 6) {
        secretStep++;
        retval = true;
      } else if(secretStep == 5 && event.getX() > 5 * (splash.getWidth() / 6)) {
        // secretStep stays at 5, so each further right-edge tap sets the flag again, until a tap
        // elsewhere resets it.
        AngryFarm.hasNextLevel = true;
        TextView highFive = (TextView)findViewById(R.id.highfive_from_satan);
        highFive.setText("\\o/ \u2014woo!");
        splash.invalidate();
        retval = true;
      } else {
        // A miss only resets the step and returns false, leaving the touch unconsumed. A missed
        // tap never counts as the first step, even when it lands in the top band.
        secretStep = 0;
      }
    }
    return retval;
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Runs on every focus gain, reloading all seven splash bitmaps and redoing the background and
    // button layout.
    if (hasFocus) {
      View play = findViewById(R.id.button_play);
      findViewById(R.id.splash);
      LetterboxedBackground splash = (LetterboxedBackground) findViewById(R.id.splash_background);
      splash.setBitmaps(new Bitmap[] {
          BitmapLoader.load(R.drawable.splash_320x240),
          BitmapLoader.load(R.drawable.splash_480x320),
          BitmapLoader.load(R.drawable.splash_480x360), 
          BitmapLoader.load(R.drawable.splash_800x480),
          BitmapLoader.load(R.drawable.splash_854x480), 
          BitmapLoader.load(R.drawable.splash_1024x600),
          BitmapLoader.load(R.drawable.splash_1280x754) });

      View background = findViewById(R.id.splash_relativelayout);
      // The background is measured with the decor view's measured size as an AT_MOST bound. Its
      // measured size then becomes the relative layout's width and height.
      splash.onMeasure(View.MeasureSpec.makeMeasureSpec(getWindow().getDecorView().getMeasuredWidth(),
          View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(getWindow().getDecorView()
          .getMeasuredHeight(), View.MeasureSpec.AT_MOST));

      ViewGroup.LayoutParams newParams = background.getLayoutParams();
      newParams.height = splash.getMeasuredHeight();
      newParams.width = splash.getMeasuredWidth();

      ((ViewGroup.MarginLayoutParams) play.getLayoutParams()).setMargins(0,
          (int) (newParams.height * 0.60), 0, 0);
      // The layout params were changed in place, so a layout pass is requested for them to take
      // effect.
      getWindow().getDecorView().requestLayout();
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }
}
