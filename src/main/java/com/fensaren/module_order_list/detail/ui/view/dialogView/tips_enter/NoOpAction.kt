/*
 * A shared do-nothing action for callers that need a no-argument callback.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.tips_enter

object NoOpAction : Function0<Unit> {
    override fun invoke() {}
}
