/*
 * Finds the Activity behind a Context by unwrapping ContextWrapper layers through baseContext, or
 * returns null.
 */
package com.galtemex.tbdsports.TBDPlayer

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

fun Context.findTbdActivity(): Activity? {
    var ctx: Context? = this

    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }

    return null
}
