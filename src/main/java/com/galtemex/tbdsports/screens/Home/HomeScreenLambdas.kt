/*
 * Holds one stored composable lambda that draws HomeScreen without arguments.
 */
package com.galtemex.tbdsports.screens.Home

import androidx.compose.runtime.Composable

internal object HomeScreenLambdas {
    public val homeScreen: @Composable () -> Unit = @Composable {
        HomeScreen()
    }
}
