package com.fensaren.module_home.new_ui

import kotlinx.coroutines.flow.FlowCollector
import com.fensaren.module_common.model.EventModel

class SettingsEventCollector(val fragment: NewHomeFragment): FlowCollector<EventModel?> {
    override suspend fun emit(value: EventModel?) {
        // A null model or any event not listed here is ignored; all five settings events trigger
        // the same initPage(true) reload.
        when (value?.event) {
            "shop_setting" -> {
                fragment.newHomeViewModel.initPage(true)
            }
            "e_invoice_setting" -> {
                fragment.newHomeViewModel.initPage(true)
            }
            "payment_setting" -> {
                fragment.newHomeViewModel.initPage(true)
            }
            "shift_setting" -> {
                fragment.newHomeViewModel.initPage(true)
            }
            "operate_setting" -> {
                fragment.newHomeViewModel.initPage(true)
            }
        }
    }
}
