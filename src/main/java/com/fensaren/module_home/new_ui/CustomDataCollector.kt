package com.fensaren.module_home.new_ui

import kotlinx.coroutines.flow.FlowCollector
import com.fensaren.export_db.entity.CustomData
import kotlinx.coroutines.CoroutineScope

class CustomDataCollector(val scope: CoroutineScope, val fragment: NewHomeFragment): FlowCollector<CustomData> {
    override suspend fun emit(value: CustomData) {
        // The emitted CustomData is not read; each emission reloads data, refreshes state and may
        // play a sound.
        fragment.newHomeViewModel.reloadCustomData()
        fragment.newHomeViewModel.refreshHomeState()
        if (fragment.newHomeViewModel.isSoundEnabled()) {
            fragment.mediaPlayer.start()
        }
    }
}
