/*
 * Checks AdLockStore's one-hour lock with explicit timestamps. An ad is due at first, is not due
 * from the moment one is marked completed until 1 ms before an hour has passed, and is due again
 * at exactly one hour.
 */
package com.galtemex.tbdsports.ads

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdLockStoreTest {

    @Test
    fun aCompletedAdLocksTheGateForAnHourThenTheNextIsDue() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // A fixed timestamp, so the result does not depend on the real clock.
        val now = 1_700_000_000_000L
        val hour = 60L * 60 * 1000

        assertTrue(AdLockStore.needsAd(context, now))
        AdLockStore.markAdCompleted(context, now)
        assertFalse(AdLockStore.needsAd(context, now))
        assertFalse(AdLockStore.needsAd(context, now + hour - 1))
        assertTrue(AdLockStore.needsAd(context, now + hour))
    }
}
