/*
 * Renders one packing-fee row of a lazy list, showing a localized fee name with the model's fee
 * amount and selection state, and wires a toggle that flips that selection.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.SplitBillPackageFeeModel
import theme.AppColors2
import ui.SplitBillFeeItemView

class PackageFeeItemContent(
    private val items: List<Any?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // Each item must be a SplitBillPackageFeeModel, or this cast throws.
        val item = items[index] as SplitBillPackageFeeModel
        val packageFee = item.packageFee.value

        // A fee of zero or below emits no content, so the list item takes no space instead of
        // showing a zero-priced row.
        if (packageFee > 0) {
            SplitBillFeeItemView(
                modifier = Modifier.fillMaxWidth(),
                feeName = stringResource(R.string.common_packing_fee),
                nameTextColor = AppColors2.primaryTextColor(),
                price = item.packageFee.value,
                feeDesc = "",
                onDelete = null,
                isSelect = item.isSelect.value,
                onSelectedChange = PackageFeeSelectToggle(item),
            )
        }
    }
}
