/*
 * Maps an ongoing, paid order's preparation and fulfillment statuses to a step number, or to -1
 * otherwise; showOrderOperation accepts exactly the preparation statuses that can yield a step.
 */
@file:JvmName("OrderDetailV4Kt")

package com.fensaren.data.order.model.detail_v4

fun OrderDetailV4.orderOperationStep(): Int {
    if (orderStatus != "ongoing" || paidStatus != "paid") return -1
    // For example, "ready" with fulfillment "assigning" gives 6, while any other fulfillment under
    // "ready" gives 5.
    return when (mealPrepareStatus) {
        "preparing" -> 4
        "ready" -> when (fulfillmentStatus) {
            "assigning" -> 6
            "delivering" -> 7
            else -> 5
        }

        "out_of_delivery" -> 7
        else -> -1
    }
}

/** 仅「制作中」及之后展示，与 [orderOperationStep] 一致（待准备/待付款均不展示） */
fun OrderDetailV4.showOrderOperation(): Boolean =
    orderStatus == "ongoing" &&
            paidStatus == "paid" &&
            (
                    mealPrepareStatus == "preparing" ||
                            mealPrepareStatus == "ready" ||
                            mealPrepareStatus == "out_of_delivery"
                    )
