package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's SQLite database, read and written by DatabaseStore. Booleans are stored as 0/1 and
 * times as epoch milliseconds.
 */
class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Runs only when the file does not exist yet. An installed app keeps its tables until
     * DATABASE_VERSION rises and onUpgrade migrates them.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // one flag per preference type and subreddit, so replace() swaps the stored row
        db.execSQL("CREATE TABLE preferences (type TEXT, subredit TEXT, flag INTEGER," +
                " UNIQUE (type, subredit))")
        db.execSQL("CREATE TABLE subreddit_sort_map (subreddit TEXT, sort_by TEXT," +
                " links_from TEXT)")
        db.execSQL("CREATE TABLE subreddit_data_map (domain TEXT, subreddit TEXT, likes TEXT, id TEXT," +
                " author TEXT, score INTEGER, over_18 INTEGER, thumbnail TEXT, subreddit_id TEXT, downs INTEGER," +
                " permalink TEXT, name TEXT, url TEXT, cleaned_url TEXT, ups INTEGER, title TEXT, created_utc INTEGER," +
                " num_comments INTEGER, link_flair_text TEXT, link_flair_rich_text TEXT, link_flair_type TEXT," +
                " link_flair_text_color TEXT, link_flair_bg_class TEXT, is_gif INTEGER, is_gifv INTEGER," +
                " saved INTEGER, visited INTEGER, tmp INTEGER)")
        // AUTOINCREMENT keeps ids of deleted entries from being handed out again. created fills
        // itself when an insert leaves it out.
        db.execSQL("CREATE TABLE ignore_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER," +
                " position INTEGER, item TEXT, created INTEGER DEFAULT $NOW_MILLIS)")
        db.execSQL("CREATE TABLE favorites (subreddit TEXT, position INTEGER)")
        // created is set on insert in milliseconds, the same as ignore_list.
        db.execSQL("CREATE TABLE thumbnail_url_map (hash INTEGER, url TEXT," +
                " created INTEGER DEFAULT $NOW_MILLIS)")
        db.execSQL("CREATE TABLE video_url_map (hash INTEGER, url TEXT)")
        // one row per post and picture: a repeated save replaces the row and so follows the album's
        // order. url leads the key, so reads by post_id scan the rows in the order they were saved.
        db.execSQL("CREATE TABLE media_metadata (post_id TEXT, caption TEXT, url TEXT," +
                " thumbnail TEXT, created INTEGER, UNIQUE (url, post_id) ON CONFLICT REPLACE)")
        db.execSQL("CREATE TABLE my_subreddits (subreddit TEXT, position INTEGER, type INTEGER)")
        db.execSQL("CREATE TABLE deepzoom (subreddit_id TEXT)")
    }

    /**
     * Runs only when DATABASE_VERSION is raised. Each schema change above then needs its step here
     * for existing installs.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Only version 1 exists so far.
    }

    companion object {
        private const val DATABASE_NAME = "gallery.db"
        private const val DATABASE_VERSION = 1

        // current time in epoch milliseconds, as DatabaseStore compares it with currentTimeMillis
        private const val NOW_MILLIS = "(CAST(strftime('%s', 'now') AS INTEGER) * 1000)"
    }
}
