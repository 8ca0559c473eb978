/*
 * Suspending call that refreshes the bill's checkout record as a webhook, using the record id
 * carried by the order detail given at construction.
 */
package app.billinfo

import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.module_checkout.view_model.BillViewModel

internal class OrderRecordRefreshAction(
    private val model: BillViewModel,
    private val orderDetail: OrderDetailBillModel,
) {
    suspend operator fun invoke() {
        model.refreshCheckoutRecord(checkoutRecordId = orderDetail.checkout_record_id, isWebhook = true)
    }
}
