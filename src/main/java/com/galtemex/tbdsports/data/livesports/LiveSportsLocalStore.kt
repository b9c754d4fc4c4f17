/*
 * Keeps a cached copy of the live sports config in private shared preferences, and converts stream
 * lists between JSON text and LiveStreamItem objects. save() encodes the notice, the stream list
 * and the optional sports1 stream as strings. load() reads them back through the same companion
 * parsers, which also accept looser JSON shapes: channel arrays, sources arrays and flat url
 * entries. Encoding writes each stream's title as groupTitle and its sources as enabled channels,
 * so a saved list comes back through the channels branch of parseStreams. While parsing,
 * consecutive flat entries collect in a shared pending list, which is folded into one stream
 * whenever a new group or shape starts and once more at the end.
 */
package com.galtemex.tbdsports.data.livesports

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import unnamed.JsonUtil

/**
 * Caches the live sports config in shared preferences.
 */
class LiveSportsLocalStore(context: Context) {

    /**
     * The application context is used, so the store does not keep a reference to an Activity
     * passed in; MODE_PRIVATE keeps the file to this app.
     */
    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Returns null only when the streams key is absent, i.e. before any save(). Saved text that
     * does not parse makes the org.json constructors throw JSONException, which is not caught
     * here.
     */
    fun load(): LiveSportsConfig? {
        if (!prefs.contains(KEY_STREAMS)) return null
        // A saved notice that is blank is replaced by DEFAULT_NOTICE rather than kept as is.
        val notice = prefs.getString(KEY_NOTICE, "").orEmpty().ifBlank { DEFAULT_NOTICE }
        // The empty prefix re-runs ids through streamId, which leaves an already normalized id
        // such as "final-hd" unchanged.
        val streams = parseStreams(prefs.getString(KEY_STREAMS, "[]").orEmpty(), idPrefix = "")
        // save() writes an empty string when there is no sports1 stream, and parseSingleStream
        // returns null for blank text, so a missing stream round-trips as null.
        val sports1 = prefs.getString(KEY_SPORTS_1, null)?.let { json ->
            parseSingleStream(json, id = LiveSportsStreamIds.SPORTS_1_ID, defaultTitle = "Live 1")
        }
        return LiveSportsConfig(
            notice = notice,
            streams = streams,
            sports1 = sports1,
        )
    }

    fun save(config: LiveSportsConfig) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // load() right after save() in the same process sees the new config.
        prefs.edit()
            .putString(KEY_NOTICE, config.notice)
            .putString(KEY_STREAMS, encodeStreams(config.streams))
            .putString(KEY_SPORTS_1, config.sports1?.let { encodeStream(it) }.orEmpty())
            .apply()
    }

    companion object {
        private const val PREFS_NAME = "live_sports_cache"
        private const val KEY_NOTICE = "notice"
        private const val KEY_STREAMS = "streams"
        private const val KEY_SPORTS_1 = "sports_1"

        const val DEFAULT_NOTICE =
            ""

        /**
         * Returns streams in input order, from a JSON array or a single object. Each entry is read
         * as one of three shapes: a "channels" array, a non-empty "sources" array, or a flat entry
         * with its own url, and flat entries may be merged into one multi-source stream. Disabled
         * entries, non-objects and entries with no title or usable source are dropped. Ids are not
         * deduplicated, so two entries with the same id, or the same title and no id, get equal
         * ids.
         */
        fun parseStreams(json: String, idPrefix: String): List<LiveStreamItem> {
            if (json.isBlank()) return emptyList()
            val array = when {
                json.trim().startsWith("[") -> JSONArray(json)
                // A lone object is wrapped so that the loop below treats it as a one-element
                // array.
                json.trim().startsWith("{") -> JSONArray().put(JSONObject(json.trim()))
                else -> return emptyList()
            }
            val streams = mutableListOf<LiveStreamItem>()
            // Holds consecutive flat entries that belong together. Its first entry supplies the
            // group title and id, and every branch that starts something else flushes it first, so
            // a group never spans other entries.
            val matchGroup = mutableListOf<JSONObject>()

            // Turns the pending flat entries into one stream whose sources are the entries' urls.
            fun flushMatchGroup() {
                if (matchGroup.isEmpty()) return
                val first = matchGroup.first()
                val groupTitle = JsonUtil.readString(first, "groupTitle")
                    .ifBlank { JsonUtil.readString(first, "title") }
                val sources = matchGroup.mapNotNull { item ->
                    val url = JsonUtil.readString(item, "url")
                    val name = JsonUtil.readString(item, "title")
                    // Entries lacking a url or a title are left out of the sources, but the group
                    // survives if at least one source remains.
                    if (url.isBlank() || name.isBlank()) null
                    else LiveStreamSource(name, url)
                }
                if (groupTitle.isNotBlank() && sources.isNotEmpty()) {
                    // The fallback index is the number of streams built so far, not an array index
                    // as in the other branches, because the group covers several entries.
                    streams.add(
                        buildStreamItem(
                            id = streamId(
                                prefix = idPrefix,
                                rawId = first.optString("id").ifBlank { groupTitle },
                                fallbackIndex = streams.size,
                            ),
                            title = groupTitle,
                            sources = sources,
                            item = first,
                        ),
                    )
                }
                // Cleared even when nothing was added, so an untitled or sourceless group is
                // dropped instead of running into the next one.
                matchGroup.clear()
            }

            // index is the entry's position in the input array and only feeds ids whose id and
            // title normalize to nothing.
            for (index in 0 until array.length()) {
                val item = array.optJSONObject(index) ?: continue
                // An entry counts as enabled unless "enabled" is explicitly false.
                if (!item.optBoolean("enabled", true)) continue

                val nested = item.optJSONArray("channels")
                when {
                    // Any entry with a "channels" key takes this branch, even when the array is
                    // empty; it then has no sources and is skipped.
                    nested != null -> {
                        flushMatchGroup()
                        val title = JsonUtil.readString(item, "groupTitle")
                            .ifBlank { JsonUtil.readString(item, "title") }
                        val sources = if (nested.length() > 0) parseChannels(nested) else emptyList()
                        if (title.isBlank() || sources.isEmpty()) continue
                        streams.add(
                            buildStreamItem(
                                id = streamId(
                                    prefix = idPrefix,
                                    rawId = item.optString("id").ifBlank { title },
                                    fallbackIndex = index,
                                ),
                                title = title,
                                sources = sources,
                                item = item,
                            ),
                        )
                    }
                    // Reached only when "channels" is absent, so parseSources below goes to the
                    // "sources" array and, if none of those is usable, to the entry's own url.
                    item.optJSONArray("sources") != null && item.optJSONArray("sources")!!.length() > 0 -> {
                        flushMatchGroup()
                        val title = JsonUtil.readString(item, "groupTitle")
                            .ifBlank { JsonUtil.readString(item, "title") }
                        val sources = parseSources(item)
                        if (title.isBlank() || sources.isEmpty()) continue
                        streams.add(
                            buildStreamItem(
                                id = streamId(
                                    prefix = idPrefix,
                                    rawId = item.optString("id").ifBlank { title },
                                    fallbackIndex = index,
                                ),
                                title = title,
                                sources = sources,
                                item = item,
                            ),
                        )
                    }
                    else -> {
                        // A flat entry needs a url; here it is read with optString and trimmed,
                        // while grouped sources read theirs through JsonUtil.
                        val url = item.optString("url").trim()
                        if (url.isBlank()) continue
                        val title = JsonUtil.readString(item, "title")
                        val groupTitle = JsonUtil.readString(item, "groupTitle")

                        // Example: {groupTitle "Final", title "HD", url u1} followed by
                        // {groupTitle "Final", title "SD", url u2} becomes one stream titled
                        // "Final" with sources HD→u1 and SD→u2. A next entry with groupTitle
                        // "Semi" flushes that stream and starts a new group.
                        if (groupTitle.isNotBlank()) {
                            val pendingGroup = matchGroup
                                .lastOrNull()
                                ?.optString("groupTitle")
                                ?.trim()
                                .orEmpty()
                            // Only the last pending entry is compared, so a group opened by a
                            // match title, whose entries have no groupTitle, is always flushed
                            // here.
                            if (matchGroup.isNotEmpty() && pendingGroup == groupTitle) {
                                matchGroup.add(item)
                            } else {
                                flushMatchGroup()
                                matchGroup.add(item)
                            }
                            continue
                        }

                        // A title that LiveStreamTitleParser.splitTeams can split opens a new
                        // group; that title then serves as both the group title and the first
                        // source's name.
                        if (title.isMatchTitle()) {
                            flushMatchGroup()
                            matchGroup.add(item)
                            continue
                        }

                        // When the pending group's title (its head's groupTitle, else title) is
                        // itself a match title, this entry joins it as another source.
                        val pendingTitle = matchGroup.pendingMatchTitle()
                        if (pendingTitle != null && pendingTitle.isMatchTitle()) {
                            matchGroup.add(item)
                            continue
                        }

                        // Anything else stands alone, after any pending group is closed so the
                        // output keeps the input order.
                        flushMatchGroup()
                        addStandaloneFlatItem(streams, idPrefix, item, index)
                    }
                }
            }
            // Closes the last group, which no later entry would otherwise flush.
            flushMatchGroup()
            return streams
        }

        /**
         * Reads one stream from an object, or from the first element of an array. Returns null for
         * blank input, "[]", "{}", a first element that is not an object, a disabled entry, or no
         * usable title or source. The title, else the groupTitle that save() writes, else
         * defaultTitle, is the source name if the entry gives none.
         */
        fun parseSingleStream(json: String, id: String, defaultTitle: String? = null): LiveStreamItem? {
            val trimmed = json.trim()
            if (trimmed.isBlank() || trimmed == "[]" || trimmed == "{}") return null
            val item = when {
                trimmed.startsWith("{") -> JSONObject(trimmed)
                trimmed.startsWith("[") -> JSONArray(trimmed).let { array ->
                    if (array.length() == 0) return null else array.optJSONObject(0)
                }
                else -> return null
            } ?: return null
            if (!item.optBoolean("enabled", true)) return null
            val title = JsonUtil.readString(item, "title")
                .ifBlank { JsonUtil.readString(item, "groupTitle") }
                .ifBlank { defaultTitle.orEmpty() }
            if (title.isBlank()) return null
            // With the title as fallbackName, a flat {"url": u} entry loaded with defaultTitle
            // "Live 1" yields a stream titled "Live 1" with one source also named "Live 1".
            val sources = parseSources(item, fallbackName = title)
            return sources.takeIf { it.isNotEmpty() }?.let {
                buildStreamItem(id, title, it, item)
            }
        }

        /**
         * Produces the single-object form that parseSingleStream reads back.
         */
        fun encodeStream(stream: LiveStreamItem): String = encodeStreamJson(stream).toString()

        fun encodeStreams(streams: List<LiveStreamItem>): String {
            val array = JSONArray()
            streams.forEach { array.put(encodeStreamJson(it)) }
            return array.toString()
        }

        /**
         * Optional fields are left out when null. The empty badge written for a null badge reads
         * back as null in buildStreamItem. A stream saved with enabled false is skipped on the
         * next parse.
         */
        private fun encodeStreamJson(stream: LiveStreamItem): JSONObject =
            JSONObject().apply {
                put("id", stream.id)
                put("groupTitle", stream.title)
                put("badge", stream.badge.orEmpty())
                put("enabled", stream.enabled)
                stream.league?.let { put("league", it) }
                stream.sport?.let { put("sport", it) }
                stream.team1?.let { put("team1", it) }
                stream.team2?.let { put("team2", it) }
                stream.team1Logo?.let { put("team1Logo", it) }
                stream.team2Logo?.let { put("team2Logo", it) }
                stream.score?.let { put("score", it) }
                stream.status?.let { put("status", it) }
                stream.kickoffTime?.let { put("kickoffTime", it) }
                stream.kickoffDate?.let { put("kickoffDate", it) }
                stream.kickoffAtMs?.let { put("kickoffAtMs", it) }
                stream.endsAtMs?.let { put("endsAtMs", it) }
                put("live", stream.isLive)
                put(
                    "channels",
                    JSONArray().apply {
                        stream.sources.forEach { source ->
                            put(
                                JSONObject().apply {
                                    put("title", source.name)
                                    put("url", source.url)
                                    // Each saved channel is marked enabled, so parseChannels keeps
                                    // it.
                                    put("enabled", true)
                                },
                            )
                        }
                    },
                )
            }

        /**
         * Keeps channels in order and skips non-objects, disabled channels, and channels without a
         * url or a title ("name" is the fallback). An empty result lets parseSources try the next
         * shape.
         */
        private fun parseChannels(array: JSONArray): List<LiveStreamSource> =
            buildList {
                for (index in 0 until array.length()) {
                    val channel = array.optJSONObject(index) ?: continue
                    if (!channel.optBoolean("enabled", true)) continue
                    val url = JsonUtil.readString(channel, "url")
                    val title = JsonUtil.readString(channel, "title").ifBlank {
                        JsonUtil.readString(channel, "name")
                    }
                    if (url.isNotBlank() && title.isNotBlank()) {
                        add(LiveStreamSource(title, url))
                    }
                }
            }

        /**
         * Tries three shapes in order and returns the first that yields any source: the channels
         * array, the sources array, then the entry's own url. In the sources array "name" is read
         * before "title", and no enabled flag is checked there, unlike in channels.
         */
        private fun parseSources(item: JSONObject, fallbackName: String = ""): List<LiveStreamSource> {
            item.optJSONArray("channels")?.let { array ->
                val channels = parseChannels(array)
                if (channels.isNotEmpty()) return channels
            }

            item.optJSONArray("sources")?.let { array ->
                if (array.length() > 0) {
                    val sources = buildList {
                        for (index in 0 until array.length()) {
                            val source = array.optJSONObject(index) ?: continue
                            val url = JsonUtil.readString(source, "url")
                            val title = JsonUtil.readString(source, "name").ifBlank {
                                JsonUtil.readString(source, "title")
                            }
                            if (url.isNotBlank() && title.isNotBlank()) {
                                add(LiveStreamSource(title, url))
                            }
                        }
                    }
                    if (sources.isNotEmpty()) return sources
                }
            }

            val url = JsonUtil.readString(item, "url")
            if (url.isBlank()) return emptyList()
            // The name of a flat source comes from "source", then "title", then fallbackName;
            // without a name the entry yields no source.
            val name = JsonUtil.readString(item, "source").ifBlank {
                JsonUtil.readString(item, "title")
            }.ifBlank { fallbackName }
            if (name.isBlank()) return emptyList()
            return listOf(LiveStreamSource(name, url))
        }

        /**
         * Blank JSON strings become null fields. enabled is always true, since disabled entries
         * are filtered out before this point.
         */
        private fun buildStreamItem(
            id: String,
            title: String,
            sources: List<LiveStreamSource>,
            item: JSONObject,
        ): LiveStreamItem {
            val team1 = JsonUtil.readString(item, "team1")
            val team2 = JsonUtil.readString(item, "team2")
            // Missing team names are taken from the stream title.
            val fromTitle = if (team1.isBlank() || team2.isBlank()) LiveStreamTitleParser.splitTeams(title) else null
            return LiveStreamItem(
                id = id,
                title = title,
                sources = sources,
                badge = item.optString("badge").takeIf { it.isNotBlank() },
                enabled = true,
                league = JsonUtil.readString(item, "league").takeIf { it.isNotBlank() },
                sport = JsonUtil.readString(item, "sport").takeIf { it.isNotBlank() },
                team1 = team1.ifBlank { fromTitle?.first.orEmpty() }.takeIf { it.isNotBlank() },
                team2 = team2.ifBlank { fromTitle?.second.orEmpty() }.takeIf { it.isNotBlank() },
                team1Logo = optLogoUrl(item, "team1Logo", "team1_logo", "team1Image", "team1_image", "logo1"),
                team2Logo = optLogoUrl(item, "team2Logo", "team2_logo", "team2Image", "team2_image", "logo2"),
                score = JsonUtil.readString(item, "score").takeIf { it.isNotBlank() },
                status = JsonUtil.readString(item, "status").takeIf { it.isNotBlank() },
                kickoffTime = JsonUtil.readString(item, "kickoffTime").takeIf { it.isNotBlank() },
                kickoffDate = JsonUtil.readString(item, "kickoffDate").takeIf { it.isNotBlank() },
                kickoffAtMs = MatchSchedule.parseKickoffAtMs(item),
                endsAtMs = MatchSchedule.parseEndsAtMs(item),
                isLive = item.optBoolean("live", false),
            )
        }

        /**
         * Returns the first non-blank value among the key spellings, in the order given, or null
         * if all are blank.
         */
        private fun optLogoUrl(item: JSONObject, vararg keys: String): String? =
            keys.firstNotNullOfOrNull { key ->
                JsonUtil.readString(item, key).takeIf { it.isNotBlank() }
            }

        /**
         * Builds a stream from one flat entry, named by its title alone (groupTitle is not read
         * here), with sources from parseSources.
         */
        private fun addStandaloneFlatItem(
            out: MutableList<LiveStreamItem>,
            prefix: String,
            item: JSONObject,
            index: Int,
        ) {
            val title = JsonUtil.readString(item, "title")
            val sources = parseSources(item)
            if (title.isNotBlank() && sources.isNotEmpty()) {
                out.add(
                    buildStreamItem(
                        id = streamId(prefix, item.optString("id").ifBlank { title }, index),
                        title = title,
                        sources = sources,
                        item = item,
                    ),
                )
            }
        }

        /**
         * A null title is never a match title.
         */
        private fun String?.isMatchTitle(): Boolean =
            this != null && LiveStreamTitleParser.splitTeams(this) != null

        /**
         * Gives the pending group's title the same way flushMatchGroup computes it, or null when
         * the group is empty or its head has no title.
         */
        private fun List<JSONObject>.pendingMatchTitle(): String? {
            if (isEmpty()) return null
            val first = first()
            return JsonUtil.readString(first, "groupTitle").ifBlank {
                JsonUtil.readString(first, "title")
            }.takeIf { it.isNotBlank() }
        }

        /**
         * Example: "Man Utd vs. Chelsea!" becomes "man-utd-vs-chelsea": the text is lowercased,
         * each run of other characters becomes one dash, and edge dashes are trimmed. Letters
         * outside a-z, such as accented ones, are replaced too. The fallback index is used only
         * when nothing remains. The prefix is added after normalizing, so it is kept exactly as
         * given.
         */
        private fun streamId(prefix: String, rawId: String, fallbackIndex: Int): String {
            val normalized = rawId.lowercase()
                .replace(Regex("[^a-z0-9]+"), "-")
                .trim('-')
                .ifBlank { JsonUtil.withIndex(fallbackIndex, "stream-") }
            return prefix + normalized
        }
    }
}
