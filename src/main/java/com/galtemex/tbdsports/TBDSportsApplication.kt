/*
 * Wraps the base context with AppLocale and supplies Coil's app-wide ImageLoader. The loader
 * reuses SecureNetworkClient.mediaClient and decodes SVGs. Its memory cache is capped at 15% of
 * the app's available memory. At startup the application warms up the network client, tags
 * Crashlytics with the version name and code, and passes the streams from any cached live sports
 * config to the notification coordinator.
 */
package com.galtemex.tbdsports

import android.app.Application
import android.content.Context
import coil.ComponentRegistry
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.SvgDecoder
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.galtemex.tbdsports.data.livesports.LiveSportsRepository
import com.galtemex.tbdsports.data.network.SecureNetworkClient
import com.galtemex.tbdsports.notifications.LiveMatchNotificationCoordinator
import com.galtemex.tbdsports.util.AppLocale
import com.galtemex.tbdsports.util.AppVersion
import com.google.firebase.crashlytics.FirebaseCrashlytics
import okio.Path.Companion.toOkioPath

/**
 * Application class; also provides the app-wide Coil [ImageLoader] with SVG support.
 */
class TBDSportsApplication : Application(), ImageLoaderFactory {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(AppLocale.wrap(base))
    }

    override fun newImageLoader(): ImageLoader {
        val components = ComponentRegistry.Builder()
            .add(SvgDecoder.Factory())
            .build()

        // With respectCacheHeaders(false), responses are stored and reused from the disk cache in
        // cacheDir whatever their HTTP cache headers say.
        return ImageLoader.Builder(this)
            // Reuse the shared media HTTP client.
            .okHttpClient(SecureNetworkClient.mediaClient)
            .memoryCache {
                MemoryCache.Builder(this)
                    .maxSizePercent(0.15)
                    .build()
            }
            .diskCache {
                DiskCache.Builder()
                    .directory(cacheDir.toOkioPath())
                    .maxSizePercent(0.02)
                    .build()
            }
            .components(components)
            .crossfade(true)
            .respectCacheHeaders(false)
            .build()
    }

    override fun onCreate() {
        super.onCreate()

        // runCatching keeps startup going if warm-up, Crashlytics or the cache read throws, but a
        // failure skips every later step in the block.
        runCatching {
            SecureNetworkClient.warmUp()

            // Tag crash reports with version info.
            FirebaseCrashlytics.getInstance().apply {
                setCustomKey("app_version", AppVersion.name(this@TBDSportsApplication))
                setCustomKey("version_code", AppVersion.code(this@TBDSportsApplication))
            }

            val cachedConfig = LiveSportsRepository(this).loadCached()
            // Runs only when loadCached returns a config; with nothing cached, the coordinator is
            // not called.
            cachedConfig?.let { LiveMatchNotificationCoordinator.onStreamsLoaded(this, it.streams) }
        }
    }
}
