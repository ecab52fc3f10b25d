package com.lorlara.farmlib;

final class RandomEventTask implements Runnable {
  private LevelScreen2 scene;
  
  RandomEventTask(LevelScreen2 scene) {
    this.scene = scene;
  }

  public void run() {
    AngryFarm af = (AngryFarm)scene.birdsCanvas.getContext(); 
    // Shows the ad about two times in three when it is hidden, and hides it about seven times in
    // eight when it is animating.
    if(!af.isAdAnimating() && scene.random.nextInt(Integer.MAX_VALUE) > Integer.MAX_VALUE / 3) {
      af.showAd();
    } else  if(af.isAdAnimating() && scene.random.nextInt(Integer.MAX_VALUE) > Integer.MAX_VALUE / 8) {
      af.hideAd();
    }
  }
}
