/*
 * Holds the screen state for a shift handover (交班) screen as Compose state holders, plain mutable
 * maps and lists, and one StateFlow for print dispatch progress. Composables read and write the
 * mutableStateOf and mutableStateListOf fields directly, and each read inside composition
 * subscribes that composable to later writes. From construction, the ViewModel collects a combined
 * report and device flow for as long as viewModelScope lives. Print dispatch moves through
 * ShiftPrintDispatchState in eventFlow. onPrintDispatchCompleted is the only code here that
 * changes that state, and it only ever sets FAILED.
 */
package com.fensaren.module_home.change_schedule.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.project_common.model.UpgradePopupModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import user.UserRepository

/**
 * 交班页面ViewModel
 */
class ShiftViewModel(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val printerRepository: PrinterRepository,
    private val orderRepository: OrderRepository,
    private val checkoutRepository: CheckoutRepository,
    private val barTabRepository: BarTabRepository,
    private val reportRepository: ReportRepository,
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * Equality uses shopId and the full list of shiftIds, and list order counts, so a key for
     * shiftIds ["a","b"] and a key for ["b","a"] are different entries in detailReportCache.
     */
    data class ShiftDetailReportCacheKey(val shopId: String, val shiftIds: List<String>)

    /**
     * These are the states that eventFlow can publish. eventFlow starts at IDLE, and the only
     * transition shown is to FAILED in onPrintDispatchCompleted.
     */
    enum class ShiftPrintDispatchState {
        IDLE,
        SUBMITTING,
        DISPATCHED,
        FAILED
    }

    /**
     * These fields are declared var, so the state holder itself can be replaced. A composable that
     * captured the old holder would not see writes made to the new one.
     */
    var isLoading = mutableStateOf(false)
    var isLoading2 = mutableStateOf(false)
    val hasData = mutableStateOf(false)
    val errorMessage2 = mutableStateOf(true)
    val shiftState = mutableStateOf<Any?>(null)
    val selectedShift = mutableStateOf(emptyMap<Any, Any>())
    val deviceState = mutableStateOf(false)
    val batchState = mutableStateOf(emptyMap<Any, Any>())
    val isPrinting = mutableStateOf(false)
    val errorState2 = mutableStateOf<List<String>>(emptyList())
    val ongoingShiftState = mutableStateOf<Map<Int, String>>(emptyMap())
    val attendanceActive = mutableStateOf(0L)
    /**
     * The caches below are plain maps rather than Compose state, so adding or removing entries
     * does not trigger recomposition. A null value is a legal stored entry, so use containsKey to
     * tell a cached null apart from a missing key.
     */
    val reportCache = mutableMapOf<String, String?>()
    /**
     * A kotlinx Mutex is not reentrant. If a coroutine that already holds it calls lock again,
     * that coroutine suspends forever.
     */
    val cacheMutex = Mutex()
    val detailReportCache = mutableMapOf<ShiftDetailReportCacheKey, String?>()
    val cache = mutableMapOf<Int, List<PrinterEntity>>()
    val endOfDayStatus = mutableStateOf<Any?>(null)
    val isAutoBatchRunning = mutableStateOf(false)
    private val hasPrinter = mutableStateOf(false)
    private val isConfirmShown = mutableStateOf(false)
    private var shopId = ""
    private var currentShopId2 = ""

    val isExporting = mutableStateOf(false)
    val isAutoEnabled = mutableStateOf(false)
    var pendingDevices = mutableListOf<PrinterEntity>()
    var isShowing = mutableStateOf(LoadState.Loading)
    val selectedShiftIds = mutableStateListOf<String>()
    var endOfDayState = mutableStateOf<Any?>(null)
    val errorMessage = mutableStateOf(false)
    var historyLoadState = mutableStateOf(LoadState.Loading)
    var historyShifts = mutableListOf<Any>()
    val printerEntities = mutableStateListOf<PrinterEntity>()
    val isAllSelected2 = mutableStateOf(false)
    val isPrintReady = mutableStateOf(false)
    /**
     * The clock is built on the first access to clockState.value and then reused. Kotlin's default
     * lazy mode synchronizes this, so createClock runs at most once even if threads race.
     */
    private val clockState = lazy { createClock() }
    val errorState = mutableStateOf(false)
    val isRetryVisible = mutableStateOf(false)
    val currentShopState = mutableStateOf<Any?>(null)
    val pageSize = mutableStateOf(0)
    val checkoutState = mutableStateOf(0)
    val pageIndex = mutableStateOf(0)
    val shiftUploadState = mutableStateOf(false)
    val printerKeyword = mutableStateOf("")
    val isPrinterConnected = mutableStateOf(false)
    val isSelectAll = mutableStateOf(false)
    val isShiftOpening = mutableStateOf(false)
    val terminalList = mutableStateOf(false)
    val batchResult2 = mutableStateOf(false)
    val dialogState = mutableStateOf(false)
    val autoBatchSettlementState = mutableStateOf(false)
    val isCreditCardLoaded = mutableStateOf(false)
    val isDeviceLoaded = mutableStateOf(false)
    val checkedDevices = mutableStateListOf<PrinterEntity>()
    val shiftInfoValue = mutableStateOf<Any?>(null)
    var selectedShiftInfo = mutableStateOf<Any?>(null)
    val reportLoadState = mutableStateOf(LoadState.NoLoading)
    val attendanceCount = mutableStateOf(0)
    val calculatorOutputState = mutableStateOf(CalculatorOutputModel())
    /**
     * This list has two fixed entries, so a tab index of 0 maps to "current shift" and 1 maps to
     * "shift history".
     */
    val tabTitles = listOf("current shift", "shift history")
    private var currentShiftId = ""
    val checkoutStateText = mutableStateOf("")
    val remarkText = mutableStateOf("")
    val isAllSelected = mutableStateOf(false)
    val isCurrentShiftLoaded = mutableStateOf(false)
    private var pendingPrintJob: Job? = null
    /**
     * MutableStateFlow drops a value equal to the current one. Setting FAILED twice in a row gives
     * collectors one emission, and a late collector immediately gets the latest state.
     */
    val eventFlow = MutableStateFlow(ShiftPrintDispatchState.IDLE)
    /**
     * Holds ten section keys in a fixed order. Both the variable and the list are mutable, so code
     * can reorder sections or drop them entirely.
     */
    var reportSections = mutableListOf(
        "shift_info", "sales_summary", "payment_summary", "tips_summary", "cash_drawer",
        "delivery_summary", "gift_card_summary", "special_case", "credit_card_record", "device_summary"
    )
    /**
     * The outer state notifies readers only when a whole new Pair is assigned. Writing to the
     * inner Boolean or Int state notifies only the readers of that inner holder.
     */
    val printProgressState = mutableStateOf(Pair(mutableStateOf(false), mutableStateOf(0)))
    val reportFilter = mutableStateOf("")
    private val pendingShiftIds = mutableListOf<String>()
    val terminalItems = mutableStateListOf<PrinterEntity>()
    val printError = mutableStateOf(false)
    val isExitConfirmed = mutableStateOf(false)
    val pendingAttendance = mutableStateOf(false)
    val afterGetOffState = mutableStateOf(false)
    val shiftInfoList = mutableStateListOf<Any>()
    val isReportLoading = mutableStateOf(false)
    var cachedItems = mutableListOf<Any>()
    val fetchedDevices = mutableListOf<PrinterEntity>()
    var deviceLoadState = mutableStateOf(LoadState.Loading)
    val payDeviceState = mutableStateOf(false)
    val deviceSelectState = mutableStateOf(false)
    var currentReportJob: Job? = null

    var shopOperateSetting: ShopOperateSettingModel? = null
    private var autoBatchSettlementSetting: AutoBatchSettlementSettingModel? = null

    private var attendanceStatus: AttendanceStatusModel? = null
    private var attendanceStatusRole: AttendanceStatusRoleModel? = null

    private var isInitialized = false
    private var isRefreshing = false

    private var lastRefreshTime = 0L
    private var shiftStartTime = 0L
    private var shiftEndTime = 0L
    private var pendingAction: (() -> Unit)? = null
    private var upgradePopup: UpgradePopupModel? = null
    private var pendingTask: Job? = null

    private var autoBatchSettingState = mutableStateOf(AutoBatchSettlementSettingModel())
    private val clockInEnabledState = mutableStateOf(false)
    private val clockInVisibleState = mutableStateOf(false)
    private val clockInResultState = mutableStateOf(false)
    private val clockInErrorState = mutableStateOf(0)
    private val batchCaptureFlag = mutableStateOf(false)
    private val batchCaptureState = mutableStateOf(false)
    private var currentShopId3 = ""
    private var clockInMessage = ""
    private val batchResult = mutableStateOf(false)
    private val errorDialog = mutableStateOf<Throwable?>(null)
    private var collectJob = MutableStateFlow(emptyList<Any>())
    private var settleJob = MutableStateFlow(emptyList<Any>())
    private val checkedDevicesList = mutableStateListOf<PrinterEntity>()
    private val checkedDevicesState = mutableStateListOf<PrinterEntity>()
    private val lastOpenedShiftId = mutableStateOf(0L)
    val headerState = mutableStateOf(false)
    val isDialogVisible = mutableStateOf(false)

    /**
     * Starts collecting when the ViewModel is constructed, and viewModelScope cancels the
     * collection in onCleared.
     */
    init {
        viewModelScope.launch {
            // combine emits nothing until both flows have produced at least one value. After that,
            // a new value from either flow emits a new pair that includes the other flow's latest
            // value.
            combine(getReportStateFlow(), getDeviceStateFlow()) { first, second -> first to second }
                .collect { }
        }
    }

    // Marks the print dispatch as failed when the job ends with an error other than cancellation
    private fun onPrintDispatchCompleted(error: Throwable?) {
        // This signature matches a Job completion handler, where a null error means the job
        // finished normally and the dispatch state is left untouched.
        if (error == null) {
            return
        }
        // When a job is cancelled it completes with a CancellationException, so a deliberately
        // cancelled print keeps whatever state it had. For example, it stays DISPATCHED rather
        // than becoming FAILED.
        if (error is CancellationException) {
            return
        }
        // Nothing in this method resets the state afterwards, so FAILED stays in eventFlow until
        // other code assigns a new value.
        eventFlow.value = ShiftPrintDispatchState.FAILED
    }
}
