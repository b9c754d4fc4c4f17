package com.galtemex.tbdsports.TBDPlayer

/**
 * Private to this file, so only code here can use these kinds.
 */
private enum class GestureKind {
    Brightness,
    Volume
}
