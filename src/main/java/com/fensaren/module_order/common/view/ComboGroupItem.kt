/*
 * Renders the dish's combo group list as one lazy list item, passing the expanded flag, view model
 * and cart to the combo group view unchanged.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

class ComboGroupItem(
    private val expanded: Boolean,
    private val viewModel: OrderBaseViewModel,
    private val shopCart: ShopCartModel
) {
    @Composable
    private fun renderComboGroups(item: LazyItemScope) {
        comboGroupView(
            expanded,
            viewModel,
            shopCart,
            shopCart.dishModel.combo_group_list
        )
    }

    /**
     * Lets callers invoke the instance like a composable function inside a lazy list item.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        renderComboGroups(item)
    }
}
