/*
 * Decides whether a channel or a search query looks adult by matching keywords and regexes against
 * the channel's group title, name and stream URL. isAdult caches each verdict by channel id in a
 * concurrent map, so a verdict stays fixed until clearCache runs, even if a channel with the same
 * id later changes. filter drops flagged channels only when hiding is on.
 */
package com.galtemex.tbdsports.data.iptv

import java.util.concurrent.ConcurrentHashMap

object AdultChannelFilter {

    /**
     * Entries of at most four characters or containing "+" match only as whole words. Longer ones
     * match as case-insensitive substrings, so "erotica" also hits "Eroticanal".
     */
    private val keywords = listOf(
        "adult",
        "adults",
        "adulte",
        "adulto",
        "adultos",
        "xxx",
        "porn",
        "porno",
        "erotic",
        "erotica",
        "erotik",
        "nsfw",
        "for adults",
        "adults only",
        "mature only",
        "18+",
        "+18",
        "18 plus",
        "18plus",
        "playboy",
        "hustler",
        "brazzers",
        "penthouse",
        "sex channel",
        "sexy tv",
        "hot tv",
        "nude",
        "naked",
        "blue film",
        "xxx tv",
        "x rated",
        "x-rated",
        "redlight",
        "red light",
        "babestation",
    )

    /**
     * Checked only against the stream URL, ignoring case.
     */
    private val urlMarkers = listOf(
        "/adult",
        "/xxx",
        "/porn",
        "category=adult",
        "adult/",
        "adult.php",
        "adult-live",
        "xxx/",
    )

    private val wordPatterns = listOf(
        "\\bxxx\\b".toRegex(),
        "^xxx[\\s\\-_]".toRegex(),
        "[\\s\\-_]xxx$".toRegex(),
    )

    // Short keywords and those with "+" must match as whole words; the rest match as substrings.
    // No word character may touch either end, which \b cannot say beside the "+".
    private val shortKeywordPatterns = keywords
        .filter { it.length <= 4 || it.contains("+") }
        .map { "(?<!\\w)${Regex.escape(it)}(?!\\w)".toRegex() }

    private val adultCache = ConcurrentHashMap<Long, Boolean>()

    fun filter(channels: List<ChannelEntity>, hideAdult: Boolean): List<ChannelEntity> {
        if (!hideAdult) return channels
        return channels.filterNot { isAdult(it) }
    }

    fun isAdult(channel: ChannelEntity): Boolean {
        return adultCache.getOrPut(channel.id) { computeIsAdult(channel) }
    }

    private fun computeIsAdult(channel: ChannelEntity): Boolean {
        val group = channel.groupTitle.orEmpty()
        val name = channel.name
        val url = channel.streamUrl

        // Checks go group and name keywords first, then URL markers, then the xxx word patterns,
        // and the first hit returns true.
        if (matchesAny(group) || matchesAny(name)) return true
        if (urlMarkers.any { url.contains(it, ignoreCase = true) }) return true
        if (wordPatterns.any { it.containsMatchIn(name) || it.containsMatchIn(group) }) return true

        return false
    }

    fun looksLikeAdultQuery(query: String): Boolean {
        val text = query.trim()
        if (text.isEmpty()) return false
        return matchesAny(text)
    }

    fun clearCache() {
        adultCache.clear()
    }

    private fun matchesAny(text: String): Boolean {
        if (text.isBlank()) return false
        if (shortKeywordPatterns.any { it.containsMatchIn(text) }) return true
        return keywords.any { keyword ->
            keyword.length > 4 && !keyword.contains("+") && text.contains(keyword, ignoreCase = true)
        }
    }
}
