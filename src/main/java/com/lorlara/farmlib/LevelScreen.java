package com.lorlara.farmlib;

import android.media.AudioManager;
import android.os.Bundle;

import com.lorlara.farmfree.R;
import com.lorlara.farmlib.ui.BirdsActivity;

/**
 * The level select screen: the grid of levels.
 */
public final class LevelScreen extends BirdsActivity {
  private LevelView levelView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set before the layout, since LevelView reads the scores through AngryFarm.appContext as it
    // is built.
    AngryFarm.appContext = getApplicationContext();
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    setContentView(R.layout.levels);
    levelView = (LevelView) findViewById(R.id.levels);
  }

  /** Back from a level, the grid shows its new ribbons and unlocked levels. */
  @Override
  protected void onRestart() {
    super.onRestart();
    // onRestart runs on return from another activity, not on first start.
    levelView.refresh();
  }
}
