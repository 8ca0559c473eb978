/*
 * Clears the pre-auth result dialog state, then calls startPreAuth with the stored context, order
 * id, order number and callback.
 */
package com.fensaren.module_order.common.view_model

import android.content.Context

internal class ClearAndFetchOrderAction(
    private val model: OrderBaseViewModel,
    private val context: Context,
    private val orderId: Long,
    private val orderNo: String,
    private val callback: Function0<Unit>
) : Function0<Unit> {
    override fun invoke() {
        // Done first so the restart begins with no stale result shown.
        model.preAuthResultDialog.value = null
        model.startPreAuth(context, orderId, orderNo, callback)
    }
}
