/*
 * Runs the Compose screen for managing shifts: a shift list on the left, that shift's detail or
 * the all-shifts aggregate on the right, and a dialog for paying out credit card tips when a shift
 * ends. ShiftViewModel supplies the list, the aggregate shift and the ongoing flag.
 * ShiftManagementViewModel holds the selection and the dialog amounts. Starting a shift goes
 * through startShift, which either calls beginShift directly or asks calcRemainingCash and may
 * open the dialog, whose confirm calls beginShift with the payout amount. onCreate loads settings,
 * sets content and subscribes to EventHub. Later resumes reload settings.
 */
package com.fensaren.module_home.change_schedule

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import attendance.AttendanceStateStore
import com.fensaren.data.change_schedule.model.CashCounting
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.getoff.IxriToViewModel
import com.fensaren.module_home.change_schedule.ui.ShiftListPage
import com.fensaren.module_home.change_schedule.ui.shiftDetailPage
import com.fensaren.module_home.change_schedule.ui.view.CreditCardTipsPayDialog
import com.fensaren.module_home.change_schedule.view_model.ShiftManagementViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import dagger.hilt.android.AndroidEntryPoint
import debug.DebugFlags
import event.AppEventHub
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import reporting.ErrorReporter
import endofday.report.EndOfDayReportBuilder
import session.SessionManager
import theme.AppColorSet
import ui.common.TitleBar
import java.util.concurrent.CancellationException

@AndroidEntryPoint
class ShiftManagementActivity : Hilt_ShiftManagementActivity() {

    /**
     * Read when the start button is tapped and saved as the session role. It starts empty, so that
     * empty string is what gets saved unless something sets it first.
     */
    var role: String = ""
        
    /**
     * Holds the selected shift and all end-shift dialog state. onCreate registers it as a
     * lifecycle observer.
     */
    val managementViewModel: ShiftManagementViewModel by viewModels()
    private val shiftViewModel: ShiftViewModel by viewModels()
    private val ixriToViewModel: IxriToViewModel by viewModels()

    /**
     * Lets onResume skip the first call, because onCreate has already loaded settings.
     */
    private var firstResume = true



    /**
     * Lays out the list and the detail panes side by side. The detail pane shows the selected
     * shift, or the aggregate when nothing is selected.
     */
    @Composable
    fun ShiftManagementContent(
        shifts: List<ShiftInfoItemModel>,
        selectedShift: ShiftInfoItemModel?,
        selectAllShift: ShiftInfoItemModel?,
        onShiftSelected: (ShiftInfoItemModel?) -> Unit,
        onStartShift: () -> Unit,
        onSaveShift: () -> Unit,
    ) {
        // When no single shift is selected, the aggregate is shown. Both can be null, and then the
        // detail page gets null.
        val shiftInfo = selectedShift ?: selectAllShift
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // 左侧：班次列表
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(0.dp)
                    .weight(0.32f)
            ) {
                // The zero width is overridden by weight, so the list takes 32% of the row and the
                // detail takes 68%.
                ShiftListPage(shifts, selectedShift, onShiftSelected, onStartShift)
            }
            // 中间：间隔
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(1.dp)
                    .background(Color(0xFF404050))
            )
            // 右侧：班次详情
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(0.dp)
                    .weight(0.68f),
                contentAlignment = Alignment.TopStart
            ) {
                // The boolean tells the detail page that the aggregate is in view. Refresh passes
                // a null id in that case, together with whatever shiftInfo is showing.
                shiftDetailPage(
                    shiftInfo,
                    selectedShift == null,
                    shifts,
                    { onSaveShift() },
                    { shiftViewModel.refreshShiftDetail(selectedShift?.id, shiftInfo) }
                )
            }
        }
    }

    @Composable
    fun ShiftManagementPage() {
        val shifts = shiftViewModel.shiftList
        val selectAllShift = shiftViewModel.selectAllState.value
        // An ongoing flag with an empty list still counts as no ongoing shift.
        val hasOngoingShift = shiftViewModel.ongoingShiftsState.value && shifts.isNotEmpty()
        // The aggregate is preferred only when there is an ongoing shift and the view model has an
        // aggregate entry.
        val isSelectAll = hasOngoingShift && selectAllShift != null

        fun updateSelectedShift(selected: ShiftInfoItemModel?) {
            // Update the ViewModel's selectedShiftState
            val currentSelected: ShiftInfoItemModel? = managementViewModel.selectedShiftState.value
            // Writes only when the id changes, or when the id matches but equals() differs, as
            // with a refreshed copy of the same shift. Identical values are not rewritten, so
            // state observers are not triggered again.
            if (currentSelected?.id != selected?.id || (selected != null && currentSelected != selected)) {
                managementViewModel.selectedShiftState.value = selected
            }
        }

        // Set to true when the user picks the aggregate entry (a null selection), so that the
        // derivation below keeps showing the aggregate instead of falling back to the first shift.
        val isSelectAllDismiss = remember {
            mutableStateOf(false)
        }
        val currentSelected = managementViewModel.selectedShiftState.value
        // Example with shifts [A, B]. A stored selection of B resolves to the B instance from the
        // current list. With no stored selection and isSelectAll false, A is chosen. With
        // isSelectAll true, the result is null, which means the aggregate. Once the user has
        // picked the aggregate and a shift is ongoing, the result is always null.
        val selectedShiftState: ShiftInfoItemModel? =
            if (!isSelectAllDismiss.value || !hasOngoingShift) {
                if (currentSelected != null && shifts.any { it.id == currentSelected.id }) {
                    shifts.first { it.id == currentSelected.id }
                } else if (!isSelectAll && shifts.isNotEmpty()) {
                    shifts.first()
                } else {
                    null
                }
            } else {
                null
            }

        // Runs after each composition, writing the derived selection back to the view model. The
        // dialog confirm and the event collector read the selection there.
        SideEffect {
            updateSelectedShift(selectedShiftState)
        }


        // Ui
        Box(modifier = Modifier
            .fillMaxSize()
            .background(AppColorSet.background),
            contentAlignment = Alignment.TopStart) {

            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Box(
                    modifier = Modifier
                        .height(60.dp)
                        .fillMaxWidth()
                        .background(AppColorSet.background),
                    contentAlignment = Alignment.Center
                ) {
                    TitleBar(stringResource(R.string.shift_shift), back = true,
                        onBack = {
                            onBackPressed()
                        })
                }
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // toList() passes a snapshot, so the panes do not hold the live state list.
                    ShiftManagementContent(
                        shifts = shifts.toList(),
                        selectedShift = selectedShiftState,
                        selectAllShift = shiftViewModel.selectAllState.value,
                        onShiftSelected = {
                            isSelectAllDismiss.value = (it == null)
                            managementViewModel.selectedShiftState.value = it
                        },
                        onStartShift = {
                            role.run {
                                // Saves the activity's role field through SessionManager; nothing
                                // else happens on this tap.
                                beginShiftRole(this)
                            }
                        },
                        onSaveShift = {
                            startShift(selectedShiftState)

                        }
                    )
                }
            }
            // End Shift Prompt Dialog
            val showShiftEndPromptDialog = managementViewModel.showPromptState.value
            // Filled in by prepareShiftEnd and read again on confirm as the amount to pay out.
            val remainCash = managementViewModel.amountState.value
            val expectCash = managementViewModel.expectedCashState.value
            val tipsList = managementViewModel.creditCardTipsList
            val totalTips = managementViewModel.totalTipsState.value

            // Reload only dismisses the dialog. Confirm pays out the current amount, then
            // refreshes the selected shift's detail report and the settings, and begins the shift
            // with that payout.
            CreditCardTipsPayDialog(
                show = showShiftEndPromptDialog,
                remainingCash = remainCash,
                expectedCash = expectCash,
                creditCardTips = tipsList,
                totalTips = totalTips,
                onReloadClick = {
                    managementViewModel.dismissShowPrompt()
                },
                onConfirmPayClick = {
                    val selectedShif = managementViewModel.selectedShiftState.value
                    managementViewModel.payOutCreditCardTips(managementViewModel.amountState.value) {
                        // Uses the selection captured when confirm was tapped, not whatever is
                        // selected when the payout callback runs. A blank or null id skips the
                        // report reload.
                        selectedShif?.id?.let {
                            if (it.isNotBlank()) {
                                shiftViewModel.loadShiftDetailReports(listOf(it), true)
                            }
                        }
                        shiftViewModel.loadSettings()
                        beginShift(selectedShif, managementViewModel.amountState.value)
                    }
                }
            )
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }


    fun beginShiftRole(roleStr: String) {
        SessionManager.saveRole(roleStr)
    }
    /*
    * start shift..
    */
    fun startShift(shiftInfo: ShiftInfoItemModel?) {
        // With no shift to start, nothing happens: no settlement flag, no callback and no session
        // change.
        shiftInfo ?: return
        // Unrecorded orders count only when PriceFormatter is enabled. Missing tips count as 0.
        val unSettlementOrder = if (PriceFormatter.isEnabled()) shiftInfo.tips?.un_record_orders ?: 0L else 0L
        if (unSettlementOrder > 0L) {
            // With unrecorded orders, the settlement flag is set. Otherwise the afterGetOffState
            // callback runs if one is registered.
            shiftViewModel.setSettlementDone(true)
        } else {
            shiftViewModel.afterGetOffAction?.let {
                it()
            }
        }
        val shiftStatistics = shiftViewModel.batchState.value
        val totalTips = EndOfDayReportBuilder.calculateTipsTotal(shiftStatistics)
        // The dialog path is used only while attendance is active and the batch tips total is
        // above zero. Example: a total of 1500 with a remaining cash of 0 begins the shift
        // directly. A remaining cash of 800 calls prepareShiftEnd(800, expectedCash, id), which
        // opens the dialog instead.
        if (AttendanceStateStore.isActive() && totalTips > 0L) {
            val expectedCash = EndOfDayReportBuilder.calculateExpectedCash(shiftStatistics, shiftInfo.cashDrawerSummary?.startCash)
            // A missing start time is sent as 0.
            managementViewModel.calcRemainingCash(shiftInfo.id, shiftInfo.startTime ?: 0L, totalTips) {
                if (it <= 0L) {
                    beginShift(shiftInfo)
                } else {
                    managementViewModel.prepareShiftEnd(it, expectedCash, shiftInfo.id)
                }
            }
        } else {
            beginShift(shiftInfo)

        }
    }

    /**
     * The payout defaults to 0 for paths that skip the dialog. When no cash register counting
     * setting is loaded, a default CashCounting is used. A null shift starts nothing.
     */
    fun beginShift(shiftInfo: ShiftInfoItemModel?, ccTipsPayOut: Long = 0L) {
        val cashCounting = AttendanceStateStore.shiftSettingState.value?.cashRegisterCounting ?: CashCounting(null, "", false)
        shiftInfo?.let {
            SessionManager.beginShiftWith(cashCounting, shiftInfo, ccTipsPayOut)
        }
    }


    // A shift id emitted here clears the matching selection.
    fun subscribeShiftStatus() {
        // Events are untyped, so each value is checked at runtime below.
        val shiftEvents: Flow<Any?> = AppEventHub.eventFlow
        // Bound to the activity's lifecycleScope, so collection stops when the activity is
        // destroyed. It is called once, from onCreate. Each further call would add another
        // collector.
        lifecycleScope.launch {
            shiftEvents.collect { value ->
                if (DebugFlags.isEnabled()) {
                    // Debug builds log each event's name, or its toString, together with the
                    // current stack.
                    val event = if (value is EventModel) value.event ?: "" else value.toString()
                    ErrorReporter.log(
                        "DEBUG.collected",
                        "<-- collected " + event + " in " + ErrorReporter.stackTrace(),
                        isDebug = true
                    )
                }
                try {
                    // A non-String, non-null event throws a ClassCastException here. It is caught
                    // below, logged and uploaded, and the selection is left alone. A null event
                    // matches only a selection that is empty or has a null id.
                    val shiftId = value as String?
                    if (managementViewModel.selectedShiftState.value?.id == shiftId) {
                        managementViewModel.selectedShiftState.value = null
                    }
                } catch (e: Exception) {
                    // Labelled as a cancellation only when neither the exception nor its cause is
                    // anything other than a CancellationException.
                    val isCancellation = e is CancellationException &&
                        (e.cause == null || e.cause is CancellationException)
                    ErrorReporter.log(
                        if (isCancellation) "Cancellation" else "Exception",
                        mapOf(
                            "func" to "collectWithLifecycle",
                            "exception" to e.javaClass.simpleName,
                            "msg" to (e.message ?: "null"),
                            "data1" to (if (value != null) value.javaClass.simpleName else "null"),
                            "data2" to (if (value is EventModel) value.event else value.toString()),
                            "stackTrace" to ErrorReporter.stackTrace()
                        ),
                        isDebug = false,
                        upload = true
                    )
                }
            }
        }
    }
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before content is set, so the view model observes this activity's lifecycle
        // events from here on.
        lifecycle.addObserver(managementViewModel)
        // Settings start loading before the first composition. onResume relies on this and skips
        // its own load the first time.
        shiftViewModel.loadSettings()
        setContent {
            ShiftManagementPage()
        }
        // Loads the end-of-day status after content is set. Event subscription starts last.
        shiftViewModel.checkEndOfDayStatus()
        subscribeShiftStatus()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onResume() {
        super.onResume()
        // The first resume follows onCreate directly, so its reload would duplicate the one
        // already requested.
        if (firstResume) {
            firstResume = false
            return
        }

        // Settings are reloaded whenever the screen comes back to the foreground, for example
        // after returning from another activity.
        shiftViewModel.loadSettings()
    }
}
