/*
 * Mute checkbox handler, where a checked box means muted. Checking it stops the theme song before
 * sound is disabled. Both cases save soundOn as the opposite of the box. Unchecking it reloads
 * sounds and restarts the theme song from the splash activity.
 */
package com.lorlara.farmlib;

import android.widget.CompoundButton;

import com.lorlara.common.SoundPlayer;
import com.lorlara.farmlib.ui.BirdsActivity;

final class SoundToggleListener implements CompoundButton.OnCheckedChangeListener {
    private Splash splash;

    SoundToggleListener(Splash splash) {
      this.splash = splash;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      if(isChecked) {
        BirdsActivity.stopThemeSong();
      }
      SoundPlayer.setEnabled(!(isChecked));
      splash.preferences.edit().putBoolean("soundOn", !(isChecked)).commit();
      if(!isChecked) {
        AngryFarm.loadSounds(splash);
        BirdsActivity.startThemeSong(splash);
      }
    }
  }
