/*
 * Routes events from the app event hub to MainActivity's view models. Each EventModel's event
 * string picks a branch, which reads its payload from data and calls the matching view model or
 * activity method. The handler keeps no state of its own: all state lives in the activity's view
 * models, which it reaches through the activity passed in. Unknown event strings and unknown page
 * names are ignored.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.MainChangePageEventModel
import kotlinx.coroutines.flow.FlowCollector
import java.util.Calendar

internal class MainEventHandler(
    private val activity: MainActivity
) : FlowCollector<EventModel> {
    /**
     * Each collected value is handled to completion before emit returns and the flow can deliver
     * the next one.
     */
    override suspend fun emit(value: EventModel) {
        handleEvent(value)
    }

    private fun handleEvent(event: EventModel) {
        when (event.event) {
            "main_event_change_page" -> {
                // For this event, data must be a MainChangePageEventModel; any other type makes
                // this cast throw.
                val pageEvent = event.data as MainChangePageEventModel
                when (pageEvent.mainPage) {
                    "home" -> {
                        activity.mainViewModel.navigateTo("home")
                    }
                    // The order record page is shown inside the home page.
                    "order_record" -> {
                        activity.mainViewModel.navigateTo("home")
                    }
                    "cash drawer" -> {
                        activity.mainViewModel.navigateTo("cash drawer")
                    }
                    "web_page" -> {
                        // A null or blank URL opens nothing.
                        pageEvent.webPageUrl?.takeIf { it.isNotBlank() }?.let(activity.mainViewModel::openWebPage)
                    }
                }
                // Runs after every page change, including page names that match no branch: the work
                // bench closes over the page it opened.
                activity.v2WorkBenchViewModel.hideWorkBench()
            }
            "main_event_refresh_shop" -> {
                activity.mainViewModel.refreshShopVersion(false)
                activity.mainViewModel.startLocalPrinterStartupSync()
                activity.v2WorkBenchViewModel.hideWorkBench()
                activity.v2WorkBenchViewModel.initData()
            }
            "main_event_reload_config" -> {
                activity.mainViewModel.refreshShopSettings(false)
                activity.autoPrintViewModel.loadShopSettings()
                activity.v2WorkBenchViewModel.initData()
                activity.callerIdViewModel.loadConfig()
                activity.shiftViewModel.initAutoBatchSettlement(activity)
                activity.electronicScaleViewModel.resetScale(activity)
            }
            "main_event_auto_batch_settlement_error_dealed" -> {
                // Changes the current state object in place rather than assigning a new one to the
                // state.
                val settingModel = activity.shiftViewModel.autoBatchSettlementState.value
                settingModel.lastAutoSettlementTime = Calendar.getInstance().time
            }
            "main_event_auto_batch_settlement_config" -> {
                val settingModel = activity.shiftViewModel.autoBatchSettlementState.value
                // Both fields are copied first because the enableAutoSettlement call below reads
                // them back from this same state object.
                settingModel.enable = (event.data as AutoBatchSettlementSettingModel).enable
                settingModel.time = (event.data as AutoBatchSettlementSettingModel).time

                activity.shiftViewModel.enableAutoSettlement(
                    activity,
                    activity.shiftViewModel.autoBatchSettlementState.value.enable,
                    activity.shiftViewModel.autoBatchSettlementState.value.time
                )
            }
            "main_event_caller_id" -> {
                activity.setupCallerId()
            }
        }
    }
}
