/*
 * Short-lived impact effect made of an impact animation sprite, an optional second sprite, and
 * optionally four copies of a food bitmap thrown out from the impact point. lifetime starts at 36
 * and drops by dt/128 on each update. The layer stops being visible at 0 and moves from depth 200
 * to -250 once lifetime is below 30. drawFrame also ends the effect early once every particle is
 * at or below the bottom of the clip.
 */
package com.lorlara.farmlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lorlara.farmfree.R;
import com.lorlara.ui.Animatable;
import com.lorlara.ui.BitmapLoader;
import com.lorlara.ui.Sprite;

import java.util.Random;

public final class ThrownFoodLayer implements Animatable {
  private final int baseX, baseY;
  private final Sprite sprite;
  private Sprite secondarySprite;
  private Paint paint = new Paint();
  private Bitmap splatBitmap;
  private int imageResId;
  private float lifetime = 36.0f;
  private static Random random = new Random();
  /**
   * Per-particle direction factors, filled only when a food image is given; drawFrame multiplies
   * them by the elapsed lifetime.
   */
  private final Point particles[] = new Point[4];

  /**
   * The swap happens after lifetime has fallen by 6, which takes a total dt of 768 at dt/128 per
   * update.
   */
  @Override
  public float getDepth() {
    // Draw the cloud above or below a certain Z-index.
    return (lifetime < 30.0f) ? -250.0f : 200.0f;
  }

  public ThrownFoodLayer(int baseX, int baseY, int impactResId, int imageResId) {
    sprite = new Sprite(R.drawable.cloudimpact_anim, 5, 2);
    // Both sprites are anchored 16 pixels up and left of the given point.
    this.baseX = baseX - 16;
    this.baseY = baseY - 16;
    if (impactResId != 0) {
      BitmapLoader.load(impactResId);
      secondarySprite = new Sprite(impactResId, 2);
      secondarySprite.posX = this.baseX;
      secondarySprite.posY = this.baseY;
      secondarySprite.start(0);
      secondarySprite.slowDown();
    }
    sprite.posX = this.baseX;
    sprite.posY = this.baseY;
    sprite.start(0);
    sprite.slowDown();

    if (imageResId != 0) {
      this.imageResId = imageResId;
      splatBitmap = BitmapLoader.load(imageResId);
      for (int i = 0; i < particles.length; i++) {
        particles[i] = new Point();
        // x falls in -19..19 because % keeps the sign of nextInt, so particles spread to both
        // sides. y falls in 15..46, so every particle starts moving upward on screen.
        particles[i].x = random.nextInt() % 20;
        particles[i].y = (random.nextInt() & 31) + 15;
      }
    }
  }

  public static void preloadImages() {
    BitmapLoader.load(R.drawable.bacon);
    BitmapLoader.load(R.drawable.cloudimpact_anim);
    BitmapLoader.load(R.drawable.cheese);
    BitmapLoader.load(R.drawable.drumstick);
    BitmapLoader.load(R.drawable.foxtail);
    BitmapLoader.load(R.drawable.steak);
    BitmapLoader.load(R.drawable.eggsplat);
  }

  public void update(float dt) {
    if (secondarySprite != null) {
      secondarySprite.update(dt);
    }
    if (sprite != null) {
      sprite.update(dt);
    }
    // For example, dt 16 lowers lifetime by 0.125, so the full 36 lasts 288 such updates.
    lifetime -= dt / 128;
  }

  public boolean intersects(int x, int y, int width, int height) {
    return true;
  }

  public void drawFrame(Canvas c, int offsetX, int offsetY) {
    if (imageResId != 0 && splatBitmap != null) {
      // d is the lifetime elapsed since creation, and each particle is drawn at the base point
      // minus its factors times d. For example, factors (5, 20) at d = 2 place it 10 left and 40
      // up.
      float d = 36.0f - lifetime;
      boolean done = true;
      for (int i = 0; i < particles.length; i++) {
        if (baseY - particles[i].y * d - offsetY < c.getClipBounds().bottom) {
          done = false;
        }
        c.drawBitmap(splatBitmap, baseX - particles[i].x * d - offsetX, baseY
            - particles[i].y * d - offsetY, paint);
        // Lowering y on each drawn frame bends the path: the upward factor shrinks, turns
        // negative, and the particle then falls.
        particles[i].y--;
      }
      // Once all four particles are at or below the clip bottom, lifetime is set to 0, which makes
      // isVisible return false.
      if (done) {
        lifetime = 0;
      }
    }
    if (sprite != null) {
      sprite.drawFrame(c, offsetX, offsetY);
    }
    if (secondarySprite != null) {
      secondarySprite.drawFrame(c, offsetX, offsetY);
    }
  }

  public boolean isVisible() {
    return lifetime > 0;
  }

}
