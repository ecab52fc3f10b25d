/*
 * Runnable that shows the goat tutorial image in a dialog, using the context of the scene's birds
 * canvas.
 */
package com.lorlara.farmlib;

import com.lorlara.farmfree.R;
import com.lorlara.ui.ImageDialog;

final class GoatTutorialTask implements Runnable {
  private LevelScreen2 scene;

  GoatTutorialTask(LevelScreen2 scene) {
    this.scene = scene;
  }

  @Override
  public void run() {
    ImageDialog.showImage(scene.birdsCanvas.getContext(), R.drawable.goattutorial);
  }
}
