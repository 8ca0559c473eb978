/*
 * Handles main-screen events for the activity. Auto batch settlement settings are copied into the
 * shift view model's state and the shift is restarted with them. When an auto settlement error has
 * been dealt with, the current time is stamped as the last auto settlement time. Page events
 * switch pages or open a web page. Each payload is cast without a check for its event, so a
 * payload of the wrong type throws ClassCastException out of emit.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.MainChangePageEventModel
import java.util.Calendar
import kotlinx.coroutines.flow.FlowCollector

class MainEventCollector(val activity: MainActivity) : FlowCollector<EventModel>{
    override suspend fun emit(value: EventModel) {
        when(value.event){
            "main_event_auto_batch_settlement_config" -> {
                (activity.shiftViewModel.autoBatchSettlementState.value).enable = (value.data as AutoBatchSettlementSettingModel).enable
                (activity.shiftViewModel.autoBatchSettlementState.value).time = (value.data as AutoBatchSettlementSettingModel).time
                // startShift reads enable and time back from the state just written, so it runs
                // with the new settings rather than the previous ones.
                activity.shiftViewModel.startShift(activity, activity.shiftViewModel.autoBatchSettlementState.value.enable, activity.shiftViewModel.autoBatchSettlementState.value.time)
            }

            "main_event_auto_batch_settlement_error_dealed" -> {
                (activity.shiftViewModel.autoBatchSettlementState.value).lastAutoSettlementTime = Calendar.getInstance().time
            }

            "main_event_change_page" -> {
                // Every page-change event reaches the work bench refresh at the end, even when the
                // page name matches no case.
                val model = value.data as MainChangePageEventModel
                when (model.mainPage) {
                    "home" -> {
                        activity.mainViewModel.changePage("home")
                    }

                    "cash drawer" -> {
                        activity.mainViewModel.changePage("cash drawer")
                    }

                    "web_page" -> {
                        // A null or blank URL opens nothing, but the refresh below still runs.
                        if (!model.webPageUrl.isNullOrBlank()) {
                            activity.mainViewModel.openWebPage(model.webPageUrl!!)
                        }
                    }

                    "order_record" -> {
                        // order_record has no page of its own here and lands on home, the same as
                        // "home".
                        activity.mainViewModel.changePage("home")
                    }
                }
                activity.workBenchViewModel.refresh()
            }
        }
    }
}
