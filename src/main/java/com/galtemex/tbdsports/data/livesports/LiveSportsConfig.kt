/*
 * Groups the notice and the stream list. Lookup by id searches the list first, then returns
 * sports1 only for its fixed id.
 */
package com.galtemex.tbdsports.data.livesports

data class LiveSportsConfig(
    val notice: String,
    val streams: List<LiveStreamItem>,
    val sports1: LiveStreamItem? = null,
) {
    fun findStreamById(streamId: String): LiveStreamItem? {
        return streams.find { it.id == streamId }
            ?: if (streamId == LiveSportsStreamIds.SPORTS_1_ID) sports1 else null
    }
}
