/*
 * Draws a layer with a centred spinner in the app red, to sit over content while it loads.
 */
package com.galtemex.tbdsports.TBDPlayer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galtemex.tbdsports.ui.theme.AppRed

@Composable
fun TBDLoadingOverlay(
    modifier: Modifier = Modifier
) {
    // fillMaxSize comes after the caller's modifier, so the box fills whatever space that modifier
    // leaves and centres the spinner there.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(56.dp),
            color = AppRed,
            strokeWidth = 4.dp
        )
    }
}
