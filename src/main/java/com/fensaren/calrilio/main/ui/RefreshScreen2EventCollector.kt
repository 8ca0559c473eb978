package com.fensaren.calrilio.main.ui

import cds.CdsCache
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class RefreshScreen2EventCollector(val scope: CoroutineScope, private val activity: MainActivity) :
    FlowCollector<EventModel> {
    /**
     * Every event triggers the refresh, whatever its event name.
     */
    override suspend fun emit(value: EventModel) {
        // Re-set the current value so its observers refresh
        activity.mainViewModel.screen2State().update(activity.mainViewModel.screen2State().current())
        // Clearing before refilling keeps the list an exact copy of the cache, without duplicates.
        activity.mainViewModel.screen2Items().clear()
        activity.mainViewModel.screen2Items().addAll(CdsCache.instance.list)
    }
}
