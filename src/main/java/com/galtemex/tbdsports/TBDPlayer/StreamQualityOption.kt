/*
 * Pairs a display label with the stream URL it selects.
 */
package com.galtemex.tbdsports.TBDPlayer

data class StreamQualityOption(
    val label: String,
    val streamUrl: String
)
