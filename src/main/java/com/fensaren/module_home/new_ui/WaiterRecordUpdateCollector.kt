/*
 * Updates a record when an event named call_waiter_update_record arrives and ignores every other
 * event name.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.flow.FlowCollector
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope

class WaiterRecordUpdateCollector(val scope: CoroutineScope, val fragment: NewHomeFragment): FlowCollector<EventModel> {
    override suspend fun emit(value: EventModel) {
        when (value.event) {
            "call_waiter_update_record" -> {
                // Whatever type data has, upDateRecord receives its toString() text.
                fragment.fenveTixViewModel.upDateRecord(value.data.toString())
            }
        }
    }
}
