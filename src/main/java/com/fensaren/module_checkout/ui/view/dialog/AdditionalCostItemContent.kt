/*
 * Renders one additional-cost row of a lazy list: it reads the item at the index and passes its
 * name, amount and selection state to SplitBillFeeItemView, with a toggle that flips that item's
 * selection.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.fensaren.module_checkout.model.AdditionalCostModel
import theme.AppColors2
import ui.SplitBillFeeItemView

class AdditionalCostItemContent(
    private val items: List<Any?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // Every item in the list must be an AdditionalCostModel, or this cast throws.
        val item = items[index] as AdditionalCostModel

        SplitBillFeeItemView(
            modifier = Modifier.fillMaxWidth(),
            feeName = item.name.value,
            nameTextColor = AppColors2.primaryTextColor(),
            price = item.amount.value,
            feeDesc = "",
            onDelete = null,
            isSelect = item.isSelect.value,
            onSelectedChange = AdditionalCostSelectToggle(item),
        )
    }
}
