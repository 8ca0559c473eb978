package com.fensaren.module_table.ui.tableList

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.refresh.OrderListRefresher
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.module_home.call_waiter.FenveTixViewModel
import com.fensaren.module_table.R
import com.fensaren.module_table.view_model.TableViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import table.ui.TableActivityScreen

/**
 * The table page as its own screen (route "/module_table/table_activity", opened by
 * TableNavigator.navigateToTable from the order entry): the same floor plan or list as the
 * embedded TableFragment, for the order type passed in the "orderType" extra.
 */
@Route(path = "/module_table/table_activity")
@AndroidEntryPoint
class TableActivity : Hilt_TableActivity() {

    private val tableViewModel by viewModels<TableViewModel>()
    private val fenveTixViewModel by viewModels<FenveTixViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tableViewModel.initPage(orderType = intent.getStringExtra("orderType"))
        fenveTixViewModel.getFenveTixUnHandledAmount()
        setContent {
            TableActivityScreen.TableContentView(tableViewModel, this)
        }
        collectEvent()
    }

    private fun collectEvent() {
        lifecycleScope.launch {
            tableViewModel.eventFlow.collect { event ->
                // As on the embedded page: a failure shows its text, or the generic failure.
                if (event != null && event.event == "event_fail") {
                    val data = event.data
                    if (data == null) {
                        ToastUtils.showShort(R.string.common_fail)
                    } else {
                        ToastUtils.showShort(data.toString())
                    }
                }
            }
        }
        lifecycleScope.launch {
            OrderListRefresher.refreshFlow.collect {
                if (it.event == "event_table_list_refresh") {
                    val args = it.data as? List<*>
                    if (!args.isNullOrEmpty()) {
                        tableViewModel.refreshTable(args.map { id -> id.toString() })
                    } else {
                        tableViewModel.refreshTableList(400)
                    }
                }
            }
        }
    }
}
