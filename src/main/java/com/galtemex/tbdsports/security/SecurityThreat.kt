/*
 * Immutable description of one detected threat, listing any offending installed apps.
 */
package com.galtemex.tbdsports.security

data class SecurityThreat(
    val type: SecurityThreatType,
    val title: String,
    val message: String,
    val hint: String,
    val blockedApps: List<BlockedThreatApp> = emptyList()
)
