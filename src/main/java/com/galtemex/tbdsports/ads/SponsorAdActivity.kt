/*
 * Hosts the sponsor screen with the contract's URL and watch time, and turns its two outcomes into
 * an activity result for the caller.
 */
package com.galtemex.tbdsports.ads

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.galtemex.tbdsports.ui.theme.TBDSportsTheme

/** Shows the sponsor page and finishes with RESULT_OK when watched, RESULT_CANCELED when left early. */
class SponsorAdActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            TBDSportsTheme {
                SponsorAdScreen(
                    url = SponsorAdContract.sponsorUrl,
                    watchSeconds = SponsorAdContract.WATCH_SECONDS,
                    onCompleted = { finishWith(RESULT_OK) },
                    onExitIncomplete = { finishWith(RESULT_CANCELED) }
                )
            }
        }
    }

    private fun finishWith(resultCode: Int) {
        // The result is set before finish so the caller receives it once this activity closes.
        setResult(resultCode)
        finish()
    }
}
