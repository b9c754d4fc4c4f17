/*
 * Reports whether a debugger is connected or the process awaits one.
 */
package com.galtemex.tbdsports.security

import android.os.Debug

object AntiDebugDetector {

    fun isDebuggerAttached(): Boolean {
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger()
    }
}
