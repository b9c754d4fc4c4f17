/*
 * Reads an M3U playlist line by line and turns each #EXTINF entry, paired with the stream line
 * after it, into a ChannelEntity that is handed to a callback; it can also check whether a
 * playlist looks usable. parse holds the last #EXTINF as pending state until the next non-comment
 * line arrives. It resolves that line against the source URL's directory and emits a channel only
 * when the result starts with "http". Attribute extraction, logo normalization and category and
 * adult tagging shape each emitted channel. validate walks the same structure without building
 * channels and stops at the first playable entry. Neither function closes the reader.
 */
package com.galtemex.tbdsports.data.iptv

import java.io.BufferedReader
import java.io.IOException
import java.net.URI

object M3uParser {
    data class ExtInfInfo(
        val name: String,
        val groupTitle: String?,
        val logoUrl: String?
    )

    /**
     * Returns how many channels were emitted. idProvider is called once per emitted channel, and
     * reading stops as soon as maxChannels channels have been emitted.
     */
    fun parse(
        reader: BufferedReader,
        playlistId: Long,
        sourceUrl: String,
        idProvider: () -> Long,
        maxChannels: Int = Int.MAX_VALUE,
        onChannel: (ChannelEntity) -> Unit = {}
    ): Int {
        var pendingInfo: ExtInfInfo? = null
        var pendingBareUrl: String? = null
        var channelCount = 0
        var sawExtInf = false
        val baseUrl = extractBaseUrl(sourceUrl)

        while (true) {
            val line = reader.readLine() ?: break
            val l = line.trim()
            if (l.isEmpty()) continue

            if (l.startsWith("#EXTINF:", ignoreCase = true)) {
                pendingInfo = parseExtInf(l)
                // A new #EXTINF replaces any unused earlier one and drops the bare-URL candidate,
                // so the single-URL fallback below can only apply to a file with no #EXTINF at
                // all.
                pendingBareUrl = null
                sawExtInf = true
                continue
            }

            // Every other line starting with "#", such as #EXTM3U or player options, is ignored
            // and leaves the pending entry in place.
            if (!l.startsWith("#")) {
                if (pendingInfo != null) {
                    val resolvedUrl = resolveUrl(baseUrl, l)
                    if (resolvedUrl.startsWith("http", ignoreCase = true)) {
                        channelCount++
                        onChannel(
                            enrichChannel(
                                ChannelEntity(
                                    id = idProvider(),
                                    playlistId = playlistId,
                                    name = pendingInfo.name,
                                    streamUrl = resolvedUrl,
                                    groupTitle = pendingInfo.groupTitle?.trim()?.ifBlank { null },
                                    logoUrl = normalizeLogoUrl(pendingInfo.logoUrl, sourceUrl)
                                )
                            )
                        )
                        // The break leaves the read loop at once, so the rest of the input is
                        // never read.
                        if (channelCount >= maxChannels) break
                    }
                    // The pending entry is cleared whether or not its line was accepted, so each
                    // #EXTINF pairs with at most one stream line.
                    pendingInfo = null
                } else if (pendingBareUrl == null && !sawExtInf) {
                    // Only the first non-comment line seen before any #EXTINF is remembered.
                    pendingBareUrl = l
                }
            }
        }

        // A file whose only content is a plain http(s) URL becomes one fixed "Live Channel" entry.
        if (channelCount == 0 && pendingBareUrl != null && isHttpUrl(pendingBareUrl)) {
            onChannel(
                enrichChannel(
                    ChannelEntity(
                        id = idProvider(),
                        playlistId = playlistId,
                        name = "Live Channel",
                        streamUrl = pendingBareUrl,
                        groupTitle = "Live",
                        logoUrl = null
                    )
                )
            )
            channelCount++
        }

        return channelCount
    }

    /**
     * Returns null for an acceptable playlist, otherwise a user-facing error message. On a valid
     * file it usually consumes only a prefix of the input.
     */
    @Throws(IOException::class)
    fun validate(reader: BufferedReader, sourceUrl: String): String? {
        val peek = StringBuilder()
        var hasChannel = false
        var sawExtInf = false
        var pendingExtInf = false
        val baseUrl = extractBaseUrl(sourceUrl)

        while (true) {
            val line = reader.readLine() ?: break
            if (peek.length < PlaylistLimits.VALIDATION_PEEK_CHARS) {
                // Lines are joined without separators, and only the first VALIDATION_PEEK_CHARS
                // characters are kept.
                peek.append(line.take(PlaylistLimits.VALIDATION_PEEK_CHARS - peek.length))
            }

            val l = line.trim()
            if (l.isEmpty()) continue

            if (l.startsWith("#EXTINF:", ignoreCase = true)) {
                sawExtInf = true
                pendingExtInf = true
                continue
            }
            if (l.startsWith("#")) continue

            // The line right after an #EXTINF decides: if it resolves to http the playlist is
            // accepted, otherwise the flag resets and scanning continues.
            if (pendingExtInf) {
                val resolved = resolveUrl(baseUrl, l)
                if (resolved.startsWith("http", ignoreCase = true)) {
                    hasChannel = true
                    break
                }
                pendingExtInf = false
                continue
            }

            // Once any #EXTINF has been seen, a non-comment line that does not follow an #EXTINF
            // is skipped.
            if (sawExtInf) continue

            // Before any #EXTINF, a non-comment line must itself be a stream URL
            if (!isHttpUrl(l)) return "Invalid M3U file"
            hasChannel = true
            break
        }

        val header = peek.toString().trim()
        return when {
            header.isBlank() -> "Playlist file is empty"
            // For example, #EXTINF lines with no usable stream line give "Invalid M3U file", while
            // a file holding only other comments gives "No channels found in playlist".
            looksLikeNonM3u(header) || (sawExtInf && !hasChannel) -> "Invalid M3U file"
            !hasChannel -> "No channels found in playlist"
            else -> null
        }
    }

    private fun looksLikeNonM3u(content: String): Boolean {
        // Only the start of the peeked text is checked, for HTML, XML or JSON openings.
        val lower = content.trim().take(256).lowercase()
        return lower.startsWith("<!doctype") ||
            lower.startsWith("<html") ||
            lower.startsWith("<?xml") ||
            lower.startsWith("{") ||
            lower.startsWith("[")
    }

    private fun parseExtInf(line: String): ExtInfInfo {
        val groupTitle = extractAttribute(line, "group-title")
        // The logo comes from the first of these attributes that has a non-blank value.
        val logoUrl = extractAttribute(line, "tvg-logo")
            ?: extractAttribute(line, "tvg-logo-small")
            ?: extractAttribute(line, "logo")
            ?: extractAttribute(line, "stream-icon")
            ?: extractAttribute(line, "stream_icon")

        // The name is the text after the first comma outside double-quoted attribute values. With
        // no such comma, it is the text after the first comma, or the whole line without one.
        var name = Regex("^(?:[^\",]++|\"[^\"]*+\")*+,").find(line)?.let { line.substring(it.range.last + 1) }
            ?: line.substringAfter(",")
        // For "#EXTINF:-1 tvg-name="A, B",CNN HD" the comma inside the quotes is skipped, which
        // leaves " CNN HD" and then "CNN HD".
        name = name.trim()
        if (name.isBlank()) {
            name = "Unknown Channel"
        }

        return ExtInfInfo(name, groupTitle, logoUrl)
    }

    /**
     * Double-quoted, single-quoted and unquoted values are tried in that order, matched
     * case-insensitively anywhere in the line. A match whose value is blank returns null without
     * trying the later forms.
     */
    internal fun extractAttribute(line: String, attribute: String): String? {
        val escaped = Regex.escape(attribute)
        Regex("$escaped\\s*=\\s*\"([^\"]*)\"", RegexOption.IGNORE_CASE).find(line)?.let {
            return cleanAttributeValue(it.groupValues[1])
        }
        Regex("$escaped\\s*=\\s*'([^']*)'", RegexOption.IGNORE_CASE).find(line)?.let {
            return cleanAttributeValue(it.groupValues[1])
        }
        // An unquoted value runs up to whitespace or a comma, so "group-title=Sports,Name" yields
        // "Sports".
        Regex("$escaped\\s*=\\s*([^\\s,]+)", RegexOption.IGNORE_CASE).find(line)?.let {
            return cleanAttributeValue(it.groupValues[1])
        }
        return null
    }

    /**
     * Decodes entities, strips stray surrounding quotes and turns a blank result into null.
     */
    private fun cleanAttributeValue(raw: String): String? {
        val value = decodeHtmlEntities(raw.trim())
            .trim('"', '\'')
            .trim()
        return value.ifBlank { null }
    }

    /**
     * &amp; is decoded first, so "&amp;quot;" becomes "&quot;" and then a double quote.
     */
    private fun decodeHtmlEntities(value: String): String =
        value
            .replace("&amp;", "&", ignoreCase = true)
            .replace("&quot;", "\"", ignoreCase = true)
            .replace("&apos;", "'", ignoreCase = true)
            .replace("&#39;", "'")

    internal fun isLoadableLogoUrl(logoUrl: String?): Boolean {
        // A null URL becomes empty and so returns false.
        val url = logoUrl?.trim().orEmpty()
        return url.startsWith("http", ignoreCase = true) ||
            url.startsWith("data:image", ignoreCase = true)
    }

    internal fun normalizeLogoUrl(logoUrl: String?, sourceUrl: String): String? {
        val raw = logoUrl?.trim()?.ifBlank { null } ?: return null
        if (raw.startsWith("data:image", ignoreCase = true)) return raw
        if (raw.startsWith("//")) return "https:$raw"
        if (raw.startsWith("http://", ignoreCase = true) || raw.startsWith("https://", ignoreCase = true)) {
            return raw
        }
        if (raw.startsWith("/")) {
            return siteOrigin(sourceUrl) + raw
        }
        return resolveUrl(extractBaseUrl(sourceUrl), raw)
    }

    /**
     * Keeps the scheme, host and explicit port and drops the path and query. The input comes back
     * unchanged when it has no host or fails to parse.
     */
    private fun siteOrigin(url: String): String = try {
        val uri = URI(url)
        val scheme = uri.scheme ?: "http"
        val host = uri.host ?: return url
        val port = uri.port
        if (port == -1) "$scheme://$host" else "$scheme://$host:$port"
    } catch (e: Throwable) {
        url
    }

    /**
     * isAdult is computed from the channel before categoryTitle is filled in.
     */
    private fun enrichChannel(channel: ChannelEntity): ChannelEntity =
        channel.copy(
            categoryTitle = ChannelCategoryResolver.resolve(channel.groupTitle, channel.name),
            isAdult = AdultChannelFilter.isAdult(channel)
        )

    private fun isHttpUrl(value: String): Boolean {
        return value.startsWith("http://", ignoreCase = true) ||
            value.startsWith("https://", ignoreCase = true)
    }

    private fun extractBaseUrl(url: String): String {
        val lastSlash = url.lastIndexOf('/')
        // A string with no slash past its first character gets "/" appended, so "list" becomes
        // "list/".
        return if (lastSlash > 0) url.substring(0, lastSlash + 1) else "$url/"
    }

    private fun resolveUrl(baseUrl: String, path: String): String {
        if (path.startsWith("http://", ignoreCase = true) || path.startsWith("https://", ignoreCase = true)) {
            return path
        }
        if (path.startsWith("//")) {
            return "https:$path"
        }
        val base = baseUrl.trimEnd('/')
        val p = path.trimStart('/')
        return "$base/$p"
    }
}
