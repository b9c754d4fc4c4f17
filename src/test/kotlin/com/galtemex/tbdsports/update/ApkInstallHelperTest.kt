package com.galtemex.tbdsports.update

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ApkInstallHelperTest {

    @Test
    fun installAsksForThePermissionFirstThenOpensTheInstallerOnTheSharedFile() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val apk = File(activity.cacheDir, "updates/tbdsports-42.apk").apply {
            parentFile!!.mkdirs()
            writeBytes(byteArrayOf(1, 2, 3))
        }

        shadowOf(activity.packageManager).setCanRequestPackageInstalls(false)
        assertFalse(ApkInstallHelper.ensureInstallPermission(activity))
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:${activity.packageName}", settings.dataString)

        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        assertTrue(ApkInstallHelper.ensureInstallPermission(activity))
        ApkInstallHelper.install(activity, apk)
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.galtemex.tbdsports.fileprovider/updates/tbdsports-42.apk", install.dataString)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }
}
