package com.galtemex.tbdsports.TBDPlayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable

/** Quality row renderer for TBDQualityOverlayRow. */
internal fun qualityOptionItem(
    items: List<StreamQualityOption>,
    selectedIndex: Int,
    onSelected: (Int) -> Unit,
    metrics: TBDPlayerMetrics
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val option = items[index]
    val isSelected = index == selectedIndex
    TBDPlayerChipTouchButton(
        text = option.label,
        selected = isSelected,
        onClick = { onSelected(index) },
        leadingIcon = if (isSelected) Icons.Default.Check else null,
        m = metrics
    )
}
