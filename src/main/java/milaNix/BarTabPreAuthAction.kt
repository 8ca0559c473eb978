package milaNix

import com.fensaren.module_order.common.model.BarTabAfterIncreasePreAuthOperationModel
import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class BarTabPreAuthAction(private val model: OrderDetailViewModel) : () -> Unit {
    /**
     * Opens the pre-auth amount input, registers reload-on-success and reload-on-cancel callbacks,
     * then closes the more-actions menu.
     */
    override fun invoke() {
        model.showPreAuthInputDialog.value = true
        model.barTabPreAuthOperation =
            BarTabAfterIncreasePreAuthOperationModel(
                successOperation = RefreshOnSuccessAction(model),
                cancelOperation = RefreshOnCloseAction(model),
                srcEvent = ""
            )
        model.showMoreMenu.value = false
    }
}
