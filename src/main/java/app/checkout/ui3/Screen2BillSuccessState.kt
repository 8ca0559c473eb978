package app.checkout.ui3

import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.order.model.detail_v4.OrderDetailV4

class Screen2BillSuccessState {
    val pageSize = mutableStateOf(10)
    val keyword = mutableStateOf("")
    val startDate = mutableStateOf("")
    val endDate = mutableStateOf("")

    /** The paid bill's id; the main screen loads its order detail while the success page shows. */
    val billId = mutableStateOf("")
    /** The paid bill's order detail, once loaded (MainViewModel.loadOrderDetail). */
    val orderDetail = mutableStateOf<OrderDetailV4?>(null)

    fun setOrderDetail(detail: OrderDetailV4) {
        orderDetail.value = detail
    }

    /** 将当前的关键字和日期写入 [state] */
    fun copyFrom(state: Screen2BillSuccessState) {
        // Writes this form's values into state. pageSize is never copied.
        state.keyword.value = this.keyword.value
        state.startDate.value = this.startDate.value
        state.endDate.value = this.endDate.value
        state.billId.value = this.billId.value
    }
}
