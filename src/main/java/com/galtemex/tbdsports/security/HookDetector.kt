/*
 * Looks for hooking frameworks by checking fixed file paths, then scanning the process's own
 * memory map for library name tokens.
 */
package com.galtemex.tbdsports.security

import java.io.File

object HookDetector {

    private val suspiciousMapTokens = listOf(
        "frida-agent",
        "libfrida",
        "frida-gadget",
        "xposedbridge",
        "lsposed",
        "libsubstrate",
        "libxposed"
    )

    private val suspiciousPaths = listOf(
        "/data/local/tmp/frida-server",
        "/data/local/tmp/re.frida.server",
        "/data/local/tmp/frida",
        "/system/framework/XposedBridge.jar"
    )

    fun isHookFrameworkPresent(): Boolean {
        if (suspiciousPaths.any { File(it).exists() }) return true

        // Any failure reading /proc/self/maps, such as denied access, is treated as no hook found.
        return runCatching {
            val maps = File("/proc/self/maps").readText().lowercase()
            suspiciousMapTokens.any { maps.contains(it) }
        }.getOrDefault(false)
    }
}
