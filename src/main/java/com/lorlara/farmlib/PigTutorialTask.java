/*
 * Runnable that shows the pig tutorial image in a dialog, using the context of the scene's birds
 * canvas.
 */
package com.lorlara.farmlib;

import com.lorlara.farmfree.R;
import com.lorlara.ui.ImageDialog;

final class PigTutorialTask implements Runnable {
  private LevelScreen2 scene;
  
  PigTutorialTask(LevelScreen2 scene) {
    this.scene = scene;
  }

  public void run() {
    ImageDialog.showImage(scene.birdsCanvas.getContext(), R.drawable.pigtutorial);
  }
}
