package refund

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.order.text.PriceFormatter
import bill.CommonBillDetailRow
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.module_order_list.R

/**
 * What an online order's refund confirmation shows: the order and the amount that goes back (the
 * order's total).
 */
@Composable
fun RefundOrderInfoView(order: DeliveryOrderDetailModel) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        CommonBillDetailRow(stringResource(R.string.order_id), order.platformOrderId.ifEmpty { order.orderId })
        CommonBillDetailRow(stringResource(R.string.table_meal_number), order.mealNumber)
        CommonBillDetailRow(
            stringResource(R.string.online_refund_refund_amount),
            PriceFormatter.formatPrice(order.fare.totalPrice),
            emphasized = true
        )
    }
}
