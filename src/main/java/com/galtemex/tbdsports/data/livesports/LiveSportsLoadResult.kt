/*
 * A config load either succeeds, noting whether it came from cache, or fails with a message.
 */
package com.galtemex.tbdsports.data.livesports

sealed class LiveSportsLoadResult {
    data class Success(val config: LiveSportsConfig, val fromCache: Boolean) : LiveSportsLoadResult()
    data class Error(val message: String) : LiveSportsLoadResult()
}
