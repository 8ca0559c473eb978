package com.fensaren.module_table.ui.moveTable

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.module_home.call_waiter.FenveTixViewModel
import com.fensaren.module_table.R
import com.fensaren.module_table.view_model.TableViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import table.ui.TableActivityScreen

/**
 * Moving an order to another table (route "/module_table/move_table_page", opened from the
 * order detail's menu by TableNavigator.navigateToMoveTable): the table page in move mode, which
 * lists the other tables ("tableId", the order's own table, is left out) and moves the order
 * ("orderId") onto the one picked. A move that the server takes closes the page; a refused one
 * shows its failure and leaves the page open.
 */
@Route(path = "/module_table/move_table_page")
@AndroidEntryPoint
class MoveTableActivity : Hilt_MoveTableActivity() {

    private val tableViewModel by viewModels<TableViewModel>()
    private val fenveTixViewModel by viewModels<FenveTixViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tableViewModel.initMoveTable(intent.getStringExtra("orderId").orEmpty())
        tableViewModel.initPage(
            initialTableId = intent.getStringExtra("tableId"),
            tableStatus = intent.getStringExtra("tableStatus")
        )
        fenveTixViewModel.getFenveTixUnHandledAmount()
        setContent {
            TableActivityScreen.TableContentView(tableViewModel, this)
        }
        lifecycleScope.launch {
            tableViewModel.eventFlow.collect { event ->
                val data = event?.data
                when (event?.event) {
                    "event_success" -> finish()
                    "event_fail" -> {
                        if (data == null) {
                            ToastUtils.showShort(R.string.common_fail)
                        } else {
                            ToastUtils.showShort(data.toString())
                        }
                    }
                }
            }
        }
    }
}
