/*
 * Handles store events from a flow. Null events are ignored. "table" refreshes the table list, and
 * "operate_setting" reloads the e-invoice setting before refreshing settings. Any other event name
 * is ignored.
 */
package com.fensaren.module_table.view_model

import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.FlowCollector

internal class StoreEventCollector(private val viewModel: TableViewModel) : FlowCollector<EventModel?> {
    override suspend fun emit(value: EventModel?) {
        value ?: return
        when (value.event) {
            "table" -> {
                viewModel.refreshTableList()
            }
            "operate_setting" -> {
                ShopUtil.loadEInvoiceSetting(viewModel.shopRepository, false)
                viewModel.refreshSetting()
            }
        }
    }
}
