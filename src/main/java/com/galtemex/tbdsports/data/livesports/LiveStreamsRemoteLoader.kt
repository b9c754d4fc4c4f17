/*
 * Builds the stream list from a primary JSON payload plus named parameters. The primary payload is
 * parsed only if it looks like match data. Each non-excluded parameter is then parsed as one match
 * whose id comes from its key, and a parameter match replaces any earlier item with the same id.
 */
package com.galtemex.tbdsports.data.livesports

import org.json.JSONArray
import org.json.JSONObject

object LiveStreamsRemoteLoader {

    private fun parseParameterMatch(paramKey: String, json: String): LiveStreamItem? {
        val trimmed = json.trim()
        // Empty or non-object payloads are rejected, and malformed JSON returns null instead of
        // throwing.
        if (trimmed.isBlank() || trimmed == "{}" || trimmed == "[]") return null
        if (!trimmed.startsWith("{")) return null
        val obj = runCatching { JSONObject(trimmed) }.getOrNull() ?: return null
        if (!looksLikeMatchObject(obj)) return null
        // Keeps only the first parsed stream and replaces its id with the parameter-key slug.
        return LiveSportsLocalStore.parseStreams(trimmed, "").firstOrNull()
            ?.copy(id = paramKeyToStreamId(paramKey))
    }

    /** Legacy payload: a match object, or an array whose first element is a match object. */
    internal fun isLegacyMatchPayload(json: String): Boolean {
        val trimmed = json.trim()
        if (trimmed.isBlank() || trimmed == "[]" || trimmed == "{}") return false
        return runCatching {
            if (trimmed.startsWith("[")) {
                val arr = JSONArray(trimmed)
                if (arr.length() == 0) return false
                // Only the first element is inspected, and an array of strings does not count as
                // match data.
                when (val first = arr.get(0)) {
                    is String -> false
                    is JSONObject -> looksLikeMatchObject(first)
                    else -> false
                }
            } else {
                trimmed.startsWith("{") && looksLikeMatchObject(JSONObject(trimmed))
            }
        }.getOrDefault(false)
    }

    private fun looksLikeMatchObject(obj: JSONObject): Boolean =
        obj.has("groupTitle") || obj.has("team1") || obj.has("channels") || obj.has("url")

    private fun isDynamicMatchParameterKey(key: String): Boolean =
        key !in LiveSportsRemoteKeys.EXCLUDED_FROM_MATCH_SCAN

    private fun paramKeyToStreamId(paramKey: String): String {
        // For example, "Match_One  A" becomes "match-one-a". A key with no letters or digits falls
        // back to "live-stream".
        val slug = paramKey.lowercase()
            .replace(Regex("[^a-z0-9]+"), "-")
            .trim('-')
        return slug.ifBlank { "live-stream" }
    }

    fun load(
        primaryJson: String,
        allParameters: Map<String, String>
    ): List<LiveStreamItem> {
        val byId = LinkedHashMap<String, LiveStreamItem>()

        if (isLegacyMatchPayload(primaryJson)) {
            LiveSportsLocalStore.parseStreams(primaryJson, "").forEach { stream ->
                byId[stream.id] = stream
            }
        }

        // Sorting the keys fixes the processing order, so the same parameter wins a shared id no
        // matter how the input map is ordered.
        allParameters
            .filterKeys { isDynamicMatchParameterKey(it) }
            .toSortedMap()
            .forEach { (paramKey, paramJson) ->
                parseParameterMatch(paramKey, paramJson)?.let { item ->
                    byId[item.id] = item
                }
            }

        return byId.values.toList()
    }
}
