/*
 * Finds which packages from a fixed table are installed, each with a readable name. The table is
 * walked in insertion order and each package is probed through the package manager. Each package
 * that resolves gets its installed label, or the table's name when the label is blank or can't be
 * read. Results come back in table order.
 */
package com.galtemex.tbdsports.security

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * Registry of package names of traffic-interception, hooking and related tools, mapped to a
 * fallback display name.
 *
 * Detection is passive: it only checks whether these packages are installed.
 */
object ThreatAppDetector {

    /**
     * Keys are package names and values are the names shown when the label can't be read;
     * LinkedHashMap keeps results in the order written here.
     */
    private val blockedPackages: LinkedHashMap<String, String> = linkedMapOf(
        // HttpCanary and its known package variants.
        "com.guoshi.httpcanary" to "HttpCanary",
        "com.guoshi.httpcanary.premium" to "HttpCanary",
        "com.guoshi.httpcanary.gp" to "HttpCanary",
        "com.guoshi.httpcanary.lite" to "HttpCanary",
        "com.guoshi.httpcanary.encrypt" to "HttpCanary",
        "com.minhui.networkcapture" to "Packet Capture",
        "com.minhui.networkcapture.pro" to "Packet Capture",

        // PCAP / packet capture tools.
        "com.egorovandreyrm.pcapremote" to "PCAPdroid",
        "com.egorovandreyrm.pcapd" to "PCAPdroid",
        "com.emanuelef.remote_capture" to "PCAPdroid",
        "com.packages.sniffer" to "Sniffer",
        "app.greyshirts.sslcapture" to "SSL Capture",

        // Proxy / HTTPS debugging tools.
        "com.charlesproxy.charles" to "Charles Proxy",
        "com.evbadroid.wicap" to "HTTP Toolkit",
        "com.evbadroid.proxymonitor" to "Proxy Monitor",

        // Network analysis tools.
        "org.wireshark.android" to "Wireshark",
        "com.emanuelef.tcpdump" to "TCPDump",
        "com.emanuelef.netcapture" to "NetCapture",

        // Runtime hooking frameworks.
        "org.lsposed.manager" to "LSPosed",
        "de.robv.android.xposed.installer" to "Xposed",
        "com.saurik.substrate" to "Substrate",

        // Virtual environments and terminal tools.
        "com.sand.vphone" to "Virtual Phone",
        "com.vphonegaga.titan" to "Virtual Phone",
        "com.termux" to "Termux",

        // HttpCanary plugin.
        "com.guoshi.httpcanary.plugin" to "HttpCanary Plugin"
    )

    /**
     * Any exception from getPackageInfo, such as NameNotFoundException for an absent package,
     * counts as not installed; flags 0 requests no extra data. API 33 and later use the
     * PackageInfoFlags overload, and older versions use the deprecated int form.
     */
    private fun isInstalled(packageManager: PackageManager, packageName: String): Boolean {
        return runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, 0)
            }
        }.isSuccess
    }

    fun detectAllInstalledThreats(context: Context): List<BlockedThreatApp> {
        val packageManager = context.packageManager
        val installedApps = mutableListOf<BlockedThreatApp>()

        blockedPackages.forEach { (packageName, fallbackName) ->
            if (!isInstalled(packageManager, packageName)) return@forEach

            // A failed label lookup yields an empty string, which ifBlank replaces with the
            // fallback; for example a label of "  " trims to "" and becomes "HttpCanary".
            val appName = runCatching {
                val applicationInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(0))
                } else {
                    @Suppress("DEPRECATION")
                    packageManager.getApplicationInfo(packageName, 0)
                }
                packageManager.getApplicationLabel(applicationInfo).toString().trim()
            }.getOrDefault("").ifBlank { fallbackName }

            installedApps += BlockedThreatApp(packageName = packageName, displayName = appName)
        }

        // Empty when none of the listed packages is found.
        return installedApps
    }
}
