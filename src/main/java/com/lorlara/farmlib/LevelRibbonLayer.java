/*
 * Scene layer at depth 510 that draws every animal in scene.queuedBirds in a row near the bottom
 * of the world, writing the computed position into each animal's sprite before drawing it.
 */
package com.lorlara.farmlib;

import android.graphics.Canvas;

import com.lorlara.farmlib.entity.Animal;
import com.lorlara.ui.Animatable;

final class LevelRibbonLayer implements Animatable {
  private LevelScreen2 scene;
  
  LevelRibbonLayer(LevelScreen2 scene) {
    this.scene = scene;
  }
  
  @Override
  public float getDepth() {
    return 510;
  }

  @Override
  public void update(float dt) {
  }

  @Override
  public void drawFrame(Canvas c, int offsetX, int offsetY) {
    for (int i = 0; i < scene.queuedBirds.size(); i++) {
      Animal animal = (Animal) scene.queuedBirds.get(i);
      // Animals are placed left to right starting 120 past groundOffset, each step being the
      // animal's width plus 10. For example, width 40 puts the third one (i = 2) at groundOffset +
      // 220.
      int xPos = scene.groundOffset + 120 + (animal.getWidth() + 10) * i;
      int yPos = scene.worldHeight - animal.getHeight()/2 - 3;
      animal.sprite.posX = xPos;
      animal.sprite.posY = yPos;
      animal.sprite.drawFrame(c, offsetX, offsetY);
    }
  }

  @Override
  public boolean intersects(int x, int y, int width, int height) {
    // Only the region's x is checked: it counts as intersecting when x lies left of half the world
    // width.
    return (x < scene.worldWidth / 2);
  }

  @Override
  public boolean isVisible() {
    return true;
  }
  
}
