/*
 * Sets the detail index state to -1, a value outside any valid list index.
 */
package instore.history.ui

import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel

internal class ResetSelectionAction(
    private val model: OrderDetailViewModel,
) : () -> Unit {
    override fun invoke() {
        model.detailIndexState.value = -1
    }
}
