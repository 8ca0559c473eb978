/*
 * Shows the settlement history list for its route as Compose content, then asks the view model to
 * load the first page.
 */
package com.fensaren.module_home.change_schedule

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_home.change_schedule.view_model.SettlementHistoryViewModel
import dagger.hilt.android.AndroidEntryPoint

@Route(path = "/module_home/path_settlement_history_list")
@AndroidEntryPoint
class SettlementHistoryActivity : Hilt_SettlementHistoryActivity() {

    //结算记录
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { settlementHistoryListScreen() }
        // The page load is requested after the screen is set, so the list starts from the view
        // model's initial state.
        settlementHistoryViewModel.initPage()
    }

    /**
     * Created lazily on first access in onCreate.
     */
    val settlementHistoryViewModel: SettlementHistoryViewModel by viewModels()

}
