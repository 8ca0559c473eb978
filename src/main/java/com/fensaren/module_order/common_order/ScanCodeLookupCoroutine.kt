/*
 * Handles one scanned code for the order screen by splitting it on commas. The first part is the
 * lookup key, and the last part decides between a customer and a dish. Customer codes go through
 * crmRepository and select the customer on the model. Other codes are matched against dishes and
 * added to the order. Every outcome is reported with a toast.
 */
package com.fensaren.module_order.common_order

import com.fensaren.module_order.R
import app.common.util.ToastUtil

class ScanCodeLookupCoroutine(
    private val code: Any?,
    private val model: CommonOrderViewModel
) {
    suspend fun run() {
        // A code that is not a String becomes null, so neither branch runs and nothing happens.
        val scanCode = code as? String
        // For "123,uc" the key is "123" and the last part is "uc". A code with no comma gives the
        // whole string for both parts.
        val codeIdentifyStr = scanCode?.split(",")?.firstOrNull() ?: ""
        val codeStart = scanCode?.split(",")?.lastOrNull() ?: ""
        // A code whose last part is "uc" identifies a customer; any other code is looked up as a dish.
        if (codeStart == "uc") {
            val repository = model.crmRepository
            repository.queryCustomerByCode(codeIdentifyStr)
                .onSuccess {
                    if (!(it.user_id).isNullOrEmpty()) {
                        // A missing point_info or current_point gives 0 points.
                        it.point_count = (it.point_info?.current_point ?: 0).toInt()
                        model.selectCustomer(it)
                        ToastUtil.showSuccess()
                    } else {
                        ToastUtil.showFailureIcon(R.string.voucher_customer_not_exist)

                    }
                }
                .onFailure {
                    ToastUtil.showFailureIcon(R.string.voucher_customer_not_exist)
                }
            // Runs with the same key whether the query succeeded or failed.
            repository.submitCustomerCode(codeIdentifyStr)

        } else if (scanCode != null) {
            val menu = model.findDishByCode(scanCode)
            // The dish is accepted only if its dishes_code contains the full scanned string.
            if (menu != null && menu.dishes_code.contains(scanCode)) {
                model.addToShopCart(menu)
            } else {
                ToastUtil.showPlainRes(R.string.scan_add_fail)
            }
        }
    }
}
