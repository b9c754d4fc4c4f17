/*
 * Names four device size classes, declared from CompactPhone up to Tablet.
 */
package com.galtemex.tbdsports.TBDPlayer

enum class TBDPlayerDeviceClass {
    CompactPhone,
    Phone,
    LargePhone,
    Tablet
}
