/*
 * Watches the default network and calls onReconnect once connectivity returns after an outage, but
 * only while shouldAutoRetry is true. The flag and lambda are read through updated state, so
 * changing them does not re-register the callback.
 */
package com.galtemex.tbdsports.TBDPlayer

import android.net.ConnectivityManager
import android.net.Network
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

import com.galtemex.tbdsports.util.NetworkConnectivity

/**
 * Calls onReconnect when the network comes back after having been lost, if shouldAutoRetry is set.
 */
@Composable
fun TBDPlayerNetworkReconnectEffect(
    shouldAutoRetry: Boolean,
    onReconnect: () -> Unit,
) {
    val context = LocalContext.current
    val latestShouldAutoRetry = rememberUpdatedState(shouldAutoRetry)
    val latestOnReconnect = rememberUpdatedState(onReconnect)

    DisposableEffect(context) {
        val appContext = context.applicationContext
        val connectivityManager =
            appContext.getSystemService(ConnectivityManager::class.java) ?: return@DisposableEffect onDispose {}
        // Starts as unavailable when already offline at registration, so the first onAvailable can
        // trigger a reconnect.
        var networkWasUnavailable = !NetworkConnectivity.isOnline(appContext)

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // A reconnect needs a recorded outage and isOnline now reporting true; clearing
                // the flag makes repeated onAvailable calls fire only once.
                if (!networkWasUnavailable) return
                if (!NetworkConnectivity.isOnline(appContext)) return
                networkWasUnavailable = false
                if (latestShouldAutoRetry.value) {
                    latestOnReconnect.value()
                }
            }

            override fun onLost(network: Network) {
                // Records an outage only when isOnline also reports false, so losing one network
                // while another remains does not count.
                if (!NetworkConnectivity.isOnline(appContext)) {
                    networkWasUnavailable = true
                }
            }
        }

        connectivityManager.registerDefaultNetworkCallback(callback)
        onDispose {
            try {
                connectivityManager.unregisterNetworkCallback(callback)
            } catch (_: Throwable) {
                // Already unregistered.
            }
        }
    }
}
