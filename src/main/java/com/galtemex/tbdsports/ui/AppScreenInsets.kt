package com.galtemex.tbdsports.ui

import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.ui.Modifier

/**
 * Applied on a full-screen Compose root container. Uses [safeDrawingPadding] so content stays
 * inside the safe areas on notched displays.
 */
fun Modifier.appScreenInsets(): Modifier = safeDrawingPadding()
