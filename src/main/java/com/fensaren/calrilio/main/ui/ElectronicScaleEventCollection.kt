/*
 * Runs the electronic scale event stream through an ElectronicScaleEventCollector for this
 * activity. Invoking it suspends until the flow ends or the calling coroutine is cancelled.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class ElectronicScaleEventCollection(
    val flow: Flow<EventModel>,
    val activity: MainActivity
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(ElectronicScaleEventCollector(scope, activity = activity))
    }
}
