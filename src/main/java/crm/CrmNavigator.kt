/*
 * Opens the CRM NFC scan page through Router, passing the channel name, which may be null, as an
 * extra.
 */
package crm

import app.router.Router

object CrmNavigator {
    /**
     * 导航到NFC扫描页面
     * @param channelName 渠道名称
     */
    fun navigateToNfcScan(channelName: String?) {
        Router.helper.build("/module_crm/nfc_scan_page")
            .withString("channel_name", channelName)
            .navigation()
    }
}
