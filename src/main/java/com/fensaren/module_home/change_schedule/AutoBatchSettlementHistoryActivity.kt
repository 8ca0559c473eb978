/*
 * Shows auto batch settlement history, switching between a list view and a detail view depending
 * on whether the view model holds detail state, while the view model observes this activity's
 * lifecycle.
 */
package com.fensaren.module_home.change_schedule

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_home.change_schedule.view_model.AutoBatchSettlementHistoryViewModel
import dagger.hilt.android.AndroidEntryPoint
import settlement.history.ui.AutoBatchSettlementHistoryView
import settlement.history.ui.ServerSettlementHistoryView

@AndroidEntryPoint
@Route(path = "/module_home/path_auto_batch_settlement")
class AutoBatchSettlementHistoryActivity : Hilt_AutoBatchSettlementHistoryActivity() {
    private val viewModel: AutoBatchSettlementHistoryViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before content is set, so the view model receives this activity's lifecycle
        // callbacks.
        lifecycle.addObserver(viewModel)

        setContent {
            // A non-null detail state selects the detail view; null falls back to the list.
            if (viewModel.detailState.value != null) {
                //詳細
                ServerSettlementHistoryView()
            } else {
                //リスト
                AutoBatchSettlementHistoryView()
            }
        }
    }
}
