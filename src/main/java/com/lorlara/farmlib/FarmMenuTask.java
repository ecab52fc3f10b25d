/*
 * Runnable that shows the ad through the AngryFarm activity that owns the scene's birds canvas.
 */
package com.lorlara.farmlib;

final class FarmMenuTask implements Runnable {
  private LevelScreen2 scene;
  
  FarmMenuTask(LevelScreen2 scene) {
    this.scene = scene;
  }

  public void run() {
    ((AngryFarm)scene.birdsCanvas.getContext()).showAd();
  }
}
