/*
 * Splits a title such as "Arsenal vs. Chelsea live" into two team names. It returns null without a
 * lowercase "vs" that has whitespace on both sides, or when either side is blank.
 */
package com.galtemex.tbdsports.data.livesports

object LiveStreamTitleParser {

    private val vsPattern = Regex("""\s+vs\.?\s+""")

    private fun cleanTeamName(raw: String): String {
        var name = raw.trim()
        name = name.removeSuffix(" live").removeSuffix(" Live").removeSuffix(" LIVE")
        return name.trim()
    }

    fun splitTeams(title: String): Pair<String, String>? {
        val trimmed = title.trim()
        // limit = 2 leaves any later "vs" inside the second name.
        val parts = vsPattern.split(trimmed, limit = 2).map { cleanTeamName(it) }
        if (parts.size != 2 || parts[0].isBlank() || parts[1].isBlank()) return null
        return parts[0] to parts[1]
    }
}
