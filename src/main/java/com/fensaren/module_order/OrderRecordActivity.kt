/*
 * Hosts the order record screen: it renders the Compose page, has the view model load its data,
 * and then listens on three separate event flows while the activity lives. A resume event restarts
 * pending polling, a tab-close event reloads the data, and a jump event selects the completed
 * in-store orders tab.
 */
package com.fensaren.module_order

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.data.delivery.common.service.PollService
import dagger.hilt.android.AndroidEntryPoint
import app.event2.EventFlowHolder
import app.eventflow.ToastState
import kotlinx.coroutines.launch
import app.orderrecord.OrderRecordPage

@Route(path = "/module_order/order_record_activity")
@AndroidEntryPoint
class OrderRecordActivity : Hilt_OrderRecordActivity() {
    val viewModel: OrderRecordViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { OrderRecordPage(this) }
        viewModel.initData()

        // Each collector gets its own coroutine because collect suspends until cancelled, and all
        // three stop when the lifecycle scope ends.
        lifecycleScope.launch {
            ToastState.eventFlow.collect {
                when (it.event) {
                    "main_event_resume_data" -> {
                        PollService.resumePending(this@OrderRecordActivity)
                    }
                }
            }
        }

        lifecycleScope.launch {
            EventFlowHolder.eventFlow.collect {
                when (it.event) {
                    "event_delivery_close_tab" -> {
                        viewModel.reload()
                    }
                }
            }
        }

        lifecycleScope.launch {
            // This is the `app.refresh` package holder, not the `app.event2` one collected above.
            app.refresh.EventFlowHolder.eventFlow.collect {
                // Null emissions on this flow are skipped.
                it ?: return@collect

                when (it.event) {
                    "event_jump_in_store_orders" -> {
                        // Switch to the completed in-store orders tab when it is present
                        if (viewModel.tabKeys().contains("in_store_completed_orders")) {
                            // With keys [a, in_store_completed_orders], index 1 is selected; the
                            // contains check keeps indexOf from ever yielding -1 here.
                            viewModel.selectedTabIndex().value = viewModel.tabKeys()
                                .indexOf("in_store_completed_orders")
                        }
                    }
                }
            }
        }
    }
}
