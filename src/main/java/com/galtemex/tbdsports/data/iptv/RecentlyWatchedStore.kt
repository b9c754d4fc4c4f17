/*
 * Keeps channel keys in a JSON file under the app's files directory, most recent first and capped
 * at 15. Each write replaces the file with an object holding only the channelKeys array. A missing
 * or unreadable file reads as an empty list.
 */
package com.galtemex.tbdsports.data.iptv

import android.content.Context
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class RecentlyWatchedStore(context: Context) {
    private val file = File(context.filesDir, "recently_watched.json")
    private val maxItems = 15

    fun getKeys(): List<String> {
        if (!file.exists()) return emptyList()
        val json = runCatching { JSONObject(file.readText()) }.getOrNull() ?: return emptyList()
        val keys = json.optJSONArray("channelKeys") ?: return emptyList()
        return (0 until keys.length()).mapNotNull { i ->
            keys.optString(i).takeIf { it.isNotBlank() }
        }
    }

    fun recordKey(key: String) {
        // Dropping any existing copy before inserting at the front moves a rewatched key to the
        // top instead of duplicating it.
        val keys = getKeys().filterNot { it == key }.toMutableList()
        keys.add(0, key)
        while (keys.size > maxItems) keys.removeAt(keys.lastIndex)
        saveKeys(keys)
    }

    fun pruneKeys(isValid: (String) -> Boolean) {
        val valid = getKeys().filter { isValid(it) }
        if (valid.size != getKeys().size) saveKeys(valid)
    }

    /**
     * Converts a file that still holds numeric channelIds into keys. Ids that resolve to null are
     * dropped. It does nothing once channelKeys is present.
     */
    fun migrateFromIds(resolveKey: (Long) -> String?) {
        if (!file.exists()) return
        val json = runCatching { JSONObject(file.readText()) }.getOrNull() ?: return
        if (json.has("channelKeys")) return
        val idsArray = json.optJSONArray("channelIds") ?: return
        val keys = mutableListOf<String>()
        for (i in 0 until idsArray.length()) {
            val id = idsArray.optLong(i)
            resolveKey(id)?.let(keys::add)
        }
        saveKeys(keys.distinct())
    }

    /** Channel keys start with "<playlistId>|". */
    fun removeKeysForPlaylist(playlistId: Long) {
        // The trailing bar stops playlist 1 from matching keys that belong to playlist 12.
        val prefix = "$playlistId|"
        saveKeys(getKeys().filterNot { it.startsWith(prefix) })
    }

    fun clear() {
        if (file.exists()) file.delete()
    }

    private fun saveKeys(keys: List<String>) {
        val json = JSONObject()
        val array = JSONArray()
        keys.forEach(array::put)
        json.put("channelKeys", array)
        file.writeText(json.toString())
    }
}
