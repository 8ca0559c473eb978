/*
 * Submits a wan pay code when asked, then settles the bill with code via finishBill or payBill.
 */
package com.fensaren.module_checkout.view_model

class GhlWanPayCheckoutCoroutine(
    private val wanPay: Boolean,
    private val model: BillViewModel,
    private val code: String,
    private val emptyCode: Boolean,
    private val useResetFlow: Boolean
) {
    suspend operator fun invoke() {
        // wanPay wins over emptyCode; if both are true only code is submitted.
        if (wanPay) {
            model.checkoutRepository.submitWanPay(code)
        } else if (emptyCode) {
            model.checkoutRepository.submitWanPay("")
        }

        if (useResetFlow) {
            model.finishBill(code)
        } else {
            model.payBill(code)
        }
    }
}
