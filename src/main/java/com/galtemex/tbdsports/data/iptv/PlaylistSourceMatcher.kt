/*
 * Reduces a playlist source to a canonical string so that two sources can be compared for
 * equality. Local sources pass through trimmed. Xtream get.php links are rebuilt from their parsed
 * credentials. Other URLs get a lowercased scheme and host, a port only when one is set, and a
 * path without trailing slashes.
 */
package com.galtemex.tbdsports.data.iptv

import android.net.Uri

/** Normalizes playlist sources for comparison, including Xtream URL shapes. */
object PlaylistSourceMatcher {

    fun normalizeForComparison(source: String): String {
        val trimmed = source.trim()
        if (trimmed.isBlank()) return ""
        if (LocalM3uHelper.isLocalSource(trimmed)) return trimmed

        // Rebuilding with XtreamCodesHelper makes any get.php link with the same server and login
        // normalize identically, whatever its other query parameters. If rebuilding fails, the
        // string is only lowercased.
        XtreamCodesHelper.parseCredentials(trimmed)?.let { creds ->
            XtreamCodesHelper.buildM3uUrl(creds.server, creds.username, creds.password)
                .getOrNull()
                ?.let { return normalizeRemoteUrl(it) }
            return trimmed.lowercase()
        }

        return normalizeRemoteUrl(trimmed)
    }

    private fun normalizeRemoteUrl(url: String): String {
        val trimmed = url.trim()
        return runCatching {
            val u = Uri.parse(trimmed)
            val scheme = (u.scheme ?: "http").lowercase()
            val host = u.host?.lowercase() ?: return@runCatching trimmed.lowercase()
            val portPart = when {
                u.port > 0 -> ":${u.port}"
                scheme == "https" -> ""
                else -> ""
            }
            val path = u.encodedPath?.trimEnd('/').orEmpty()
            val query = u.encodedQuery?.let { "?$it" }.orEmpty()
            "$scheme://$host$portPart$path$query"
        }.getOrElse { trimmed.lowercase() }
    }
}
