/*
 * Opens checkout-module pages by route path. Each function builds a request on Router.helper,
 * attaches its arguments as named extras and ends with navigation(). The functions share no state
 * and can be called in any order. Each destination reads its arguments by the exact key strings
 * used here, which are camelCase for some pages and snake_case for others.
 */
package checkout.navigation

import app.router.Router

object CheckoutRouter {

    fun openCheckout(
        orderId: String,
        isSeatOrder: Boolean,
        barTabName: String? = null
    ) {
        // barTabName defaults to null and is handed to withString unchanged when the caller omits
        // it.
        Router.helper.build("/module_checkout/checkout_page")
            .withString("orderId", orderId)
            .withBoolean("isSeatOrder", isSeatOrder)
            .withString("barTabName", barTabName)
            .navigation()
    }

    /**
     * preCheckoutRecordId defaults to an empty string, so this extra is attached on every call.
     */
    fun openCommonScan(scanType: String, preCheckoutRecordId: String = "") {
        Router.helper.build("/module_checkout/common_scan_page")
            .withString("scan_type", scanType)
            .withString("pre_checkout_record_id", preCheckoutRecordId)
            .navigation()
    }

    fun openOnlinePay(
        payType: String,
        orderId: String,
        payablePrice: Long,
        preCheckoutRecordId: String,
        checkoutRecordId: String
    ) {
        Router.helper.build("/module_checkout/online_pay")
            .withString("payType", payType)
            .withString("orderId", orderId)
            .withLong("payablePrice", payablePrice)
            .withString("preCheckoutRecordId", preCheckoutRecordId)
            .withString("checkoutRecordId", checkoutRecordId)
            .navigation()
    }

    fun openScanPage(channelName: String, payablePrice: Long, channelLogoUrl: String) {
        // The price goes out as a Long under payable_price, and the logo URL under channel_logo.
        Router.helper.build("/module_checkout/scan_page")
            .withString("channel_name", channelName)
            .withString("channel_logo", channelLogoUrl)
            .withLong("payable_price", payablePrice)
            .navigation()
    }
}
