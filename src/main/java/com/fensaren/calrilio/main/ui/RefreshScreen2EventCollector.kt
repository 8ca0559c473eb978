/*
 * On every event, whatever its content, nudges screen2Step's observers and then reloads the view
 * model's CDS list from CDSManager.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.data.cds.CDSManager
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class RefreshScreen2EventCollector(val scope: CoroutineScope, private val activity: MainActivity) :
    FlowCollector<EventModel> {
    override suspend fun emit(value: EventModel) {
        // Re-set the current value so its observers refresh
        activity.mainViewModel.screen2Step.value = activity.mainViewModel.screen2Step.value
        // Clearing first keeps the old entries from remaining alongside the newly fetched ones.
        activity.mainViewModel.cdsList.clear()
        activity.mainViewModel.cdsList.addAll(CDSManager.getCDSList())
    }
}
