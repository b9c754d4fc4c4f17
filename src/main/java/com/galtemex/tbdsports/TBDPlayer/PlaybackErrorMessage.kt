/*
 * Maps every playback exception to the same fixed message, "Error Channel".
 */
package com.galtemex.tbdsports.TBDPlayer

import androidx.media3.common.PlaybackException

internal fun mapPlaybackError(error: PlaybackException): String = "Error Channel"
