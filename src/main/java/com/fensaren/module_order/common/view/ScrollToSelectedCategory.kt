/*
 * Jumps a list to the view model's index for a category name, then records that name as selected.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

/**
 * 让列表滚动至指定Category所在的位置，然后记录选中的Category。
 * */
suspend fun scrollToSelectedCategory(
    listState: LazyListState,
    viewModel: OrderBaseViewModel,
    categoryName: String,
    selectedState: MutableState<String>
) {
    val index = viewModel.findCategoryIndex(categoryName)

    // The selection is set only after this suspending jump returns.
    listState.scrollToItem(index)
    selectedState.value = categoryName
}
