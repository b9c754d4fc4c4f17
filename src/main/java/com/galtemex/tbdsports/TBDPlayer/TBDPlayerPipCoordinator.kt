/*
 * Holds process-wide PiP state in volatile fields so that writes on one thread are visible on
 * others. tryEnterPip reads eligible and aspectRatio before delegating to TBDPlayerPip. Closed
 * handlers sit in a copy-on-write list, so dispatch can iterate while handlers unregister.
 */
package com.galtemex.tbdsports.TBDPlayer

import android.app.Activity
import android.util.Rational

import java.util.concurrent.CopyOnWriteArrayList

object TBDPlayerPipCoordinator {
    @Volatile
    var eligible: Boolean = false

    @Volatile
    var isInPipMode: Boolean = false

    @Volatile
    var aspectRatio: Rational = Rational(16, 9)

    private val pipClosedHandlers = CopyOnWriteArrayList<() -> Unit>()

    /** Registers [handler] and returns a function that unregisters it. */
    fun addPipClosedHandler(handler: () -> Unit): () -> Unit {
        pipClosedHandlers.add(handler)
        // Unregistering again is harmless because remove just returns false.
        return { pipClosedHandlers.remove(handler) }
    }

    fun dispatchPipClosed() {
        // Each handler runs inside runCatching, so a throwing handler is ignored and the rest
        // still run.
        pipClosedHandlers.forEach { handler ->
            runCatching { handler.invoke() }
        }
    }

    fun tryEnterPip(activity: Activity): Boolean {
        // Returns false without calling the platform when not eligible or already in PiP.
        if (!eligible || activity.isInPictureInPictureMode) return false
        return TBDPlayerPip.enter(activity, aspectRatio)
    }
}
