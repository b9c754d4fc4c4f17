/*
 * Streams an APK over HTTP on the IO dispatcher into a cache file named after the version code. It
 * reports percent changes as bytes are written, and returns either the finished file or the caught
 * failure as a Result.
 */
package com.galtemex.tbdsports.update

import android.content.Context
import com.galtemex.tbdsports.data.network.SecureNetworkClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads an update APK into cacheDir/updates/, the folder that the FileProvider shares
 * (res/xml/file_paths.xml), so the installer can read it.
 */
class ApkDownloadManager(context: Context) {
    /**
     * The application context is kept so that holding this object does not keep an Activity alive.
     */
    private val appContext = context.applicationContext

    /** Reports progress in whole percent (0..100) while the length is known. */
    suspend fun download(
        apkUrl: String,
        versionCode: Int,
        onProgress: (Int) -> Unit
    ): Result<File> = withContext(Dispatchers.IO) {
        runCatching {
            // The result of mkdirs is ignored. If the folder cannot be made, opening the output
            // stream throws and the Result becomes a failure.
            val dir = File(appContext.cacheDir, "updates").apply { mkdirs() }
            // A download of the same version writes to the same file, and outputStream truncates
            // it, so a retry replaces any partial file.
            val file = File(dir, "tbdsports-$versionCode.apk")
            val request = Request.Builder().url(apkUrl).build()
            SecureNetworkClient.downloadClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Download failed (HTTP ${response.code})")
                val body = response.body ?: throw IOException("Download failed (empty response)")
                // contentLength is -1 when the server sends no length, and in that case onProgress
                // is never called.
                val total = body.contentLength()
                var read = 0L
                var lastPercent = -1
                body.byteStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            read += n
                            if (total > 0) {
                                // The value is the whole percent of bytes so far, computed in Long
                                // so that read * 100 cannot overflow. For example, 5,000,000 of
                                // 20,000,000 bytes gives 25.
                                val percent = (read * 100 / total).toInt()
                                // Progress is reported only when the percent changes, not once per
                                // buffer read.
                                if (percent != lastPercent) {
                                    lastPercent = percent
                                    onProgress(percent)
                                }
                            }
                        }
                    }
                }
            }
            // The file is returned only after both streams have been closed by use, so its bytes
            // are fully written.
            file
        }
    }
}
