package com.galtemex.tbdsports.screens.AddPlaylist

/**
 * Carries one value through a flow.
 */
class ValueHolder<T>(val value: T)
