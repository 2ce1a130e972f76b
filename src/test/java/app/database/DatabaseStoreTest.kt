/*
 * Robolectric tests that run DatabaseStore against the SQLite database DatabaseHelper opens in the
 * test application. Each test builds its own helper and store in setUp, and tearDown closes the
 * helper. post makes rows that differ only in id and title, so a test can tell which write won by
 * reading the title back. count queries a table directly, past the store, to see how many rows a
 * write really left. The tests cover post rows, batch rollback, ignore items, favorites, sort
 * orders, the flair flag, album metadata, subreddit lists and thumbnail expiry.
 */
package app.database

import android.app.Application
import android.content.ContentValues
import android.content.Context
import app.download.currentTimeMillis
import app.reddit.model.Album
import app.reddit.model.IgnoreItem
import app.reddit.model.SortOrder
import app.reddit.model.SubredditData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseStoreTest {
    private lateinit var helper: DatabaseHelper
    private lateinit var store: DatabaseStore

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        helper = DatabaseHelper(context)
        // The store also reads the "test" preferences file, which these tests never write, so any
        // preference it falls back to keeps whatever default it has.
        store = DatabaseStore(helper, context.getSharedPreferences("test", Context.MODE_PRIVATE))
    }

    @After
    fun tearDown() {
        helper.close()
    }

    /**
     * Every field except id and title is fixed; the link and url fields are built from the id.
     */
    private fun post(id: String, title: String = "title $id") = SubredditData("i.redd.it", "pics", "", id, "me", 5,
        true, "thumb", "t5_1", 0, "/r/pics/$id", "t3_$id", "https://i.redd.it/$id.jpg", "https://i.redd.it/$id.jpg",
        5, title, 1700000000, 2, null, null, "text", "dark", null, false, true, false, true)

    /**
     * The where text goes into the SQL exactly as written, so callers pass a literal condition
     * such as subreddit='pics'.
     */
    private fun count(table: String, where: String): Int =
        helper.readableDatabase.rawQuery("SELECT COUNT(*) FROM $table WHERE $where", null).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun postRowsAreKeyedByIdAndTmpFlagAndReadByOffset() {
        store.upsertPostData(post("a"), false)
        store.upsertPostData(post("b"), false)
        // Rows are keyed by id and tmp flag: this write replaces a's first row, while the next
        // one, with tmp true, adds a separate row, giving counts of 2 and 1.
        store.upsertPostData(post("a", "new title"), false)
        store.upsertPostData(post("a", "tmp title"), true)

        assertEquals(2, store.countPostData(false))
        assertEquals(1, store.countPostData(true))
        // Rows are read by offset: offset 0 is still a after its update and offset 1 is b.
        val first = store.getPostData(0, false)!!
        assertEquals("new title", first.title)
        assertTrue(first.isOver18 && first.isGifv && first.isVisited && !first.isGif && !first.isSaved)
        // An offset past the last row gives null rather than an exception.
        assertEquals(listOf("b", null), listOf(store.getPostData(1, false)?.id, store.getPostData(2, false)))
        assertEquals("tmp title", store.getPostData(0, true)!!.title)

        // Only the tmp row of a goes; both non-tmp rows stay.
        store.removePostData("a", true)
        assertEquals(listOf(2, 0), listOf(store.countPostData(false), store.countPostData(true)))
        store.clearPostData(false)
        assertEquals(0, store.countPostData(false))
    }

    @Test
    fun failingBatchIsRolledBack() {
        // The null second entry makes savePostData throw after the first post may have been
        // written; a count of 0 afterwards shows the whole batch was undone.
        val batch: List<SubredditData?> = listOf(post("a"), null)
        try {
            store.savePostData(batch, false)
            fail()
        } catch (expected: NullPointerException) {
        }
        assertEquals(0, store.countPostData(false))

        // A later batch still saves normally after the failed one.
        store.savePostData(listOf(post("a"), post("b")), true)
        assertEquals(2, store.countPostData(true))
    }

    @Test
    fun ignoreItemsMatchIgnoringCaseButAreRemovedByExactName() {
        // getIgnoreItems returns one type in position order: aww (0) comes before Pics (1), and
        // the type 2 Pics is left out.
        store.saveIgnoreItems(listOf(IgnoreItem(type = 1, item = "Pics", position = 1),
            IgnoreItem(type = 1, item = "aww", position = 0), IgnoreItem(type = 2, item = "Pics")))
        assertEquals(listOf("aww", "Pics"), store.getIgnoreItems(1).map { it.item })
        // same text and type: only the position changes
        store.upsertIgnoreItem(IgnoreItem(type = 1, item = "aww", position = 2))
        assertEquals(listOf("Pics" to 1, "aww" to 2), store.getIgnoreItems(1).map { it.item to it.position })

        // Lookup ignores case ("PICS" finds "Pics") but not type: type 3 holds nothing.
        assertTrue(store.containsIgnoreItem(1, "PICS"))
        assertFalse(store.containsIgnoreItem(3, "pics"))

        // Removal by name needs the exact case: "pics" removes nothing, so both type 1 rows
        // remain.
        store.removeIgnoreItemByName("pics")
        assertEquals(2, store.getIgnoreItems(1).size)
        // "Pics" goes from every type: type 1 keeps only aww, and type 2 ends up empty.
        store.removeIgnoreItemByName("Pics")
        assertEquals(listOf("aww"), store.getIgnoreItems(1).map { it.item })
        assertTrue(store.getIgnoreItems(2).isEmpty())

        // removal by the stored row id, which a locally built item doesn't have
        store.removeIgnoreItem(IgnoreItem(type = 1, item = "aww"))
        assertEquals(1, store.getIgnoreItems(1).size)
        // An item read back from the store carries its row id, so this removal works.
        store.removeIgnoreItem(store.getIgnoreItems(1)[0])
        assertTrue(store.getIgnoreItems(1).isEmpty())
    }

    @Test
    fun favoritesAreLowerCasedInListOrder() {
        // Each call replaces the whole list, so "old" is gone after the second call.
        store.replaceFavorites(arrayListOf("old"))
        store.replaceFavorites(arrayListOf("Zebra", "EarthPorn", "aww"))

        // Names come back lower-cased and in the order given, not sorted: "zebra" stays first.
        assertEquals(listOf("zebra", "earthporn", "aww"), store.getFavorites())
    }

    @Test
    fun sortOrderDefaultsAndUpsert() {
        // A subreddit with no saved row gets hot sorting over all time.
        val default = store.getSortOrder("pics")
        assertEquals(listOf("hot", "all"), listOf(default.sortBy, default.linksFrom))

        store.upsertSortOrder("pics", SortOrder("top", "week"))
        // The second upsert overwrites the first, and count confirms a single row is left for
        // pics.
        store.upsertSortOrder("pics", SortOrder("controversial", "day"))
        store.upsertSortOrder("aww", SortOrder("new"))

        val sort = store.getSortOrder("pics")
        assertEquals(listOf("controversial", "day"), listOf(sort.sortBy, sort.linksFrom))
        assertEquals(1, count("subreddit_sort_map", "subreddit='pics'"))
        assertEquals("new", store.getSortOrder("aww").sortBy)
    }

    @Test
    fun showFlairsFlagReplacesAndFallsBackToPreference() {
        // The flag is stored as an int, 0 or 1, and read back as a boolean.
        store.setShowFlairs("pics", 0)
        assertFalse(store.getShowFlairs("pics"))
        store.setShowFlairs("pics", 1)
        assertTrue(store.getShowFlairs("pics"))
        // The preferences table keys its rows by the column named subredit; setting the flag twice
        // still leaves one row.
        assertEquals(1, count("preferences", "subredit='pics'"))

        // aww has no row, so this value comes from the preference fallback.
        assertTrue(store.getShowFlairs("aww"))
    }

    @Test
    fun mediaMetadataRoundTripKeepsOneRowPerPictureInAlbumOrder() {
        // Two pictures of p1: the first has a caption with HTML markup and an entity, the second
        // has none.
        val album = listOf(Album("p1", "<b>Sunset</b> &amp; sea", "u2", "t2"), Album("p1", null, "u1", "t1"))
        store.saveMediaMetadata(album, "p1")
        store.saveMediaMetadata(listOf(Album("p2", "x", "u3", "t3")), "p2")
        // the post is parsed again on every load of its listing
        store.saveMediaMetadata(album, "p1")

        // Saving p1's album twice still gives two rows, in saved order: u2 before u1.
        val albums = store.getMediaMetadata("p1")
        // Markup is stripped and the entity decoded, so "<b>Sunset</b> &amp; sea" reads back as
        // "Sunset & sea"; a null caption stays null.
        assertEquals(listOf("Sunset & sea", null), albums.map { it.caption })
        assertEquals(listOf("u2", "u1"), albums.map { it.url })
        assertEquals(listOf("t2", "t1"), albums.map { it.thumbnail })
        assertEquals("p1", albums[1].postId)

        // Clearing removes every post's pictures, so p2's are gone as well.
        store.clearMediaMetadata()
        assertTrue(store.getMediaMetadata("p2").isEmpty())
    }

    @Test
    fun subscribedAndModeratedListsAreKeptApart() {
        store.saveSubscribedSubreddits(listOf("b", "a"))
        store.saveModeratedSubreddits(listOf("mod"))
        // Saving the subscribed list again replaces it, keeps the given order (z before c) and
        // leaves the moderated list alone.
        store.saveSubscribedSubreddits(listOf("z", "c"))

        assertEquals(listOf("z", "c"), store.getSubscribedSubreddits())
        assertEquals(listOf("mod"), store.getModeratedSubreddits())

        store.clearMySubreddits()
        assertTrue(store.getSubscribedSubreddits().isEmpty() && store.getModeratedSubreddits().isEmpty())
    }

    @Test
    fun thumbnailUrlsExpireAfterTwoWeeks() {
        store.saveThumbnailUrl(1, "https://a/1.jpg")
        store.saveThumbnailUrl(2, null)
        // saveThumbnailUrl stamps the current time, so an old row has to be written directly: 15
        // days is 1,296,000,000 ms ago, past the two-week mark of 1,209,600,000 ms.
        helper.writableDatabase.insert("thumbnail_url_map", null, ContentValues().apply {
            put("hash", 3)
            put("url", "https://a/3.jpg")
            put("created", currentTimeMillis - 15L * 24 * 60 * 60 * 1000)
        })
        // Reading does not check age: the expired url is still returned until the cleanup runs.
        assertEquals("https://a/3.jpg", store.getThumbnailUrl(3))

        store.deleteExpiredThumbnailUrls()

        assertEquals("https://a/1.jpg", store.getThumbnailUrl(1))
        // A url saved as null reads back as null.
        assertNull(store.getThumbnailUrl(2))
        assertNull(store.getThumbnailUrl(3))
        store.removeThumbnailUrl(1)
        assertNull(store.getThumbnailUrl(1))
    }
}
