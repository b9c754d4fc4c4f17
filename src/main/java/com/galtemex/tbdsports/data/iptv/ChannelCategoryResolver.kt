/*
 * Assigns a display category to a channel and ranks categories for ordering. resolve prefers the
 * provider's group title and maps any title containing "sport" to "Sports". Only when that title
 * is null, blank or "Other" does it infer a category from keywords in the channel name.
 * displayPriority gives the known categories low numbers so they sort first, and gives unknown
 * titles 50.
 */
package com.galtemex.tbdsports.data.iptv

object ChannelCategoryResolver {

    private val sportsKeywords = listOf(
        "sport", "football", "soccer", "cricket", "nba", "nfl", "mlb", "nhl", "tennis", "golf",
        "rugby", "hockey", "boxing", "wwe", "ufc", "f1", "formula", "racing", "motogp", "liga",
        "premier", "champions", "epl", "laliga", "serie a", "bundesliga", "world cup", "euro",
        "bola", "arena", "bein", "espn", "willow", "supersport", "sky sport", "star sport",
        "fox sport", "dazn", "tnt sport", "bt sport", "astro arena", "astro supersport",
        "astro grandstand"
    )

    /**
     * Entries with a trailing space, like "dw ", match only when a space follows them, not at the
     * very end of a name.
     */
    private val newsKeywords = listOf(
        "news", "berita", "noticias", "noticia", "cnn", "bbc", "al jazeera", "cnbc",
        "fox news", "sky news", "euronews", "dw ", "france 24", "astro awani", "astro oasis"
    )

    private val moviesKeywords = listOf(
        "movie", "movies", "cinema", "film", "hollywood", "bollywood", "hbo", "showtime",
        "starz", "cinemax", "astro first", "astro best"
    )

    private val kidsKeywords = listOf(
        "kids", "kid ", "children", "cartoon", "nickelodeon", "nick ", "disney jr",
        "disney junior", "cbeebies", "boomerang", "cartoonito", "astro ceria"
    )

    private val musicKeywords = listOf(
        "music", "mtv", "vh1", "hits", "radio ", "astro ria", "astro hitz"
    )

    private val entertainmentKeywords = listOf(
        "entertainment", "variety", "drama", "lifestyle", "astro ria", "astro prima",
        "astro warna", "astro citra", "astro shuang xing"
    )

    fun resolve(groupTitle: String?, channelName: String): String {
        // The title is trimmed and compared to "Other" ignoring case, so a group of " other "
        // counts as absent and the channel name is used instead.
        val provider = groupTitle?.trim()?.takeIf { it.isNotBlank() && !it.equals("Other", true) }
        if (provider != null) {
            return normalizeProviderCategory(provider)
        }
        return inferFromChannelName(channelName)
    }

    fun displayPriority(title: String): Int = when (title.lowercase()) {
        "sports" -> 0
        "news" -> 1
        "movies" -> 2
        "kids" -> 3
        "music" -> 4
        "entertainment" -> 5
        "general" -> 90
        "other" -> 99
        else -> 50
    }

    private fun normalizeProviderCategory(title: String): String {
        if (title.contains("sport", ignoreCase = true)) return "Sports"
        return title
    }

    private fun inferFromChannelName(name: String): String {
        val lower = name.lowercase()
        // Lists are tried in this order with substring tests, so overlaps resolve toward earlier
        // lists. For example, "Euronews" contains "euro" from the sports list and returns "Sports"
        // before the news list is reached.
        if (sportsKeywords.any { it in lower }) return "Sports"
        if (newsKeywords.any { it in lower }) return "News"
        if (moviesKeywords.any { it in lower }) return "Movies"
        if (kidsKeywords.any { it in lower }) return "Kids"
        if (musicKeywords.any { it in lower }) return "Music"
        if (entertainmentKeywords.any { it in lower }) return "Entertainment"
        return "General"
    }
}
