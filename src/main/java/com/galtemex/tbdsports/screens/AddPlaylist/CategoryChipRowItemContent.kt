package com.galtemex.tbdsports.screens.AddPlaylist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.galtemex.tbdsports.data.iptv.CategorySummary

class CategoryChipRowItemContent(
    private val items:List<CategorySummary>,
    private val selectedCategory:String,
    private val chipBlue:Color,
    private val onCategorySelected:Function1<String,Unit>
) {
    @Composable
    operator fun invoke(
        p1: LazyItemScope,
        p2: Int
    ) {
        // The index must lie within items or this throws.
        val itemArg = items[p2]
        // Selection compares titles, so categories sharing a title all show selected, and a click
        // reports the title.
        CategoryChip(
            label = itemArg.title,
            count = itemArg.count,
            isSelected = selectedCategory == itemArg.title,
            chipBlue = chipBlue,
            onClick = { onCategorySelected(itemArg.title) }
        )
    }
}
