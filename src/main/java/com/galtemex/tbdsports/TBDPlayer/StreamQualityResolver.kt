/*
 * Builds the list of quality options a player can switch between for one channel and chooses which
 * one starts selected. fromChannel starts with the current channel, then adds other channels on
 * the same playlist whose names match once quality tokens are removed. It labels each one from
 * name keywords, then URL keywords, and passes them to finalizeOptions, which sanitizes, dedups,
 * sorts and may shrink the list. fromLiveSources and fromLiveStreamCatalog keep the input order
 * and label options by server or item title. Only the live-source path uses resolveStreamUrl,
 * which also keeps http(s) URLs that sanitize rejects.
 */
package com.galtemex.tbdsports.TBDPlayer

import com.galtemex.tbdsports.data.iptv.ChannelEntity
import com.galtemex.tbdsports.data.livesports.LiveStreamItem
import com.galtemex.tbdsports.data.livesports.LiveStreamSource

/**
 * Tells a stream's picture quality from keywords in its name or from features of its URL.
 */
object StreamQualityResolver {

    /**
     * Tokens must stand as whole words, in any case, so baseName turns "News 24 FHD" and "News 24
     * HD" both into "news 24".
     */
    private val qualityToken = Regex(
        """\b(4k|uhd|fhd|full\s*hd|hd|sd|ld|hevc|h265|avc|h264|1080p?|720p?|576p?|480p?|360p?)\b""",
        RegexOption.IGNORE_CASE
    )

    /**
     * "Auto" is included, so finalizeOptions keeps sources with no detected quality; any other
     * label is dropped there.
     */
    private val knownQualityLabels = setOf("4K", "FHD", "HD", "SD", "Auto")

    /**
     * The programme's base name without quality markers, used to group one channel's streams of
     * several qualities.
     */
    private fun baseName(name: String): String =
        name.trim()
            .replace(qualityToken, "")
            .replace(Regex("[\\s\\-_|]+"), " ")
            .trim()
            .lowercase()

    /**
     * Works on an already lowercased name; endsWith("hd") also matches "fhd", but labelFromName
     * tests FHD first, and "720" counts anywhere in the name.
     */
    private fun containsHdMarker(lowerName: String): Boolean =
        lowerName.contains(" hd") || lowerName.endsWith("hd") || lowerName.contains("720")

    /**
     * "480", "576" and "360" count anywhere in the name, not only as resolutions.
     */
    private fun containsSdMarker(lowerName: String): Boolean =
        lowerName.contains(" sd") || lowerName.endsWith("sd") ||
            lowerName.contains("480") || lowerName.contains("576") || lowerName.contains("360")

    /**
     * Infers one source's label from its stream name or URL.
     */
    private fun labelFor(name: String, url: String): String =
        labelFromName(name) ?: labelFromUrl(url) ?: "Auto"

    /**
     * The order of the branches settles mixed names: "uhd hd" gives 4K. Null lets labelFor fall
     * back to the URL.
     */
    private fun labelFromName(name: String): String? {
        val n = name.lowercase()
        return when {
            n.contains("4k") || n.contains("uhd") || n.contains("2160") -> "4K"
            n.contains("fhd") || n.contains("full hd") || n.contains("1080") -> "FHD"
            containsHdMarker(n) -> "HD"
            containsSdMarker(n) -> "SD"
            else -> null
        }
    }

    /**
     * In URLs a bare "hd" or "sd" doesn't count; it needs a separator or query form, so
     * ".../live_hd/index.m3u8" gives HD.
     */
    private fun labelFromUrl(url: String): String? {
        val u = url.lowercase()
        return when {
            u.contains("4k") || u.contains("2160") || u.contains("uhd") -> "4K"
            u.contains("1080") || u.contains("fhd") || u.contains("fullhd") -> "FHD"
            u.contains("/hd/") || u.contains("_hd") || u.contains("-hd") || u.contains("quality=hd") ||
                u.contains("bitrate=high") || u.contains("720p") || u.contains("/720") -> "HD"
            u.contains("/sd/") || u.contains("_sd") || u.contains("-sd") || u.contains("quality=sd") ||
                u.contains("bitrate=low") || u.contains("480p") || u.contains("576p") || u.contains("360p") ||
                u.contains("/480") || u.contains("/576") -> "SD"
            else -> null
        }
    }

    /**
     * Higher numbers sort first in finalizeOptions; the match ignores case, so "auto" ranks 1, and
     * unknown labels rank 0.
     */
    private fun qualityPriority(label: String): Int = when (label.uppercase()) {
        "4K" -> 5
        "FHD" -> 4
        "HD" -> 3
        "SD" -> 2
        "AUTO" -> 1
        else -> 0
    }

    /**
     * A blank or unmatched preferredUrl falls back to the first option; options must not be empty,
     * since first() throws on an empty list.
     */
    private fun preferredOption(
        options: List<StreamQualityOption>,
        preferredUrl: String?,
    ): StreamQualityOption =
        preferredUrl
            ?.takeIf { it.isNotBlank() }
            ?.let { preferred -> options.find { it.streamUrl == preferred } }
            ?: options.first()

    private fun finalizeOptions(
        preferredUrl: String?,
        options: List<StreamQualityOption>,
    ): StreamQualityResult {
        // URLs are compared after sanitizing, and the first duplicate wins, so in fromChannel the
        // current channel keeps its own label.
        val sanitized = options.mapNotNull { opt ->
            StreamUrlUtils.sanitize(opt.streamUrl)?.let { url -> opt.copy(streamUrl = url) }
        }.distinctBy { it.streamUrl }
        // Returned when every URL was rejected.
        if (sanitized.isEmpty()) {
            return StreamQualityResult(options = emptyList(), selectedIndex = 0)
        }
        // Only the first "Auto" option survives. The sort is stable, so options with the same
        // label keep their input order.
        val deduped = sanitized
            .groupBy { it.label }
            .flatMap { (label, items) ->
                if (label == "Auto") listOf(items.first()) else items
            }
            .filter { it.label in knownQualityLabels }
            .sortedByDescending { qualityPriority(it.label) }
        // With fewer than two qualities, only the preferred source is kept
        val finalOptions = if (deduped.map { it.label }.distinct().size >= 2) {
            deduped
        } else {
            // For example, two HD options give one distinct label, so only the option whose URL
            // equals preferredUrl remains, or else the first sanitized one, even if its label is
            // unknown.
            listOf(preferredOption(sanitized, preferredUrl))
        }
        // preferredUrl is raw; if sanitize changed it, nothing matches and index 0, the highest
        // quality, is chosen.
        val preferredIndex = finalOptions.indexOfFirst { it.streamUrl == preferredUrl }
            .takeIf { it >= 0 } ?: 0
        return StreamQualityResult(
            options = finalOptions,
            selectedIndex = if (finalOptions.isNotEmpty()) preferredIndex.coerceAtMost(finalOptions.lastIndex) else 0,
        )
    }

    /**
     * If sanitize rejects a trimmed URL that still starts with http(s), the trimmed URL is kept
     * anyway.
     */
    private fun resolveStreamUrl(raw: String): String? {
        val trimmed = raw.trim()
        return StreamUrlUtils.sanitize(trimmed)
            ?: trimmed.takeIf { it.startsWith("http://", true) || it.startsWith("https://", true) }
    }

    private fun matchesBaseName(baseName: String, entity: ChannelEntity): Boolean =
        baseName(entity.name) == baseName

    /**
     * The current channel is excluded by id because fromChannel has already added it first.
     */
    private fun isOtherChannelOnSamePlaylist(current: ChannelEntity, entity: ChannelEntity): Boolean =
        entity.playlistId == current.playlistId && entity.id != current.id

    private fun toQualityOption(entity: ChannelEntity): StreamQualityOption =
        StreamQualityOption(labelFor(entity.name, entity.streamUrl), entity.streamUrl)

    fun fromChannel(
        current: ChannelEntity,
        playlistChannels: List<ChannelEntity>,
    ): StreamQualityResult {
        // Added before the playlist matches so that distinctBy keeps it over any duplicate URL.
        val currentOption = StreamQualityOption(
            label = labelFor(current.name, current.streamUrl),
            streamUrl = current.streamUrl,
        )
        val base = baseName(current.name)
        val allOptions = buildList {
            add(currentOption)
            playlistChannels.asSequence()
                .filter { isOtherChannelOnSamePlaylist(current, it) }
                .filter { matchesBaseName(base, it) }
                .forEach { add(toQualityOption(it)) }
        }
        // The raw current URL is the preferred one; see the matching rule in finalizeOptions.
        return finalizeOptions(current.streamUrl, allOptions)
    }

    /**
     * Builds the option list from one channel's server lines and selects the preferred line.
     */
    fun fromLiveSources(
        sources: List<LiveStreamSource>,
        preferredSourceIndex: Int = 0,
    ): StreamQualityResult {
        val options = liveServerOptions(sources)
        if (options.isEmpty()) return StreamQualityResult(emptyList(), 0)

        // Sources can't be empty here, because options are built from them; an index past the end
        // falls back to the last source.
        val selectedUrl = sources.getOrNull(preferredSourceIndex.coerceIn(0, sources.lastIndex))?.url
            ?: sources.firstOrNull()?.url
        // Checks both the sanitized and the trimmed form, because liveServerOptions may keep
        // either one.
        val index = options.indexOfFirst {
            it.streamUrl == StreamUrlUtils.sanitize(selectedUrl) || it.streamUrl == selectedUrl?.trim()
        }.takeIf { it >= 0 } ?: preferredSourceIndex.coerceIn(0, options.lastIndex)
        return StreamQualityResult(options = options, selectedIndex = index)
    }

    /**
     * Builds the option list item by item when one channel's entries are already split into several
     * [LiveStreamItem]s.
     */
    fun fromLiveStreamCatalog(
        streams: List<LiveStreamItem>,
        selectedStreamId: String,
    ): StreamQualityResult {
        // Skips items that have no first source or whose URL fails sanitize; a blank title becomes
        // "Channel".
        val options = streams.mapNotNull { item ->
            val url = item.sources.firstOrNull()?.url ?: return@mapNotNull null
            val sanitized = StreamUrlUtils.sanitize(url) ?: return@mapNotNull null
            StreamQualityOption(item.title.trim().ifBlank { "Channel" }, sanitized)
        }.distinctBy { it.streamUrl }
        if (options.isEmpty()) return StreamQualityResult(options = emptyList(), selectedIndex = 0)
        val selectedUrl = streams.find { it.id == selectedStreamId }?.sources?.firstOrNull()?.url
        // selectedUrl is compared raw with sanitized URLs; with no match, the first option is
        // selected.
        val index = options.indexOfFirst { it.streamUrl == selectedUrl }.takeIf { it >= 0 } ?: 0
        return StreamQualityResult(options = options, selectedIndex = index)
    }

    /** The plain list of servers (not sorted, no single-group drop) */
    fun liveServerOptions(sources: List<LiveStreamSource>): List<StreamQualityOption> =
        sources.mapIndexedNotNull { index, src ->
            val url = resolveStreamUrl(src.url) ?: return@mapIndexedNotNull null
            // index is the source's position in the input list, counted before any source is
            // dropped.
            StreamQualityOption(src.serverLabel(index), url)
        }.distinctBy { it.streamUrl }
}
