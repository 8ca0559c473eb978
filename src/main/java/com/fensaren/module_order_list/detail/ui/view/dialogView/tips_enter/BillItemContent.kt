/*
 * Renders one bill row in a lazy list by casting the indexed item to a bill model and passing a
 * title, the current selection and the select callback to billItemView.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.tips_enter

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.fensaren.data.order.model.detail_v2.BillTransactionModel
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.module_order_list.R

class BillItemContent(
    private val items: List<Any>,
    private val billList: List<Any>,
    private val selectTransaction: BillTransactionModel?,
    private val onSelect: (BillTransactionModel?) -> Unit
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the item at this index is not an OrderDetailBillModel.
        val billItem = items[index] as OrderDetailBillModel
        val billX = "${stringResource(id = R.string.bill_number_bill)} ${index + 1}"
        // With one bill or none the title is empty; for example, index 1 of three bills gives the
        // label followed by 2.
        val pagerTitle = if (billList.size <= 1) "" else billX
        billItemView(pagerTitle, billItem, selectTransaction, onSelect)
    }
}
