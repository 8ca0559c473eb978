package receipt

import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.module_checkout.view_model.BillViewModel

/**
 * The paid bill's SMS receipt: the receipt of [checkoutRecordId] goes to the bill's customer. With
 * a number on record the cashier is asked whether it goes there, otherwise a number is asked for.
 */
fun sendSmsReceipt(
    model: BillViewModel,
    checkoutRecordId: String,
    storeId: String,
    phone: String?,
    name: String?,
) {
    model.updateSmsReceiptModel(
        OrderSendSmsReceiptModel(
            checkout_record_id = checkoutRecordId,
            order_id = model.orderId,
            phone_number = phone.orEmpty().filter { it.isDigit() },
            shop_id = storeId,
            customer_name = name,
        )
    )
    if (model.smsReceiptModel().phone_number.isNotEmpty()) {
        model.alreadyPhoneDialogVisible().value = true
    } else {
        model.phoneInputDialogVisible().value = true
    }
}
