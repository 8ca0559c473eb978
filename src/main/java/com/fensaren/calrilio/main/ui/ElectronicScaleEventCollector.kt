/*
 * Dispatches electronic scale events to the activity's electronicScaleViewModel, choosing the call
 * from the event name. Events with other names are ignored.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import ext.orFalse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class ElectronicScaleEventCollector(val scope: CoroutineScope, val activity: MainActivity) :
    FlowCollector<EventModel> {
    override suspend fun emit(model: EventModel) {
        when (model.event) {
            "event_electronic_scale" -> {
                // A missing or non-Boolean payload becomes false through the safe cast and
                // orFalse. For example, a String payload calls loadAndConnect with false.
                activity.electronicScaleViewModel.loadAndConnect(
                    activity,
                    (model.data as? Boolean).orFalse()
                )
            }

            "event_electronic_scale_enable" -> {
                // A non-Boolean payload skips setEnable entirely instead of defaulting to false,
                // unlike the load event above.
                if (model.data is Boolean) {
                    activity.electronicScaleViewModel.setEnable(model.data as Boolean)
                }
            }

            "event_electronic_scale_tare" -> {
                activity.electronicScaleViewModel.onPause(activity)
            }

            "event_electronic_scale_zero" -> {
                activity.electronicScaleViewModel.onDestroy(activity)
            }
        }
    }
}
