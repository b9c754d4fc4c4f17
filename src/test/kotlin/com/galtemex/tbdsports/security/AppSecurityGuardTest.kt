/*
 * Checks what AppSecurityGuard.evaluate reports for a device set up through Robolectric: nothing
 * on a plain device, root for test-keys builds, the installed blocked apps, and a proxy from the
 * JVM proxy properties. The tests pin down priority as well: a proxy outranks blocked apps, and a
 * debuggable build suppresses the proxy threat.
 */
package com.galtemex.tbdsports.security

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class AppSecurityGuardTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @After
    fun clearProxy() {
        // The proxy properties are JVM-wide, so they are cleared after every test.
        listOf("http.proxyHost", "http.proxyPort").forEach(System::clearProperty)
    }

    /**
     * Registers a package with the given label in the shadow package manager, as if installed.
     */
    private fun install(packageName: String, label: String) {
        val appInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        shadowOf(context.packageManager).installPackage(
            PackageInfo().apply { this.packageName = packageName; applicationInfo = appInfo }
        )
    }

    @Test
    fun cleanDeviceHasNoThreatButTestKeysMeanRoot() {
        assertNull(AppSecurityGuard.evaluate(context))

        // A test-keys build tag alone is reported as root.
        ShadowBuild.setTags("test-keys")
        assertEquals(SecurityThreatType.ROOT, AppSecurityGuard.evaluate(context)?.type)
    }

    @Test
    fun blockedAppIsListedAndProxyIsCheckedBeforeIt() {
        install("com.termux", "Termux Terminal")
        // A blank label, to test the fallback noted below.
        install("org.wireshark.android", " ")

        val threat = AppSecurityGuard.evaluate(context)!!
        assertEquals(SecurityThreatType.BLOCKED_APP, threat.type)
        assertEquals("Blocked apps detected", threat.title)
        // Listed in the detector's order; a blank label falls back to the known name.
        assertEquals(
            listOf(
                BlockedThreatApp("org.wireshark.android", "Wireshark"),
                BlockedThreatApp("com.termux", "Termux Terminal")
            ),
            threat.blockedApps
        )

        // The blocked apps are still installed, yet the result is PROXY, so the proxy is checked
        // first.
        System.setProperty("http.proxyHost", "127.0.0.1")
        assertEquals(SecurityThreatType.PROXY, AppSecurityGuard.evaluate(context)?.type)
    }

    @Test
    fun proxyHostOrPositivePortIsAThreatUnlessTheBuildIsDebuggable() {
        // A port of 0 is not counted; 8080 below is.
        System.setProperty("http.proxyPort", "0")
        assertNull(AppSecurityGuard.evaluate(context))

        System.setProperty("http.proxyPort", "8080")
        assertEquals("Proxy detected", AppSecurityGuard.evaluate(context)?.title)

        System.clearProperty("http.proxyPort")
        // A host alone, with no port, is enough.
        System.setProperty("http.proxyHost", "10.0.0.2")
        assertEquals(SecurityThreatType.PROXY, AppSecurityGuard.evaluate(context)?.type)

        // Marking this app debuggable turns the proxy threat off again.
        context.applicationInfo.flags = context.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        assertNull(AppSecurityGuard.evaluate(context))
    }
}
