/*
 * Handles a scanned customer voucher: looks up the customer, stores them with points, reloads the
 * bill, then releases the voucher.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.R
import app.common.util.ToastUtil

class HandCrmScanResultCoroutine(
    private val input: Any?,
    private val model: BillViewModel
) {
    suspend operator fun invoke() {
        // Non-String input gives an empty type, so it fails the check below.
        val text = input as? String
        // E.g. "A12,uc" gives code "A12" and type "uc"; without a comma both are the whole text.
        val voucherCode = text?.split(",")?.firstOrNull().orEmpty()
        val voucherType = text?.split(",")?.lastOrNull().orEmpty()
        // Only customer codes (type suffix "uc") are accepted here
        if (voucherType != "uc") {
            ToastUtil.showFailure(R.string.voucher_customer_not_exist)
            return
        }

        val response = model.crmRepository.getCustomerByVoucher(voucherCode)
        if (response.isSuccess) {
            val customer = response.getOrThrow()
            if (!customer.user_id.isNullOrEmpty()) {
                model.customerHolder.state.value = customer
                // Missing point info leaves point_count at 0.
                model.customerHolder.state.value?.point_count =
                    customer.point_info?.current_point?.toInt() ?: 0
                ToastUtil.showSuccess()
                model.reloadBill(
                    initAction = ResetBillAction(model),
                    catchAction = ResetBillFallbackAction(model),
                )
            } else {
                ToastUtil.showTextFormat(R.string.voucher_customer_not_exist_try_again, voucherCode)
            }
        }

        // Failure shows the retry toast here; an empty user_id showed it above.
        if (response.exceptionOrNull() != null) {
            ToastUtil.showTextFormat(R.string.voucher_customer_not_exist_try_again, voucherCode)
        }
        // Not reached after the type rejection above.
        model.crmRepository.releaseVoucher(voucherCode)
    }
}
