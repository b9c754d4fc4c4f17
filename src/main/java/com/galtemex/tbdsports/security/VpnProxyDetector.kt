/*
 * Reports whether traffic likely goes through a VPN or a proxy. VPN detection reads network
 * capabilities from ConnectivityManager, while proxy detection reads only JVM system properties.
 * The two checks share no state.
 */
package com.galtemex.tbdsports.security

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object VpnProxyDetector {

    fun detectVpn(context: Context): Boolean {
        // Returns false when the connectivity service is unavailable.
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val activeNetwork = connectivityManager.activeNetwork
        val activeCapabilities = activeNetwork?.let(connectivityManager::getNetworkCapabilities)
        // The active network is checked first; a null network or null capabilities counts as no
        // VPN at this step.
        if (activeCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true) {
            return true
        }

        // Also check every network, not only the current active network.
        return connectivityManager.allNetworks.any { network ->
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        }
    }

    /**
     * Detects a proxy through system properties (`http.proxyHost`, `proxyPort`, etc.).
     */
    fun detectProxy(): Boolean {
        val hostProperties = listOf(
            System.getProperty("http.proxyHost"),
            System.getProperty("https.proxyHost"),
            System.getProperty("proxyHost")
        )
        if (hostProperties.any { !it.isNullOrBlank() }) {
            return true
        }

        val portProperties = listOf(
            System.getProperty("http.proxyPort"),
            System.getProperty("https.proxyPort"),
            System.getProperty("proxyPort")
        )
        // Port values are trimmed and parsed, and blank, non-numeric, zero or negative values are
        // ignored, so " 8080 " counts but "0" or "abc" does not.
        return portProperties.any { raw ->
            val port = raw?.trim()?.toIntOrNull() ?: return@any false
            port > 0
        }
    }
}
