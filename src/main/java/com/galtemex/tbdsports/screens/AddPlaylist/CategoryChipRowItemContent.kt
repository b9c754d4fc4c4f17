/*
 * Draws one category chip for a lazy row position. It reads the category at that index and marks
 * the chip selected when its title equals selectedCategory. A click reports that title back
 * through onCategorySelected.
 */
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
        scope: LazyItemScope,
        index: Int
    ) {
        val category = items[index]
        // Selection is an exact title comparison, so any categories that share a title are all
        // shown as selected.
        CategoryChip(
            label = category.title,
            count = category.count,
            isSelected = selectedCategory == category.title,
            chipBlue = chipBlue,
            onClick = { onCategorySelected(category.title) }
        )
    }
}
