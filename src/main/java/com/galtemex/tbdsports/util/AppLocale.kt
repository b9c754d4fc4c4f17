package com.galtemex.tbdsports.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** The app ships its texts in English only (xml/locales_config), so every context is wrapped in it. */
object AppLocale {
    private val appLocale: Locale = Locale.ENGLISH

    fun wrap(context: Context): Context {
        val config = Configuration(context.resources.configuration)
        config.setLocale(appLocale)
        return context.createConfigurationContext(config)
    }
}
