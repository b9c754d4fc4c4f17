/*
 * Supplies the row content for Retry and Back buttons as composable lambdas; Back is drawn in
 * white, while Retry keeps the inherited text colour.
 */
package com.galtemex.tbdsports.TBDPlayer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object TBDPlayerButtonLabels {

    val retryButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Retry")
    }

    val backButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Back", color = Color.White)
    }
}
