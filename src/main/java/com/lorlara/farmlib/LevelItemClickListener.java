/*
 * Grid item click handler that starts the AngryFarm activity, passing the tapped grid position as
 * the integer extra "level" (0 for the first cell).
 */
package com.lorlara.farmlib;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class LevelItemClickListener implements AdapterView.OnItemClickListener {
    private LevelView levelView;

    LevelItemClickListener(LevelView levelView) {
      this.levelView = levelView;
    }

    public void onItemClick(AdapterView parent, View v, int position, long id) {
      Intent intent = new Intent();
      intent.setClass(levelView.getContext(), AngryFarm.class);
      intent.putExtra("level", position);
      levelView.getContext().startActivity(intent);
    }
  }
