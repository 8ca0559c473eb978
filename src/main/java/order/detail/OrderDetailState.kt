/*
 * Holds the Compose snapshot state behind an order detail screen: order text fields, loading and
 * error flags, a dish list and the loaded OrderDetailModel. Each write makes readers recompose.
 * copyTo writes these values into another instance.
 */
package order.detail

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.OrderDetailModel

internal class OrderDetailState {
    /**
     * Exposed as the MutableState holder itself rather than a delegate, so readers go through
     * .value.
     */
    val initialLoad = mutableStateOf(true) // 初始加载

    var orderId by mutableStateOf("") // 订单id
    var customerName by mutableStateOf("") // 客户名
    var orderStatus by mutableStateOf("") // 订单状态
    var orderTime by mutableStateOf("") // 订单时间
    var orderType by mutableStateOf("") // 订单类型
    var payStatus by mutableStateOf("") // 支付状态
    var remark by mutableStateOf("") // 订单备注
    var isRefreshing by mutableStateOf(true) // 是否刷新
    var hasMore by mutableStateOf(true) // 是否还有更多
    var showError by mutableStateOf(false) // 是否显示错误弹窗
    var dishes = mutableStateListOf<DishesItem>() // 菜品列表
    var orderDetail = mutableStateOf<OrderDetailModel?>(null) // 订单详情
    var hasPendingDishes = mutableStateOf<Boolean>(false) // 是否有正在等待添加的菜品
    var loadingMore = mutableStateOf<Boolean>(false) // 是否正在加载更多
    var selectedIndex by mutableStateOf(-1)
    var searchKeyword by mutableStateOf("")
    var note by mutableStateOf("")
    var totalPrice by mutableStateOf("")
    var tableNo by mutableStateOf("")
    var serviceType by mutableStateOf("")


    /**
     * Writes only the fields listed below into the target; any field not listed keeps the target's
     * own value.
     */
    fun copyTo(state: OrderDetailState) {
        state.orderId = orderId
        state.orderStatus = orderStatus
        state.orderTime = orderTime
        state.orderType = orderType
        state.payStatus = payStatus
        state.remark = remark
        state.isRefreshing = isRefreshing
        // dishes, orderDetail and hasPendingDishes are handed over as the same holder objects, so
        // both instances share them afterwards and a change made through either is seen by both.
        state.dishes = dishes
        state.orderDetail = orderDetail
        state.searchKeyword = searchKeyword
        state.note = note
        state.totalPrice = totalPrice
        state.tableNo = tableNo
        state.serviceType = serviceType
        state.hasPendingDishes = hasPendingDishes
        // 刷新中取当前菜品数量，否则统计历史子订单中的菜品数量
        state.selectedIndex = if (isRefreshing) {
            dishes.size
        } else {
            // Example: with isRefreshing false and two history sub-orders holding 3 and 2 items,
            // the result is 5; a null items list counts as 0, and a null detail or sub-order list
            // gives 0.
            orderDetail.value?.hisSubOrders?.sumOf { it.dishesItems?.size ?: 0 } ?: 0
        }
    }
}
