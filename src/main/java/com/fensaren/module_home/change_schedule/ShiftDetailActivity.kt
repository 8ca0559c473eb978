package com.fensaren.module_home.change_schedule

import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import app.shiftdetail.ShiftDetailPage
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * 交接班详情: the current shift's detail page. AttendanceNavigator.openShiftDetail opens it, with
 * isAutoBatchSettlementError set when an auto batch settlement failed.
 */
@Route(path = "/module_home/shift_detail")
@AndroidEntryPoint
class ShiftDetailActivity : Hilt_ShiftDetailActivity() {

    val shiftViewModel: ShiftViewModel by viewModels()

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(shiftViewModel)
        setExitAnimClose()
        if (intent.getBooleanExtra("isAutoBatchSettlementError", false)) {
            shiftViewModel.autoBatchSettlementError().value = true
        }
        setContent {
            ShiftDetailPage(selected = true)
        }
        shiftViewModel.initShiftDetail()
    }
}
