package com.galtemex.tbdsports.security

import android.os.Build
import java.io.File

object RootDetector {

    // Only Android's own paths: a su in a desktop's /usr/bin (or /sbin, which links there on
    // many Linux systems) is no sign of a rooted phone.
    private val suPaths = listOf(
        "/system/app/Superuser.apk",
        "/system/bin/su",
        "/system/xbin/su",
        "/system/bin/failsafe/su",
        "/system/sd/xbin/su",
        "/data/local/su",
        "/data/local/bin/su",
        "/data/local/xbin/su",
        "/su/bin/su"
    )

    fun isDeviceRooted(): Boolean {
        // A build signed with test keys is a custom or rooted ROM.
        if (Build.TAGS?.contains("test-keys") == true) return true
        return suPaths.any { File(it).exists() }
    }
}
