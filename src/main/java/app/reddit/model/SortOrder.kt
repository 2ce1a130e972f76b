package app.reddit.model

/**
 * Listing sort of a subreddit. linksFrom is the time range of the top and controversial
 * listings; format is the query that adds it, with %s taking the sort.
 */
class SortOrder(var sortBy: String = "hot", var linksFrom: String = "all") {

    /**
     * For example, linksFrom "week" and format.format("top") give "&sort=top&t=week".
     */
    val format: String get() = "&sort=%s&t=$linksFrom"
}
