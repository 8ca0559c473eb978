/*
 * Wraps verification of the attempt's shop payment in a suspend lambda that runs only when
 * invoked.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.payment.WanPaymentAttemptGuard

internal fun BillViewModel.shopPaymentCheck(attempt: WanPaymentAttemptGuard.Attempt) = suspend {
    verifyShopPayment(attempt.shopId)
}
