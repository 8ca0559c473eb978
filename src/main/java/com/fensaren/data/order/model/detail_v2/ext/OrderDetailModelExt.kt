/*
 * What kind of order an order detail is: a bar tab order (and whether it is being paid from the
 * tab's pre-authorisation), a gift card order, an order taken by seat. Each reads only the order
 * and is called both on the order and with the order as argument; a null order is none of them.
 */
package com.fensaren.data.order.model.detail_v2.ext

import com.fensaren.data.order.model.detail_v2.OrderDetailModel

/**
 * The order belongs to a bar tab.
 */
fun OrderDetailModel?.isBarTabOrder(): Boolean = !this?.bar_tab_id.isNullOrEmpty()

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
 * A bar tab order whose tab is open (status other than none) and holds a pre-authorisation: it
 * is paid by capturing that pre-authorisation.
 */
fun OrderDetailModel?.barTabPreAuthPaying(): Boolean {
    val status = this?.bar_tab_info?.status
    return isBarTabOrder() && !status.isNullOrEmpty() && status != "none" && barTabHasPreAuth()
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

val OrderDetailModel.isSeatOrder: Boolean
    get() = isSeatOrder()

@JvmName("isSeatOrderOf")
fun isSeatOrder(order: OrderDetailModel?): Boolean = order.isSeatOrder()

/**
 * The order is priced with the second fee model (fare version v2).
 */
fun OrderDetailModel?.isFeeV2(): Boolean = this?.fare?.version == "v2"
