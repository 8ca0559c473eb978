package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.shop.model.ShopModelItem

/**
 * What the order detail's receipt printing reads from the screen (OrderDetailViewModel.updatePrinterConfig
 * fills it): the shop, the order's number and type, its note, the customer's phone and address,
 * whether a discount or courier is shown, and the detail itself as state.
 */
class OrderPrintInfo {
    var shop: ShopModelItem? = null
    var orderNumber: String = ""
    val discount: MutableState<Boolean> = mutableStateOf(false)
    val courierInfo: MutableState<Any?> = mutableStateOf(null)
    var isOrdering: Boolean = false
    var isToConfirm: Boolean = false
    var customerPhone: String = ""
    var orderType: String = ""
    var orderNote: String = ""
    var customerAddress: String = ""
    var orderDetailState: MutableState<OrderDetailModel?> = mutableStateOf(null)

    /** An order still being taken that has no type yet prints as eat-in or take-away by its table. */
    fun canChooseOrderType(): Boolean = isOrdering && orderType.isEmpty()
}
