/*
 * Renders the dish's add-on modifiers as one lazy list item. It gives the options view the
 * selected SKU index, the add-on entity and the cart's two extra-selection maps. Any change inside
 * the view comes back through one callback, which notifies the view model and refreshes its
 * selection.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.fensaren.export_db.entity.modifierAddOnsList
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getSelectSkuIndex
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

class ExtraOptionsItem(
    private val expanded: Boolean,
    private val viewModel: OrderBaseViewModel,
    private val shopCart: ShopCartModel
) {
    private fun onExtrasChanged(viewModel: OrderBaseViewModel) {
        viewModel.onAttrChanged()
        viewModel.refreshSelection()
    }

    @Composable
    fun renderExtras(item: LazyItemScope) {
        val showExtraTotal = viewModel.isShowExtraTotal()
        val selectSkuIndex = shopCart.getSelectSkuIndex()
        val entity = shopCart.dishModel.modifierAddOnsList()
        val selectExtraNeedingMap = shopCart.selectExtraNeedingMap
        val selectExtraOptionMap = shopCart.selectExtraOptionMap
        // The view model is the only key because the callback uses nothing else, so the same
        // lambda is kept across recompositions.
        val onRefresh: () -> Unit = remember(viewModel) {
            { onExtrasChanged(viewModel) }
        }
        ExtraOptionsView(
            expanded,
            showExtraTotal,
            selectSkuIndex,
            entity,
            selectExtraNeedingMap,
            selectExtraOptionMap,
            onRefresh = onRefresh,
        )
    }

    @Composable
    operator fun invoke(item: LazyItemScope) {
        renderExtras(item)
    }
}
