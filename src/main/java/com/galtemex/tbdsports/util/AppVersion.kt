package com.galtemex.tbdsports.util

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/** The installed version of the app, as the package manager reports it. */
object AppVersion {
    private fun info(context: Context) = context.packageManager.getPackageInfo(context.packageName, 0)

    fun name(context: Context): String = info(context).versionName.orEmpty()

    fun code(context: Context): Int = PackageInfoCompat.getLongVersionCode(info(context)).toInt()
}
