package com.galtemex.tbdsports.TBDPlayer

/**
 * What the player plays and how recovery stands: the quality options, the selected one and its
 * URL, and a fatal error once recovery has given up.
 */
data class IptvPlaybackState(
    val qualityOptions: List<StreamQualityOption> = emptyList(),
    val selectedQualityIndex: Int = 0,
    val activeStreamUrl: String? = null,
    val statusMessage: String? = null,
    val recovering: Boolean = false,
    val fatalError: String? = null,
)
