/*
 * Drives the workbench trial guide from trial_event_guide_dialog events whose data carries a step
 * code, and ignores other events and codes.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class TrialGuideEventCollector(
    private val scope: CoroutineScope,
    private val activity: MainActivity
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val eventModel = value as EventModel
        if (eventModel.event == "trial_event_guide_dialog") {
            val s= eventModel.data
            // Data is compared by equality with Int values. For example, -1 selects the home tab
            // and then closes the guide, 2 continues it, and 5 advances it to step five.
            if (s == -1) {
                activity.mainViewModel.selectTab("home")
                activity.workBenchViewModel.closeTrialGuide()
            } else if (s == 2) {
                activity.workBenchViewModel.continueGuide()
            } else if (s == 5) {
                activity.workBenchViewModel.advanceGuideToStepFive()
            }
        }
    }
}
