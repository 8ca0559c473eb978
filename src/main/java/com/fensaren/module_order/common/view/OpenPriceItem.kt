/*
 * Renders the open-price section of a dish as one lazy list item, with 32 dp of space after it.
 * Each change reported by the section notifies the view model and refreshes its selection. For
 * open-price dishes it also pushes a price synced from the cart's selected SKU.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import util.isTrue
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.syncOpenPriceFromSelectedSku
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

class OpenPriceItem(
    private val expanded: Boolean,
    private val shopCart: ShopCartModel,
    private val viewModel: OrderBaseViewModel,
) {
    private fun refreshOpenPrice(viewModel: OrderBaseViewModel, shopCart: ShopCartModel) {
        viewModel.onAttrChanged()
        viewModel.refreshSelection()
        // Dishes that are not open-price get only the notification and the selection refresh.
        if ((shopCart.dishModel.is_open_price).isTrue()) {
            viewModel.updateOpenPrice(
                syncOpenPriceFromSelectedSku(shopCart)
            )
        }
    }

    @Composable
    fun renderOpenPrice(item: LazyItemScope) {
        // The lambda is remembered with the view model and cart as keys, so the same callback
        // instance is kept across recompositions until either one changes.
        val onRefresh: () -> Unit = remember(viewModel, shopCart) {
            { refreshOpenPrice(viewModel, shopCart) }
        }
        OpenPriceSection(
            expanded,
            shopCart.dishModel,
            shopCart.selectSkuAttributes,
            shopCart.openPriceBase,
            onRefresh
        )
        Spacer(modifier = Modifier.size(32.dp))
    }

    @Composable
    operator fun invoke(item: LazyItemScope) {
        renderOpenPrice(item)
    }
}
