/*
 * Background layer at depth -500, the lowest depth of the layers here. It draws clouds through the
 * static BackgroundRenderer.drawClouds, using the horizontal offset and the renderer's own width
 * and height. It keeps no state and always reports itself visible and intersecting.
 */
package com.lorlara.farmlib;

import android.graphics.Canvas;

import com.lorlara.ui.Animatable;

final class SkyLayer implements Animatable {
  private BackgroundRenderer scene;
  
  SkyLayer(BackgroundRenderer scene) {
    this.scene = scene;
  }
  
  @Override
  public float getDepth() {
    return -500;
  }

  @Override
  public void update(float dt) {
  }

  @Override
  public void drawFrame(Canvas c, int offsetX, int offsetY) {
    // The canvas offsetY is ignored; the clouds use the scene's own size.
    BackgroundRenderer.drawClouds(c, offsetX, scene.width, scene.height);    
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
