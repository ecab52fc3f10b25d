/*
 * Grid adapter for level selection that reads saved level rows from a cursor into a map keyed by
 * level number and builds one LevelButton per grid cell. Positions with no saved row get a default
 * LevelScore whose level is set to the position. Reused buttons are refreshed with the current
 * ribbons and lock state instead of being rebuilt.
 */
package com.lorlara.farmlib;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

final class LevelGridAdapter extends BaseAdapter {
  private final Context context;
  private LevelView levelView;
  private final Map levels = new HashMap();
  public LevelGridAdapter(LevelView levelView, Context c, Cursor cursor) {
    this.levelView = levelView;
    context = c;
    loadLevels(cursor);
  }
  
  public void loadLevels(Cursor cursor) {
    // Each row's level, locked flag (1 means locked), high score and ribbon count become a
    // LevelScore. A later row with the same level replaces the earlier one in the map.
    while (cursor.moveToNext()) {
    LevelScore score = new LevelScore(
        cursor.getInt(cursor.getColumnIndex("level")), 
        cursor.getInt(cursor.getColumnIndex("locked")) == 1, 
        cursor.getInt(cursor.getColumnIndex("highscore")), 
        cursor.getInt(cursor.getColumnIndex("ribbons")));
    levels.put(score.getLevel(), score);
    }
    // The cursor is closed here, so it cannot be read again once loading ends.
    cursor.close();
    this.notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // Fixed at 121 cells, positions 0 to 120, whether or not each has a saved row.
    return 121;
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LevelScore score = (LevelScore) levels.get(position);
    if(score == null) {
      score = new LevelScore();
      score.setLevel(position);
    }
    LevelButton view;
    if (convertView == null) {
      // The label is the stored level number when hasNextLevel is set, otherwise one more than it.
      // For example, level 0 shows "1" normally and "0" when unlocked.
      String levelId = AngryFarm.hasNextLevel ? 
          Integer.toString(score.getLevel()) : Integer.toString(score.getLevel() + 1);
      view =
          new LevelButton(levelView, context, position, levelId, score.getRibbons(),
              score.isLocked());
      view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
          AbsListView.LayoutParams.WRAP_CONTENT));
      view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      // Only the last cell gets 200 density-independent pixels of bottom padding, e.g. 400 pixels
      // at density 2.0.
      if (position >= 120) {
        float bottomPadding =
            200.0f * context.getResources().getDisplayMetrics().density;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
            (int) Math.ceil(bottomPadding));
      }
    } else {
      view = (LevelButton)convertView;
      // A recycled button built for another position is replaced by a new one, because its index
      // and label are final and cannot be changed.
      if(view.levelIndex != position) {
       view = (LevelButton) getView(position, null, parent); 
      }
      view.setRibbons(score.getRibbons());
      view.updateLocked(score.isLocked());
    }
    return view;
  }
}
