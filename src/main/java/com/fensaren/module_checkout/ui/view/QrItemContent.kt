/*
 * Renders one QR payment cell for a grid position by matching the channel enum of items[index].
 * Each known channel gets its own icon, label and click action, and that action selects the
 * channel on the bill view model.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.data.shop.model.QRCodeChannelModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel

class QrItemContent(
    private val items: List<QRCodeChannelModel>,
    private val billViewModel: BillViewModel
) {
    @Composable
    fun invoke(item: LazyGridItemScope, index: Int) {
        val model: QRCodeChannelModel = items[index]
        val channel = model.enum
        // Unknown channels render nothing
        if (channel == "customerQRCode") {
            // customerQRCode pairs with the cashier-scan icon and text.
            QrPaymentItemView(
                iconRes = R.drawable.ic_checkout_cashier_qr_scan,
                text = stringResource(R.string.pay_cashier_qr_scan),
                onClick = CustomerQrAction(billViewModel)
            )
        } else if (channel == "merchantQRCode") {
            // merchantQRCode pairs with the customer-scan icon and text.
            QrPaymentItemView(
                iconRes = R.drawable.ic_checkout_customer_qr_scan,
                text = stringResource(R.string.pay_customer_qr_scan),
                onClick = MerchantQrAction(billViewModel)
            )
        }
    }
}
