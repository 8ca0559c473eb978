/*
 * Picks the fee-information composable for an order: the fee version selects one of two families
 * of views, and within each family split checkout is checked before payment, so a paid
 * split-checkout order still shows the split view.
 */
package order.detail.view

import androidx.compose.runtime.Composable
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.ext.isFeeV2
import com.fensaren.data.order.model.ext.getPayment
import ext.orFalse
@Composable
fun OrderDetailFeeInfoView(orderDetail: OrderDetailModel) {
    val isSplitCheckback = orderDetail.flag?.is_split_checkout.orFalse()
    val record = orderDetail.getPayment()?.pay_records?.let { it.firstOrNull() }
    // Paid means at least one pay record exists; a missing payment, missing list or empty list
    // counts as unpaid.
    val isPaid = record != null
    if (orderDetail.isFeeV2()) {
        if (isSplitCheckback) {
            SplitFeeInfoView(orderDetail)
        } else if (isPaid) {
            FeeV2OrderDetailPaidFeeInfoView(orderDetail)
        } else {
            FeeV2OrderDetailUnpaidFeeInfoView(orderDetail)
        }
    } else {
        if (isSplitCheckback) {
            OrderDetailSplitFeeInfoView(orderDetail)
        } else if (isPaid) {
            OrderDetailPaidFeeInfoView(orderDetail)
        } else {
            OrderDetailUnpaidFeeInfoView(orderDetail)
        }
    }
}
