/*
 * Holds an app update offer read from a JSON string and compares its version code with the
 * installed one. Parsing returns null unless the object is enabled, has a positive version code, a
 * non-blank message and an APK link. Other fields try the camelCase key, then the snake_case key,
 * then a default.
 */
package com.galtemex.tbdsports.data.livesports

import org.json.JSONObject

data class LiveSportsAppUpdate(
    val title: String,
    val message: String,
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val webUrl: String?,
    val forceUpdate: Boolean,
) {
    val displayVersionLine: String
        get() = "Version $versionName is now available"

    /**
     * The comparison is strict, so equal codes such as 12 against 12 report no update.
     */
    fun isNewerThan(currentVersionCode: Int): Boolean = versionCode > currentVersionCode

    companion object {
        fun parse(json: String): LiveSportsAppUpdate? {
            val trimmed = json.trim()
            // Blank input or an empty object means no update is published, so parsing stops here.
            if (trimmed.isEmpty() || trimmed == "{}") return null

            // Malformed JSON yields null instead of throwing.
            val obj = runCatching { JSONObject(trimmed) }.getOrElse { return null }
            if (!obj.optBoolean("enabled", false)) return null

            val versionCode = obj.optInt("versionCode", 0)
            if (versionCode <= 0) return null

            val message = obj.optString("message").takeIf { it.isNotBlank() } ?: return null
            val apkUrl = obj.optString("apkUrl").takeIf { it.isNotBlank() }
                ?: obj.optString("apk_url").takeIf { it.isNotBlank() }
                ?: obj.optString("url").takeIf { it.isNotBlank() }
                ?: return null

            // Falls back to the numeric code, so versionCode 42 with no name displays as "42".
            val versionName = obj.optString("versionName").takeIf { it.isNotBlank() }
                ?: obj.optString("version_name").takeIf { it.isNotBlank() }
                ?: versionCode.toString()

            val webUrl = obj.optString("webUrl").takeIf { it.isNotBlank() }
                ?: obj.optString("web_url").takeIf { it.isNotBlank() }
                ?: obj.optString("downloadUrl").takeIf { it.isNotBlank() }

            val title = obj.optString("title").takeIf { it.isNotBlank() }
                ?: "New Update is Available"

            // Either key set to true forces the update.
            val force = obj.optBoolean("forceUpdate", false) ||
                obj.optBoolean("force_update", false)

            return LiveSportsAppUpdate(
                title = title,
                message = message,
                versionCode = versionCode,
                versionName = versionName,
                apkUrl = apkUrl,
                webUrl = webUrl,
                forceUpdate = force,
            )
        }
    }
}
