/*
 * Turns failures from playlist operations into short user-facing messages. map checks the
 * throwable's lowercased message for known phrases in a fixed order and returns one of the
 * constant strings. When nothing matches, it falls back to a label from playlistFailure chosen by
 * the action. Out-of-memory errors are handled before any text matching.
 */
package com.galtemex.tbdsports.data

object AppErrorMessages {

    const val ENTER_URL = "Enter M3U/M3U8 URL"
    const val SELECT_FILE = "Choose an M3U file"
    const val INVALID_URL = "Invalid URL"
    const val INVALID_M3U = "Invalid M3U file. Choose a valid .m3u or .m3u8 file."
    const val NETWORK_ERROR = "Network error"
    const val SERVER_ERROR = "Server error"
    const val NO_CHANNELS = "No channels found in this playlist"
    const val UNREADABLE_FILE = "Unable to read playlist file"
    const val DUPLICATE_PLAYLIST = "This playlist is already in your library."
    const val PLAYLIST_TOO_LARGE = "Playlist is too large. Try a smaller list or contact your provider."
    const val ADULT_CHANNEL_BLOCKED = "This channel is not available."
    const val ADULT_CHANNELS_FILTERED = "No channels available in this playlist."
    const val ADULT_SEARCH_HIDDEN = "No channels found."

    /**
     * The first matching branch wins, so a message such as "invalid url: network timeout" yields
     * INVALID_URL rather than NETWORK_ERROR. A null message becomes empty text and falls through
     * to playlistFailure.
     */
    fun map(throwable: Throwable, action: PlaylistAction = PlaylistAction.SAVE): String {
        if (throwable is OutOfMemoryError) {
            return PLAYLIST_TOO_LARGE
        }
        val raw = throwable.message.orEmpty().lowercase()
        return when {
            raw.contains("too large") -> PLAYLIST_TOO_LARGE
            raw.contains("enter a valid") || raw.contains("invalid url") -> INVALID_URL
            raw.contains("invalid m3u") ||
                raw.contains("playlist file is empty") -> INVALID_M3U
            raw.contains("unable to read") -> UNREADABLE_FILE
            raw.contains("no channels") -> NO_CHANNELS
            raw.contains("duplicate") -> DUPLICATE_PLAYLIST
            raw.contains("server error") -> SERVER_ERROR
            // Broad fragments like "socket" or "timeout" match many exception texts, so this
            // branch sits last and every more specific phrase above takes precedence.
            raw.contains("unable to resolve host") ||
                raw.contains("failed to connect") ||
                raw.contains("timeout") ||
                raw.contains("network") ||
                raw.contains("unknownhost") ||
                raw.contains("no address associated") ||
                raw.contains("connection refused") ||
                raw.contains("socket") ||
                raw.contains("unreachable") -> NETWORK_ERROR
            else -> playlistFailure(action)
        }
    }

    fun playlistFailure(action: PlaylistAction): String = when (action) {
        PlaylistAction.SAVE -> "Save failed"
        PlaylistAction.UPDATE -> "Update failed"
        PlaylistAction.REFRESH -> "Refresh failed"
    }
}
