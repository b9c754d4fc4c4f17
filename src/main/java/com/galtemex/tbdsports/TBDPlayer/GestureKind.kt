package com.galtemex.tbdsports.TBDPlayer

/**
 * The drag gestures of TBDPlayerGestureControls.
 */
internal enum class GestureKind {
    Brightness,
    Volume
}
