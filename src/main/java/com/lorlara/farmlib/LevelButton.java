/*
 * Level grid button that draws its level number and earned ribbons over a sprite background,
 * choosing a locked or unlocked sprite. The lock state is worked out by updateLocked at
 * construction and again whenever the grid adapter reuses the button. Clicks go to a
 * LockedLevelClickListener built with the button, its level view and its context.
 */
package com.lorlara.farmlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lorlara.farmfree.R;
import com.lorlara.ui.AudibleImageButton;
import com.lorlara.ui.BitmapFont;
import com.lorlara.ui.BitmapLoader;
import com.lorlara.ui.ButtonSpriteDrawable;
import com.lorlara.ui.Sprite;

final class LevelButton extends AudibleImageButton {
     private final String label;
     private int ribbonCount;
     private final Bitmap ribbonBitmap = BitmapLoader.load(R.drawable.fullsize_ribbon);
     /**
      * A quarter of the ribbon bitmap's width, used as the inset passed to both background
      * drawables and in the label position.
      */
     private final int ribbonWidth = (int) Math.ceil(ribbonBitmap.getWidth() / 4);
     final int levelIndex;
     private LevelView levelView;
     boolean locked;

     public LevelButton(LevelView levelView, Context context, int index, String label, int ribbonCount, boolean locked) {
         super(context);
         this.levelView = levelView;
         levelIndex = index;
         this.ribbonCount = ribbonCount;
         this.label = label;
         this.updateLocked(locked);
         setOnClickSoundEffect(R.raw.select);
         this.setOnClickListener(new LockedLevelClickListener(this, levelView, context));
     }
     
     public void setRibbons(int ribbonCount) {
       this.ribbonCount = ribbonCount;
     }
     
     public void updateLocked(boolean locked) {
       // Level 0 is never locked, and hasNextLevel unlocks every level that has a label; a null
       // label forces the lock regardless.
       this.locked = (levelIndex != 0 && !(AngryFarm.hasNextLevel) && locked);
       if(this.label == null) {
         this.locked = true;
       }
       
       if(this.locked) {
         this.setBackgroundDrawable(new ButtonSpriteDrawable(new Sprite(R.drawable.paidlockedlevel_normal_focus, 2,1), ribbonWidth));         
       } else {
         this.setBackgroundDrawable(new ButtonSpriteDrawable(new Sprite(R.drawable.levelbase_focus_click, 3, 1), ribbonWidth));         
       }
     }
     
       @Override
    public void onDraw(Canvas canvas) {
         if(!locked) {
         int width = getSuggestedMinimumWidth();
         BitmapFont font =
                   FontCache.getFont(FontStyle.FONT_NUMBER);
           // Label centre is x = (width - ribbonWidth) / 2, y = ribbonWidth plus 34% of the height
           // left after two ribbon widths. For example, width 100, height 120 and ribbonWidth 10
           // give (45, 44).
           font.drawText(canvas, label, (width - ribbonWidth) / 2,
               (ribbonWidth + (int)((getSuggestedMinimumHeight() - ribbonWidth*2) * 0.34)), BitmapFont.HCENTER | BitmapFont.VCENTER);
         }
         for(int i = 0; i < this.ribbonCount; i++) {
           // Ribbons sit side by side along the bottom edge, each one bitmap width to the right of
           // the previous.
           canvas.drawBitmap(ribbonBitmap, i*ribbonBitmap.getWidth(), this.getSuggestedMinimumHeight() - ribbonBitmap.getHeight(), new Paint());
         }
     }
 }
