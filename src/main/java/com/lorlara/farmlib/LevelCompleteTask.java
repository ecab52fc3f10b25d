/*
 * Runnable that builds the end-of-level dialog from the scene's state, clears its background
 * dimming, registers the scene as its option listener, stores it in scene.dialog and shows it.
 */
package com.lorlara.farmlib;

import android.view.WindowManager;

import com.lorlara.farmlib.ui.EndLevelDialog;

final class LevelCompleteTask implements Runnable {
  private LevelScreen2 scene;

  LevelCompleteTask(LevelScreen2 scene) {
    this.scene = scene;
  }

  @Override
  public void run() {
    // The score passed in adds 10000 for each animal still queued. For example, 5000 with two
    // queued gives 25000.
    EndLevelDialog alertDialog =
        new EndLevelDialog(scene.birdsCanvas.getContext(), Integer.toString(scene.levelIndex + 1), scene.levelWon, scene.birdsLeft, 
            scene.score + (scene.queuedBirds.size() * 10000), scene.highScore, scene.progress.getRibbons());
    alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    alertDialog.setOptionListener(scene);
    scene.dialog = alertDialog;
    alertDialog.show();
  }
}
