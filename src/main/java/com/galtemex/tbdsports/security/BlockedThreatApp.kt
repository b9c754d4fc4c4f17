package com.galtemex.tbdsports.security

/** Package name and label of a blocked app detected on the device. */
data class BlockedThreatApp(
    val packageName: String,
    val displayName: String
)
