/*
 * Keeps one success-state slot for a Coil subcomposed image, which draws the loaded painter
 * through SubcomposeAsyncImageContent.
 */
package com.galtemex.tbdsports.ui

import androidx.compose.runtime.Composable

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope

/**
 * Hoisted composable lambdas used by ChannelLogoView.
 */
internal object ChannelLogoViewSlots {
    val successContent: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Success) -> Unit = {
        SubcomposeAsyncImageContent()
    }
}
