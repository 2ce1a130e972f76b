/*
 * Holds the fields of one item and lets it cross Android Parcel boundaries through Parcelable.
 * writeToParcel writes every field in constructor order, and CREATOR.createFromParcel reads them
 * back positionally into the constructor, so both methods must change together whenever a field is
 * added, removed or reordered. Booleans travel as ints, with 1 for true and 0 for false. Identity
 * depends on id alone, so equals and hashCode ignore every other field, including the mutable
 * ones.
 */
package app.reddit.model

import android.os.Parcel
import android.os.Parcelable

/**
 * thumbnail defaults to "default" and cleanedUrl defaults to url, but only when the caller omits
 * them; a parcel round trip passes both explicitly, so the defaults never apply there.
 */
class SubredditData(
        val domain: String, val subreddit: String, var likes: String, val id: String,
        val author: String, val score: Int,

        val isOver18: Boolean,

        var thumbnail: String = "default",

        val subredditId: String, val downs: Int, val permalink: String, val name: String,
        val url: String,

        var cleanedUrl: String = url, val ups: Int, val title: String,

        val createdUtc: Int,
        val numComments: Int,
        val linkFlairText: String?, val linkFlairRichText: String?,
        val linkFlairType: String?, val linkFlairTextColor: String?,
        val linkFlairBgColor: String?, var isGif: Boolean,

        var isGifv: Boolean, var isSaved: Boolean,
        var isVisited: Boolean): Parcelable {
    override fun toString(): String = "SubredditData(domain=$domain, subreddit=$subreddit, likes=$likes, id=$id, author=$author, " +
                                              "score=$score, isOver_18=$isOver18, thumbnail=$thumbnail, subreddit_id=$subredditId, downs=$downs, " +
                                              "permalink=$permalink, name=$name, url=$url, cleanedUrl=$cleanedUrl, ups=$ups, title=$title, " +
                                              "created_utc=$createdUtc, num_comments=$numComments, link_flair_text=$linkFlairText, " +
                                              "link_flair_rich_text=$linkFlairRichText, link_flair_type=$linkFlairType, " +
                                              "link_flair_text_color=$linkFlairTextColor, link_flair_bg_color=$linkFlairBgColor, isGif=$isGif, " +
                                              "isGifv=$isGifv, isSaved=$isSaved, isVisited=$isVisited)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact classes means an instance of a subclass is never equal to a
        // SubredditData, even with the same id.
        if (other?.javaClass != SubredditData::class.java) return false

        other as SubredditData

        // Two items with the same id but, for example, scores 5 and 9 still compare equal.
        if (id != other.id) return false

        return true
    }

    /**
     * Hashing id alone keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int = id.hashCode()

    /**
     * Any change to this write order breaks reading unless createFromParcel changes the same way.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(domain)
            writeString(subreddit)
            writeString(likes)
            writeString(id)
            writeString(author)
            writeInt(score)
            // Written as 1 or 0 and read back as readInt() != 0, so any nonzero value decodes to
            // true.
            writeInt(if (isOver18) 1 else 0)
            writeString(thumbnail)
            writeString(subredditId)
            writeInt(downs)
            writeString(permalink)
            writeString(name)
            writeString(url)
            writeString(cleanedUrl)
            writeInt(ups)
            writeString(title)
            writeInt(createdUtc)
            writeInt(numComments)
            writeString(linkFlairText)
            writeString(linkFlairRichText)
            writeString(linkFlairType)
            writeString(linkFlairTextColor)
            writeString(linkFlairBgColor)
            writeInt(if (isGif) 1 else 0)
            writeInt(if (isGifv) 1 else 0)
            writeInt(if (isSaved) 1 else 0)
            writeInt(if (isVisited) 1 else 0)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubredditData> = object: Parcelable.Creator<SubredditData> {
            // Every non-null String slot uses !!, which throws if the parcel holds null there;
            // only the five flair fields are read as nullable.
            override fun createFromParcel(parcel: Parcel) = SubredditData(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                parcel.readString()!!, parcel.readString()!!, parcel.readInt(),
                parcel.readInt() != 0, parcel.readString()!!, parcel.readString()!!,
                parcel.readInt(), parcel.readString()!!, parcel.readString()!!,
                parcel.readString()!!, parcel.readString()!!, parcel.readInt(),
                parcel.readString()!!, parcel.readInt(), parcel.readInt(),
                parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readInt() != 0,
                parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0
            )

            // Used when an array of items is unparcelled.
            override fun newArray(size: Int): Array<SubredditData?> = arrayOfNulls(size)
        }
    }
}
