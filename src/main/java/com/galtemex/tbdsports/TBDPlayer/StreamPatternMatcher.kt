/*
 * Finds stream URLs in page text by running each regex in order, deduplicating matches, and
 * returning the first one that StreamUrlUtils treats as a direct stream. It also pulls iframe
 * sources, resolving relative ones against a base URL via resolveUrl, and flags tracker or
 * static-asset URLs by substring.
 */
package com.galtemex.tbdsports.TBDPlayer

import java.net.URL

object StreamPatternMatcher {

    /**
     * isBlockedUrl lowercases the URL before checking for these substrings, and they match
     * anywhere, so "/player.json" is blocked by ".js".
     */
    private val blockedSubstrings = listOf(
        "google-analytics", "googletagmanager", "facebook.com",
        "doubleclick", ".jpg", ".jpeg", ".png", ".gif",
        ".css", ".js", ".woff", ".svg", "blob:", "data:"
    )

    private val streamPatterns = listOf(
        // Full extension URLs
        Regex("""https?://[^\s"'<>\\]+\.m3u8(?:\?[^\s"'<>\\]*)?"""),
        Regex("""https?://[^\s"'<>\\]+\.mpd(?:\?[^\s"'<>\\]*)?"""),
        // HLS path patterns (extension-less)
        Regex("""https?://[^\s"'<>\\]+/hls/[^\s"'<>\\]+"""),
        // /stream... paths (no extension)
        Regex("""https?://[^\s"'<>\\]+/stream[^\s"'<>\\]*"""),
        // /live/... paths
        Regex("""https?://[^\s"'<>\\]+/live/[^\s"'<>\\]+"""),
        // Quoted .m3u8 URL value
        Regex("""["'](https?://[^"']+\.m3u8[^"']*)["']"""),
        // JS/config key: value = "url" or file: "url" or src: "url"
        Regex("""(?:file|source|url|src|hlsUrl|streamUrl|videoUrl|link|stream)\s*[:=]\s*["'](https?://[^"']+)["']""")
    )

    private val iframeRegex = Regex("""<iframe[^>]+src=["']([^"']+)["']""")

    fun findBestStreamUrl(text: String): String? {
        val seen = mutableSetOf<String>()
        val candidates = mutableListOf<String>()
        for (pattern in streamPatterns) {
            for (m in pattern.findAll(text)) {
                val url = (m.groupValues.lastOrNull { it.startsWith("http") } ?: m.value)
                    .replace("\\/", "/").trim()
                // The set drops a URL already found by an earlier pattern, so each URL keeps its
                // first position.
                if (seen.add(url)) candidates.add(url)
            }
        }
        // Candidates keep pattern order; the first one that looks like a direct stream wins.
        return candidates.firstOrNull { StreamUrlUtils.looksLikeDirectStream(it) }
    }

    fun findIframeUrls(html: String, baseUrl: String): List<String> =
        iframeRegex.findAll(html)
            .mapNotNull { it.groupValues.getOrNull(1)?.trim() }
            .map { resolveUrl(baseUrl, it) }
            .filter { it.startsWith("http", ignoreCase = true) }
            .distinct()
            .toList()

    fun isBlockedUrl(url: String): Boolean {
        val lower = url.lowercase()
        return blockedSubstrings.any { lower.contains(it) }
    }

    fun resolveUrl(baseUrl: String, rawUrl: String): String {
        return when {
            rawUrl.startsWith("http://", ignoreCase = true) ||
            rawUrl.startsWith("https://", ignoreCase = true) -> rawUrl
            else -> try { URL(URL(baseUrl), rawUrl).toString() } catch (_: Throwable) { rawUrl }
        }
    }
}
