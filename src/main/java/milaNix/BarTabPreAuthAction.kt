package milaNix

import com.fensaren.module_order.common.model.BarTabAfterIncreasePreAuthOperationModel
import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class BarTabPreAuthAction(private val model: OrderDetailViewModel) : () -> Unit {
    /**
     * Marks dishes loaded, registers reload-on-tick and reload-on-dismiss callbacks, then hides
     * the seat dialog.
     */
    override fun invoke() {
        model.dishLoaded.value = true
        model.setBarTabPreAuthOperation(
            BarTabAfterIncreasePreAuthOperationModel(
                onTickRefreshOrder = RefreshOnTickAction(model),
                onDismissRefreshOrder = RefreshOnCloseAction(model),
                ""
            )
        )
        model.seatDialogVisible.value = false
    }
}
