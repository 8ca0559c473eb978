/*
 * Draws a fixed-width vertical list of dish categories, headed by an "All" row, and passes each
 * tap to onItemClick as a category id, or as an empty string for "All". Every row also gets flags
 * saying whether the row just above or below it is selected, all worked out from one lookup of the
 * selected id.
 */
package com.fensaren.module_order.common_order.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.tabs.TabColumnItemView

import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.module_order.R

import theme.backgroundColor

// 公共分类列表
@Composable
fun CommonDishCategoryView(
    dishCategoryList: List<NewDishCategoryEntity>,
    selectedDishCategoryId: String,
    onItemClick: (String) -> Unit,
) {
    // Position of the selected category in dishCategoryList, not counting the "All" row; it is -1
    // when no id matches, including when the id is blank.
    val itemIndex: Int =  dishCategoryList.indexOfFirst {
        it.category_id == selectedDishCategoryId
    }
    LazyColumn(
        modifier = Modifier
            .width(160.dp)
            .fillMaxHeight()
            .background(backgroundColor),
        verticalArrangement = Arrangement.Top,
        contentPadding = PaddingValues(bottom = 100.dp),
    ) {
        // "All" entry, selected when no category id is set
        item {
            // The third flag is set when the first category is selected; the fifth is also set
            // when itemIndex is -1.
            TabColumnItemView(
                stringResource(R.string.order_all),
                selectedDishCategoryId.isBlank(),
                itemIndex == 0,
                false,
                itemIndex <= 0,
            ) {
                onItemClick("")
            }
        }

        itemsIndexed(dishCategoryList) { index, dishCategory ->
            val isSelected = dishCategory.category_id == selectedDishCategoryId
            // With the selected category at index 2, row 1 gets the third flag, row 3 the fourth,
            // and rows 1 and 2 the fifth.
            TabColumnItemView(
                dishCategory.name,
                isSelected,
                itemIndex - 1 == index,
                itemIndex + 1 == index,
                isSelected || itemIndex - 1 == index,
            ) {
                onItemClick(dishCategory.category_id)
            }
        }

    }
}
