/*
 * Categories that a detected security threat can belong to.
 */
package com.galtemex.tbdsports.security

enum class SecurityThreatType {
    VPN,
    PROXY,
    BLOCKED_APP,
    DEBUGGER,
    HOOK,
    ROOT,
    EMULATOR
}
