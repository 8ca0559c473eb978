/*
 * Handles one entered code: a "uc" code looks up a customer through the CRM repository, and any
 * other input adds the matching dish. A found customer goes into the customer form holder, with
 * points copied into point_count, and then the order is refreshed. Misses and failures only show a
 * toast.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.module_order.R
import app.common.util.ToastUtil

internal class CustomerLookupTask(
    private val input: Any?,
    private val model: OrderDetailViewModel
) {
    suspend fun run() {
        // The input is split on commas: the first part is the code, the last part its type.
        // Type "uc" looks up a customer; anything else is matched against dish codes.
        when (val input = input as? String) {
            // A null or non-string input becomes an empty pair and falls through to the dish
            // branch, where nothing happens. Without a comma both parts are the whole string, so
            // "A12" gives ("A12","A12").
            null -> "" to ""
            else -> input.split(",").firstOrNull().orEmpty() to input.split(",").lastOrNull().orEmpty()
        }.let {
            when (it.second) {
                "uc" -> {
                    val result = model.crmRepository.customerDetail(it.first)
                    if (result.isSuccess) {
                        val value = result.getOrThrow()
                        if (value.user_id.isNullOrEmpty().not()) {
                            value.point_count = value.point_info?.current_point?.toInt() ?: 0
                            model.customerStore.customer().value = value
                            ToastUtil.showSuccess()
                            model.loadOrder()
                        } else {
                            ToastUtil.showPlainRes(R.string.voucher_customer_not_exist)
                        }
                    }
                    result.exceptionOrNull()?.run {
                        ToastUtil.showPlainRes(R.string.voucher_customer_not_exist)
                    }
                    // This runs after every customer lookup, whether it was a hit, a miss or a
                    // failure.
                    model.crmRepository.scanUserQRCode(it.first)
                }

                else -> (input as? String)?.let { code ->
                    val order = model.findDishByCode(code)
                    if (order != null && order.dishes_code.contains(code)) {
                        model.addToShopCart(order)
                    } else {
                        ToastUtil.showFailure()
                    }
                }
            }
        }
    }
}
