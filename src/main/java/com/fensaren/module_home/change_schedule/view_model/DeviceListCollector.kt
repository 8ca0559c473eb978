/*
 * Mirrors each emitted device list into the view model's payDeviceList, replacing whatever it held
 * before.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.data.checkout.model.PayDeviceListItemModel
import kotlinx.coroutines.flow.FlowCollector

class DeviceListCollector(private val viewModel: ShiftViewModel) : FlowCollector<List<PayDeviceListItemModel>> {
    override suspend fun emit(value: List<PayDeviceListItemModel>) {
        viewModel.payDeviceList.apply {
            // Clearing first means an empty emission leaves the list empty.
            clear()
            addAll(value)
        }
    }
}
