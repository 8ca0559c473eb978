package com.fensaren.module_home.new_ui

import kotlinx.coroutines.flow.FlowCollector
import com.fensaren.export_db.entity.CustomData
import kotlinx.coroutines.CoroutineScope

class CustomDataCollector(val scope: CoroutineScope, val fragment: NewHomeFragment): FlowCollector<CustomData> {
    override suspend fun emit(value: CustomData) {
        // The emitted CustomData is not read; each emission recounts and refreshes the orders and
        // may play a sound.
        fragment.newHomeViewModel.getOrderProcessingCountModel()
        fragment.newHomeViewModel.refreshOrder()
        if (fragment.newHomeViewModel.notificationSound) {
            fragment.mediaPlayer.start()
        }
    }
}
