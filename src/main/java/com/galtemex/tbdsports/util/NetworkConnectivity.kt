/*
 * Decides whether the device is online by checking whether the active network declares internet
 * capability.
 */
package com.galtemex.tbdsports.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkConnectivity {
    /** True when the active network can reach the internet. */
    fun isOnline(context: Context): Boolean {
        // Any missing piece, whether the service, the active network or its capabilities, counts
        // as offline.
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val network = manager.activeNetwork ?: return false
        val capabilities = manager.getNetworkCapabilities(network) ?: return false
        // This capability means the network claims internet access, not that access has been
        // validated.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
