/*
 * Clears the missing-phone flag and replaces the SMS receipt with a new default
 * OrderSendSmsReceiptModel, dropping the previous receipt's contents.
 */
package instore.history.ui

import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

internal class ResetSmsReceiptAction(
    private val model: OrderOperationViewModel,
) : () -> Unit {
    override fun invoke() {
        model.showSmsPhoneMissing.value = false
        model.smsReceipt = OrderSendSmsReceiptModel()
    }
}
