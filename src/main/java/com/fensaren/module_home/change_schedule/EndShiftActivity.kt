/*
 * Runs the start-shift and end-shift cash-count screen. Router-injected JSON text is parsed in
 * onCreate into the cash counting config, the selected shift and the role, which seed
 * ShiftManagementViewModel and ShiftViewModel before the UI is set. The isEnd flag picks the flow:
 * when true, shift detail reports load and an expected cash figure is derived; when false, the
 * entered cash opens a dialog and a new shift starts. EndShiftScreen gets both view models' state
 * plus callbacks that send each user action back to them.
 */
package com.fensaren.module_home.change_schedule

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel
import com.fensaren.data.change_schedule.model.CashCounting
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_home.change_schedule.ui.EndShiftScreen
import com.fensaren.module_home.change_schedule.view_model.ShiftManagementViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.therouter.router.Autowired
import dagger.hilt.android.AndroidEntryPoint
import ext.orFalse
import endofday.report.EndOfDayReportBuilder

@AndroidEntryPoint
class EndShiftActivity : ComponentActivity() {
    /**
     * The router fills these fields under the names in each annotation before onCreate reads them;
     * role, shiftInfo and cashCountConfig hold JSON text, not objects.
     */
    @Autowired(name = "role") @JvmField var roleStr = ""
    @Autowired(name = "isEnd")  @JvmField var isEnd: Boolean? = false
    @Autowired(name = "shiftInfo") @JvmField var shiftInfoStr: String? = null
    @Autowired(name = "cashCountConfig") @JvmField var cashCountConfigStr: String? = null
    /**
     * Subtracted from the calculated expected cash; the default of 0 leaves that figure unchanged.
     */
    @Autowired(name = "ccTipsPayOut") @JvmField var ccTipsPayOut = 0L

    val shiftManagementViewModel: ShiftManagementViewModel by viewModels()
    private val shiftViewModel: ShiftViewModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val cashCountConfig = GsonUtils.fromJson(cashCountConfigStr, CashCounting::class.java)
        val shiftInfoItemModel = GsonUtils.fromJson(shiftInfoStr, ShiftInfoItemModel::class.java)
        val role = GsonUtils.fromJson(roleStr, AttendanceStatusRoleModel::class.java)
        //初始化 end shift 流程
        shiftManagementViewModel.loadingFlag.value = isEnd.orFalse()
        shiftManagementViewModel.selectedShiftState.value = shiftInfoItemModel
        shiftViewModel.updateRole(role)
        shiftViewModel.loadGiftCardAndShopState()
        // Reports are fetched only in the end flow, which is also the only case where the loading
        // flag above is set to true.
        if (isEnd.orFalse()) shiftViewModel.loadShiftDetailReports(listOf(shiftInfoItemModel.id))

        setContent {
            // Reading batchState.value inside composition recomputes this figure when the batch
            // changes. For example, a calculated 50000 with ccTipsPayOut 1200 gives 48800. A null
            // calculation, or the start flow, gives null.
            val expectedCash = if (isEnd.orFalse()) EndOfDayReportBuilder.calculateExpectedCash(
                shiftViewModel.batchState.value,
                shiftInfoItemModel.cashDrawerSummary?.startCash
            )?.minus(ccTipsPayOut) else null
            EndShiftScreen(
                shiftManagementViewModel = shiftManagementViewModel,
                cashCounting = cashCountConfig!!,
                expectedCash = expectedCash,
                enabled = shiftViewModel.settleEnabled,
                onRetry = { shiftViewModel.loadShiftDetailReports(listOf(shiftInfoItemModel.id), true) },
                dismiss = { finish() },
                onConfirmCash = { actualCash ->
                    if (isEnd.orFalse()){
                        // Offline, the shift ends at once with the counted amount, and nothing
                        // happens if no expected cash is known. Online, the amount is stored and
                        // confirmed through the view model instead.
                        if(shiftManagementViewModel.isOfflineMode){
                            expectedCash?.let { shiftManagementViewModel.endShift(actualCash, it, shiftInfoItemModel.id) }
                        }else{
                            shiftManagementViewModel.setActualCashAndConfirm(actualCash)
                        }
                    }else{
                        shiftManagementViewModel.openCashDialog(actualCash)
                    }
                },
                onEndShift = { signature ->
                    expectedCash?.let { shiftManagementViewModel.endShift(signature, it, shiftInfoItemModel.id) }
                },
                onPrint = {
                    shiftViewModel.printShift(shiftInfoItemModel.id, null, expectedCash, ccTipsPayOut){
                        finish()
                    }
                },
                refreshPin = {
                    shiftManagementViewModel.reloadPrintData(this, showLoading = true)
                },
                onStartShift = { signature ->
                    val cashInput = shiftManagementViewModel.actualCashInputState.value
                    shiftViewModel.startShift(cashInput) {
                        // Runs once startShift invokes its callback: it clears the cash dialog
                        // flag, then closes the activity.
                        shiftManagementViewModel.dismissCashDialogFlag()
                        finish()
                    }
                },
            )
        }
    }

    /**
     * Adds nothing to the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }
}
