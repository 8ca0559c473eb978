package instore.history.ui

import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

internal class SendSmsPhoneAction(
    private val model: OrderOperationViewModel,
) : (String) -> Unit {
    /**
     * Clears the missing-phone flag before sending the SMS receipt to the phone entered.
     */
    override fun invoke(phone: String) {
        model.showSmsPhoneMissing.value = false
        model.confirmSmsReceipt(phone, {}, {})
    }
}
