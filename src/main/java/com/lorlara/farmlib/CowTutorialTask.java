/*
 * Runnable that shows the cow tutorial image in a dialog, using the context of the scene's birds
 * canvas.
 */
package com.lorlara.farmlib;

import com.lorlara.farmfree.R;
import com.lorlara.ui.ImageDialog;

final class CowTutorialTask implements Runnable {
  private LevelScreen2 scene;

  CowTutorialTask(LevelScreen2 scene) {
    this.scene = scene;
  }

  public void run() {
    ImageDialog.showImage(scene.birdsCanvas.getContext(), R.drawable.cowtutorial);
  }
}
