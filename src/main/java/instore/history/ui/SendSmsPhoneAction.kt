package instore.history.ui

import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

internal class SendSmsPhoneAction(
    private val model: OrderOperationViewModel,
) : (String) -> Unit {
    /**
     * Clears the missing-phone flag before handing the phone to cancelAdyenTransactionOf.
     */
    override fun invoke(phone: String) {
        model.showSmsPhoneMissing.value = false
        model.cancelAdyenTransactionOf(phone)
    }
}
