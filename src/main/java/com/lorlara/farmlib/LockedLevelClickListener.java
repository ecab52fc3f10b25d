/*
 * Handles a tap on a level button. A locked level shows a dialog with a bitmap-font message. An
 * unlocked one sets AngryFarm's ad-shown and paused flags, stops the theme song, and starts the
 * AngryFarm activity with the level index as the "level" extra. The button's locked field is read
 * on each click, so unlocking a level takes effect without a new listener.
 */
package com.lorlara.farmlib;

import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorlara.farmlib.ui.BirdsActivity;
import com.lorlara.ui.BitmapFont;
import com.lorlara.ui.BitmapFontLabel;
import com.lorlara.ui.ImageDialog;

final class LockedLevelClickListener implements View.OnClickListener {

    private LevelButton level;
    private LevelView view;
    private Context context;

    LockedLevelClickListener(LevelButton level, LevelView view, Context context) {
        this.level = level;
        this.view = view;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        if (level.locked) {
            BitmapFont font = FontCache.getFont(FontStyle.FONT_NORMAL);
            ImageDialog dialog = new ImageDialog(context);
            BitmapFontLabel label = new BitmapFontLabel(context, font);
            label.setText("Sorry! This level is currently locked. " +
                    "Please clear the level before this to unlock this level.");

            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            int minWidth = Math.max(params.width, 512);
            Display display = window.getWindowManager().getDefaultDisplay();

            // The label is at least 512 pixels wide unless the display is narrower; a 480-pixel
            // display gives min(512, 416) = 416.
            label.setMaxWidth(Math.min(minWidth, display.getWidth() - 64));
            dialog.setContentView(label);
            dialog.show();
        }
        else {
            AngryFarm.setAdShown(true);
            AngryFarm.setPaused(true);
            BirdsActivity.stopThemeSong();

            Intent intent = new Intent();
            // The activity is started from the button's own context, not from the stored one.
            intent.setClass(level.getContext(), AngryFarm.class);
            intent.putExtra("level", level.levelIndex);
            level.getContext().startActivity(intent);
        }
    }
}
