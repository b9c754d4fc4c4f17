/*
 * Guesses whether the app runs on an emulator by lowercasing several Build properties and matching
 * them against known substrings and prefixes. Any single match returns true.
 */
package com.galtemex.tbdsports.security

import android.os.Build

object EmulatorDetector {

    fun isEmulator(): Boolean {
        val fingerprint = Build.FINGERPRINT.lowercase()
        val model = Build.MODEL.lowercase()
        val manufacturer = Build.MANUFACTURER.lowercase()
        val hardware = Build.HARDWARE.lowercase()
        val product = Build.PRODUCT.lowercase()
        val brand = Build.BRAND.lowercase()
        val device = Build.DEVICE.lowercase()

        // Because && binds tighter than ||, the last term needs both brand and device to start
        // with generic, while every other term counts on its own.
        return fingerprint.startsWith("generic") ||
            fingerprint.contains("vbox") ||
            fingerprint.contains("test-keys") ||
            model.contains("google_sdk") ||
            model.contains("emulator") ||
            model.contains("android sdk built for x86") ||
            model.contains("droid4x") ||
            manufacturer.contains("genymotion") ||
            hardware.contains("goldfish") ||
            hardware.contains("ranchu") ||
            hardware.contains("vbox") ||
            product.contains("sdk") ||
            product.contains("emulator") ||
            product.contains("simulator") ||
            brand.startsWith("generic") && device.startsWith("generic")
    }
}
