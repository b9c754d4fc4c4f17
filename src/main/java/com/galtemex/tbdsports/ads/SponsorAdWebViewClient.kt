package com.galtemex.tbdsports.ads

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

/** Reports each page load's start (true) and finish (false) to the sponsor screen. */
class SponsorAdWebViewClient(
    private val onLoadingChanged: (Boolean) -> Unit
) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        onLoadingChanged(true)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        onLoadingChanged(false)
    }
}
