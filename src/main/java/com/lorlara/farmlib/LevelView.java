/*
 * Builds the grid from a query of the whole score table; the constructor hands that cursor to the
 * adapter, and refresh hands a new one to the same adapter.
 */
package com.lorlara.farmlib;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of level buttons, filled from the score table.
 */
public final class LevelView extends GridView {
  private final LevelGridAdapter adapter;

  public LevelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    adapter = new LevelGridAdapter(this, context, readScores());
    setAdapter(adapter);
    setOnItemClickListener(new LevelItemClickListener(this));
  }

  /** Reads the score table again. */
  void refresh() {
    adapter.loadLevels(readScores());
  }

  private static Cursor readScores() {
    // The database is opened on first read and kept in the shared LevelScore.database;
    // AngryFarm.appContext must already be set, as LevelScreen does before inflating this view.
    if (LevelScore.database == null) {
      LevelScore.database = (new DatabaseHelper(AngryFarm.appContext)).getWritableDatabase();
    }
    return LevelScore.database.query("score", null, null, null, null, null, null);
  }
}
