/*
 * Reports a failed response with the exception type, message, and shop, order, bill and user
 * identifiers, then restores the payment state.
 */
package com.fensaren.module_checkout.view_model

import kotlin.jvm.internal.Ref
import reporting.ErrorReporter

suspend fun BillViewModel.reportResponseError(
    throwable: Throwable,
    errorMessage: Ref.ObjectRef<String>,
) {
    ErrorReporter.report(
        "Exception",
        mapOf(
            "func" to "handleResponseError",
            "exception" to throwable.javaClass.simpleName,
            "err_msg" to errorMessage.element,
            "shop_name" to currentUser?.shopName,
            "shopStoreCode" to (shopRepository.getShopInfo()?.store_code ?: ""),
            "shop_id" to currentUser?.shopId,
            "order_id" to orderId,
            "bill_id" to billOrder.billId,
            "user_id" to currentUser?.userId,
            "isCardPrice" to isCardPrice(),
            "stackTrace" to ErrorReporter.stackTrace(),
        )
    )
    // This runs after the report, so the reported card-price flag reflects the state before
    // restoration.
    restorePaymentState()
}
