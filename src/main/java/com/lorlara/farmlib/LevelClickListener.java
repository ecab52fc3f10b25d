/*
 * Click handler for the splash screen's play button. It calls AngryFarm.setAdShown(true), then
 * opens the LevelScreen activity from the clicked view's context.
 */
package com.lorlara.farmlib;

import android.content.Intent;
import android.view.View;

final class LevelClickListener implements View.OnClickListener {
    private Splash splash;

    LevelClickListener(Splash splash) {
      this.splash = splash;
    }

    public void onClick(View v) {
      AngryFarm.setAdShown(true);
      Intent intent = new Intent();
      intent.setClass(v.getContext(), LevelScreen.class);
      v.getContext().startActivity(intent);
    }
  }
