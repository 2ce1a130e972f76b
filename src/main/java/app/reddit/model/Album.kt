package app.reddit.model

/**
 * One image of a post's album or gallery. type is the mime type when known (e.g. "image/gif").
 * title starts as the caption; the gallery rewrites it for display.
 */
class Album @JvmOverloads constructor(
        val postId: String, val caption: String?, val url: String, val thumbnail: String,
        val type: String? = null) {

    /**
     * A var, so the gallery can rewrite it while caption keeps the original text.
     */
    var title: String? = caption
}
