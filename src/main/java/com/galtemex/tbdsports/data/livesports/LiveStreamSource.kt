/*
 * Holds one named stream URL and turns its name into a button label, using a numbered fallback for
 * blank or generic names.
 */
package com.galtemex.tbdsports.data.livesports

data class LiveStreamSource(
    val name: String,
    val url: String
) {
    fun prettyLabel(index: Int): String {
        val trimmed = name.trim()
        if (trimmed.isBlank()) {
            return "Stream ${index + 1}"
        }
        // Spaces are removed before matching, so "Link 2" and "tv_3" both count as generic. The
        // index is zero-based, so index 0 gives "Stream 1".
        val generic = Regex("""^(tv|sport|link|stream|source)[\s_-]*\d*$""", RegexOption.IGNORE_CASE)
        return when {
            generic.matches(trimmed.replace(" ", "")) -> "Stream ${index + 1}"
            else -> trimmed
        }
    }

    /**
     * Uses the same rules as prettyLabel but with a "Server" prefix.
     */
    fun serverLabel(index: Int): String {
        val trimmed = name.trim()
        if (trimmed.isBlank()) {
            return "Server ${index + 1}"
        }
        val generic = Regex("""^(tv|sport|link|stream|source)[\s_-]*\d*$""", RegexOption.IGNORE_CASE)
        return when {
            generic.matches(trimmed.replace(" ", "")) -> "Server ${index + 1}"
            else -> trimmed
        }
    }
}
