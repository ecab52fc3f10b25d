/*
 * Vertical slide animation from fromY to zero that, on every frame, also updates the birds
 * canvas's top padding from the animation's current position.
 */
package com.lorlara.farmlib;

import android.graphics.Matrix;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.lorlara.ui.AdSenseView;

final class FarmSlideAnimation extends TranslateAnimation {
    private AngryFarm farm;
    private BirdsCanvas bc;
    FarmSlideAnimation(AngryFarm farm, float fromY, BirdsCanvas bc) {
      super(0, 0, fromY, 0);
      this.farm = farm;
      this.bc = bc;
    }
    
    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
      boolean ret = super.getTransformation(currentTime, outTransformation);
      float[] matrixValues = new float[9];
      outTransformation.getMatrix().getValues(matrixValues);
      // Padding is the current Y translation plus ad height minus the canvas top, clamped at zero.
      // For example, translation 30, ad height 50 and top 0 give 80; translation -60 with the same
      // values gives 0.
      bc.setPaddingTop(Math.max(0, matrixValues[Matrix.MTRANS_Y] + ( AdSenseView.getAdHeight(AngryFarm.appContext) - bc.getTop())));
      return ret;
    }
  }
