/*
 * Click handler for the splash screen's about button. It calls AngryFarm.setAdShown(true), then
 * starts the AboutScreen activity from the clicked view's context.
 */
package com.lorlara.farmlib;

import android.content.Intent;
import android.view.View;

import com.lorlara.farmlib.ui.AboutScreen;

final class AboutClickListener implements View.OnClickListener {
    private Splash splash;

    AboutClickListener(Splash splash) {
      this.splash = splash;
    }

    public void onClick(View v) {
      AngryFarm.setAdShown(true);
      Intent intent = new Intent();
      intent.setClass(v.getContext(), AboutScreen.class);
      v.getContext().startActivity(intent);
    }
  }
