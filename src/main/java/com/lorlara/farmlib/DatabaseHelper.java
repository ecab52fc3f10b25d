/*
 * Opens the "angryfarm" SQLite database at version 1 and, when the database is first created,
 * builds its one table, score, with one row per level holding its locked flag, high score and
 * ribbon count.
 */
package com.lorlara.farmlib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "angryfarm", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE score ("
                + "       level INTEGER PRIMARY KEY, "
                + "locked BOOLEAN, "
                + "highscore INTEGER,"
                + "ribbons INTEGER)";
        db.execSQL(query);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
