/*
 * Keeps a single table, recent, with one row per movie id and type that holds the title, season,
 * episode and playback position. addAndUpdateRecent makes it an upsert: it tries an update and
 * inserts only when no row matched. Raising DATABASE_VERSION runs onUpgrade, which drops the table
 * with all its rows and builds it again.
 */
package com.ralbelia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralbelia.model.Recent;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ralbelia.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_RECENT = "recent";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The schema has no unique constraint on movie_id and type; addAndUpdateRecent's
        // update-then-insert is what avoids duplicate rows.
        db.execSQL("CREATE TABLE " + TABLE_RECENT + " (id INTEGER PRIMARY KEY AUTOINCREMENT, movie_id TEXT, "
                + "type TEXT, title TEXT, season INTEGER, episode INTEGER, position INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT);
        onCreate(db);
    }

    /** Updates the row of the same movie id and type, or adds one when there is none. */
    public void addAndUpdateRecent(Recent recent) {
        ContentValues values = new ContentValues();
        values.put("movie_id", recent.getMovieId());
        values.put("type", recent.getType());
        values.put("title", recent.getTitle());
        values.put("season", recent.getSeason());
        values.put("episode", recent.getEpisode());
        values.put("position", recent.getPosition());
        SQLiteDatabase db = getWritableDatabase();
        // update returns the number of rows matched: a second report for the same movie id and
        // type gives 1 and only moves position, while a first report gives 0 and inserts below.
        int updated = db.update(TABLE_RECENT, values, "movie_id = ? AND type = ?",
                new String[]{recent.getMovieId(), recent.getType()});
        if (updated == 0) {
            db.insert(TABLE_RECENT, null, values);
        }
    }
}
