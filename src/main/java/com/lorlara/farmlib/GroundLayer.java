/*
 * Scene layer at depth -25 that keeps no state and does nothing on update. Each frame it hands
 * drawing to the scene's drawTrails, and it always reports itself visible and intersecting any
 * region.
 */
package com.lorlara.farmlib;

import android.graphics.Canvas;

import com.lorlara.ui.Animatable;

final class GroundLayer implements Animatable {
  private LevelScreen2 scene;
  
  GroundLayer(LevelScreen2 scene) {
    this.scene = scene;
  }
  
  @Override
  public float getDepth() {
    return -25;
  }

  @Override
  public void update(float dt) {
  }

  @Override
  public void drawFrame(Canvas c, int offsetX, int offsetY) {
    scene.drawTrails(c, offsetX, offsetY);
  }

  @Override
  public boolean intersects(int x, int y, int width, int height) {
   return true; 
  }

  @Override
  public boolean isVisible() {
    return true;
  }

}
