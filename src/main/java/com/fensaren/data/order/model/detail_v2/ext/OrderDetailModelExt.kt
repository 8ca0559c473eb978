/*
 * What kind of order an order detail is: a bar tab order (and whether it is being paid from the
 * tab's pre-authorisation), a gift card order, an order taken by seat. Each reads only the order
 * and is called both on the order and with the order as argument; a null order is none of them.
 */
package com.fensaren.data.order.model.detail_v2.ext

import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.SeatDishListItemModel
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.getRate

/**
 * The order belongs to a bar tab.
 */
fun OrderDetailModel?.isBarTabOrder(): Boolean = !this?.bar_tab_id.isNullOrEmpty()

@get:JvmName("isBarTabOrderValue")
val OrderDetailModel.isBarTabOrder: Boolean
    get() = isBarTabOrder()

@JvmName("isBarTabOrderOf")
fun isBarTabOrder(order: OrderDetailModel?): Boolean = order.isBarTabOrder()

/**
 * The amount pre-authorised on the order's bar tab, 0 without one.
 */
fun OrderDetailModel?.getBarTabPreAuthAmount(): Long = this?.bar_tab_info?.auth_amount ?: 0L

/**
 * The bar tab holds a pre-authorised amount.
 */
fun OrderDetailModel?.barTabHasPreAuth(): Boolean = getBarTabPreAuthAmount() > 0L

/**
 * A bar tab order being paid from the tab's pre-authorisation: the tab holds one (status other
 * than none) and the server has worked out its checkout against it (checkout_info), which it
 * sends only while the order is checked out. Until then the tab takes rounds within its
 * pre-authorisation.
 */
fun OrderDetailModel?.barTabPreAuthPaying(): Boolean {
    val status = this?.bar_tab_info?.status
    return isBarTabOrder() && !status.isNullOrEmpty() && status != "none" && barTabHasPreAuth() &&
        this?.bar_tab_info?.checkout_info != null
}

@JvmName("barTabPreAuthPayingOf")
fun barTabPreAuthPaying(order: OrderDetailModel?): Boolean = order.barTabPreAuthPaying()

fun OrderDetailModel?.barTabIsUsePreAuthNow(): Boolean = barTabPreAuthPaying()

@JvmName("barTabIsUsePreAuthNowOf")
fun barTabIsUsePreAuthNow(order: OrderDetailModel?): Boolean = order.barTabIsUsePreAuthNow()

fun OrderDetailModel?.isGiftCardOrder(): Boolean = this?.is_gift_card == true

/**
 * The order was taken by seat: one of its dishes carries a seat number.
 */
fun OrderDetailModel?.isSeatOrder(): Boolean =
    this?.subOrders.orEmpty().any { subOrder ->
        subOrder.dishesItems.orEmpty().any { !it.seat_number.isNullOrBlank() }
    }

@get:JvmName("isSeatOrderValue")
val OrderDetailModel.isSeatOrder: Boolean
    get() = isSeatOrder()

@JvmName("isSeatOrderOf")
fun isSeatOrder(order: OrderDetailModel?): Boolean = order.isSeatOrder()

/**
 * The order is priced with the second fee model (fare version v2).
 */
fun OrderDetailModel?.isFeeV2(): Boolean = this?.fare?.version == "v2"

/**
 * The bills of the order that the refund dialog offers (the server's refund_bill_list).
 */
fun OrderDetailModel?.getRefundBillList(): List<OrderDetailBillModel>? = this?.refundBillList

/**
 * The refund dialog offers more than one bill, so a bill must be chosen first.
 */
fun OrderDetailModel?.hasMoreBill(): Boolean = (getRefundBillList()?.size ?: 0) > 1

/**
 * The server allows a refund of the order (flag.enable_refund).
 */
fun isOrderCanRefund(order: OrderDetailModel?): Boolean = order?.flag?.enable_refund == true

/**
 * The amount a refund of the whole order gives back: what was received, with the tips when they
 * are refunded online too.
 */
fun OrderDetailModel.getRefundAmount(includeTips: Boolean): Long =
    if (includeTips) fare.receivable_total + (tips?.tips_total ?: 0L) else fare.receivable_total

/**
 * The order was (partly) paid through a third-party payment.
 */
fun OrderDetailModel?.isThirdPartyPayment(): Boolean = !this?.third_party_payment_info_list.isNullOrEmpty()

/**
 * The order holds a payment taken through a payment platform or channel (not entered by hand),
 * which a refund can be sent back to online.
 */
fun OrderDetailModel?.containsPaymentMethods4OnlineRefunds(): Boolean =
    this?.third_party_payment_info_list.orEmpty().any {
        !it.platform.isNullOrEmpty() || !it.pay_channel.isNullOrEmpty()
    }

/**
 * The service fee's name with its rate, e.g. "Service fee(10%)", or null when the order has no
 * named service fee.
 */
fun OrderDetailModel.getServiceFeeName(): String? {
    val serviceFee = fare.service_fee ?: return null
    val name = serviceFee.name?.takeIf { it.isNotEmpty() } ?: return null
    return name + (serviceFee.cal_method?.getRate() ?: "")
}

/**
 * The dishes of these sub-orders that carry a seat number and pass [accept], grouped by seat in
 * the order they come.
 */
private fun List<SubOrderModel>?.groupBySeat(
    accept: (DishesItem) -> Boolean
): Map<String, List<SeatDishListItemModel>> {
    val map = linkedMapOf<String, MutableList<SeatDishListItemModel>>()
    this?.forEach { subOrder ->
        subOrder.dishesItems?.forEach { dish ->
            val seatNumber = dish.seat_number
            if (!seatNumber.isNullOrBlank() && accept(dish)) {
                map.getOrPut(seatNumber) { mutableListOf() }.add(SeatDishListItemModel(seatNumber, subOrder, dish))
            }
        }
    }
    return map
}

/**
 * The order's dishes grouped by seat number, keeping the seats that [seatFilter] accepts.
 */
fun OrderDetailModel.subOrdersGroupBySeat(seatFilter: (String) -> Boolean): Map<String, List<SeatDishListItemModel>> =
    subOrders.groupBySeat { seatFilter(it.seat_number.orEmpty()) }

/**
 * The ordered (normal or paid) dishes of the order grouped by seat number.
 */
fun generateNormalOrderGroupBySeat(order: OrderDetailModel?): Map<String, List<SeatDishListItemModel>> =
    order?.subOrders.groupBySeat { it.status == "normal" || it.status == "paid" }

/**
 * The canceled dishes of the order grouped by seat number.
 */
fun generateCancelOrderGroupBySeat(order: OrderDetailModel?): Map<String, List<SeatDishListItemModel>> =
    order?.subOrders.groupBySeat { it.status == "canceled" }
