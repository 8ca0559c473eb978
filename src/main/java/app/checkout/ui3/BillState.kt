/*
 * Holds the order detail and bill order as Compose observable states, both null until assigned;
 * composables reading them recompose on change.
 */
package app.checkout.ui3

import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_checkout.model.BillOrderModel

internal class BillState {
    val orderDetailState = mutableStateOf<OrderDetailModel?>(null)
    val billOrderState = mutableStateOf<BillOrderModel?>(null)
}
