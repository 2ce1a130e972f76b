package app.reddit.model

/**
 * An entry of one of the ignore lists (type 0 domain, 1 subreddit, 2 title, 3 flair, 4 nsfw
 * exceptions). Like the database, two entries are the same when type and text match.
 */
class IgnoreItem(val id: Long = 0, val type: Int, var position: Int = 0, val item: String,
                 val created: Long = 0) {

    /**
     * id, position and created are left out, so a stored entry equals a new one with the same type
     * and text.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != IgnoreItem::class.java) return false

        other as IgnoreItem

        return type == other.type && item == other.item
    }

    /**
     * Uses only the fields equals compares, as the equals contract requires.
     */
    override fun hashCode(): Int = 31 * type + item.hashCode()
}
