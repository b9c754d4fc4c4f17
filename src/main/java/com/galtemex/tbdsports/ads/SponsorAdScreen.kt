/*
 * Shows a sponsor web page full screen behind a countdown and reports exactly one outcome:
 * completed when the timer runs out or the user leaves after it ends, or exit-incomplete when the
 * user backs out earlier. SponsorAdScreen owns all state (seconds left, loading flag, reload
 * counter, finished guard) and passes plain values and callbacks down to the top bar and the
 * WebView wrapper. The WebView reports page-load changes through onLoadingChanged, while a
 * network-gated timeout can also clear the loading flag.
 */
package com.galtemex.tbdsports.ads

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.galtemex.tbdsports.R
import com.galtemex.tbdsports.ui.appScreenInsets
import com.galtemex.tbdsports.ui.theme.AppBackground
import com.galtemex.tbdsports.ui.theme.AppRed
import com.galtemex.tbdsports.ui.theme.AppSurface
import com.galtemex.tbdsports.ui.theme.AppSurfaceVariant
import com.galtemex.tbdsports.ui.theme.AppTextSecondary
import com.galtemex.tbdsports.util.NetworkConnectivity
import kotlinx.coroutines.delay

/**
 * Ten seconds after the screen starts, the loading overlay is dropped even if the page never
 * reports that it finished.
 */
private const val PAGE_LOAD_TIMEOUT_MS = 10_000L

@Composable
fun SponsorAdScreen(
    url: String,
    watchSeconds: Int,
    onCompleted: () -> Unit,
    onExitIncomplete: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Keyed on watchSeconds while the other states are keyed on url, so a new url resets loading,
    // reload count and the finished guard but not the countdown.
    val seconds = remember(watchSeconds) { mutableIntStateOf(watchSeconds) }
    val loading = remember(url) { mutableStateOf(true) }
    val reloadToken = remember(url) { mutableIntStateOf(0) }
    val finished = remember(url) { mutableStateOf(false) }
    // Recomputed on each recomposition from the live counter, so the back handler and buttons
    // switch behaviour as soon as it reaches zero.
    val canClose = seconds.intValue <= 0
    // Guards the division below: with watchSeconds 0 the counter is 0 and progress is 1 - 0/1 = 1.
    // With watchSeconds 10 and 4 left, progress is 1 - 4/10 = 0.6.
    val total = watchSeconds.coerceAtLeast(1)
    val progress = 1f - (seconds.intValue.toFloat() / total.toFloat())

    // The finished flag makes completion and early exit mutually exclusive, so the timer finishing
    // and a user action racing it fire only one callback.
    fun completeOnce() {
        if (finished.value) return
        finished.value = true
        onCompleted()
    }

    fun exitIncompleteOnce() {
        if (finished.value) return
        finished.value = true
        onExitIncomplete()
    }

    // With watchSeconds 3 the counter shows 3, 2 and 1 for one second each, then 0. After a
    // further 350 ms completion is reported automatically. A zero or negative value skips the loop
    // and completes after the short pause.
    LaunchedEffect(watchSeconds) {
        var remaining = watchSeconds
        while (remaining > 0) {
            seconds.intValue = remaining
            delay(1_000L)
            remaining -= 1
        }
        seconds.intValue = 0
        delay(350L)
        completeOnce()
    }

    // Stop showing the loading overlay after a timeout, but only when online
    LaunchedEffect(url) {
        // Connectivity is checked once, when the effect starts. Offline, no timeout is scheduled,
        // so the overlay stays until the WebView callback clears it.
        if (!NetworkConnectivity.isOnline(context)) {
            return@LaunchedEffect
        }
        delay(PAGE_LOAD_TIMEOUT_MS)
        loading.value = false
    }

    // System back is the way out while the countdown runs, because the on-screen buttons are
    // disabled until canClose is true.
    BackHandler {
        if (canClose) {
            completeOnce()
        } else {
            exitIncompleteOnce()
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppBackground)
            .appScreenInsets(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The onBack and onClose branches mirror the back handler. Since those buttons are
        // disabled before the countdown ends, in practice they reach completeOnce.
        SponsorAdTopBar(
            seconds = seconds.intValue,
            canClose = canClose,
            loading = loading.value,
            onBack = {
                if (canClose) {
                    completeOnce()
                } else {
                    exitIncompleteOnce()
                }
            },
            onRefresh = { reloadToken.intValue += 1 },
            onClose = {
                if (canClose) {
                    completeOnce()
                } else {
                    exitIncompleteOnce()
                }
            }
        )
        // The clamp keeps the bar within range even if the counter ever exceeds watchSeconds.
        LinearProgressIndicator(
            progress = { progress.coerceIn(0f, 1f) },
            modifier = Modifier
                .fillMaxWidth()
                .height(3.dp),
            color = AppRed,
            trackColor = AppSurface
        )
        // weight(1f) gives the web content all height left below the top bar and progress bar.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            SponsorAdWebView(
                url = url,
                reloadToken = reloadToken.intValue,
                loading = loading.value,
                onLoadingChanged = { loading.value = it },
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

/**
 * Stateless bar: back, refresh and close are enabled only when canClose is true, and a centred
 * pill shows either the seconds left or the closing message, with a spinner while loading.
 */
@Composable
private fun SponsorAdTopBar(
    seconds: Int,
    canClose: Boolean,
    loading: Boolean,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        IconButton(onClick = onBack, enabled = canClose) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
                tint = if (canClose) {
                    MaterialTheme.colorScheme.onBackground
                } else {
                    // Disabled icons are drawn in a faded secondary colour so they look
                    // unavailable during the countdown.
                    AppTextSecondary.copy(alpha = 0.35f)
                }
            )
        }
        IconButton(onClick = onRefresh, enabled = canClose) {
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = null,
                tint = if (canClose) {
                    MaterialTheme.colorScheme.onBackground
                } else {
                    AppTextSecondary.copy(alpha = 0.35f)
                }
            )
        }
        Spacer(modifier = Modifier.weight(1f))
        // The very large corner radius clamps to half the height, giving fully rounded pill ends.
        Surface(
            shape = RoundedCornerShape(999.dp),
            color = AppSurface
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                if (loading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                        color = AppRed,
                        trackColor = AppSurfaceVariant
                    )
                    Spacer(modifier = Modifier.size(8.dp))
                }
                Text(
                    text = if (canClose) {
                        stringResource(R.string.ad_closing_now)
                    } else {
                        // The remaining seconds are formatted into the string resource, so the
                        // resource must take one integer argument.
                        stringResource(R.string.ad_closing_in_seconds, seconds)
                    },
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
            }
        }
        Spacer(modifier = Modifier.weight(1f))
        IconButton(onClick = onClose, enabled = canClose) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = if (canClose) {
                    MaterialTheme.colorScheme.onBackground
                } else {
                    AppTextSecondary.copy(alpha = 0.35f)
                }
            )
        }
    }
}

/**
 * Wraps one WebView: it is created once in factory, reloaded when reloadToken rises above zero,
 * reloaded with the new address when url changes, and stopped and destroyed when it leaves the
 * composition.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
private fun SponsorAdWebView(
    url: String,
    reloadToken: Int,
    loading: Boolean,
    onLoadingChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // Holds the WebView created in factory so the reload and dispose effects, which run outside
    // AndroidView, can reach it.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }
    LaunchedEffect(reloadToken) {
        // The first run happens with token 0 on entry and is skipped, so only refresh presses call
        // reload.
        if (reloadToken > 0) {
            webViewRef.value?.reload()
        }
    }
    DisposableEffect(Unit) {
        // Stops loading and destroys the WebView when this composable leaves, then drops the
        // reference so no later effect touches a destroyed view.
        onDispose {
            webViewRef.value?.apply {
                stopLoading()
                destroy()
            }
            webViewRef.value = null
        }
    }
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(AppBackground),
        contentAlignment = Alignment.TopStart
    ) {
        AndroidView(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { alpha = if (loading) 0f else 1f },
            factory = { ctx ->
                val backgroundArgb = AppBackground.toArgb()
                WebView(ctx).apply {
                    setBackgroundColor(backgroundArgb)
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.loadsImagesAutomatically = true
                    // Lets page media start playing without a tap.
                    settings.mediaPlaybackRequiresUserGesture = false
                    settings.useWideViewPort = true
                    // With a wide viewport, the page is zoomed out to fit the screen width.
                    settings.loadWithOverviewMode = true
                    webChromeClient = WebChromeClient()
                    // Page-load events are forwarded to the caller through this client, which is
                    // how the loading flag normally changes.
                    webViewClient = SponsorAdWebViewClient(onLoadingChanged)
                    loadUrl(url)
                    webViewRef.value = this
                }
            },
            update = { web ->
                web.setBackgroundColor(AppBackground.toArgb())
                web.layoutParams = web.layoutParams?.apply {
                    // Forces the view to fill its parent whether or not layout params already
                    // exist.
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                } ?: ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                if (web.url != url) {
                    // Runs on recomposition: when the address in the view differs from the
                    // requested url, it is loaded again.
                    web.loadUrl(url)
                }
            }
        )
        // Covers the invisible WebView with the app background and a spinner until loading is
        // cleared.
        if (loading) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppBackground),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(28.dp),
                    strokeWidth = 2.dp,
                    color = AppRed,
                    trackColor = AppSurfaceVariant
                )
            }
        }
    }
}
