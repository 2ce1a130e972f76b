/*
 * Stores a Reddit client's local state in SQLite tables, with one SharedPreferences value as a
 * fallback: per-subreddit flair and sort settings, cached post lists, an ignore list, favorites,
 * URL caches keyed by an int hash, album media metadata, the user's subscribed and moderated
 * subreddit lists, and a deep-zoom subreddit set. Reads go through readableDb() and writes through
 * writableDb(). Every query method closes its cursor in a finally block. Most single-row upserts
 * run an update first and insert only when no row changed. Batch savers wrap their writes in the
 * begin, mark-successful, end transaction helpers.
 */
package app.database;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import kotlin.collections.CollectionsKt;

import app.reddit.model.Album;
import app.reddit.model.IgnoreItem;
import app.reddit.model.SortOrder;
import app.reddit.model.SubredditData;

import app.download.AndroidExtensionsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class DatabaseStore {
    /**
     * Source of both database handles; each access below asks the helper again rather than keeping
     * a handle in a field.
     */
    private final DatabaseHelper helper;
    /**
     * Read only by getShowFlairs, as the global "show_flairs" value used when a subreddit has no
     * row of its own.
     */
    private final SharedPreferences prefs;

    public DatabaseStore(DatabaseHelper helper, SharedPreferences prefs) {
        Intrinsics.checkNotNullParameter(helper, "helper");
        Intrinsics.checkNotNullParameter(prefs, "prefs");
        this.helper = helper;
        this.prefs = prefs;
    }

    private final SQLiteDatabase writableDb() {
        SQLiteDatabase db = helper.getWritableDatabase();
        Intrinsics.checkNotNullExpressionValue(db, "helper.writableDatabase");
        return db;
    }

    private final SQLiteDatabase readableDb() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Intrinsics.checkNotNullExpressionValue(db, "helper.readableDatabase");
        return db;
    }

    /**
     * The three transaction helpers each fetch the writable database separately, so callers must
     * use them as a begin, mark, end trio with end in a finally block. On Android, ending without
     * marking success rolls back everything written since begin.
     */
    private final void beginTransaction() {
        writableDb().beginTransaction();
    }

    private final void endTransaction() {
        writableDb().endTransaction();
    }

    private final void markTransactionSuccessful() {
        writableDb().setTransactionSuccessful();
    }

    // Preferences
    public final boolean getShowFlairs(String subreddit) {
        // The column name is spelled "subredit" in both this query and setShowFlairs, so the two
        // stay in step.
        Intrinsics.checkNotNullParameter(subreddit, "subreddit");
        Cursor c = null;
        try {
            c = readableDb().query(true, "preferences",
                    null,
                    "type=? AND subredit=?",
                    new String[]{"show_flairs", subreddit},
                    null, null, null, null);
            if (c == null) return prefs.getBoolean("show_flairs", true);

            // A stored row wins over the global preference. Example: a row with flag 0 gives false
            // even when the preference is true. With no row and no preference, the result is true.
            return c.moveToNext()
                    ? c.getInt(c.getColumnIndexOrThrow("flag")) == 1
                    : prefs.getBoolean("show_flairs", true);
        } finally {
            if (c != null) c.close();
        }
    }

    public final void setShowFlairs(String subreddit, int flag) {
        Intrinsics.checkNotNullParameter(subreddit, "subreddit");
        ContentValues cv = new ContentValues();
        cv.put("type", "show_flairs");
        cv.put("subredit", subreddit);
        cv.put("flag", flag);
        // replace inserts the row, or replaces any existing row it conflicts with under the
        // table's constraints, instead of failing.
        writableDb().replace("preferences", null, cv);
    }

    // Default-argument bridge: flag falls back to 1 when bit 2 of the mask is set
    public static void setShowFlairs$default(DatabaseStore store, String subreddit, int flag, int mask, Object marker) {
        // The marker argument is ignored. Example: mask 2 (bit value 2 set) stores flag 1 whatever
        // flag was passed; mask 0 stores the given flag unchanged.
        store.setShowFlairs(subreddit, (mask & 2) != 0 ? 1 : flag);
    }

    // Sort order
    public final SortOrder getSortOrder(String subreddit) {
        Intrinsics.checkNotNullParameter(subreddit, "subreddit");
        Cursor c = null;
        // Created before the query, so a null cursor or a subreddit with no saved row both return
        // a SortOrder with its own default values.
        SortOrder sortOrder = new SortOrder();
        try {
            c = readableDb().query(true, "subreddit_sort_map", null,
                    "subreddit=?",
                    new String[]{subreddit},
                    null, null, null, "1");
            if (c == null) {
                return sortOrder;
            }

            if (c.moveToNext()) {
                String sortBy = c.getString(c.getColumnIndexOrThrow("sort_by"));
                String linksFrom = c.getString(c.getColumnIndexOrThrow("links_from"));
                // These checks throw if the stored sort_by or links_from column is NULL, so rows
                // must always carry both values.
                Intrinsics.checkNotNullExpressionValue(sortBy, "sortBy");
                sortOrder.setSortBy(sortBy);
                Intrinsics.checkNotNullExpressionValue(linksFrom, "linksFrom");
                sortOrder.setLinksFrom(linksFrom);

                return sortOrder;
            }

            return sortOrder;
        } finally {
            if (c != null) c.close();
        }
    }

    public final void upsertSortOrder(String subreddit, SortOrder sortByAndLinksFrom) {
        Intrinsics.checkNotNullParameter(subreddit, "subreddit");
        Intrinsics.checkNotNullParameter(sortByAndLinksFrom, "sortByAndLinksFrom");
        ContentValues cv = new ContentValues();
        cv.put("subreddit", subreddit);
        cv.put("sort_by", sortByAndLinksFrom.getSortBy());
        cv.put("links_from", sortByAndLinksFrom.getLinksFrom());

        // Update-then-insert: an existing row for the subreddit is overwritten in place. Only when
        // zero rows matched is a new row added.
        int affected = writableDb().update("subreddit_sort_map", cv, "subreddit=?", new String[]{subreddit});
        if (affected == 0) writableDb().insert("subreddit_sort_map", null, cv);
    }

    // Post data
    public final SubredditData getPostData(int offset, boolean isTemp) {
        // tmp splits the cache into two independent sets, a temporary one and a regular one. The
        // offset and flag are built into the SQL text as integers, not bound as arguments.
        // Example: offset 3 with isTemp false yields "WHERE tmp=0 LIMIT 1 OFFSET 3".
        String select = "SELECT * FROM subreddit_data_map" +
                " WHERE tmp=" + (isTemp ? 1 : 0) + " LIMIT 1 OFFSET " + offset;
        Cursor c = null;
        try {
            c = readableDb().rawQuery(select, null, null);
            if (c == null) return null;
            // An offset at or beyond the number of rows in the chosen set gives an empty cursor
            // and so returns null.
            return c.moveToNext() ? readPostData(c) : null;
        } finally {
            if (c != null) c.close();
        }
    }

    public final int countPostData(boolean isTemp) {
        Cursor c = null;
        try {
            // The distinct query on the id column alone means an id stored twice in the same set
            // is counted once. Example: rows with ids a, a, b count as 2.
            c = readableDb().query(true, "subreddit_data_map",
                    new String[]{"id"},
                    "tmp=?", new String[]{isTemp ? "1" : "0"},
                    null, null, null, null);
            if (c == null) return 0;
            return c.getCount();
        } finally {
            if (c != null) c.close();
        }
    }

    public final void upsertPostData(SubredditData data, boolean isTemp) {
        Intrinsics.checkNotNullParameter(data, "data");
        ContentValues cv = new ContentValues();
        cv.put("domain", data.getDomain());
        cv.put("subreddit", data.getSubreddit());
        cv.put("likes", data.getLikes());
        cv.put("id", data.getId());
        cv.put("author", data.getAuthor());
        cv.put("score", data.getScore());
        // Booleans are stored by SQLite as 1 or 0, which readPostData turns back into booleans by
        // comparing with 1.
        cv.put("over_18", data.isOver18());
        cv.put("thumbnail", data.getThumbnail());
        cv.put("subreddit_id", data.getSubredditId());
        cv.put("downs", data.getDowns());
        cv.put("permalink", data.getPermalink());
        cv.put("name", data.getName());
        cv.put("url", data.getUrl());
        cv.put("cleaned_url", data.getCleanedUrl());
        cv.put("ups", data.getUps());
        cv.put("title", data.getTitle());
        cv.put("created_utc", data.getCreatedUtc());
        cv.put("num_comments", data.getNumComments());
        cv.put("link_flair_text", data.getLinkFlairText());
        cv.put("link_flair_rich_text", data.getLinkFlairRichText());
        cv.put("link_flair_type", data.getLinkFlairType());
        cv.put("link_flair_text_color", data.getLinkFlairTextColor());
        cv.put("link_flair_bg_class", data.getLinkFlairBgColor());
        cv.put("is_gif", data.isGif());
        cv.put("is_gifv", data.isGifv());
        cv.put("saved", data.isSaved());
        cv.put("visited", data.isVisited());
        // The flag is written into the row as well, so a later update or insert keeps the row in
        // the set it was saved to.
        cv.put("tmp", isTemp ? 1 : 0);

        // Matching on both id and tmp lets the same post exist once in the temporary set and once
        // in the regular set without either overwriting the other.
        int affected = writableDb().update("subreddit_data_map", cv, "id=? AND tmp=" + (isTemp ? 1 : 0), new String[]{data.getId()});
        if (affected == 0) {
            writableDb().insert("subreddit_data_map", null, cv);
        }
    }

    public final void removePostData(String id, boolean isTemp) {
        Intrinsics.checkNotNullParameter(id, "id");
        writableDb().delete("subreddit_data_map", "id=? AND tmp=?",
                new String[]{id, isTemp ? "1" : "0"});
    }

    public final void clearPostData(boolean isTemp) {
        // Empties only the chosen set; rows saved under the other tmp value are untouched.
        writableDb().delete("subreddit_data_map", "tmp=?", new String[]{isTemp ? "1" : "0"});
    }

    public final void savePostData(List<SubredditData> list, boolean isTemp) {
        Intrinsics.checkNotNullParameter(list, "list");
        try {
            // One transaction for the whole list means either every item is written or, if any
            // upsert throws, none are. An empty list commits nothing.
            beginTransaction();
            for (SubredditData item : list) upsertPostData(item, isTemp);
            markTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Expects a cursor already positioned on a row. The values are passed to the SubredditData
     * constructor in a fixed order that must match its parameter list.
     */
    private final SubredditData readPostData(Cursor c) {
        String domain = c.getString(c.getColumnIndexOrThrow("domain"));
        String subreddit = c.getString(c.getColumnIndexOrThrow("subreddit"));
        String likes = c.getString(c.getColumnIndexOrThrow("likes"));
        String id = c.getString(c.getColumnIndexOrThrow("id"));
        String author = c.getString(c.getColumnIndexOrThrow("author"));
        int score = c.getInt(c.getColumnIndexOrThrow("score"));
        boolean over18 = c.getInt(c.getColumnIndexOrThrow("over_18")) == 1;
        String thumbnail = c.getString(c.getColumnIndexOrThrow("thumbnail"));
        String subredditId = c.getString(c.getColumnIndexOrThrow("subreddit_id"));
        int downs = c.getInt(c.getColumnIndexOrThrow("downs"));
        String permalink = c.getString(c.getColumnIndexOrThrow("permalink"));
        String name = c.getString(c.getColumnIndexOrThrow("name"));
        String url = c.getString(c.getColumnIndexOrThrow("url"));
        String cleanedUrl = c.getString(c.getColumnIndexOrThrow("cleaned_url"));
        int ups = c.getInt(c.getColumnIndexOrThrow("ups"));
        String title = c.getString(c.getColumnIndexOrThrow("title"));
        // created_utc is read back as an int, so stored values wider than 32 bits would not
        // survive the round trip.
        int createdUtc = c.getInt(c.getColumnIndexOrThrow("created_utc"));
        int numComments = c.getInt(c.getColumnIndexOrThrow("num_comments"));
        String linkFlairText = c.getString(c.getColumnIndexOrThrow("link_flair_text"));
        String linkFlairRichText = c.getString(c.getColumnIndexOrThrow("link_flair_rich_text"));
        String linkFlairType = c.getString(c.getColumnIndexOrThrow("link_flair_type"));
        String linkFlairTextColor = c.getString(c.getColumnIndexOrThrow("link_flair_text_color"));
        String linkFlairBgClass = c.getString(c.getColumnIndexOrThrow("link_flair_bg_class"));
        boolean isGif = c.getInt(c.getColumnIndexOrThrow("is_gif")) == 1;
        boolean isGifv = c.getInt(c.getColumnIndexOrThrow("is_gifv")) == 1;
        boolean saved = c.getInt(c.getColumnIndexOrThrow("saved")) == 1;
        boolean visited = c.getInt(c.getColumnIndexOrThrow("visited")) == 1;

        return new SubredditData(domain, subreddit, likes, id, author, score, over18, thumbnail, subredditId, downs, permalink, name, url, cleanedUrl,
                ups, title, createdUtc, numComments, linkFlairText, linkFlairRichText, linkFlairType, linkFlairTextColor, linkFlairBgClass, isGif, isGifv, saved, visited);
    }

    // Ignore list
    public final ArrayList<IgnoreItem> getIgnoreItems(int type) {
        Cursor c = null;
        try {
            c = readableDb().query(true, "ignore_list", null,
                    "type=?", new String[]{String.valueOf(type)},
                    null, null, "position ASC", null);
            if (c == null) return new ArrayList<>(0);

            // Sized from the row count, since every row is added to the list.
            ArrayList<IgnoreItem> list = new ArrayList<>(c.getCount());
            while (c.moveToNext()) list.add(readIgnoreItem(c));
            return list;
        } finally {
            if (c != null) c.close();
        }
    }

    public final void upsertIgnoreItem(IgnoreItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        ContentValues cv = new ContentValues();
        cv.put("item", item.getItem());
        cv.put("type", item.getType());
        cv.put("position", item.getPosition());

        // The match on item and type has no NOCASE collation, so "Pics" and "pics" become separate
        // rows here even though containsIgnoreItem treats them as equal. position is the only
        // value the update changes.
        int affected = writableDb().update("ignore_list", cv,
                "item=? AND type=?",
                new String[]{item.getItem(), String.valueOf(item.getType())});
        if (affected == 0) writableDb().insert("ignore_list", null, cv);
    }

    public final void removeIgnoreItem(IgnoreItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Deletes by the row key from the item's id, so the item must come from a stored row, for
        // example one read by readIgnoreItem.
        String _id = String.valueOf(item.getId());
        writableDb().delete("ignore_list", "_id=?", new String[]{_id});
    }

    public final void removeIgnoreItemByName(String item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Matches the exact name across every type, so one call can remove several rows.
        writableDb().delete("ignore_list", "item=?", new String[]{item});
    }

    public final void saveIgnoreItems(List<IgnoreItem> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        try {
            // All upserts commit together or, on an exception, not at all.
            beginTransaction();
            for (IgnoreItem item : list) upsertIgnoreItem(item);
            markTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public final boolean containsIgnoreItem(int type, String item) {
        Intrinsics.checkNotNullParameter(item, "item");
        Cursor c = null;
        try {
            c = readableDb().query(true, "ignore_list", null,
                    "type=? AND item=? COLLATE NOCASE",
                    new String[]{String.valueOf(type), item}, null, null, null, null);
            if (c == null) return false;
            return c.moveToNext();
        } finally {
            if (c != null) c.close();
        }
    }

    private final IgnoreItem readIgnoreItem(Cursor c) {
        long id = c.getLong(c.getColumnIndexOrThrow("_id"));
        int type = c.getInt(c.getColumnIndexOrThrow("type"));
        int position = c.getInt(c.getColumnIndexOrThrow("position"));
        String item = c.getString(c.getColumnIndexOrThrow("item"));
        // upsertIgnoreItem never writes created, so this value is whatever the table assigns when
        // the row is inserted.
        long created = c.getLong(c.getColumnIndexOrThrow("created"));

        return new IgnoreItem(id, type, position, item, created);
    }

    // Favorites
    public final ArrayList<String> getFavorites() {
        Cursor c = null;
        try {
            c = readableDb().query(true, "favorites", null, null, null, null, null, null, null);
            if (c == null) return new ArrayList<>(0);

            ArrayList<String> list = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                // Names are returned lowercased with the locale-neutral ROOT rules. Example:
                // "AskScience" becomes "askscience". The rows are read without ordering by
                // position.
                list.add(c.getString(c.getColumnIndexOrThrow("subreddit")).toLowerCase(Locale.ROOT));
            }
            return list;
        } finally {
            if (c != null) c.close();
        }
    }

    public final void replaceFavorites(ArrayList<String> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        // All existing rows are removed first, so the table ends up holding exactly the given
        // list. Positions restart at 0 in list order. Example: [a, b, c] is stored with positions
        // 0, 1, 2.
        writableDb().delete("favorites", null, null);
        int pos = 0;
        for (String sub : list) insertFavorite(sub, pos++);
    }

    private final void insertFavorite(String sub, int position) {
        ContentValues cv = new ContentValues();
        cv.put("subreddit", sub);
        cv.put("position", position);
        writableDb().insert("favorites", null, cv);
    }

    // Thumbnail URLs
    public final void saveThumbnailUrl(int hash, String url) {
        // A null URL writes nothing. Each call inserts a new row, so saving the same hash twice
        // leaves two rows.
        if (url == null) return;
        ContentValues cv = new ContentValues();
        cv.put("hash", hash);
        cv.put("url", url);
        // created is not written here, so expiry in deleteExpiredThumbnailUrls depends on the
        // value the table assigns on insert.
        writableDb().insert("thumbnail_url_map", null, cv);
    }

    public final String getThumbnailUrl(int hash) {
        Cursor c = null;
        try {
            c = readableDb().query(true, "thumbnail_url_map", null,
                    "hash=?", new String[]{String.valueOf(hash)}, null, null, null, "1");
            if (c == null) return null;

            // With the limit of "1", only one URL is returned even when several rows share the
            // hash.
            return c.moveToNext()
                    ? c.getString(c.getColumnIndexOrThrow("url"))
                    : null;
        } finally {
            if (c != null) c.close();
        }
    }

    public final void removeThumbnailUrl(int hash) {
        writableDb().delete("thumbnail_url_map", "hash=?", new String[]{String.valueOf(hash)});
    }

    public final void deleteExpiredThumbnailUrls() {
        // The limit is 1,209,600,000 ms. Example: at a current time of 2,000,000,000,000 the
        // cutoff is 1,998,790,400,000, and rows created before that are deleted.
        long max = 1000L * 60L * 60L * 24L * 14L; // two weeks
        String whereClause = "created<?";
        String[] whereArgs = new String[]{
                String.valueOf(AndroidExtensionsKt.getCurrentTimeMillis() - max)
        };
        writableDb().delete("thumbnail_url_map", whereClause, whereArgs);
    }

    // Video URLs
    public final void saveVideoUrl(int hash, String url) {
        // Follows the same rules as saveThumbnailUrl: a null URL is ignored and every call appends
        // a new row.
        if (url == null) return;
        ContentValues cv = new ContentValues();
        cv.put("hash", hash);
        cv.put("url", url);
        writableDb().insert("video_url_map", null, cv);
    }

    public final String getVideoUrl(int hash) {
        Cursor c = null;
        try {
            c = readableDb().query(true, "video_url_map", null,
                    "hash=?", new String[]{String.valueOf(hash)}, null, null, null, "1");
            if (c == null) return null;

            return c.moveToNext()
                    ? c.getString(c.getColumnIndexOrThrow("url"))
                    : null;
        } finally {
            if (c != null) c.close();
        }
    }

    // Media metadata
    public final void saveMediaMetadata(List<Album> list, String postId) {
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(postId, "postId");
        try {
            // All album rows for the post are written in one transaction. Repeated calls append
            // again, so getMediaMetadata can return the same album more than once.
            beginTransaction();
            for (Album album : list) insertMediaMetadata(album, postId);
            markTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    private final void insertMediaMetadata(Album album, String postId) {
        ContentValues cv = new ContentValues();
        cv.put("post_id", postId);
        String caption = album.getCaption();
        // A null caption is stored as SQL NULL. A non-null caption is stored as the text of its
        // spanned form.
        cv.put("caption", caption != null ? AndroidExtensionsKt.toSpanned(caption).toString() : null);
        cv.put("url", album.getUrl());
        cv.put("thumbnail", album.getThumbnail());
        // Each row is stamped with the current time at insert.
        cv.put("created", AndroidExtensionsKt.getCurrentTimeMillis());
        writableDb().insert("media_metadata", null, cv);
    }

    public final List<Album> getMediaMetadata(String postId) {
        Intrinsics.checkNotNullParameter(postId, "postId");
        Cursor c = null;
        try {
            c = readableDb().query(true, "media_metadata", null,
                    "post_id=?", new String[]{postId},
                    null, null, null, null);
            // A null cursor gives an empty list instead of null, so callers can iterate the result
            // without a check.
            if (c == null) return CollectionsKt.emptyList();
            List<Album> result = new ArrayList<>();
            while (c.moveToNext()) result.add(readMediaMetadata(c));

            return result;
        } finally {
            if (c != null) c.close();
        }
    }

    public final void clearMediaMetadata() {
        writableDb().delete("media_metadata", null, null);
    }

    private final Album readMediaMetadata(Cursor c) {
        String postId = c.getString(c.getColumnIndexOrThrow("post_id"));
        String caption = c.getString(c.getColumnIndexOrThrow("caption"));
        String url = c.getString(c.getColumnIndexOrThrow("url"));
        String thumbnail = c.getString(c.getColumnIndexOrThrow("thumbnail"));

        // Fields not stored in the table keep their defaults.
        return new Album(postId, caption, url, thumbnail);
    }

    // My subreddits (subscribed/moderated)
    public final void saveSubscribedSubreddits(List<String> subs) {
        Intrinsics.checkNotNullParameter(subs, "subs");
        try {
            beginTransaction();
            // Deleting and reinserting inside one transaction replaces the subscribed list (type
            // 1) in a single commit. Moderated rows (type 0) are left as they are. Position is the
            // list index, which the getters sort by.
            writableDb().delete("my_subreddits", "type=1", null);
            for (int i = 0, n = subs.size(); i < n; i++) {
                ContentValues cv = new ContentValues();
                cv.put("subreddit", subs.get(i));
                cv.put("position", i);
                cv.put("type", 1);
                writableDb().insert("my_subreddits", null, cv);
            }
            markTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public final void saveModeratedSubreddits(List<String> subs) {
        Intrinsics.checkNotNullParameter(subs, "subs");
        try {
            beginTransaction();
            // Same pattern as saveSubscribedSubreddits, but for type 0, so the subscribed rows
            // survive.
            writableDb().delete("my_subreddits", "type=0", null);
            for (int i = 0, n = subs.size(); i < n; i++) {
                ContentValues cv = new ContentValues();
                cv.put("subreddit", subs.get(i));
                cv.put("position", i);
                cv.put("type", 0);
                writableDb().insert("my_subreddits", null, cv);
            }
            markTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public final void clearMySubreddits() {
        // Removes both the subscribed and the moderated lists.
        writableDb().delete("my_subreddits", null, null);
    }

    public final ArrayList<String> getModeratedSubreddits() {
        Cursor c = null;
        try {
            // Rows come back in the order of the position values that saveModeratedSubreddits
            // stored.
            c = readableDb().query(true, "my_subreddits", null,
                    "type=0",
                    null, null, null, "position", null);
            if (c == null) return new ArrayList<>();

            ArrayList<String> list = new ArrayList<>();
            while (c.moveToNext()) {
                list.add(c.getString(c.getColumnIndexOrThrow("subreddit")));
            }
            return list;
        } finally {
            if (c != null) c.close();
        }
    }

    public final ArrayList<String> getSubscribedSubreddits() {
        Cursor c = null;
        try {
            // Reads type 1 rows in stored position order, so the result matches the list last
            // passed to saveSubscribedSubreddits.
            c = readableDb().query(true, "my_subreddits", null,
                    "type=1",
                    null, null, null, "position", null);
            if (c == null) return new ArrayList<>();

            ArrayList<String> list = new ArrayList<>();
            while (c.moveToNext()) {
                list.add(c.getString(c.getColumnIndexOrThrow("subreddit")));
            }
            return list;
        } finally {
            if (c != null) c.close();
        }
    }

    // Deep zoom
    public final void addDeepZoomSubreddit(String subreddit) {
        Intrinsics.checkNotNullParameter(subreddit, "subreddit");
        ContentValues cv = new ContentValues();
        cv.put("subreddit_id", subreddit);
        // A plain insert, so adding the same subreddit twice stores two rows. The subreddit name
        // goes into the subreddit_id column.
        writableDb().insert("deepzoom", null, cv);
    }

    public final void removeDeepZoomSubreddit(String subreddit) {
        Intrinsics.checkNotNullParameter(subreddit, "subreddit");
        // Deletes every row that exactly matches the given name.
        writableDb().delete("deepzoom",
                "subreddit_id=?", new String[]{subreddit});
    }

    public final ArrayList<String> getDeepZoomSubreddits() {
        Cursor c = null;
        try {
            c = readableDb().query(true, "deepzoom",
                    null,
                    null,
                    null,
                    null, null, null, null);
            if (c == null) return new ArrayList<>(0);

            ArrayList<String> list = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                // Lowercased with ROOT rules like getFavorites. A name stored with different
                // casing still comes back lowercase, but removeDeepZoomSubreddit needs the stored
                // casing to match.
                list.add(c.getString(c.getColumnIndexOrThrow("subreddit_id")).toLowerCase(Locale.ROOT));
            }
            return list;
        } finally {
            if (c != null) c.close();
        }
    }
}
