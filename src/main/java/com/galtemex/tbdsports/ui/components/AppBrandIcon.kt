/*
 * Draws the brand mark on a square canvas, with every coordinate scaled from the canvas width so
 * the mark keeps its proportions at any size.
 */
package com.galtemex.tbdsports.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.Dp

import com.galtemex.tbdsports.ui.theme.AppRed

/** The brand mark: a red rounded square with a white play triangle. */
@Composable
fun AppBrandIcon(size: Dp) {
    Canvas(modifier = Modifier.size(size)) {
        // Only the width is read; Modifier.size(size) makes the canvas square, so it equals the
        // height.
        val s = this.size.width
        // The corner radius is 25% of the side, so a 48 px icon gets 12 px corners.
        drawRoundRect(color = AppRed, cornerRadius = CornerRadius(s * 0.25f))
        val play = Path().apply {
            // The points sit at 0.28 and 0.72 of the height, symmetric about 0.5, so the triangle
            // is vertically centred and points right, with its tip at 0.74 of the width.
            moveTo(s * 0.38f, s * 0.28f)
            lineTo(s * 0.74f, s * 0.5f)
            lineTo(s * 0.38f, s * 0.72f)
            close()
        }
        drawPath(play, Color.White)
    }
}
