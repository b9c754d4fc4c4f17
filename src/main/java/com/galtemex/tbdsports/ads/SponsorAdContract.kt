package com.galtemex.tbdsports.ads

import android.content.Context
import android.content.Intent

/** Opens the sponsor page; the caller gets RESULT_OK only when its countdown was watched to the end. */
object SponsorAdContract {
    /** Seconds the sponsor page must stay open before it counts as watched. */
    const val WATCH_SECONDS = 15

    /** The ad service's sponsor page; the `sponsor.ad.url` setting points it elsewhere. */
    val sponsorUrl: String
        get() = System.getProperty("sponsor.ad.url") ?: "http://127.0.0.1:8000/sponsor.html"

    fun createIntent(context: Context): Intent = Intent(context, SponsorAdActivity::class.java)
}
