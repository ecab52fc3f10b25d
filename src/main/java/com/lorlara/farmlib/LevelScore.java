/*
 * Holds one level's progress (its locked flag, high score and ribbon count) and stores it in the
 * score table. The level-number constructor opens a writable database once into the shared static
 * field, then loads that level's row, keeping the defaults of locked, 0 and 0 when no row exists.
 * save writes the fields back. The other constructors do not touch the database, so save needs it
 * to have been opened beforehand.
 */
package com.lorlara.farmlib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class LevelScore {

    private int level;
    private boolean locked;
    private int highscore;
    private int ribbons;

    /**
     * Shared by every instance and opened lazily by the level-number constructor.
     */
    public static SQLiteDatabase database = null;

    // default constructor
    public LevelScore() {
        locked = true;
        highscore = 0;
        ribbons = 0;
    }

    public LevelScore(int level) {
        locked = true;
        highscore = 0;
        ribbons = 0;

        this.level = level;

        if (database == null) {
            database = (new DatabaseHelper(AngryFarm.appContext)).getWritableDatabase();
        }

        Cursor c = database.query("score",
                    new String[]{"locked", "highscore", "ribbons"},
                    "level = ?",
                    new String[]{Integer.toString(this.level)},
                    null, null, null
            );

        if (c.moveToFirst() == true) {
            // Only a stored value of 1 counts as locked.
            locked = (c.getInt(c.getColumnIndex("locked")) == 1);
            highscore = (c.getInt(c.getColumnIndex("highscore")));
            ribbons = (c.getInt(c.getColumnIndex("ribbons")));
        }

        c.close();
    }


    public LevelScore(int level, boolean locked, int highscore, int ribbons) {
        this.level = level;
        this.locked = locked;
        this.highscore = highscore;
        this.ribbons = ribbons;
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setHighscore(int highscore) {
        this.highscore = highscore;
    }

    public final boolean isLocked() {
        return locked;
    }

    public final void unlock() {
        locked = false;
    }

    public final void setRibbons(int ribbons) {
        this.ribbons = ribbons;
    }

    public final int getHighscore() {
        return highscore;
    }

    public final int getRibbons() {
        return ribbons;
    }

    public final void save() {
        ContentValues values = new ContentValues();
        values.put("level", level);
        values.put("locked", locked);
        values.put("highscore", highscore);
        values.put("ribbons", ribbons);

        // update returns the number of rows changed. When that is 0, this level has no row yet, so
        // one is inserted; for example, the first save for level 4 takes this path.
        int id = database.update("score", values, "level = ?", new String[]{ Integer.toString(level) });
        if (id <= 0)
            database.insert("score", null, values);
    }
}
