/*
 * Renders the price and weight entry for a dish as one lazy list item. An open-price dish shows a
 * price input that starts from the selected SKU's sale price. A weighed dish shows a weight field,
 * and its edits pass through onWeightChanged into the cart's weight state. Both inputs sit in one
 * column 24 dp apart, with 32 dp of space after it.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import util.isTrue
import com.fensaren.export_db.entity.getSalePrice
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import app.order.view2.NewDishAttrOpenPriceInputView

class WeightInputItem(
    private val shopCart: ShopCartModel,
    private val viewModel: OrderBaseViewModel,
) {
    /**
     * Tells the view model an attribute changed, then stores the typed text as is, with no
     * parsing, as the cart's weight.
     */
    private fun onWeightChanged(
        viewModel: OrderBaseViewModel,
        shopCart: ShopCartModel,
        it: String,
    ) {
        viewModel.onAttrChanged()
        shopCart.weight.value = it
    }

    @Composable
    private fun renderWeightInput(item: LazyItemScope) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            if ((shopCart.dishModel.is_open_price).isTrue()) {
                // The first selected attribute is taken as the SKU index, and it defaults to 0
                // with no selection; for example, selection [2] picks sku_list[2].
                val selectSkuIndex = shopCart.selectSkuAttributes.getOrNull(0)?.toInt() ?: 0
                val currentVarPrice =
                    shopCart.dishModel.sku_list?.getOrNull(selectSkuIndex)?.getSalePrice() ?: 0L
                NewDishAttrOpenPriceInputView(
                    amount = currentVarPrice,
                    height = 40.dp,
                    showCode = shopCart.dishModel.is_weight_dishes,
                    code = shopCart.dishModel.weight_unit,
                    viewModel = viewModel
                )
            }
            if ((shopCart.dishModel.is_weight_dishes).isTrue()) {
                weightTextField(
                    Modifier,
                    weight = shopCart.weight.value,
                    weightUnit = shopCart.dishModel.weight_unit ?: "",
                    viewModel = viewModel,
                    onWeightChange = { str->
                        onWeightChanged(
                            viewModel,
                            shopCart,
                            str
                        )
                    }
                )
            }
        }
        Spacer(modifier = Modifier.size(32.dp))
    }

    @Composable
    operator fun invoke(item: LazyItemScope) {
        renderWeightInput(item)
    }
}
