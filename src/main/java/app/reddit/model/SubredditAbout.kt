/*
 * Gson fills these nullable properties from a subreddit's about data; a key missing from the JSON
 * leaves its property null.
 */
package app.reddit.model

import com.google.gson.annotations.SerializedName

/**
 * The "data" object of reddit's /r/{subreddit}/about, read with Gson.
 */
class SubredditAbout {
    @SerializedName("banner_img")
    var bannerUrl: String? = null

    @SerializedName("key_color")
    var keyColor: String? = null

    @SerializedName("mobile_banner_image")
    var mobileBannerUrl: String? = null

    @SerializedName("icon_img")
    var iconUrl: String? = null

    var title: String? = null

    @SerializedName("public_description")
    var description: String? = null

    /**
     * The JSON key description lands here, while description above holds public_description.
     */
    @SerializedName("description")
    var longDescription: String? = null

    var subscribers: Long? = null
}
