/*
 * Checks stream URLs. sanitize trims, removes line breaks, requires http or https and rejects
 * blank, localhost, ".local", loopback or private IPv4 hosts, returning the reparsed URI string or
 * null. looksLikeDirectStream guesses from URL substrings whether a URL points at a playable media
 * stream.
 */
package com.galtemex.tbdsports.TBDPlayer

import android.net.Uri

object StreamUrlUtils {

    private fun isBlockedHost(host: String?): Boolean {
        if (host.isNullOrBlank()) return true
        // Brackets are removed so that an IPv6 host like "[::1]" matches the loopback check.
        val h = host.lowercase().trim().removePrefix("[").removeSuffix("]")
        if (h == "localhost" || h == "::1" || h == "127.0.0.1" || h.endsWith(".local")) return true
        return isPrivateOrLoopbackIp(h)
    }

    private fun isPrivateOrLoopbackIp(host: String): Boolean {
        val parts = host.split('.')
        // Only dotted IPv4 literals are checked; other IPv6 hosts and hostnames return false.
        if (parts.size != 4) return false
        val nums = parts.map { it.toIntOrNull() ?: return false }
        if (nums.any { it !in 0..255 }) return false
        val (a, b) = nums[0] to nums[1]
        // Covers 0.x, 10.x and 127.x, then 172.16 to 172.31, 192.168 and link-local 169.254.
        if (a == 0 || a == 10 || a == 127) return true
        if (a == 172 && b in 16..31) return true
        if (a == 192 && b == 168) return true
        if (a == 169 && b == 254) return true
        return false
    }

    fun looksLikeDirectStream(url: String): Boolean {
        if (url.isBlank()) return false
        if (StreamPatternMatcher.isBlockedUrl(url)) return false
        val u = url.lowercase()
        // Any of these substrings is enough, so ".ts" also matches inside longer names, such as a
        // path containing ".tsx".
        return u.contains(".m3u8") ||
            u.contains(".mpd") ||
            u.contains(".ts") ||
            u.contains("/hls/") ||
            (u.contains("/stream") && !u.endsWith(".js") && !u.endsWith(".css")) ||
            (u.contains("/live/") && !u.endsWith(".js") && !u.endsWith(".css")) ||
            u.contains("playlist.m3u8") ||
            u.contains("master.m3u8")
    }

    fun sanitize(rawUrl: String?): String? {
        val trimmed = rawUrl?.trim()?.replace("\r", "")?.replace("\n", "") ?: return null
        if (trimmed.isBlank()) return null
        if (!trimmed.startsWith("http://", ignoreCase = true) &&
            !trimmed.startsWith("https://", ignoreCase = true)
        ) return null

        // A parse failure counts as rejection, and so does a null host.
        val uri = runCatching { Uri.parse(trimmed) }.getOrNull() ?: return null
        val host = uri.host
        if (isBlockedHost(host)) return null
        return uri.toString()
    }
}
