/*
 * Stateless callback that opens NFC scan on the crm_event_choose_customer channel.
 */
package milaNix

import crm.CrmNavigator

object ChooseCustomerNfcScanAction : () -> Unit {
    override fun invoke() {
        CrmNavigator.navigateToNfcScan(
            channelName = "crm_event_choose_customer"
        )
    }
}
