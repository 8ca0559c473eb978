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

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.calculator.keyboard.CalculatorInputController
import app.common.util.ToastUtil
import dialog2.TitledDatePickerDialog
import app.common.util.UserPermissionUtil
import app.format.TimezoneDateManager
import app.print.report.PrinterSyncRunner
import app.print.report.ShiftReceiptBuilder
import app.print2.DataCacheUtil
import app.printer.NoArgAction
import app.utils.FileUploader
import app.utils.OperatorHelper
import app.utils.UserSessionStore
import attendance.AttendanceStateStore
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockConflictTimeException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockDuplicateException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockNoRoleException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockNotCloseException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockPINNotSetException
import com.fensaren.data.change_schedule.exception.ChangeScheduleHadCurrentShiftException
import com.fensaren.data.change_schedule.exception.ChangeScheduleShiftFeatureIsCloseException
import com.fensaren.data.change_schedule.exception.ChangeScheduleShiftNotCloseException
import com.fensaren.data.change_schedule.exception.ChangeScheduleTipsNotEntryException
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.data.change_schedule.model.DeviceTransaction
import com.fensaren.data.change_schedule.model.GalneZaModel
import com.fensaren.data.change_schedule.model.SettleItem
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.model.TransactionSettleUpdateModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionListModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataRecordModel
import com.fensaren.data.change_schedule.model.hasActiveAttendance
import com.fensaren.data.change_schedule.model.hasUnSupportAuthTransaction
import com.fensaren.data.change_schedule.model.transactionAmount
import com.fensaren.data.change_schedule.model.transactionCount
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.model.canBatch
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.exception.AssignToEmployeePermissionException
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.pax_si.exception.PaxBatchCloseException
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.pay.pax_si.model.PaxInitResponse
import com.fensaren.data.printer.exception.EvlaTraNotBind
import com.fensaren.data.printer.exception.EvlaTraOffline
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.report.model.EndOfDayReportPageModel
import com.fensaren.data.report.model.EndOfDayStatusModel
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.change_schedule.model.ProductSkuModel
import app.printer.shift.GalneZaTemplate
import com.fensaren.data.report.repository.ReportTypes
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.getoff.IxriToViewModel
import com.fensaren.module_home.change_schedule.view_model.mergeShiftTypes
import com.fensaren.module_home.change_schedule.view_model.normalizeShiftTypes
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.PreferenceCache
import com.fensaren.project_common.cache.trackedKeys
import com.fensaren.project_common.model.FrequencyLimit
import com.fensaren.project_common.model.UpgradePopupModel
import com.fensaren.project_common.net.CommonApiException
import dagger.hilt.android.lifecycle.HiltViewModel
import event.AppEventHub
import ext.orFalse
import java.lang.ref.WeakReference
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.compose.LazyPagingItems
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import calrira.pay.PaxSiPayManager
import reporting.ErrorReporter
import user.UserRepository
import util.BooleanUtils
import util.isTrue

/**
 * 交班页面ViewModel
 */
class ShiftViewModel(
    private val userRepository: UserRepository,
    internal val shopRepository: ShopRepository,
    internal val changeScheduleRepository: ChangeScheduleRepository,
    internal val printerRepository: PrinterRepository,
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

    val errorMessage2 = mutableStateOf(true)
    val selectedShift = mutableStateOf(emptyMap<Any, Any>())
    val deviceState = mutableStateOf(false)
    val batchState = mutableStateOf<Map<String, EndOfDayReportPageModel>>(emptyMap())
    val errorState2 = mutableStateOf<List<String>>(emptyList())
    val ongoingShiftState = mutableStateOf<Map<String, EndOfDayReportPageModel>>(emptyMap())
    val isAutoBatchRunning = mutableStateOf(false)
    private val isConfirmShown = mutableStateOf(false)
    val isExporting = mutableStateOf(false)
    var historyLoadState = mutableStateOf(LoadState.Loading)
    var historyShifts = mutableListOf<Any>()
    val isAllSelected2 = mutableStateOf(false)
    val isPrintReady = mutableStateOf(false)
    val isRetryVisible = mutableStateOf(false)
    val currentShopState = mutableStateOf<Any?>(null)
    val pageSize = mutableStateOf(0)
    val pageIndex = mutableStateOf(0)
    val shiftUploadState = mutableStateOf(false)
    val isPrinterConnected = mutableStateOf(false)
    val isShiftOpening = mutableStateOf(false)
    val batchResult2 = mutableStateOf(false)
    val dialogState = mutableStateOf(false)
    val isCreditCardLoaded = mutableStateOf(false)
    val isDeviceLoaded = mutableStateOf(false)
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
    val printError = mutableStateOf(false)
    val pendingAttendance = mutableStateOf(false)
    val afterGetOffState = mutableStateOf(false)
    val isReportLoading = mutableStateOf(false)
    var deviceLoadState = mutableStateOf(LoadState.Loading)
    private var lastRefreshTime = 0L
    private var shiftStartTime = 0L
    private var shiftEndTime = 0L
    var pendingAction: (() -> Unit)? = null
    private var pendingTask: Job? = null
    private val clockInEnabledState = mutableStateOf(false)
    private val clockInVisibleState = mutableStateOf(false)
    private val batchCaptureState = mutableStateOf(false)
    private var currentShopId3 = ""
    private val errorDialog = mutableStateOf<Throwable?>(null)
    private var settleJob = MutableStateFlow(emptyList<Any>())
    private val checkedDevicesList = mutableStateListOf<PrinterEntity>()
    private val checkedDevicesState = mutableStateListOf<PrinterEntity>()
    val isDialogVisible = mutableStateOf(false)
    private var lastLoadTime = 0L
    private var lastSyncTime = 0L
    /**
     * Backed by Compose state through the delegate, so assigning it recomposes any UI that reads
     * it.
     */
    var printDispatchFailure by mutableStateOf(false)
    private val summaryCache = mutableMapOf<String, Any>()
    /**
     * printGalneZa reads this once per call to decide the report mode flag it passes on.
     */
    val endOfDayStatus = mutableStateOf<EndOfDayStatusModel?>(null)
    /**
     * The shop of the settlement page, set by queryShiftDetail. An empty value makes printGalneZa
     * take the same branch as an end of day that is still processing.
     */
    private var currentShopId = ""
    private var pendingShifts: List<ShiftInfoItemModel> = emptyList()
    private val isListRefreshing = mutableStateOf(false)
    var isPrintPreparing by mutableStateOf(false)
    private var shopIdState: MutableState<String> = mutableStateOf("")
    val selectedShiftState = mutableStateOf<ShiftInfoItemModel?>(null)
    private val terminalState = mutableStateOf<Any?>(null)
    private val reportRecords = mutableListOf<Any>()
    private var pendingShopId: String? = null
    private var pendingShiftId: String? = null
    private val settleState = mutableStateOf<Any?>(null)
    private var activeFlow: MutableSharedFlow<*>? = null
    private val printerItems = mutableStateListOf<Any>()
    private val batchingState = mutableStateOf<Any?>(null)
    private var isFirstResume = false
    private var isSettling = false
    /**
     * Raised by every loadShiftDetailReport call; only the coroutine whose captured id still
     * equals this value may publish its reports.
     */
    private var shiftDetailRequestId = 0L
    /**
     * Non-null while refreshShiftsOnce is running, so later callers can await that run instead of
     * starting another.
     */
    private var refreshDeferred: CompletableDeferred<Unit>? = null
    private var lastActionTime = 0L
    private var showCreateShiftDialog = mutableStateOf(false)
    private val isCreating = mutableStateOf(false)
    private val shiftDetailReports = mutableStateOf<Map<String, Any?>>(emptyMap())
    private val createDataError = mutableStateOf(false)
    private val uploadDataList = mutableStateOf<List<UploadBusinessDataRecordModel>>(mutableListOf())
    private val isUploadLoading = mutableStateOf(false)
    /**
     * Entries are never evicted, so they stay for the life of the view model, and only successful
     * fetches are stored.
     */
    private val shiftDetailReportCache =
        mutableMapOf<ShiftDetailReportCacheKey, Map<String, Any?>>()
    private val isCutDishPrinting = mutableStateOf(false)
    private val cutDishPrint = mutableStateOf(false)
    private val hasPendingUpload = mutableStateOf(false)
    private val verifyAmount = mutableStateOf("")
    private val isFirstVerify = mutableStateOf(false)
    private val isInVerifyStage = mutableStateOf(false)
    private val verifyPosting = mutableStateOf(false)
    private val verifyChecking = mutableStateOf(false)
    private val verifyCalibration = mutableStateOf(false)
    private val cashBalanceSynced = mutableStateOf(false)
    private val pendingItems = mutableListOf<Any>()
    private var statusText: String? = null
    private val settlementTransactionState = mutableStateOf<Any?>(null)
    private val showReasonInput = mutableStateOf(false)
    private val reasonText = mutableStateOf("")
    private val reasonConfirmed = mutableStateOf(false)
    /**
     * With replay 1 and DROP_OLDEST, emitting never suspends, and a new collector at once receives
     * the latest pair.
     */
    private val calibrationFlow: MutableSharedFlow<Pair<Boolean, Activity?>> = MutableSharedFlow(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    private var manualSelectedDevices: List<Any?>? = null
    private val thirdPartyTerminals = mutableListOf<ThirdPartyTerminalItemModel>()
    private var settlementDevices: List<Any>? = null
    val payDeviceList = mutableListOf<PayDeviceListItemModel>()
    private val showCashAdjust = mutableStateOf(false)
    private val cashAdjustType = mutableStateOf(0)
    /**
     * A snapshot list, so Compose recomposes when devices are added, removed or replaced;
     * payDeviceList above is a plain list that Compose does not observe.
     */
    private val payDeviceStateList = mutableStateListOf<PayDeviceListItemModel>()
    private val canOpenTab = mutableStateOf(true)
    private var isStarted = false
    private var startTime = 0L
    private var endTime = 0L
    // 状态管理
    var isLoading       : MutableState<Boolean> = mutableStateOf(false)  // 加载状态
    /**
     * loadShiftReport overwrites this with the bizId whose end-of-day status is still processing,
     * so it can hold a business id rather than a shop id.
     */
    var shopId = ""
    var clockState     : MutableState<Boolean> = mutableStateOf(false)  // 打卡状态
    var autoBatchSettlementState: MutableState<AutoBatchSettlementSettingModel> = mutableStateOf(AutoBatchSettlementSettingModel())
    var cachedItems: MutableList<Any?> = mutableListOf()
    var batchState2     : MutableState<Any?> = mutableStateOf(null)  // 批量状态
    var isExitConfirmed : MutableState<Boolean> = mutableStateOf(false)  // 是否退出确认 是否退出确认
    /**
     * Filled on every successful fetch, even a stale one; this class never removes entries.
     */
    private val detailReportCache = mutableMapOf<ShiftDetailReportCacheKey, Map<String, EndOfDayReportPageModel>>()
    /**
     * Incremented on each call; a coroutine compares its captured requestId with it to learn
     * whether a newer call has started since.
     */
    private var reportRequestCounter: Long = 0L
    private var orderInfoRequestCounter: Long = 0L
    private var attendanceStatusRole: AttendanceStatusRoleModel?=null
    /**
     * Supplies the start and end times to loadTransactions; while it is null, both times become
     * 0L.
     */
    private val _shiftState = mutableStateOf<GalneZaModel?>(null)
    /**
     * loadTransactions sets this to Loading, then to Completed whether the fetch succeeds or
     * fails.
     */
    private var _isShowing: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)
    private val unsettledTransactions = mutableStateListOf<UnSettledTransactionModel>()
    private var _endOfDayState: MutableState<UnSettledTransactionListModel?> = mutableStateOf(null)
    /**
     * loadTransactions copies these into terminalItems as the same objects, so setting payModel
     * there also changes the entries in this list.
     */
    private val pendingShiftIds = mutableListOf<ThirdPartyTerminalItemModel>()
    private val terminalItems = mutableStateListOf<ThirdPartyTerminalItemModel>()
    private var _settleJob = MutableStateFlow<List<DeviceTransaction>>(emptyList())
    private val _lastOpenedShiftId = mutableStateOf(0L)
    internal val printerStatusState = mutableStateOf<Any?>(null)
    internal val batchResult = mutableStateOf<Any?>(null)
    /** The end of day the settlement page shows (the same state as getSettlementShiftInfoFlow). */
    internal val settlementState: MutableState<GalneZaModel?> get() = _shiftState
    internal val reportState = mutableStateOf<Any?>(null)
    internal val summaryState = mutableStateOf<Any?>(null)
    internal val resultState = mutableStateOf<Any?>(null)
    /**
     * A counter that refreshReportCache increments. Its value has no meaning beyond changing, for
     * example going from 0 to 1.
     */
    private val attendanceActive = mutableStateOf(0L)
    private val cache: MutableMap<Any, Any?> = mutableMapOf()
    private var collectJob: Job? = null
    /**
     * Backed by Compose state, so reading isAutoEnabled inside a composable recomposes it when the
     * value changes.
     */
    private val _isAutoEnabled: MutableState<Boolean> = mutableStateOf(false)
    val isAutoEnabled: Boolean get() = _isAutoEnabled.value
    /**
     * 当前批次设备结算结果
     */
    private val _batchSettlementResults = mutableStateListOf<ThirdPartyTerminalItemModel>()
    /**
     * The getter returns the same list object each time, so callers see and can change the live
     * entries.
     */
    val batchSettlementResults: SnapshotStateList<ThirdPartyTerminalItemModel> get() = _batchSettlementResults
    private val shiftDeviceSummaries = mutableStateListOf<ThirdPartyTerminalItemModel>()
    val deviceSummaries: SnapshotStateList<ThirdPartyTerminalItemModel> get() = shiftDeviceSummaries
    /**
     * Set only by a successful fetchAttendanceStatus; it stays null until then and keeps its old
     * value if a later fetch fails.
     */
    var attendanceStatus: AttendanceStatusModel? = null
        private set
    /**
     * Read from AttendanceStateStore on every access, not cached here.
     */
    val isLoggedIn: Boolean get() = AttendanceStateStore.isLoggedIn()
    val screenState: MutableState<*> = mutableStateOf<Any?>(null)
    val auxiliaryScreenState: MutableState<*> = mutableStateOf<Any?>(null)
    private var errorVisible: MutableState<Boolean> = mutableStateOf(false)
    private val warningVisible: MutableState<Boolean> = mutableStateOf(false)
    private val hasCurrentShiftState = mutableStateOf(false)
    private val shiftFeatureState = mutableStateOf(false)
    private val shiftUpdateState = mutableStateOf(false)
    /**
     * A snapshot-state list, so adding or removing terminals triggers recomposition on its own.
     */
    private val pendingItemsList = mutableStateListOf<ThirdPartyTerminalItemModel>()
    private var isInitializedState: androidx.compose.runtime.MutableState<Boolean> = mutableStateOf(false)
    private var uiState: androidx.compose.runtime.MutableState<Any?> = mutableStateOf(null)
    private var isPrinting: androidx.compose.runtime.MutableState<Boolean> = mutableStateOf(false)
    /**
     * Holds only successful results, keyed by shop ID, and is read and written only under
     * cacheMutex.
     */
    private var reportCache: kotlin.collections.MutableMap<kotlin.String, kotlin.collections.List<*>> = mutableMapOf()
    private var cacheMutex: Mutex = Mutex()
    /**
     * The shop ID that currentReportJob is polling, compared with the caller's shopId to avoid
     * restarting a running poll.
     */
    private var reportJobShopId: kotlin.String? = null
    private var currentReportJob: kotlinx.coroutines.Job? = null
    private var pendingDevices: androidx.compose.runtime.snapshots.SnapshotStateList<com.fensaren.data.checkout.model.PayDeviceListItemModel> = mutableStateListOf()
    private var resultFlow: kotlinx.coroutines.flow.Flow<*>? = null
    private var shiftInfoList: androidx.compose.runtime.snapshots.SnapshotStateList<com.fensaren.data.change_schedule.model.ShiftInfoItemModel> = mutableStateListOf()
    private lateinit var coroutineScopeState: kotlin.Lazy<*>
    private var headerState: androidx.compose.runtime.MutableState<Any?> = mutableStateOf(null)
    private var fetchedDevices: kotlin.collections.List<*> = emptyList<Any?>()
    private var reportList: androidx.compose.runtime.snapshots.SnapshotStateList<Any> = mutableStateListOf()
    private var selectedState: androidx.compose.runtime.MutableState<Any?> = mutableStateOf(null)
    private var defaultItems: kotlin.collections.List<*> = emptyList<Any?>()
    private var tabState: androidx.compose.runtime.MutableState<Any?> = mutableStateOf(null)
    private var tipsState: androidx.compose.runtime.MutableState<Any?> = mutableStateOf(null)
    /**
     * Set elsewhere. cancelPendingJob cancels it, then clears it together with loadJobKey, so the
     * two are always reset at the same time.
     */
    var loadJob: Job? = null
    var isEditing: Boolean = false
    private var isChange: MutableState<Any?> = mutableStateOf(null)
    private val paymentState: MutableState<Boolean?> = mutableStateOf(null)
    private val showErrorDialog: MutableState<Any?> = mutableStateOf(null)
    private val showWriteOffDetailData: MutableState<Any?> = mutableStateOf(null)
    private val scanCodeState: MutableState<Any?> = mutableStateOf(null)
    private val settleResultState: MutableState<Any?> = mutableStateOf(null)
    private val selectedType: MutableState<Any?> = mutableStateOf(null)
    private var loadJobKey = ""
    private var clearFlag: MutableState<Any?> = mutableStateOf(null)
    private val showRightPanel2: MutableState<Any?> = mutableStateOf(null)
    private val showSetting: MutableState<Any?> = mutableStateOf(null)
    private val productState: MutableState<Any?> = mutableStateOf(null)
    val selectAllState = mutableStateOf(false)
    private val shiftInfoValue: MutableState<Any?> = mutableStateOf(null)
    /**
     * Selection is stored on each item's isCheck state rather than in this list. The setters
     * change items in place, and updateTotalCheckedAmount reads those flags.
     */
    private val _terminalList: SnapshotStateList<ThirdPartyTerminalItemModel> = mutableStateListOf()
    private val newestReportModel: MutableState<Any?> = mutableStateOf(null)
    private val _autoFooterState = mutableStateOf(false)
    private val _isDialogShown = mutableStateOf(false)
    private var drawCheck: MutableState<Any?> = mutableStateOf(null)
    private val checkValue: MutableState<Any?> = mutableStateOf(null)
    private val shiftSummarySnapshot: MutableState<Any?> = mutableStateOf(null)
    private var currentCatId: String = ""
    private val combinedState: MutableState<Any?> = mutableStateOf(null)
    private var settleStatusFlow: MutableSharedFlow<*>? = null
    private var pollingStatusFlow: MutableSharedFlow<*>? = null
    private val issueCheckData: MutableState<Any?> = mutableStateOf(null)
    /**
     * Reads _autoFooterState, so Compose readers recompose when it changes.
     */
    val isAutoSettling: Boolean get() = _autoFooterState.value
    private val autoEnabledState: MutableState<Any?> = mutableStateOf(null)
    private val attendanceStatusState: MutableState<Any?> = mutableStateOf(null)
    private val errorState: MutableState<Boolean> = mutableStateOf(false)
    private val shiftOpeningState: MutableState<Boolean> = mutableStateOf(false)
    private val autoSettleState: MutableState<Boolean> = mutableStateOf(false)
    private val attendanceRoleState: MutableState<Any?> = mutableStateOf(null)
    private val batchCaptureFlag: MutableState<Boolean> = mutableStateOf(false)
    // Shown when clocking in fails for an unexpected reason
    val clockInFailedState: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Devices offered for settlement. Each item's isCheck is its own state, so toggling a check
     * does not change this list, and updateSelectedAmount must be called again to refresh the
     * total.
     */
    private val checkedDevices: SnapshotStateList<PayDeviceListItemModel> = mutableStateListOf()
    var clockInStaffName: String = ""
    var clockInMessage: String = ""
    // 升级弹窗
    private var upgradePopup: UpgradePopupModel? = null
    val panelState: MutableState<Any?> = mutableStateOf(null)
    val selectionState: MutableState<Any?> = mutableStateOf(null)
    val filterState: MutableState<Any?> = mutableStateOf(null)
    val printState: MutableState<Any?> = mutableStateOf(null)
    val detailState: MutableState<Any?> = mutableStateOf(null)
    /** The ongoing shifts taken together (the current-shift query's summary). */
    val shiftInfoState: MutableState<ShiftInfoItemModel?> get() = shiftSummaryState
    val settleResultVisible: MutableState<Boolean> = mutableStateOf(false)
    val recordList: SnapshotStateList<Any?> = mutableStateListOf()
    private val editingState: MutableState<Boolean> = mutableStateOf(false)
    private val printingState: MutableState<Boolean> = mutableStateOf(false)
    private val uploadingState: MutableState<Boolean> = mutableStateOf(false)
    val refreshingState: MutableState<Boolean> = mutableStateOf(false)
    private val expandedState: MutableState<Boolean> = mutableStateOf(false)
    private val confirmingState: MutableState<Boolean> = mutableStateOf(false)
    val submittingState: MutableState<Boolean> = mutableStateOf(false)
    val syncingState: MutableState<Boolean> = mutableStateOf(false)
    private val switchingState: MutableState<Boolean> = mutableStateOf(false)
    private val exportingState: MutableState<Boolean> = mutableStateOf(false)
    private val shiftListState: MutableState<List<*>?> = mutableStateOf(null)
    var remark: String = ""
    /**
     * Holds the rest of getOff. It is left set when getOff stops because of unentered tips. When
     * invoked, it sets itself back to null, so a later safe call through
     * afterGetOffAction?.invoke() does nothing.
     */
    var afterGetOffAction: (() -> Unit)? = null
    val isUploading: Boolean
        get() = uploadingState.value
    val isExpanded: Boolean
        get() = expandedState.value
    val isConfirming: Boolean
        get() = confirmingState.value
    private var shopOperateSetting: ShopOperateSettingModel? = null
    var autoBatchSettlementSetting: AutoBatchSettlementSettingModel? = null
        private set
    private var isInitialized = false
    private var isRefreshing = false
    private var loadingState = mutableStateOf(false)
    val startCashState = mutableStateListOf<SettleItem>()
    val settleItems = mutableStateListOf<SettleItem>()
    private var isShowing = mutableStateOf(false)
    private val selectedShiftIds = mutableStateListOf<Long>()
    private var endOfDayState = mutableStateOf<List<ShiftInfoItemModel>>(emptyList())
    private val errorMessage = mutableStateOf(false)
    private val printerEntities = mutableStateListOf<PrinterEntity>()
    private val deviceSelectState = mutableStateOf(false)
    private val checkoutState = mutableStateOf<String?>(null)
    private val printerConnectedState = mutableStateOf(false)
    private val printerKeyword = mutableStateOf("")
    private val isSelectAll = mutableStateOf(false)
    private val isPrintLoading = mutableStateOf(false)
    private val terminalList = mutableStateOf(false)
    private val isRefreshing2 = mutableStateOf(false)
    private val shiftSummaryState = mutableStateOf<ShiftInfoItemModel?>(null)
    private var currentShiftState = mutableStateOf<ShiftInfoItemModel?>(null)
    private val reportFilter = mutableStateOf<Any?>(null)
    private val collectResultState = mutableStateOf<Any?>(null)
    private var payDeviceState = mutableStateOf<Any?>(null)
    private val autoBatchSettingState = mutableStateOf(false)
    private val clockInResultState = mutableStateOf(false)
    private var clockInErrorState = mutableStateOf<Int?>(null)
    private val settlementDialogState = mutableStateOf(false)
    private val selectedTabIndex = mutableStateOf(0)
    private var cachedShiftId: String? = null
    private val defaultPayDeviceState = mutableStateOf<PayChannelListModel?>(null)
    private var shiftFlow: Job? = null
    private var reportFlow: Job? = null
    private val selectedPrinterIds = mutableStateListOf<Any>()
    private val selectedTerminals = mutableStateListOf<Any>()
    private val lastOpenedShiftId = mutableStateOf(0L)
    private val upgradeDialogState = mutableStateOf(false)
    private var staffState: MutableState<Any?> = mutableStateOf(null)
    private var attendanceState: MutableState<Any?> = mutableStateOf(null)
    private val staffTotal: MutableState<Any?> = mutableStateOf(null)
    private val shiftState: MutableState<Any?> = mutableStateOf(null)
    private val isLoadingMore: MutableState<Boolean> = mutableStateOf(false)
    private var shiftRecords: List<Any?> = emptyList()
    private val hasPrinter: MutableState<Boolean> = mutableStateOf(false)
    private val hasData: MutableState<Boolean> = mutableStateOf(false)
    private var listScheduleItems: List<Any?> = emptyList()
    private var previewState: MutableState<Any?> = mutableStateOf(null)
    /**
     * Tracks the current print request: printShift sets SUBMITTING, then DISPATCHED or FAILED, and
     * the completion handler can move a stuck SUBMITTING to FAILED.
     */
    private var eventFlow: MutableStateFlow<ShiftPrintDispatchState> = MutableStateFlow(ShiftPrintDispatchState.IDLE)
    private var statusFlow: MutableStateFlow<List<PayDeviceListItemModel>?> = MutableStateFlow(null)
    /**
     * Holds the running print coroutine; printShift reads isActive on it to refuse a second
     * request while one is in flight.
     */
    private var batchJob: Job? = null

    /**
     * Starts collecting when the ViewModel is constructed, and viewModelScope cancels the
     * collection in onCleared.
     */
    init {
        viewModelScope.launch {
            // combine emits nothing until both flows have produced at least one value. After that,
            // a new value from either flow emits a new pair that includes the other flow's latest
            // value. Each pair gives the channel's devices their unsettled transactions, which
            // then replace payDeviceList.
            combine(getReportStateFlow(), getDeviceStateFlow()) { first, second -> first to second }
                .map { (devices, transactions) -> mergeDeviceTransactions(devices.orEmpty(), transactions) }
                .collect(DeviceListCollector(this@ShiftViewModel))
        }
    }

    /**
     * Each device takes the first transaction whose deviceId matches. With no match, deviceName
     * becomes null, the amount 0 and the count "0".
     */
    private fun mergeDeviceTransactions(
        devices: List<PayDeviceListItemModel>, transactions: List<DeviceTransaction>
    ): List<PayDeviceListItemModel> = devices.map { model ->
        val transaction = transactions.find { it.deviceId == model.device_id }
        model.copy(
            deviceName = transaction?.deviceName,
            transactionAmount = transaction?.transactionAmount ?: 0L,
            transactionCount = transaction?.transactionCount ?: "0"
        )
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

    /**
     * Sets the loading state, resolves the shop and its payment configuration, keeps the first
     * matching channel in printer state, and loads the shift list for it.
     */
    private fun loadDefaultPayChannel() {
        viewModelScope.launch {
            getCurrentShiftState().value = LoadState.Loading

            val shopId = ShopUtil.resolveShopId(shopRepository)

            val payConfig = ShopUtil.loadPaymentConfiguration(shopRepository, false, shopId)

            // firstOrNull keeps list order, so when several channels match, the earliest wins; the
            // result is null if the config, its list, or any match is missing.
            val defaultPayChannel = payConfig?.payChannelList?.firstOrNull { channel ->
                com.fensaren.data.shop.model.isDeJaVooPay(channel) ||
                        com.fensaren.data.shop.model.isWyndMePay(channel) ||
                        com.fensaren.data.shop.model.isWalLeePay(channel) ||
                        com.fensaren.data.shop.model.isStripePay(channel) ||
                        com.fensaren.data.shop.model.isSunbayPay(channel)
            }

            // Written even when null, so a shop with no matching channel clears any channel kept
            // from an earlier call.
            getPrinterState().value = defaultPayChannel

            // 加载选中的班次
            getPrinterState().value?.let {
                // Missing enum values become empty strings instead of skipping the load.
                val payEnum = it.enum ?: ""
                val methodEnum = it.method_enum ?: ""
                loadShiftList(payEnum, methodEnum)
            }

            // Reached whether or not a channel matched, so the state leaves Loading even when
            // loadShiftList was skipped, unless an earlier step throws.
            getCurrentShiftState().value = LoadState.Completed
        }
    }

    fun printGalneZa() {
        // Captured once, so a later change to currentShopId does not affect a run that is already
        // under way.
        val shopId = currentShopId
        // True when no shop is set or the end of day is still processing
        val isRestaurant = shopId.isEmpty() || endOfDayStatus.value?.isProcessing == true

        viewModelScope.launch {
            // These flags are read only at the end, so a callback from syncAndPrint counts only if
            // it has fired by then.
            var syncPrinted = false
            var syncPrintError = false
            var syncClosed = false
            var syncNotBind = false

            ToastUtil.showLoading()

            // Phase 1: sync report (always attempted)
            val reportResult = withContext(Dispatchers.IO) {
                // Runs on the IO dispatcher; a success holding null data is treated as an error,
                // just like a failure.
                changeScheduleRepository.getGalneZaDetail(shopId, isQueryForPending = isRestaurant)
            }

            reportResult.onSuccess { data ->
                if (data == null) {
                    syncPrintError = true
                    ToastUtil.showFailure()
                } else {
                    // Printers are fetched for the shop id resolved again from ShopUtil, not for
                    // the captured shopId.
                    val printers = printerRepository.fetchPrinters(
                        ShopUtil.resolveShopId(shopRepository)
                    )
                    PrinterSyncRunner.syncAndPrint(
                        triggerSource = "report",
                        mPrinters = printers,
                        onPrintSuccess = { syncPrinted = true },
                        onPrintFailed = { syncPrintError = true }
                    ) {
                        // The sales report is prepared before the shift report is printed inside
                        // the sync block.
                        val salesReport = prepareSalesReport(shopId, isRestaurant)
                        printShiftReport(data, salesReport)
                    }
                }
            }
            // Any failure from loadShiftReport marks a sync error and shows the error toast.
            reportResult.onFailure {
                syncPrintError = true
                ToastUtil.showFailure()
            }

            // Phase 2: cloud print
            var cloudSuccess = false
            // The cloud phase always runs, whatever the outcome of the sync phase.
            val cloudResult = withContext(Dispatchers.IO) {
                changeScheduleRepository.evlaTraGalneZa(shopId, isQueryForPending = isRestaurant)
            }
            cloudResult.onSuccess {
                cloudSuccess = true
                ToastUtil.showPlainRes(R.string.printer_printing)
            }
            // Only offline and not-bound errors set a flag; any other error leaves every flag
            // unchanged, so it can lead to a dialog only if the sync phase already failed.
            cloudResult.onFailure { error ->
                when (error) {
                    is EvlaTraOffline -> syncClosed = true
                    is EvlaTraNotBind -> syncNotBind = true
                    else -> Unit
                }
            }

            // Evaluate dialog
            val shouldShow = when {
                // Sync printed but can't print again
                syncPrinted && (syncNotBind || syncClosed) -> true
                // Sync had error or closed, and cloud print did not succeed
                !syncPrinted && (syncPrintError || syncClosed)
                        && !cloudSuccess -> true
                else -> false
            }

            // Example: if the sync print succeeded and the cloud reported not bound, the dialog is
            // shown. If sync errored and cloud succeeded, there is no dialog, and the printing
            // toast appears here as well as after the cloud success. If sync errored and cloud
            // failed with an unflagged error, the dialog is shown.
            if (shouldShow) {
                getShiftPrintState().value = true
            } else {
                ToastUtil.showPlainRes(R.string.printer_printing)
            }
        }
    }

    fun setVerifyCalibration(value: Boolean) {
        verifyCalibration.value = value
    }

    fun getUploadDataList(): List<UploadBusinessDataRecordModel> = uploadDataList.value

    fun getDevicesWithTransactions(): List<PayDeviceListItemModel> =
        payDeviceStateList.filter { it.hasTransactions() }

    fun startBatchSettlement(
        activity: Activity,
        paxDevices: List<PayDeviceListItemModel>,
        isAutoBatchSettlement: Boolean
    ): Job = viewModelScope.launch {
        // Devices are handled in list order inside one coroutine, and the returned Job lets the
        // caller wait for the whole run.
        paxDevices.forEach { device ->
            batchClose(
                activity,
                cashierState,
                ThirdPartyTerminalItemModel(terminal_id = device.device_id, terminal_name = device.name),
                isAutoBatchSettlement
            )
        }
    }

    fun setHasPendingUpload(value: Boolean) {
        hasPendingUpload.value = value
    }

    fun getPayDeviceStateList(): SnapshotStateList<PayDeviceListItemModel> = payDeviceStateList

    @JvmName("readPayDeviceList")
    fun getPayDeviceList(): List<PayDeviceListItemModel> = payDeviceList

    suspend fun loadThirdPartyTerminals() {
        val shopId = ShopUtil.getShopId(shopRepository)
        val terminals = shopRepository.getThirdPartyTerminalList(shopId, "payments_hub", false)
        // A null result leaves the previous list untouched, while an empty list clears it.
        if (terminals != null) {
            thirdPartyTerminals.clear()
            thirdPartyTerminals.addAll(terminals)
            // Each terminal gets fresh state holders, so earlier selections and batch or error
            // results from a previous load do not carry over.
            for (terminal in thirdPartyTerminals) {
                terminal.isCheck = mutableStateOf(false)
                terminal.batchResult = mutableStateOf(null)
                terminal.errorResult = mutableStateOf(null)
            }
            pendingShiftIds.clear()
            pendingShiftIds.addAll(thirdPartyTerminals)
        }
    }

    fun setCutDishPrint(value: Boolean) {
        cutDishPrint.value = value
    }

    fun getSettlementDevices(): List<Any>? = settlementDevices

    fun loadUploadRecords(isShowLoading: Boolean, checkPendingUpload: Boolean) {
        viewModelScope.launch {
            // The list is emptied before the request, so the UI shows no stale records while
            // loading; the loading state is shown only when asked for.
            getUploadRecordList().clear()
            if (isShowLoading) {
                getUploadRecordLoadState().value = LoadState.Loading
            }
            val shopId = ShopUtil.getShopId(shopRepository)
            val result = changeScheduleRepository.queryBusinessDataUploadRecordList(shopId)
            result.onSuccess { data ->
                getUploadRecordLoadState().value = LoadState.Completed
                data?.items?.let { getUploadRecordList().addAll(it) }
                // Pending means any record status other than "completed", e.g. statuses
                // ["completed","processing"] give true. On failure the flag keeps its old value.
                if (checkPendingUpload) {
                    setHasPendingUpload(
                        getUploadRecordList().any { it.upload_info.status != "completed" }
                    )
                }
            }
            // Loading still ends on failure, which leaves the list empty.
            result.onFailure {
                getUploadRecordLoadState().value = LoadState.Completed
            }
        }
    }

    fun setVerifyPosting(value: Boolean) {
        verifyPosting.value = value
    }

    suspend fun getTerminalDisplayNames(): String {
        val shopId = ShopUtil.getShopId(shopRepository)
        val terminals = shopRepository.getThirdPartyTerminalList(shopId, "payments_hub", false)
        // Names default to empty, and joinToString separates entries with ", ", so names
        // "Front"/null with ids T1/T2 give "Front(T1), (T2)".
        if (terminals?.isNotEmpty() == true) {
            return terminals.joinToString { "${it.terminal_name ?: ""}(${it.terminal_id})" }
        }
        // Reached when the repository returns null or an empty list.
        return StringUtils.getString(R.string.payment_terminal_no_terminal)
    }

    fun restartVerificationWithRecheck() {
        resetVerification()
        setShowVerifyDialog(false)
        // The recheck flag is set before startVerification is called, so that call already sees
        // it.
        setRecheck(true)
        startVerification()
    }

    fun setShowCashAdjust(value: Boolean) {
        showCashAdjust.value = value
    }

    fun getEventFlow(): MutableStateFlow<ShiftPrintDispatchState> = eventFlow

    fun getReportStateFlow(): Flow<List<PayDeviceListItemModel>?> = statusFlow

    fun getDeviceStateFlow(): Flow<List<DeviceTransaction>> = _settleJob

    fun restartVerification() {
        resetVerification()
        setShowVerifyDialog(false)
        startVerification()
    }

    suspend fun refreshShiftsOnce(isShowLoading: Boolean, callback: ((Boolean) -> Unit)?) {
        val running = refreshDeferred
        if (running != null && running.isActive) {
            // A refresh is already in progress: wait for it instead of starting another one
            running.await()
            // If the shared run was cancelled, await throws CancellationException here and the
            // callback is not invoked.
            callback?.invoke(isShiftDataReady())
            return
        }
        val deferred = CompletableDeferred<Unit>()
        refreshDeferred = deferred
        try {
            refreshShifts(isShowLoading)
            deferred.complete(Unit)
        } catch (e: CancellationException) {
            // Cancelling the deferred passes the cancellation on to any callers waiting on it.
            deferred.cancel(e)
            throw e
        } finally {
            // The identity check keeps this run from clearing the deferred of a newer run.
            if (refreshDeferred === deferred) {
                refreshDeferred = null
            }
        }
        // The callback runs only after the refresh returned normally, reporting whether shift data
        // is ready.
        callback?.invoke(isShiftDataReady())
    }

    fun setCashAdjustType(value: Int) {
        cashAdjustType.value = value
    }

    fun getShowCreateShiftDialogState(): MutableState<Boolean> = showCreateShiftDialog

    // A device counts as having transactions when its count parses to a number above zero
    fun PayDeviceListItemModel.hasTransactions(): Boolean {
        // For example, " 3 " trims and parses to 3.0, giving true, and "0.5" also gives true;
        // null, "0" and "abc" give false.
        val count = transactionCount?.trim()?.toDoubleOrNull()
        return count != null && count > 0.0
    }

    fun setInVerifyStage(value: Boolean) {
        isInVerifyStage.value = value
    }

    fun getStatusText(): String? = statusText

    fun hasCheckedDeviceWithTransactions(): Boolean =
        getDevicesWithTransactions().any { it.isCheck.value }

    /**
     * The sales report of the end-of-day statement: every sold product of the statement that
     * printGalneZa prints (the pending one when isQueryForPending), read page by page. A failed
     * page ends the list there.
     */
    private suspend fun prepareSalesReport(shopId: String, isQueryForPending: Boolean): List<ProductSkuModel> {
        val products = mutableListOf<ProductSkuModel>()
        var pageNum = 1
        while (true) {
            val page = changeScheduleRepository.galneZaSoldDishesList(
                shopId, isQueryForPending = isQueryForPending, pageNum = pageNum, pageSize = 100
            ).getOrNull()
            val items = page?.items.orEmpty()
            products.addAll(items)
            if (items.isEmpty() || products.size >= (page?.total ?: 0)) return products
            pageNum++
        }
    }

    /** Prints the end-of-day statement [data] with its sold products on this printer. */
    private suspend fun PrinterEntity.printShiftReport(data: GalneZaModel, salesReport: List<ProductSkuModel>) {
        GalneZaTemplate.printGalneZa(
            detail = data,
            soldProduct = salesReport,
            deviceSn = sn,
            shopName = ShopUtil.getShopName(shopRepository),
            printerEntity = this,
            customCurrencySymbol = PriceFormatter.getCurrencyPrefix(),
        )
    }

    private suspend fun loadShiftDetailReport(detail: GalneZaModel) {
        // A null or blank shop id on the detail falls back to the current shop id.
        val shopId = detail.shop_id?.takeIf { it.isNotBlank() }
            ?: ShopUtil.getShopId(shopRepository)
        val shiftIds = detail.shift_id_list ?: emptyList()
        // Each request gets a new id so that results of older requests can be dropped
        val requestId = ++shiftDetailRequestId
        // Old reports are cleared before the early return, so an invalid request never leaves
        // another shift's reports on screen, and the loading flag is not set in that case.
        shiftDetailReports.value = emptyMap()
        if (shopId.isEmpty() || shiftIds.isEmpty()) {
            return
        }
        setShiftDetailLoading(true)
        // Runs in a new coroutine, so this function returns before the reports arrive.
        viewModelScope.launch {
            val cacheKey = ShiftDetailReportCacheKey(shopId, shiftIds)
            // A failed fetch yields null and is not cached, so the next call for the same key
            // tries the repository again.
            val reports = shiftDetailReportCache[cacheKey]
                ?: fetchShiftDetailReports(shopId, shiftIds).getOrNull()
                    ?.also { shiftDetailReportCache[cacheKey] = it }
            // For example, with calls for shifts A then B, A's coroutine holds id 1 while the
            // counter is 2, so it returns without touching the reports or the loading flag, and
            // B's coroutine clears loading.
            if (requestId != shiftDetailRequestId) {
                return@launch
            }
            // A failed fetch publishes an empty map rather than keeping old reports.
            shiftDetailReports.value = reports ?: emptyMap()
            setShiftDetailLoading(false)
        }
    }

    fun setVerifyChecking(value: Boolean) {
        verifyChecking.value = value
    }

    fun getManualSelectedDevices(): List<Any?>? = manualSelectedDevices

    /**
     * Shows the loading indicator first, then sends the shop id, the operator id and the merchant
     * id last used for an upload; the outcome picks the success or failure toast.
     */
    fun uploadBusinessData() {
        viewModelScope.launch {
            ToastUtil.showLoading()
            val shopId                  = ShopUtil.resolveShopId(shopRepository)
            val operatorId              = OperatorHelper.getOperatorId()
            // Falls back to an empty string when the current shop state or its merchant id field
            // is null.
            val lastUploadBusinessDataMerchantId = shopOperateSetting?.upload_business_data_setting?.merchant_id ?: ""
            changeScheduleRepository.businessDataUpload(
                mapOf(
                    "shop_id" to shopId,
                    "operator_id" to operatorId,
                    "merchant_id" to lastUploadBusinessDataMerchantId
                )
            ).onSuccess {
                val context = Utils.getApp()
                val currentTime = System.currentTimeMillis()
                // The time is written only on success, so a failed upload keeps the previous
                // timestamp.
                PreferenceCache.putLong(context, "upload_business_data_last_time", currentTime)
                ToastUtil.showSuccess()
            }.onFailure {
                ToastUtil.showFailure()
            }
        }
    }

    /**
     * Returns the model that onSuccess assigned, or null when the request fails. A processing
     * status keeps polling, and a finished one triggers resetAndRefresh.
     */
    private suspend fun loadShiftReport(bizId: String): EndOfDayStatusModel? {
        // The upgrade flag is cleared before the request and set again only after a successful
        // response.
        setEndOfDayStatusLoaded(false)
        val shopId = ShopUtil.resolveShopId(shopRepository)
        var status: EndOfDayStatusModel? = null
        reportRepository.getEndOfDayStatus(
            shopId,
            bizId,
        ).onSuccess {
            status = it
            endOfDayStatus.value = it
            setEndOfDayStatusLoaded(true)
            if (it.isProcessing) {
                // The bizId is stored before polling starts, so it is in place when
                // pollEndOfDayStatus runs.
                this.shopId = bizId
                pollEndOfDayStatus(bizId, true)
            } else {
                resetAndRefresh()
            }
        }.onFailure {
            // On failure the loading flag is cleared and the pending job is cancelled before the
            // network error toast is shown.
            setEndOfDayLoading(false)
            cancelPendingJob()
            ToastUtil.showPlainRes(R.string.common_network_error_tips)
        }
        return status
    }

    /**
     * 更新打卡状态
     */
    fun setProcessing(value: Boolean) {
        // Writes clockState, the state the field comment calls the clock-in status.
        clockState.value = value
    }

    /** The state setProcessing writes (the upload-business-data confirmation reads it). */
    fun isProcessing(): Boolean = clockState.value

    /**
     * 从缓存加载打印班次类型列表
     */
    suspend fun loadPrintShiftTypes(context: Context): List<Any?> {
        val key = "preference_key_new_print_shift_type"

        // Starts as an empty list, so a missing or unparsable stored value reaches
        // normalizeShiftTypes as empty.
        var model: List<Any?>? = emptyList()
        val json = PreferenceCache.getString(context, key, "", false)
        if (StringUtils.isEmpty(json)) {
            // 键存在但值为空时上报
            if (PreferenceCache.hasKey(context, key)) {
                PreferenceCache.reportEmptyValue(key, "getModel")
            }
        } else {
            try {
                // With a raw List class, Gson builds elements with its default types, such as maps
                // for objects and Double for numbers. A stored "null" yields null, which the ?:
                // below turns into an empty list.
                model = GsonUtils.fromJson(json, List::class.java)
            } catch (e: Exception) {
                // A parse failure is logged only for tracked keys, and the model stays the empty
                // list.
                if (PreferenceCache.isTrackedKey(key)) {
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to ErrorReporter.stackTrace(),
                        )
                    )
                }
            }
        }

        // Example: nothing stored and cachedItems [A, B]. Then filtered is empty, loaded becomes
        // [A, B], and the merged result differs from the empty filtered list, so it is saved.
        val filtered = normalizeShiftTypes(model ?: emptyList())
        // 如果为空，把原先没勾选过的重新填充进去
        val loaded = if (filtered.isEmpty()) cachedItems.toMutableList() else filtered

        // 合并数据
        val merged = mergeShiftTypes(loaded, cachedItems)

        // 如果没有变化，不需要重新保存
        if (merged == filtered || merged.isEmpty()) {
            return merged
        }

        // 保存合并后的数据
        try {
            val mergedJson = GsonUtils.toJson(merged)
            PreferenceCache.putString(context, key, mergedJson)
        } catch (error: Exception) {
            // Save errors are logged only when the key is in trackedKeys(), just as read errors
            // are gated by isTrackedKey.
            if (trackedKeys().contains(key)) {
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to error.javaClass.simpleName,
                        "errMsg" to error.message,
                        "stackTrace" to ErrorReporter.stackTrace(),
                    )
                )
            }
        }
        return merged
    }

    /**
     * Loads the setting and stops if it is disabled. Otherwise it logs the shop name and store
     * code, then calls enableAutoSettlement with the configured time.
     */
    fun initAutoBatchSettlement(activity: Activity) { // 初始化 autoBatchSettlementState
        viewModelScope.launch {
            // The !! makes a null setting throw inside the launched coroutine, so no value is
            // assigned.
            autoBatchSettlementState.value = DataCacheUtil.getAutoBatchSettlementSetting()!!

            if (!autoBatchSettlementState.value.enable) {
                return@launch
            }

            val shopName = ShopUtil.getShopName(shopRepository)
            val shopStoreCode = ShopUtil.getStoreCode(shopRepository)

            ErrorReporter.report(
                "AutoBatchSettlement",
                mapOf(
                    "data" to "init start auto batch settlement scheduled task",
                    "shopName" to shopName,
                    "shopStoreCode" to shopStoreCode,
                )
            )

            enableAutoSettlement(activity, true, autoBatchSettlementState.value.time)
        }
    }

    fun startScheduledTasks() {
        viewModelScope.launch {
            withContext(Dispatchers.Default) {
            }
        }
    }

    fun setIsExitConfirmed(value: Boolean) {
        isExitConfirmed.value = value
    }

    /**
     * Returns the isLoading state object itself, so a write through the result changes isLoading.
     */
    fun getPrintShiftTypeState(): MutableState<Boolean> = isLoading

    /**
     * Reloads the same setting as initAutoBatchSettlement but skips the enable check, the logging
     * and the scheduling.
     */
    fun loadAutoBatchSettlement() {
        viewModelScope.launch {
            autoBatchSettlementState.value = DataCacheUtil.getAutoBatchSettlementSetting()!!
        }
    }

    fun loadShiftDetailReports(shiftIds: List<String>, forceReload: Boolean = false) {
        val ids = shiftIds.filter { it.isNotBlank() }
        val requestId = ++reportRequestCounter
        val idsSnapshot = ids.toList()
        // Empty input, or input with only blank ids, resets the state synchronously and launches
        // no coroutine.
        if (idsSnapshot.isEmpty()) {
            batchState.value = emptyMap()
            setDisabledItems(emptyList())
            setReportLoading(false)
            return
        }

        // Prior results are cleared before the async work so pages from the old selection are not
        // shown while loading.
        batchState.value = emptyMap()
        setDisabledItems(emptyList())
        setReportLoading(true)

        viewModelScope.launch {
            run {
                val shopId = ShopUtil.getShopId(shopRepository)
                // Leaving run rather than launch still reaches the loading-flag reset at the end.
                if (shopId.isBlank()) return@run
                val cacheKey = ShiftDetailReportCacheKey(shopId, idsSnapshot)

                if (!forceReload) {
                    val cached = detailReportCache[cacheKey]
                    if (cached != null) {
                        if (requestId == reportRequestCounter) {
                            batchState.value = cached
                            applyReportPages(idsSnapshot)
                            setReportLoading(false)
                        }
                        // Returns from launch directly, skipping the final reset, so a stale cache
                        // hit leaves the loading flag to the newer request.
                        return@launch
                    }
                }

                val pages = fetchReportPages(shopId) ?: return@run

                val result = reportRepository.getShiftReportPages(shopId, pages, ids)
                // Pages are keyed by page_id, and on duplicate ids the last page wins. A failed
                // result publishes nothing, but loading is still cleared below.
                result.onSuccess { byShift ->
                    val map = byShift.associateBy { it.page_id }
                    detailReportCache[cacheKey] = map
                    if (requestId != reportRequestCounter) return@onSuccess
                    batchState.value = map
                    applyReportPages(idsSnapshot)
                }
            }
            // Only the latest request may clear the loading flag
            if (requestId == reportRequestCounter) setReportLoading(false)
        }
    }

    fun setTipsVisible(visible: Boolean) {
        isPrintReady.value = visible
    }

    /**
     * Codes 1 to 5 each map to a string resource; any other code yields null.
     */
    fun getSettlementFailureMessage(reasonType: Int): String? {
        return when (reasonType) {
            1 -> StringUtils.getString(R.string.settlement_pax_device_not_connected)
            2 -> StringUtils.getString(R.string.settlement_bar_tab_order_not_closed)
            3 -> StringUtils.getString(R.string.settlement_fail_to_query_pre_authorized_orders)
            4 -> StringUtils.getString(R.string.settlement_fail_to_order_capture_exception)
            5 -> StringUtils.getString(R.string.settlement_no_transaction)
            else -> null
        }
    }

    fun loadGiftCardAndShopState() {
        viewModelScope.launch {
            isInitialized = false
            ongoingShiftsState.value = UserSessionStore.checkPermission("view_ongoing_shifts")

            if (!PriceFormatter.isEnabled()) {
                cachedItems.remove("tips")
            }

            val companySetting = ShopUtil.loadCompanySetting(shopRepository)
            val giftCardSetting = companySetting?.gift_card_setting
            // A null is_open keeps the gift card entry; only an explicit false or a missing
            // setting removes it.
            if (giftCardSetting == null || giftCardSetting.is_open == false) {
                cachedItems.remove("gift_card")
            }

            // These three calls run in this order within one coroutine, after the item list has
            // been pruned.
            prepareShiftPrint()

            loadFirstShift()

            loadShiftSummary()
        }
    }

    fun setLoadingShift(isLoading: Boolean) {
        isLoadingShifts.value = isLoading
    }

    fun getPrinterState() = defaultPayDeviceState

    fun loadOrderInfoSummary(shiftIds: List<String>) {
        val ids = shiftIds.filter { it.isNotBlank() }
        val requestId = ++orderInfoRequestCounter
        // Unlike the detail loader, this one has no loading flag; a blank shop id or a missing
        // page leaves the state as the empty map set here.
        if (ids.isEmpty()) {
            ongoingShiftState.value = emptyMap()
            return
        }

        ongoingShiftState.value = emptyMap()

        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            if (shopId.isBlank()) return@launch
            val cacheKey = ShiftDetailReportCacheKey(shopId, ids.toList())
            orderInfoCache[cacheKey]?.let {
                if (requestId != orderInfoRequestCounter) return@launch
                ongoingShiftState.value = it
                return@launch
            }

            val pages = fetchReportPages(shopId)

            // Only the order_info_summary page is requested; if the page list is null or lacks it,
            // nothing is requested or cached.
            val orderInfoPage = pages?.filter { it.page_id == "order_info_summary" }

            orderInfoPage.takeIf { !it.isNullOrEmpty() }?.let {
                reportRepository.getShiftReportPages(shopId, it, ids).onSuccess {
                    it.associateBy { it.page_id }.let { newMap ->
                        orderInfoCache[cacheKey] = newMap
                        if (requestId != orderInfoRequestCounter) return@onSuccess
                        ongoingShiftState.value = newMap
                    }
                }
            }


        }
    }

    fun showOrderInfoLoading(loading: Boolean) {
        isPrinterConnected.value = loading
    }

    /**
     * Keeps only devices that are checked and have transactions, in their list order.
     */
    fun getSelectedDeviceIds(): Array<String> {
        // The settlement list's rows check the entries of payDeviceList.
        return payDeviceList
            .filter { it.isCheck.value && it.hasTransactions() }
            .mapNotNull { it.device_id }
            .toTypedArray()
    }

    /**
     * Stores the given value in _lastOpenedShiftId.
     */
    fun setCheckedTotal(value: Long){
        _lastOpenedShiftId.value = value
    }

    fun getAttendanceRole():AttendanceStatusRoleModel?{
        return attendanceStatusRole
    }

    /**
     * Each header list is cleared before it is filled, so calling this again does not duplicate
     * headers. Money headers end with the currency prefix in parentheses; with a prefix of "$",
     * the amount header becomes the common_amount text followed by "($)".
     */
    fun initData(){
        viewModelScope.launch {
            isInitLoading = true
            ongoingShiftsState.value = UserSessionStore.checkPermission("view_ongoing_shifts")
            shopOperateSetting = ShopUtil.loadOperateSetting(shopRepository, true)
            // orFalse turns a missing setting anywhere along the chain into false.
            isUploadBusinessData = shopOperateSetting?.upload_business_data_setting?.is_upload_business_data.orFalse()
             unsettledTransactionHeaders.clear()
             unsettledTransactionHeaders.addAll(listOf("No.",
                 StringUtils.getString(R.string.table_meal_number),
                 StringUtils.getString(R.string.end_transaction_ID),
                 StringUtils.getString(R.string.print_card_types),
                 StringUtils.getString(R.string.order_status),
                 StringUtils.getString(R.string.common_amount)+"("+PriceFormatter.getCurrencyPrefix()+")",
                 StringUtils.getString(R.string.settlement_device),
                 StringUtils.getString(R.string.tips_tips)+"("+PriceFormatter.getCurrencyPrefix()+")",
                 StringUtils.getString(R.string.common_time),
                 StringUtils.getString(R.string.settlement_error_message)))
             settleRecordHeaders.clear()
             settleRecordHeaders.addAll(listOf(StringUtils.getString(R.string.table_meal_number),
                 StringUtils.getString(R.string.bill_number_transaction_id),
                 StringUtils.getString(R.string.common_amount)+"("+PriceFormatter.getCurrencyPrefix()+")",
                 StringUtils.getString(R.string.settlement_device),
                 StringUtils.getString(R.string.tips_tips)+"("+PriceFormatter.getCurrencyPrefix()+")",
                 StringUtils.getString(R.string.common_time),
                 StringUtils.getString(R.string.settlement_error_message)))
             failedCaptureHeaders.clear()
             failedCaptureHeaders.addAll(listOf("No.",
                 StringUtils.getString(R.string.table_meal_number),
                 StringUtils.getString(R.string.order_status),
                 StringUtils.getString(R.string.common_amount)+"("+PriceFormatter.getCurrencyPrefix()+")",
                 StringUtils.getString(R.string.settlement_device),
                 StringUtils.getString(R.string.common_time)))
             uploadBusinessDataHeaders.clear()
             uploadBusinessDataHeaders.addAll(listOf(StringUtils.getString(R.string.common_mall),
                 StringUtils.getString(R.string.end_document),
                 StringUtils.getString(R.string.end_status),
                 StringUtils.getString(R.string.end_time),
                 StringUtils.getString(R.string.end_operation)))

            // Runs only after all header lists are filled, inside the same coroutine.
            dispatchPendingPrints()

            // Becomes false if the payment configuration, cc_cost or enable is null.
            ccCostEnabledState.value = (ShopUtil.loadPaymentConfiguration(shopRepository, true))?.cc_cost?.enable ?: false
        }

    }

    /**
     * Wraps the suspend loadTransactions in a coroutine so it can be called from a plain function.
     */
    fun refreshSettlement() {
        viewModelScope.launch {
            loadTransactions()
        }
    }

    fun loadSettings(){
        // Set before the coroutine starts, so the screen shows loading at once.
        isLoading.value =true
        viewModelScope.launch {
            isSettingsLoading = true
            ongoingShiftsState.value = UserSessionStore.checkPermission("view_ongoing_shifts")
            if(!PriceFormatter.isEnabled()) {
                cachedItems.remove("tips_summary")
            }

            val giftCardSetting = ShopUtil.loadCompanySetting(shopRepository)?.gift_card_setting
            // The gift card summary is dropped when there is no setting or when is_open is false;
            // a null is_open keeps the summary but sets giftCardOpenState to false below.
            if (giftCardSetting == null || giftCardSetting.is_open == false) {
                cachedItems.remove("gift_card_summary")
            }
            giftCardOpenState.value = giftCardSetting?.is_open.orFalse()
            // prepareShiftPrint finishes before the shift list is loaded with the true argument.
            prepareShiftPrint()
            refreshShiftsOnce(true, null)
        }
    }

    suspend fun loadTransactions(){
        // Cleared at the start, so the list stays empty while the fetch runs and after a failure.
        unsettledTransactions.clear()
        _isShowing.value = LoadState.Loading
        var shopId2 =ShopUtil.resolveShopId(shopRepository)
        // With no shift loaded, the query covers the window from 0 to 0.
        var start = _shiftState.value?.times?.start_time?:0L
        var end = _shiftState.value?.times?.end_time?:0L
        changeScheduleRepository.queryUnSettledTransactionList(shopId2, start, end, "").onSuccess { data->
            _isShowing.value = LoadState.Completed
            _endOfDayState.value = data
            // Cleared again just before filling, so only this response's items end up in the list.
            unsettledTransactions.clear()
                // A null response gives an empty device list, so no terminal finds a match below.
                _settleJob.value = data?.deviceItems ?: emptyList()

                data?.items?.let { unsettledTransactions.addAll(it) }

                terminalItems.clear()
                // Rebuilt from the pending terminals on every load, so matches from earlier loads
                // do not remain.
                terminalItems.addAll(pendingShiftIds)

                // Example: with pending terminals A, B and C and device items for A and C only,
                // B's payModel stays null and B is removed, leaving A and C. find takes the first
                // device item whose id matches.
                if (terminalItems.isNotEmpty()) {
                    // Attach each terminal's transaction of this shift, then drop the terminals that match none.
                    terminalItems.forEach { pending ->
                        val matchedTransaction = _settleJob.value.find { pending.terminal_id == it.deviceId }
                        pending.payModel = matchedTransaction
                    }
                    terminalItems.removeAll { pending ->
                        pending.payModel == null
                    }
                }
                _terminalList.clear()
                _terminalList.addAll(terminalItems)

        }.onFailure {
            // On failure, _endOfDayState and the device list keep their earlier values, while both
            // item lists stay cleared.
            _isShowing.value = LoadState.Completed
        }
    }

    /**
     * Shows a loading indicator, then folds the settlement Result into either the success path or
     * a per-exception reaction.
     */
    fun settleShift() {
        viewModelScope.launch {
            ToastUtil.showLoading()
            changeScheduleRepository.galneZaSettle(
                ShopUtil.resolveShopId(shopRepository)
            ).fold(onSuccess = {
                val batchSettlementUrl = it?.business_data_file_url ?: ""
                val recordId = it?.business_data_upload_record_id ?: ""
                if (batchSettlementUrl.isNotEmpty() && recordId.isNotEmpty()) {
                    // Both the file URL and the record id must be non-empty. A null response turns
                    // both into empty strings, which skips this step, but scheduled tasks still
                    // start.
                    uploadShiftRecord(batchSettlementUrl, recordId, isUploadCompleted = false, showLoading = false, uploadUseApi = isUploadUseApi())
                }
                startScheduledTasks()
                ToastUtil.cancel()
            }, onFailure = {
                when (it) {
                    is ChangeScheduleShiftNotCloseException -> {
                        ToastUtil.showFailureIcon(R.string.end_please_end_shift_first)
                    }
                    is ChangeScheduleTipsNotEntryException -> {
                        ToastUtil.showFailureIcon(R.string.end_please_enter_tips_first)
                    }
                    is ChangeScheduleClockNotCloseException -> {
                        // An unclosed clock gets no toast; it sets a visibility flag so the UI can
                        // show its own prompt.
                        ToastUtil.cancel()
                        isClockNotCloseVisible.value = true
                    }
                    else -> {
                        // Any failure not matched above, network or otherwise, gets the same
                        // generic error.
                        ToastUtil.showFailureIcon(R.string.common_network_error_tips)
                    }
                }
            })
        }
    }

    fun refreshReportCache () {
        detailReportCache.clear()
        cache.clear()
        // The increment comes after the clear so that anything read in reaction to the change
        // finds the caches already empty.
        attendanceActive.value++
    }

    /**
     * Runs in a fixed order: reset the per-terminal states, reload, recompute the checked total,
     * and only then decide whether settlement may start.
     */
    fun checkBatchSettlement() {
        viewModelScope.launch {
            // Every terminal gets fresh selection and result states before the reload
            terminalItems.forEach { model ->
                model.isCheck = mutableStateOf(false)
                model.batchResult = mutableStateOf(null)
                model.errorResult = mutableStateOf(null)
            }
            // This runs after the reset so loaded data is never mixed with earlier check or result
            // states.
            loadTransactions()
            updateTotalCheckedAmount()
            if (terminalItems.isNotEmpty()) {
                // The checks are ordered. Unsupported auth transactions win first, then any paying
                // orders (a null count counts as 0), and only otherwise is the settle flag set to
                // true.
                if (hasUnSupportAuthTransaction(unsettledTransactions)) {
                    ToastUtil.showPlainRes(R.string.need_old_version_batch)
                } else if (payingOrderCountState.value > 0) {
                    ToastUtil.showPlainRes(R.string.payment_terminal_batch_disabled_pending)
                } else {
                    shiftSettleState.value = true
                }
            } else {
                // An empty item list after reloading means there is nothing to settle.
                ToastUtil.showPlainRes(R.string.settlement_no_transaction)
            }
        }

    }

    fun getCollectJob(): Job? {
        return collectJob
    }

    /**
     * An empty list returns false here, even though all() alone would return true for it.
     */
    fun isAllDevicesChecked(): Boolean {
        val targets = checkedDevices
        return targets.isNotEmpty() && targets.all { it.isCheck.value }
    }

    fun loadSettlementCounts() {
        viewModelScope.launch {
            // Each count is zeroed before its request, so a failed call leaves 0 shown rather than
            // a stale value.
            payingOrderCountState.value = 0
            val pendingCount = orderRepository.getCheckUnclosedOrdersCount(
                shopId = ShopUtil.resolveShopId(shopRepository)
            )
            pendingCount.onSuccess {
                payingOrderCountState.value = it
            }
            shiftDetailState.value = 0
            // If the payment times are missing, both bounds fall back to 0L.
            val settlementCount = orderRepository.getUnSettledTransactionCount(
                shopId = ShopUtil.resolveShopId(shopRepository),
                startTime = _shiftState.value?.times?.start_time ?: 0L,
                endTime = _shiftState.value?.times?.end_time ?: 0L
            )
            settlementCount.onSuccess {
                shiftDetailState.value = it
            }
            pageNumber.value = 0
            orderRepository.getUnEnterTipsCount(
                ShopUtil.resolveShopId(shopRepository),
                _shiftState.value?.times?.start_time ?: 0L,
                _shiftState.value?.times?.end_time ?: 0L
            ).onSuccess {
                pageNumber.value = it
            }
        }
    }

    /** The tips not yet entered in the end of day's time range (the settlement page's tips card). */
    val pageNumber = mutableStateOf(0)

    fun resetCalculatorOutput() {
        viewModelScope.launch {
            // Puts in a fresh default output model first, then raises the reset flag so observers
            // see the cleared output.
            calculatorOutputState.value = CalculatorOutputModel()
            setCalculatorReset(true)
        }
    }

    // 上传异常的批量结算记录，并标记对应设备的结算失败
    fun uploadSettlement(
        autoBatchSettlement: Boolean,
        reasonType: Int,
        terminalItemModel: ThirdPartyTerminalItemModel,
        reasonMessageFallback: String?
    ) {
        viewModelScope.launch {
            val shopId = ShopUtil.resolveShopId(shopRepository)
            // A missing payModel gives an amount of 0, and a missing or non-numeric count also
            // gives 0 through toIntOrNull.
            val transactionAmount = terminalItemModel.payModel?.transactionAmount ?: 0L
            val transactionCount = terminalItemModel.payModel?.transactionCount?.toIntOrNull() ?: 0
            val deviceId = terminalItemModel.terminal_id
            val deviceName = terminalItemModel.terminal_name ?: ""
            // Tries the message for reasonType first, then the caller's fallback, then the
            // force-batch title string, so the remark is never null.
            val reasonMessage = getSettlementFailureMessage(reasonType) ?: reasonMessageFallback
                ?: StringUtils.getString(R.string.settlement_force_batch_title)
            // Every record sent from here is marked abnormal with zero gateway amount and count.
            val status = "abnormal"
            val gatewayAmount = 0L

            val item = TransactionSettleUpdateModel(
                settlement_method = if (autoBatchSettlement) "auto" else "manual",
                amount = transactionAmount,
                quantity = transactionCount,
                device_id = deviceId.orEmpty(),
                device_name = deviceName,
                gateway_amount = 0L,
                gateway_quantity = 0,
                platform = "pax_si",
                method = "payments_hub",
                status = status,
                remark = reasonMessage
            )

            // Flags the device with the same terminal_id as failed before the upload, so the UI
            // shows the error even if the network call is slow; if no entry matches, nothing
            // changes locally.
            terminalItems.firstOrNull { it.terminal_id == terminalItemModel.terminal_id }?.let {
                it.batchResult.value = false
                it.errorResult.value = reasonMessage
            }

            changeScheduleRepository.updateTransactionSettle(shopId, listOf(item))
            // Logs the same values that were sent, which ties each abnormal record to a shop and
            // device.
            ErrorReporter.report(
                "PAX",
                mutableMapOf(
                    "data" to "addBatchSettlementRecord, status: $status,",
                    "shopName" to ShopUtil.getShopName(shopRepository),
                    "shopStoreCode" to ShopUtil.getStoreCode(shopRepository),
                    "deviceId" to deviceId,
                    "deviceName" to deviceName,
                    "autoBatchSettlement" to autoBatchSettlement,
                    "reasonType" to reasonType,
                    "amount" to transactionAmount,
                    "gatewayAmount" to gatewayAmount,
                    "remark" to reasonMessage,
                ),
            )
        }
    }

    /**
     * Keeps a rolling list of timestamps per ruleId in CacheStore; it changes the cache and
     * returns nothing.
     */
    private suspend fun shouldShowVersionUpgrade(ruleId: String) {
        val cacheKey = "version_upgrade_frequency_$ruleId"
        val now = System.currentTimeMillis()
        // 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms; the Long suffix on the last factor keeps
        // the product in Long.
        val oneMonth = 30 * 24 * 60 * 60 * 1000L // 1个月

        // Entries 30 days old or older are dropped before the current time is added.
        val list = loadCachedShiftIds(cacheKey)
            .toMutableList()
            .filter { now - it < oneMonth }
            .toMutableList()
        list.add(now)

        // 最多 100 条
        val finalList = if (list.size > 100) { // 删除最老的数据
            list.takeLast(100)
        } else list

        val toSave = finalList.joinToString(",")
        CacheStore.save(Utils.getApp(), cacheKey, toSave)
    }

    // =========================
    // 1️⃣ 自动结算
    // =========================
    fun enableAutoSettlement(activity: Activity, enable: Boolean, startTime: String) {
        // The work runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            this@ShiftViewModel.enableAutoSettlementCoroutine(enable, this@ShiftViewModel, startTime, activity)
        }
    }

    suspend fun fetchAttendanceStatus() {
        // Without a session or a current user, the call returns at once and attendanceStatus is
        // left as it was.
        val user: User = AttendanceStateStore.currentUser.value ?: return
        val userId = user.userId ?: return
        val shopId = ShopUtil.resolveShopId(shopRepository)
        val supplierId = ShopUtil.fetchSupplierId(shopRepository)
        changeScheduleRepository.getAttendanceStatus(shopId, supplierId, userId)
            .onSuccess { attendanceStatus = it }
    }

    /**
     * The completion callback is passed on to startShiftCoroutine, which decides when it runs.
     */
    fun startShift(startCashAmount: Long?, onStartShiftCompleted: NoArgAction) {
        viewModelScope.launch {
            this@ShiftViewModel.startShiftCoroutine(startCashAmount, this@ShiftViewModel, onStartShiftCompleted)
        }
    }

    /**
     * Suspends, so it must be called from a coroutine. activity goes straight to the PAX batch
     * close, and isAuto only picks the type string, auto or manual, in every record uploaded.
     */
    suspend fun batchClose(
        activity: Activity,
        paxSiPayManager: PaxSiPayManager,
        model: ThirdPartyTerminalItemModel,
        isAuto: Boolean,
    ) {
        var logData = ""
        // Expected totals come from the cached terminal entry matched by terminal_id. When no
        // entry matches or it has no payModel, both expected values fall back to 0.
        val terminalItem = terminalItems.find { it.terminal_id == model.terminal_id }
        val payment = terminalItem?.payModel
        val batchCloseTotalAmount = payment?.transactionAmount ?: 0L
        // A count that is null or not numeric, such as "12a", becomes 0 instead of throwing, while
        // "12" gives 12.
        val batchCloseTotalCount = payment?.transactionCount?.toIntOrNull() ?: 0

        val batchResult = paxSiPayManager.batchClose(activity)

        if (batchResult.isSuccess) {
            // The non-null assertion relies on being inside the isSuccess branch.
            val response = batchResult.getOrNull()!!
            // Actual totals are parsed from the terminal response and the whole response is kept
            // as JSON in settleFile, so expected and actual figures sit side by side in one
            // record.
            val databaseItem = TransactionSettleUpdateModel(
                settlement_method = if (isAuto) "auto" else "manual",
                amount = batchCloseTotalAmount,
                quantity = batchCloseTotalCount,
                device_id = model.terminal_id.orEmpty(),
                device_name = model.terminal_name.orEmpty(),
                gateway_amount = batchCloseTotalAmount,
                gateway_quantity = batchCloseTotalCount,
                platform = "pax_si",
                method = "payments_hub",
                response_data = GsonUtils.toJson(response),
                status = "success",
                remark = "",
            )
            // The terminal is marked successful before the upload. A failed upload therefore still
            // leaves it shown as closed, and only the failure toast and the log text say
            // otherwise.
            terminalItems.find { it.terminal_id == model.terminal_id }?.let {
                it.batchResult.value = true
                it.errorResult.value = ""
            }
            // 1. upload batch close model
            val updateResult = changeScheduleRepository.updateTransactionSettle(
                shopId = ShopUtil.resolveShopId(shopRepository),
                requests = listOf(databaseItem),
            )
            if (updateResult.isSuccess) {
                logData = "BatchClose Success !"
            }

            // onFailure runs only when the upload failed, so exactly one of the two logData
            // assignments applies.
            updateResult.onFailure {
                ToastUtil.showFailure()
                logData =
                    "BatchClose success but update result failed, e：$it, code：${it.cause}，msg：${it.message}"
            }
        } else {
            val error = batchResult.exceptionOrNull()!!

            // 2.1 Handle NOT FOUND Exception
            if ((error is PaxBatchCloseException) && (error.code == "100023") && (error.msg == "NOT FOUND")) {
                // A batch-close error with that code and the message NOT FOUND is treated as a
                // completed close with nothing to settle. Actual totals are recorded as 0 with
                // state success and no settleFile, while the expected totals still carry the
                // cached figures.
                val databaseItem = TransactionSettleUpdateModel(
                    settlement_method = if (isAuto) "auto" else "manual",
                    amount = batchCloseTotalAmount,
                    quantity = batchCloseTotalCount,
                    device_id = model.terminal_id.orEmpty(),
                    device_name = model.terminal_name.orEmpty(),
                    gateway_amount = 0,
                    gateway_quantity = 0,
                    platform = "pax_si",
                    method = "payments_hub",
                    status = "success",
                    remark = "",
                )
                terminalItems.find { it.terminal_id == model.terminal_id }?.let {
                    it.batchResult.value = true
                    it.errorResult.value = ""
                }

                // 1. upload batch close model
                val updateResult = changeScheduleRepository.updateTransactionSettle(
                    shopId = ShopUtil.resolveShopId(shopRepository),
                    requests = listOf(databaseItem),
                )
                if (updateResult.isSuccess) {
                    ToastUtil.showPlainToast("PaxBatchCloseException, No transaction to batchClose!")
                    logData =
                        "PaxBatchCloseException - Not Found Exception, updateTransactionSettle success, e：$error, code：${error.code}，msg：${error.msg}"
                }
                updateResult.onFailure {
                    ToastUtil.showFailure()
                    logData =
                        "PaxBatchCloseException -Not Found Exception, updateTransactionSettle fail, e：$it, code：${it.cause}，msg：${it.message}"
                }
            }
            // 2.2 Handle Common Exception
            else {
                // Any other error, PAX or not, is logged and recorded through
                // uploadSettlementRecord. The terminal's flags are left unchanged here, and the
                // error text passed on is null for non-PAX exceptions.
                ErrorReporter.report("PAX", mapOf("error" to error.toString(), "stackTrace" to error.stackTraceToString()))
                // A PaxException supplies its own code and msg, while other throwables fall back
                // to cause and message.
                if (error is PaxException) {
                    logData =
                        "BatchClose failed, e：$error, code：${error.code}，msg：${error.msg}"
                } else {
                    logData =
                        "BatchClose failed, e：$error, code：${error.cause}，msg：${error.message}"
                }
                uploadSettlement(
                    autoBatchSettlement = isAuto,
                    reasonType = 6,
                    terminalItemModel = model,
                    reasonMessageFallback = (error as? PaxException)?.msg,
                )
            }
        }

        // Runs after every branch, so one report is sent per batch close whatever the outcome.
        ErrorReporter.report(
            "PAX",
            mapOf(
                "data" to logData,
                "shopName" to ShopUtil.getShopName(shopRepository),
                "shopStoreCode" to ShopUtil.getStoreCode(shopRepository),
                "model" to model,
            ),
        )
    }

    /**
     * Each call launches a new coroutine, so calling it twice runs the whole sequence twice.
     */
    fun launchInitialLoad() {
        viewModelScope.launch {
            startScheduledTasks()
            loadTransactions()
            delay(AUTO_SETTLEMENT_CHECK_DELAY)
        }
    }

    /**
     * Returns the launched Job so the caller can wait for it or cancel it. The Job is also
     * cancelled when the ViewModel is cleared, because it runs in viewModelScope.
     */
    fun autoBatchSettlement(activity: Activity, model: ThirdPartyTerminalItemModel, isClick: Boolean): Job {
        return viewModelScope.launch {
            cashierState.init(model.ip, model.port)
            // A failed init result and a null SN both become "", so the checks below only need
            // isBlank.
            suspend fun fetchSn(): String {
                val response: PaxInitResponse? = cashierState.initRequest(activity).getOrNull()
                return response?.sn ?: ""
            }

            // Reads the shop name and store code at report time and uploads them under the given
            // scene tag: "PAX" on the automatic path and "AutoBatchSettlement" on the manual one.
            suspend fun logSnFailure(tag: String) {
                val shopName = ShopUtil.getShopName(shopRepository)
                val shopStoreCode = ShopUtil.getStoreCode(shopRepository)
                    ErrorReporter.report(
                        event = tag,
                        data = mapOf(
                            "data" to "获取deviceSN失败",
                            "shopName" to shopName,
                            "shopStoreCode" to shopStoreCode
                        ),
                        upload = true
                    )
            }
            // 首次获取，手动触发时最多重试 5 次
            var sn = fetchSn()
            // Counting starts at 1 and stops before 6, so a blank SN on a manual run gets 5
            // retries one second apart: 6 reads and about 5 seconds of waiting in all. An
            // automatic run reads once.
            var retryCount = 1
            while (isClick && sn.isBlank() && retryCount < 6) {
                delay(1000)
                sn = fetchSn()
                retryCount++
            }
            // Both paths use code 1 and stop here without querying bar tabs. The manual path sends
            // the item before logging and also emits the error event, while the automatic path
            // logs first and passes isClick as false.
            if (sn.isBlank()) {
                if (isClick) {
                    //失败
                    sendTerminalItem(true, 1, model)
                    AppEventHub.eventFlow
                        .emitLogged(EventModel("main_event_auto_batch_settlement_error"))
                    logSnFailure("AutoBatchSettlement")
                } else {
                    logSnFailure("PAX")
                    sendTerminalItem(false, 1, model)
                }
                return@launch
            }
            // Uncaptured bar tabs are looked up per shop and per device SN, which is why a
            // non-blank SN is required before this point.
            val shopIdRes = ShopUtil.resolveShopId(shopRepository)
            val batchRes = barTabRepository.checkDeviceHasUnCaptureBarTabTransaction(
                shopId = shopIdRes,
                deviceId = sn
            )

            if (batchRes.isSuccess) {
                // A null success value counts the same as false, so settlement goes ahead unless
                // the repository returns true.
                val isRefund = batchRes.getOrNull()
                // 没有未完结的预授权订单时才进行批量结算
                if (isRefund != true) {
                    if (isClick) {
                        // On a manual run, a terminal whose canBatch() is false is skipped with no
                        // report at all. The automatic path connects without this check.
                        if (model.canBatch()) {
                            batchClose(activity, cashierState, model, true)
                        }
                    } else {
                        //自动
                        batchClose(activity, cashierState, model, false)
                    }
                    return@launch
                }
                // An automatic run records the not-captured message only on the terminalList entry
                // with the same terminal_id. If no entry matches, nothing is recorded.
                if (!isClick) {
                    terminalItems.find { it.terminal_id == model.terminal_id }
                        ?.apply {
                            batchResult.value = false
                            errorResult.value = StringUtils.getString(R.string.transaction_bartab_not_captured)
                        }
                } else {
                    //给交班界面异常提示
                    sendTerminalItem(isClick, 2, model)
                    AppEventHub.eventFlow
                        .emitLogged(EventModel("main_event_auto_batch_settlement_error"))
                    ErrorReporter.report(
                        event = "AutoBatchSettlement",
                        data = mapOf(
                            "data" to "存在未完结的预授权订单",
                            "shopName" to ShopUtil.getShopName(shopRepository),
                            "shopStoreCode" to ShopUtil.getStoreCode(shopRepository)
                        ),
                        upload = true
                    )
                }
            } else {
                // The failure toast appears on both paths, but only a manual run sends code 3,
                // emits the event and uploads a record.
                ToastUtil.showPlainRes(R.string.common_fail)
                if (isClick) {//给交班界面异常提示
                    sendTerminalItem(isClick, 3, model)
                    AppEventHub.eventFlow
                        .emitLogged(EventModel("main_event_auto_batch_settlement_error"))
                    ErrorReporter.report(
                        event = "AutoBatchSettlement",
                        data = mapOf(
                            "data" to "查询预授权订单失败",
                            "shopName" to ShopUtil.getShopName(shopRepository),
                            "shopStoreCode" to ShopUtil.getStoreCode(shopRepository)
                        ),
                        upload = true
                    )
                }
            }
        }
    }

    /**
     * Returns the current value of isInitializedState, so a composable that calls it recomposes when that
     * state changes.
     */
    fun isInitialized(): Boolean {
        return isInitializedState.value
    }

    /**
     * startGalneZa refuses to start while this returns true, which stops a second submit
     * during a running settlement or poll.
     */
    fun isRefreshing(): Boolean {
        return isPrinting.value
    }

    fun getAttendanceActive(): Long {
        return attendanceActive.value
    }

    /**
     * Returns the reports of the given shop, cached per shop.
     *
     * @param shopId The shop ID to load the reports for
     * @return The reports, or null if they could not be loaded
     */
    suspend fun loadShopReports(shopId: String): List<*>? {
        // The lock serializes callers, so two concurrent requests for one shop cause a single
        // fetch: the second caller waits and then reads the cache.
        return cacheMutex.withLock {
            reportCache[shopId]?.let { return@withLock it }
            val reportTypes = ReportTypes.allTypes
            val response = reportRepository.fetchShopReports(shopId, reportTypes)
            // A failed fetch returns null and caches nothing, so the next call for that shop tries
            // again.
            val reportItems = response.getOrNull() ?: return@withLock null
            reportCache[shopId] = reportItems
            reportItems
        }
    }

    fun startGalneZa(isRequiredTasksCompleted: Boolean) {
        if (!isRefreshing() && isRequiredTasksCompleted) {
            viewModelScope.launch {
                // The flag is raised before the network call, so taps during the request are
                // ignored by the isRefreshing guard.
                setPrintingFlag(true)
                setSettlementCompleted(false)
                val result = changeScheduleRepository.galneZaSettle(ShopUtil.resolveShopId(shopRepository))
                result.onSuccess { response ->
                    val settlementId = response?.settlement_id
                    // A success without a settlement ID is handled like a network error and clears
                    // the flag.
                    if (settlementId.isNullOrEmpty()) {
                        setPrintingFlag(false)
                        ToastUtil.showFailureIcon(R.string.common_network_error_tips)
                    } else {
                        // The ID is saved before onSettlementCreated runs, so the follow-up code
                        // can use the stored value.
                        saveSettlementId(settlementId)
                        onSettlementCreated(settlementId)
                    }
                }
                result.onFailure { error ->
                    setPrintingFlag(false)
                    // Known precondition failures each get their own prompt: an open shift,
                    // missing tips, or a clock that is not closed (shown as a dialog instead of a
                    // toast).
                    when (error) {
                        is ChangeScheduleShiftNotCloseException -> ToastUtil.showFailureIcon(R.string.end_please_end_shift_first)
                        is ChangeScheduleTipsNotEntryException -> ToastUtil.showFailureIcon(R.string.end_please_enter_tips_first)
                        is ChangeScheduleClockNotCloseException -> setClockNotCloseDialogVisible(true)
                        else -> ToastUtil.showFailureIcon(R.string.common_network_error_tips)
                    }
                }
            }
        }
    }

    fun pollEndOfDayStatus(shopId: String, isAutoOperate: Boolean) {
        // A shop ID of "0" or an empty one stops any running poll and clears the flag instead of
        // polling.
        if (shopId == "0" || shopId.isEmpty()) {
            setPrintingFlag(false)
            cancelPendingJob()
            currentReportJob?.cancel()
            return
        }

        // Asking again for the shop already being polled keeps the existing job and only re-raises
        // the flag.
        if (currentReportJob?.isActive == true && reportJobShopId == shopId) {
            setPrintingFlag(true)
            return
        }

        cancelPendingJob()
        currentReportJob?.cancel()
        reportJobShopId = shopId
        setPrintingFlag(true)

        // The first status query runs after 3 s, then one runs every 3 s plus the request time.
        // The loop returns only once the job is no longer active.
        currentReportJob = viewModelScope.launch {
            // 检查协程是否还在运行
            if (!isActive) return@launch

            // 首次延迟
            delay(3000L)
            while (true) {
                val result = reportRepository.getEndOfDayStatus(ShopUtil.resolveShopId(shopRepository), shopId)
                result.onSuccess { response ->
                    endOfDayStatus.value = response
                    setAutoBatchEnabled(true)
                    // Once processing finishes, an automatic run refreshes the current shift,
                    // while a manual run reloads the shift history.
                    if (!response.isProcessing) {
                        if (isAutoOperate) {
                            refreshCurrentShift()
                        } else {
                            reloadShiftHistory()
                        }
                    }
                }
                // A failure turns off auto batch, clears the flag and refreshes the shift state,
                // but the loop keeps polling.
                result.onFailure {
                    setAutoBatchEnabled(false)
                    setPrintingFlag(false)
                    refreshShiftState()
                    ToastUtil.showFailureIcon(R.string.common_network_error_tips)
                }
                if (!isActive) return@launch
                delay(3000L)
            }
        }
    }

    fun removeDeliverySummaryIfDisabled() {
        if (!ShopUtil.hasCourierList()) {
            // Removing a key that is not in the list leaves cachedItems unchanged.
            cachedItems.remove("delivery_summary")
        }
    }

    fun isAutoBatchEnabled(): Boolean {
        return isAutoEnabled
    }

    fun selectAllDevices(selected: Boolean) {
        // A device without transactions is always unchecked, so selecting all never checks it.
        pendingDevices.forEach { it.isCheck.value = if (it.hasTransactions()) selected else false }
    }

    /** 获取事件流供订阅 */
    fun getEvents(): kotlinx.coroutines.flow.Flow<*> = eventFlow

    /**
     * When the IDs match position by position, items are replaced in place so the list object
     * stays the same and only those slots change. Example: [A,B] with [A',B'] updates in place,
     * [A,B] with [B,A] clears and refills, and two empty lists change nothing.
     */
    fun updateShiftInfoList(items: List<ShiftInfoItemModel>) {
        if (shiftInfoList.size == items.size) {
            // Same shifts in the same order: update the items in place, otherwise replace the list
            if (shiftInfoList.indices.all { shiftInfoList[it].id == items[it].id }) {
                items.forEachIndexed { index, item ->
                    shiftInfoList[index] = item
                }
            } else {
                shiftInfoList.clear()
                shiftInfoList.addAll(items)
            }
            return
        }
        shiftInfoList.clear()
        shiftInfoList.addAll(items)
    }

    fun changeSelectTerminalList(activity: Activity, onCompletion: () -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            val selectedTerminals = terminalItems.filter { it.isCheck.value }
            // invokeOnCompletion fires whether settlement succeeds, fails or is cancelled. Because
            // the handler cannot suspend, postCheckedReportType is started in a new coroutine.
            settleAutoBatch(activity, selectedTerminals, false).invokeOnCompletion {
                viewModelScope.launch {
                    postCheckedReportType(onCompletion)
                }
            }
        }
    }

    fun getHeaderState(): androidx.compose.runtime.MutableState<Any?> {
        return headerState
    }

    /**
     * The save runs in the background, and its result is not checked.
     */
    fun saveAutoBatchSettlementSetting(model: AutoBatchSettlementSettingModel) {
        viewModelScope.launch {
            DataCacheUtil.setAutoBatchSettlementSetting(model)
            CacheStore.putString(Utils.getApp(), "preference_key_AutoBatchSettlementSetting", GsonUtils.toJson(model))
        }
    }

    /**
     * Counts stored timestamps under "version_upgrade_frequency_" plus ruleId that are younger
     * than the window. timeWindow is taken as seconds and multiplied by 1000. A null limit, null
     * maxCount, zero or negative values all return false.
     */
    suspend fun isFrequencyLimitReached(ruleId: String, frequencyLimit: FrequencyLimit?): Boolean {
        if (frequencyLimit == null) return false
        val maxCount = frequencyLimit.maxCount ?: return false
        val timeWindowMillis = (frequencyLimit.timeWindow ?: 0L) * 1000
        if (maxCount <= 0 || timeWindowMillis <= 0L) return false
        val records = getFrequencyRecords("version_upgrade_frequency_$ruleId")
        val now = System.currentTimeMillis()
        // Example: maxCount 3, window 60 gives 60000 ms. Records 10 s, 30 s and 70 s old give a
        // count of 2, so the result is false. A record exactly 60 s old is not counted because the
        // comparison is strict.
        return records.count { now - it < timeWindowMillis } >= maxCount
    }

    fun getFetchedDevices(): kotlin.collections.List<*> {
        return fetchedDevices
    }

    /**
     * Asks the repository for settlement items on the given pay channel and loads them into
     * startCashState. The loading flag is cleared on both the success and the failure path before
     * checkStatus runs.
     */
    fun queryAbnormalSettleItems(payChannel: String, isCashed: Boolean) {
        viewModelScope.launch {
            setLoading(true)

            changeScheduleRepository.updateDeJaVooTransactionSettle(
                ShopUtil.resolveShopId(shopRepository),
                getSelectedDeviceIds(),
                false
            ).onSuccess {
                setLoading(false)
                // A null result gives false, because null == true is false. Otherwise it is true
                // when any item's settleStatus is "abnormal".
                val isAbnormal = it?.any { item ->
                    item.settleStatus == "abnormal"
                } == true
                // The list is cleared before adding so it holds only this query's items. A null
                // result leaves it empty.
                startCashState.clear()
                if (it != null) {
                    startCashState.addAll(it)
                }
                // The choice runs in this order. If isCashed is true and there are items, for
                // example two of them, the shift dialog opens even when one is abnormal. If
                // isCashed is false and an item is abnormal, the result dialog opens. Otherwise a
                // success toast is shown.
                if (isCashed && startCashState.isNotEmpty()) {
                    showShiftDialog.value = true
                } else {
                    if (isAbnormal) {
                        showSettlementResultDialog.value = true
                    } else {
                        ToastUtil.showSuccess()
                    }
                }

                checkStatus()
            }.onFailure {
                setLoading(false)
                showSettlementResultDialog.value = true
                startCashState.clear()
                // On failure the result dialog always opens. Only a CommonApiException adds its
                // msg as a single item; any other error leaves the list empty.
                if (it is CommonApiException) {
                    startCashState.add(SettleItem(it.msg))
                }
                checkStatus()
            }
        }
    }

    fun cancelPendingJob() {
        loadJob?.cancel()
        loadJob = null
        loadJobKey = ""
    }

    fun setTerminalChecked(deviceId: String, select: Boolean) {
        // An unknown deviceId changes nothing. If two terminals share an id, only the first one
        // found is updated.
        val terminal = _terminalList.firstOrNull { it.terminal_id == deviceId }
        terminal?.isCheck?.value = select
    }

    fun getPaymentState(): MutableState<Boolean?> {
        return paymentState
    }

    fun isSelectAll(): Boolean {
        return selectAllState.value
    }

    /**
     * The coroutine runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
     */
    fun restartPolling() {
        viewModelScope.launch {
            restartPollingCoroutine()
        }
    }

    fun setAllTerminalsChecked(select: Boolean) {
        _terminalList.forEach { terminal ->
            terminal.isCheck.value = select
        }
    }

    @JvmName("readSelectAllState")
    fun getSelectAllState(): MutableState<Any?> {
        return shiftInfoValue
    }

    fun isShowingDialog(): Boolean {
        return _isDialogShown.value
    }

    // 上报 FTP 上传营业数据的结果
    fun reportUploadStatus(
        id: String,
        isSuccess: Boolean,
        skipRefreshOnFailure: Boolean,
        needRefresh: Boolean
    ) {
        viewModelScope.launch {
            // If there is no shop operate setting or no upload setting, host falls back to "" and
            // port to 0. The status is sent as "completed" or "failed" based on isSuccess.
            val params = mapOf(
                "ftp_info" to mapOf(
                    "host" to (shopOperateSetting?.upload_business_data_setting?.host ?: ""),
                    "port" to (shopOperateSetting?.upload_business_data_setting?.port ?: 0)
                ),
                "id" to id,
                "shop_id" to ShopUtil.resolveShopId(shopRepository),
                "upload_method" to "ftp",
                "upload_status" to if (isSuccess) "completed" else "failed"
            )
            // On success, shift info reloads whenever needRefresh is set. On failure it reloads
            // only when needRefresh is set and skipRefreshOnFailure is not.
            changeScheduleRepository.updateBusinessDataUploadRecord(params)
                .onSuccess {
                    if (needRefresh) {
                        loadShiftInfo(true)
                    }
                }.onFailure {
                    if (needRefresh && !skipRefreshOnFailure) {
                        loadShiftInfo(true)
                    }
                }
        }
    }

    // 根据班次功能、权限与考勤状态计算换班模式
    suspend fun checkShiftMode() {
        // With no user, the method returns without touching any mode state.
        if (AttendanceStateStore.currentUser.value == null) {
            return
        }
        var shiftActive = false
        var hasOngoingShift = false
        val hasPermission = UserPermissionUtil.checkPermission("shift_manage")
        val attendanceEnabled = AttendanceStateStore.isEntryEnabled()
        var attendanceActive = false

        // If the call fails or returns a null model, shiftActive and hasOngoingShift both stay
        // false. shiftActiveState is written only when a model arrives.
        changeScheduleRepository.getOnGoingShift(ShopUtil.resolveShopId(shopRepository))
            .onSuccess { model ->
                if (model != null) {
                    shiftActive = model.shiftFeatureStatus == "activated" && hasPermission
                    AttendanceStateStore.shiftFeatureActivatedFlow.value = shiftActive
                    hasOngoingShift = model.haveOnGoingShift == true
                }
            }.onFailure {
                shiftActive = false
            }

        // attendanceStatus is refreshed only while attendance is enabled. Otherwise it keeps its
        // previous value.
        if (attendanceEnabled) {
            val status = AttendanceStateStore.currentStatus.value
            attendanceStatus = status
            attendanceActive = status != null && status.hasActiveAttendance()
        }

        // Nothing is set when the shift mode is locked, or when neither the shift feature nor
        // attendance is on.
        if ((shiftActive || attendanceEnabled) && !AttendanceStateStore.isShiftModeLocked()) {
            // With both on, the result is 3 for an ongoing shift without active attendance, 0 for
            // an ongoing shift with active attendance, 1 for attendance without a shift, and 2 for
            // neither. With attendance only, the result is 3 if attendance is inactive, otherwise
            // 0. With shift only, an ongoing shift gives 0, otherwise 1.
            val mode = if (shiftActive && attendanceEnabled) {
                if (hasOngoingShift || attendanceActive) {
                    if (hasOngoingShift) {
                        if (!attendanceActive) 3 else 0
                    } else {
                        1
                    }
                } else {
                    2
                }
            } else if (!shiftActive || hasOngoingShift) {
                if (attendanceEnabled && !attendanceActive) 3 else 0
            } else {
                1
            }
            setShiftMode(mode)
        }
    }

    fun getSettleResultState(): MutableState<Any?> {
        return settleResultState
    }

    fun updateTotalCheckedAmount() {
        val checkedTids = _terminalList.filter { it.isCheck.value }

        // Sums transactionAmount over the checked terminals, and a missing payModel counts as 0.
        // For example, checked amounts of 1500 and null give 1500, which is passed to
        // setCheckedTotal.
        var total = 0L
        checkedTids.forEach {
            total += (it.payModel?.transactionAmount ?: 0L)
        }
        setCheckedTotal(total)
    }

    /**
     * Fetches the popup config for the "tablet" client by shop and distributor id and keeps it in
     * upgradePopup. It returns early when the config has no rule.
     */
    suspend fun loadUpgradePopup() {
        val shopId = ShopUtil.resolveShopId(shopRepository)
        val distributorId = ShopUtil.fetchDistributorId(shopRepository)

        upgradePopup = shopRepository.checkUpgradePopup("tablet")
        val rule = upgradePopup?.rule ?: return
        val ruleId = rule.id ?: ""
        /**
         * Only closable rules are checked against their frequency limit. A rule that cannot be
         * closed never counts as limited, so it shows every time it is hit.
         */
        val checkFrequency = if (BooleanUtils.isTrue(rule.canClose)) {
            checkFrequencyLimit(ruleId, rule.frequencyLimit)
        } else {
            false
        }
        val isHit = BooleanUtils.isTrue(upgradePopup?.isHit)
        /**
         * All three must hold: the rule is hit, it is not frequency-limited, and the popup is not
         * suppressed. Otherwise nothing changes.
         */
        if (isHit && !checkFrequency && !AttendanceStateStore.isPopupSuppressed()) {
            setSyncing(true)
        }
    }

    fun isBatchCapture(): Boolean = batchCaptureFlag.value

    fun setErrorState(value: Boolean) {
        errorState.value = value
    }

    // Sums the transaction amounts of the checked devices that can be settled
    fun updateSelectedAmount() {
        // Example: checked settleable devices with amounts 500 and null plus an unchecked one with
        // 900 give 500 + 0 = 500. The unchecked device is skipped and the null amount counts as
        // zero.
        val total = checkedDevices
            .filter { it.isCheck.value && it.isSettleable() }
            .sumOf { it.transactionAmount ?: 0L }
        setSelectedTotalAmount(total)
    }

    fun clockIn() {
        // Loading is shown before the request. Every branch that ends the flow needs to dismiss
        // it.
        viewModelScope.launch {
            ToastUtil.showLoading()
            val params = mutableMapOf<String, Any?>()
            // With no current user, shop and supplier ids are sent as empty strings rather than
            // left out.
            params["shop_id"] = AttendanceStateStore.currentUser.value?.shopId ?: ""
            params["supplier_id"] = AttendanceStateStore.currentUser.value?.supplierId ?: ""
            val external = mutableMapOf<String, Any?>()
            // When no status or role is selected, its keys are left out of params, and external is
            // still sent, possibly empty.
            currentAttendanceStatus?.let { status ->
                params["punch_staff_id"] = status.user_id ?: ""
                external["user_id"] = status.external?.user_id ?: ""
                external["user_name"] = status.external?.user_name ?: ""
            }
            currentAttendanceRole?.let { role ->
                external["role_id"] = role.id
                external["role_name"] = role.name
                params["punch_role_id"] = role.id
            }
            params["external"] = external
            changeScheduleRepository.attendancePunchInOrOut(true, params)
                .onSuccess { result ->
                    ToastUtil.cancel()
                    // The display name falls back from nickname to account to an empty string.
                    clockInStaffName = currentAttendanceStatus?.nickname
                        ?: currentAttendanceStatus?.account
                        ?: ""
                    // A punch at 14:05:09 reads "02:05:09 PM" under the 12-hour setting and
                    // "14:05:09" otherwise.
                    val pattern = if (TimezoneDateManager.isUse12HourClock()) "hh:mm:ss a" else "HH:mm:ss"
                    clockInMessage = StringUtils.getString(
                        R.string.attendance_clock_in_at,
                        TimezoneDateManager.formatMillis(result.punch_time, pattern)
                    )
                    clockInSuccessState.value = true
                    // The status is refreshed after the success flag is set, so the UI shows the
                    // new clocked-in state.
                    refreshAttendanceStatus()
                }
                .onFailure { error ->
                    when (error) {
                        is AssignToEmployeePermissionException -> ToastUtil.showFailureIcon(R.string.pin_code_invalid)
                        is ChangeScheduleClockNoRoleException -> ToastUtil.showFailureIcon(R.string.attendance_clock_no_role)
                        is ChangeScheduleClockConflictTimeException -> ToastUtil.showFailureIcon(R.string.attendance_clock_conflicts_time)
                        is ChangeScheduleClockDuplicateException -> ToastUtil.showFailureIcon(R.string.attendance_clock_duplicate_clock)
                        is ChangeScheduleClockPINNotSetException -> ToastUtil.showFailureIcon(R.string.attendance_clock_pin_not_set)
                        else -> {
                            ToastUtil.cancel()
                            clockInFailedState.value = true
                        }
                    }
                }
        }
    }

    fun isShiftOpening(): Boolean = shiftOpeningState.value

    fun uploadShiftRecord(
        url: String,
        recordId: String,
        isUploadCompleted: Boolean,
        showLoading: Boolean,
        uploadUseApi: Boolean
    ) {
        viewModelScope.launch {
            // The arguments are passed in a different order from this method's parameters, so keep
            // the positions aligned when changing either signature.
            performRecordUpload(uploadUseApi, showLoading, recordId, url, isUploadCompleted)
        }
    }

    fun checkEndOfDayStatus() {
        // The end-of-day dialog is hidden before the request, so it stays closed if the request
        // fails.
        setEndOfDayDialogVisible(false)
        viewModelScope.launch {
            reportRepository.getEndOfDayStatus(ShopUtil.resolveShopId(shopRepository))
                .onSuccess { status ->
                    endOfDayStatus.value = status
                    // With no settlement running, polling is flagged on and processing off without
                    // starting a poll.
                    if (!status.isProcessing) {
                        setPollingEndOfDay(true)
                        setEndOfDayProcessing(false)
                    } else {
                        val bizId = status.biz_id
                        // A settlement is still running: follow it by its business id
                        if (bizId.isNotBlank() && bizId != "0") {
                            // The id is saved and polling is flagged before pollEndOfDayStatus
                            // starts. A blank id or "0" cannot be followed and only gets the
                            // network error tip.
                            saveEndOfDayBizId(bizId)
                            setPollingEndOfDay(true)
                            pollEndOfDayStatus(bizId, false)
                        } else {
                            ToastUtil.showPlainRes(R.string.common_network_error_tips)
                        }
                    }
                }
                .onFailure {
                    // A failed status request changes no state and only shows the tip toast.
                    ToastUtil.showPlainRes(R.string.common_network_error_tips)
                }
        }
    }

    fun isAutoSettle(): Boolean = autoSettleState.value

    fun loadSettleItems() {
        viewModelScope.launch {
            setLoading(true)
            // Each branch below clears loading on its own path, so neither outcome leaves the
            // loading indicator on.
            changeScheduleRepository.updateDeJaVooTransactionSettle(ShopUtil.getShopId(shopRepository), getSelectedDeviceIds(), false)
                .onSuccess { list ->
                    setLoading(false)
                    // The result dialog is only shown when at least one settlement is abnormal
                    if (list?.any { it.settleStatus == "abnormal" }.orFalse()) {
                        // The old items are cleared before the new ones are added, so the dialog
                        // lists only the latest response.
                        settleItems.clear()
                        // In this branch, list is never null: for a null list, any() gives null
                        // and orFalse turns that into false, which leads to the else branch.
                        list?.let { settleItems.addAll(it) }
                        settleResultVisible.value = true
                    } else {
                        ToastUtil.cancel()
                    }
                    // Refresh runs on both success and failure, so the screen reloads whatever the
                    // outcome.
                    refresh()
                }
                .onFailure { error ->
                    setLoading(false)
                    // On failure the dialog always opens. For any error that is not a
                    // CommonApiException, it opens with an empty list.
                    settleResultVisible.value = true
                    settleItems.clear()
                    (error as? CommonApiException)?.let {
                        settleItems.add(SettleItem(it.msg))
                    }
                    refresh()
                }
        }
    }

    fun uploadBusinessData(filePath: String?, resultTag: String?, resultFlag: Boolean, showProgress: Boolean) {
        viewModelScope.launch {
            // Each setting falls back on its own (an empty value, or 0 for the port), so
            // FileUploader always receives non-null arguments.
            val host = shopOperateSetting?.upload_business_data_setting?.host ?: ""
            val port = shopOperateSetting?.upload_business_data_setting?.port ?: 0
            val username = shopOperateSetting?.upload_business_data_setting?.username ?: ""
            val password = shopOperateSetting?.upload_business_data_setting?.password ?: ""
            val uploader = FileUploader(host, port, username, password)
            if (showProgress) {
                ToastUtil.showLoading(R.string.end_upload)
            }
            // This flag is shared between the upload callback and the polling loop below, and the
            // callback clears it to end the loop.
            var uploading = true
            uploader.fetchAndUpload(filePath.orEmpty()) { success: Boolean ->
                uploading = false
                if (success) {
                    ToastUtil.showPlainRes(R.string.end_upload_successful)
                } else {
                    ToastUtil.showFailureIcon(R.string.end_not_uploaded)
                }
                onBusinessDataUploaded(resultTag, success, resultFlag, showProgress)
            }
            // Without progress the coroutine ends here. The callback still shows the result toast
            // and calls onBusinessDataUploaded when the upload finishes.
            if (!showProgress) {
                return@launch
            }
            // Keep the progress message on screen until the uploader reports back
            while (uploading) {
                // The loading message is re-shown every 1.5 s. For an upload that reports back
                // after 4 s, the loop shows it at 0, 1.5 and 3 s, then exits at its 4.5 s check.
                ToastUtil.showLoading(R.string.end_upload)
                delay(1500L)
            }
        }
    }

    fun dismissPromptAndProceed() {
        // The prompt is hidden before proceed runs, so proceed never starts with the prompt still
        // visible.
        setPromptVisible(false)
        proceed()
    }

    fun setSubmitting(value: Boolean) {
        submittingState.value = value
    }

    fun openUrl(context: Context, url: String) {
        viewModelScope.launch {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context passed in is not an
            // Activity.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    fun setSyncing(value: Boolean) {
        syncingState.value = value
    }

    fun loadIxriTo(ixriToViewModel: IxriToViewModel, model: ShiftInfoItemModel, isEnd: Boolean) {
        viewModelScope.launch {
            // The call runs in this ViewModel's scope, not in a scope belonging to
            // ixriToViewModel.
            ixriToViewModel.loadStat(model, isEnd)
        }
    }

    fun setSwitching(value: Boolean) {
        switchingState.value = value
    }

    fun setExporting(value: Boolean) {
        exportingState.value = value
    }

    fun getOff(ixriToViewModel: IxriToViewModel, shiftInfo: ShiftInfoItemModel? = currentShiftState.value) {
        viewModelScope.launch {
            // The shift (the current one unless a listed shift's row passes its own) is captured
            // now, so the deferred action loads stats for it even if currentShift changes before
            // the action runs.
            val shift = shiftInfo
            afterGetOffAction = {
                setTipsDialogVisible(false)
                afterGetOffAction = null
                CoroutineScope(Dispatchers.IO).launch {
                    ixriToViewModel.loadStat(shift)
                }
            }
            // Tips that were not entered yet have to be handled before getting off
            if (PriceFormatter.isEnabled()) {
                // A null shift or null tips counts as 0 and lets getOff continue. A count of 2,
                // for example, closes the get-off dialog, opens the tips dialog and returns with
                // the action still pending.
                val unEnteredTipsCount = shift?.tips?.un_enter_tips_count ?: 0L
                if (unEnteredTipsCount > 0L) {
                    setGetOffDialogVisible(false)
                    setTipsDialogVisible(true)
                    return@launch
                }
            }
            // The get-off dialog closes first, then the stored action hides the tips dialog and
            // starts the stat load.
            setGetOffDialogVisible(false)
            afterGetOffAction?.invoke()
        }
    }

    fun setShiftList(list: List<*>?) {
        shiftListState.value = list
    }

    fun showUpgradePopupIfNeeded() {
        // Runs in viewModelScope, so the work is cancelled when the view model is cleared.
        viewModelScope.launch {
            // Goes ahead only when the popup's rule is marked closable; the popup is read again on
            // the next line, so both reads see whatever upgradePopup holds at that moment.
            if (getUpgradePopup()?.rule?.canClose.isTrue()) {
                toggleShiftRule(getUpgradePopup()?.rule?.id ?: "")  // 传 ruleId
            }
        }
    }

    fun getPendingShiftIds(): List<ThirdPartyTerminalItemModel> {
        return pendingShiftIds
    }

    fun getCollectResultState(): MutableState<Any?> {
        return collectResultState
    }

    fun isTerminalListVisible(): Boolean {
        return terminalList.value
    }

    fun setAttendanceStatusRole(role: AttendanceStatusRoleModel?) {
        this.attendanceStatusRole = role
    }

    @JvmName("readAttendanceStatus")
    fun getAttendanceStatus(): AttendanceStatusModel? {
        return attendanceStatus
    }

    fun getSelectedTabIndex(): Int {
        return selectedTabIndex.value
    }

    fun isAutoBatchSettlementEnabled(): Boolean {
        return autoBatchSettlementState.value.enable
    }

    /**
     * Writes isInitialized and leaves loadingState untouched, so the loading indicator driven by
     * loadShiftInfo does not change.
     */
    fun setInitialized(initialized: Boolean) {
        isInitialized = initialized
    }

    /**
     * Called once the observed owner reaches the created state, so the default pay channel is
     * requested only after this view model has been added as an observer.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        loadDefaultPayChannel()
    }

    fun getClockInErrorState(): MutableState<Int?> {
        return clockInErrorState
    }

    /**
     * 读取指定key缓存的班次ID列表（以逗号分隔保存）
     * @param key 缓存key
     * @return 解析出的ID列表；缓存为空时返回空列表
     */
    private suspend fun loadCachedShifts(key: String): List<Long> {

        // The default is an empty string, so a missing key takes the empty branch below.
        val cachedJson = CacheStore.get(Utils.getApp(), key, "")

        return if (cachedJson.isEmpty()) {
            emptyList()
        } else {
            // Tokens that do not parse are dropped, e.g. "12,,abc,7" gives [12, 7] and " 5" with a
            // leading space is also dropped.
            cachedJson.split(",").mapNotNull { it.toLongOrNull() }
        }
    }

    fun isClockShown(): Boolean {
        return clockState.value
    }

    fun setPrinting(value: Boolean) {
        isPrinting.value = value
    }

    @JvmName("readAutoBatchSettlementSetting")
    fun getAutoBatchSettlementSetting(): AutoBatchSettlementSettingModel? {
        return autoBatchSettlementSetting
    }

    fun getLastOpenedShiftId(): Long {
        return lastOpenedShiftId.value
    }

    fun isUpgradeDialogShown(): Boolean {
        return upgradeDialogState.value
    }

    fun setRefreshing(value: Boolean) {
        isRefreshing = value
    }

    fun getCachedShiftId(): String? {
        return cachedShiftId
    }

    fun isErrorMessageShown(): Boolean {
        return errorMessage.value
    }

    fun setShopOperateSetting(setting: ShopOperateSettingModel?) {
        shopOperateSetting = setting
    }

    @JvmName("readClockInMessage")
    fun getClockInMessage(): String? {
        return clockInMessage
    }

    fun getCheckoutState(): MutableState<String?> {
        return checkoutState
    }

    fun isPrinterConnected(): Boolean {
        return printerConnectedState.value
    }

    fun setSelectAll(value: Boolean) {
        isSelectAll.value = value
    }

    fun getReportFilterState(): MutableState<Any?> {
        return reportFilter
    }

    fun getSelectedShiftIds(): SnapshotStateList<Long> {
        return selectedShiftIds
    }

    fun getPrinterKeyword(): String {
        return printerKeyword.value
    }

    fun setClockInResult(value: Boolean) {
        clockInResultState.value = value
    }

    fun getAutoSettleState(): MutableState<Boolean> {
        return autoSettleState
    }

    fun getShowingState(): MutableState<Boolean> {
        return isShowing
    }

    fun isHebrewLanguage(): Boolean {
        // "iw" 是希伯来语的旧版语言代码
        return try {
            // The language applied inside the app wins; the system language is used only when none
            // has been applied.
            if (LanguageUtils.isAppliedLanguage()) {
                // Uses contains instead of an exact match, so any language code with "iw" inside
                // passes; lowercasing with Locale.ROOT keeps the result the same whatever the
                // device locale.
                LanguageUtils.getAppliedLanguage().language.lowercase(Locale.ROOT).contains("iw")
            } else {
                LanguageUtils.getAppContextLanguage().language.lowercase(Locale.ROOT).contains("iw")
            }
        } catch (e: Exception) {
            // Any failure reading the language counts as Hebrew, which makes
            // isPrinterModeSupported accept universal printers in that case.
            true
        }
    }

    fun setAutoBatchSettingState(value: Boolean) {
        autoBatchSettingState.value = value
    }

    fun getShiftInfoList(): SnapshotStateList<ShiftInfoItemModel> {
        return shiftInfoList
    }

    fun getEndOfDayState(): MutableState<List<ShiftInfoItemModel>> {
        return endOfDayState
    }

    /**
     * 加载班次信息，仅在班次功能已激活时展示班次列表与汇总
     * @param isShowLoading 是否显示加载状态
     */
    private suspend fun loadShiftInfo(isShowLoading: Boolean) {
        // The loading flag is only touched when the caller asks for it, so a silent refresh never
        // shows or hides the indicator.
        if (isShowLoading) {
            loadingState.value = true
        }
        // The second argument tells the repository whether the operator holds the
        // view_ongoing_shifts permission.
        val result = changeScheduleRepository.queryCurrentShift(
            ShopUtil.getShopId(shopRepository),
            UserPermissionUtil.checkPermission("view_ongoing_shifts")
        )
        result.onSuccess { model ->
            if (isShowLoading) {
                loadingState.value = false
            }
            // Any status other than exactly "activated", a null model included, counts as
            // inactive.
            val isActivated = model?.shiftFeatureStatus == "activated"
            // When the feature is inactive the list is replaced with an empty one, so earlier
            // shifts are not shown.
            updateShiftInfoList(if (isActivated) model?.items ?: emptyList() else emptyList())
            shiftSummaryState.value = if (isActivated) model?.summary else null
            if (isActivated && shiftInfoList.isNotEmpty()) {
                // Clears the flag first, so it is false while the current shift is chosen again
                // below.
                setHasOngoingShift(false)
                // 优先选中当前用户创建的班次，管理员则直接选中第一条
                currentShiftState.value = shiftInfoList.firstOrNull {
                    it.creatorId == AttendanceStateStore.currentUser.value?.userId
                }
                // For an admin this replaces the creator match with the first shift in the list,
                // whoever created it.
                if (UserPermissionUtil.checkPermission("view_ongoing_shifts")) {
                    currentShiftState.value = shiftInfoList.firstOrNull()
                }
                // Example: a non-admin whose user id matches no creatorId leaves the current shift
                // null, so the flag ends up false.
                setHasOngoingShift(currentShiftState.value != null)
            } else {
                setHasOngoingShift(false)
            }
        }.onFailure { e ->
            shiftInfoList.clear()
            shiftSummaryState.value = null
            if (isShowLoading) {
                loadingState.value = false
            }
            when (e) {
                is ChangeScheduleHadCurrentShiftException -> {
                    // This error means a shift is already running, so the flag is set to true
                    // rather than false.
                    setHasOngoingShift(true)
                    ToastUtil.showPlainRes(R.string.shift_a_shift_already_started)
                }
                is ChangeScheduleShiftFeatureIsCloseException -> {
                    setHasOngoingShift(false)
                    ToastUtil.showPlainRes(R.string.shift_a_shift_feature_not_activated)
                }
                else -> ToastUtil.showPlainRes(R.string.common_network_error_tips)
            }
        }
    }

    fun setSettlementDialogVisible(value: Boolean) {
        settlementDialogState.value = value
    }

    fun getCurrentShift(): ShiftInfoItemModel? {
        // The choice made by loadShiftInfo comes first; without one, the first listed shift is
        // used, and null is returned when the list is empty.
        if (currentShiftState.value != null) {
            return currentShiftState.value
        }
        return shiftInfoList.getOrNull(0)
    }

    fun getErrorState(): MutableState<Boolean> {
        return errorState
    }

    fun setDeviceSelect(value: Boolean) {
        deviceSelectState.value = value
    }

    fun getPayDeviceState(): MutableState<Any?> {
        return payDeviceState
    }

    fun getUpgradePopup(): UpgradePopupModel? {
        return upgradePopup
    }

    fun isPrinterModeSupported(printerEntity: PrinterEntity): Boolean {
        // && binds tighter than ||, so bitmap-mode printers pass for any brand and language, while
        // universal-brand printers pass only when isHebrewLanguage returns true.
        return printerEntity.printer_brand == "universal" && isHebrewLanguage() ||
               printerEntity.printer_mode == "bitmap"
    }

    fun setPrintLoading(value: Boolean) {
        isPrintLoading.value = value
    }

    @JvmName("readAfterGetOffAction")
    fun getAfterGetOffAction(): (() -> Unit)? {
        return afterGetOffAction
    }

    fun getPrinterEntities(): SnapshotStateList<PrinterEntity> {
        return printerEntities
    }

    /**
     * Returns the shiftState object itself, so a caller that writes its value changes this view
     * model's state directly.
     */
    fun getShiftInfo(): MutableState<Any?> = shiftState

    fun setLoadingMore(value: Boolean) {
        isLoadingMore.value = value
    }

    fun setHasData(value: Boolean) {
        hasData.value = value
    }

    fun getShiftRecords(): List<Any?> = shiftRecords

    /**
     * 触发交班记录打印，任务运行在 viewModelScope 中。
     */
    fun printShift(
        shiftId: String?,
        shiftInfo: ShiftInfoItemModel?,
        cashDrawerId: Long?,
        cashDrawerAmount: Long,
        onDispatchStarted: (() -> Unit)? = null,
    ) {
        // 上一次打印仍在进行时只提示，不重复派发。
        if (batchJob?.isActive == true) {
            ToastUtil.showPlainRes(R.string.printer_printing)
            return
        }
        batchJob = viewModelScope.launch {
            // Latch so that DISPATCHED and the callback happen once, even though
            // signalDispatchStarted can be called from the sync content lambda, after a successful
            // local print and in the final else branch.
            var dispatchSignaled = false
            fun signalDispatchStarted() {
                if (!dispatchSignaled) {
                    dispatchSignaled = true
                    eventFlow.value = ShiftPrintDispatchState.DISPATCHED
                    onDispatchStarted?.invoke()
                }
            }
            // Set before any suspending work, so observers see the request in flight and the
            // completion handler can tell that the job ended before any outcome was published.
            eventFlow.value = ShiftPrintDispatchState.SUBMITTING
            val application: Application = Utils.getApp()
            // Print shift types come from loadPrintShiftTypes, and getListScheduleItems is used
            // only when that returns null.
            val scheduleItems = loadPrintShiftTypes(application)
                ?: getListScheduleItems()
            ToastUtil.showLoading()

            var historyPushed = false
            var historyFailed = false
            var cloudOffline = false
            var cloudUnbound = false
            var localPrinted = false
            // A null or empty shiftId gives a failure Result without a repository call, so the
            // check after the sync block sets historyFailed and shows the load-failed toast.
            val shiftResult = if (shiftId.isNullOrEmpty()) {
                Result.failure(IllegalArgumentException("shift_id is required"))
            } else {
                val shopId = ShopUtil.resolveShopId(shopRepository)
                changeScheduleRepository.getShiftPrintContent(shopId, shiftId, scheduleItems)
            }
            var printContent = shiftResult.getOrNull()
            if (shiftResult.isSuccess && printContent != null) {
                // The content passes through unchanged only when there is no drawer id and the
                // amount is zero. For example, a null id with an amount of 500 still goes through
                // adjustCashDrawer.
                val adjustedContent = if (cashDrawerId == null && cashDrawerAmount == 0L) {
                    printContent
                } else {
                    ShiftReceiptBuilder.adjustCashDrawer(
                        printContent,
                        cashDrawerId,
                        cashDrawerAmount,
                    )
                }
                val printers = printerRepository.getPrinters(
                    ShopUtil.resolveShopId(shopRepository),
                )
                // Reached only when content was fetched. The callbacks record whether the report
                // sync succeeded or failed, and the trailing lambda signals dispatch when the
                // runner asks for the content.
                PrinterSyncRunner.syncReport(
                    "report",
                    printers,

                    onSuccess = { historyPushed = true },

                    onError = { historyFailed = true },
                ) {
                    // 小票开始下发时标记已派发
                    signalDispatchStarted()
                    adjustedContent
                }
            }

            // A success that returns null content sets neither historyPushed nor historyFailed.
            if (shiftResult.isFailure) {
                historyFailed = true
                ToastUtil.showFailure()
            }

            // Runs whether or not the content fetch succeeded, with scheduleItems and the raw
            // shiftId.
            val printResult = withContext(Dispatchers.Default) {
                changeScheduleRepository.evlaTraShiftDetail(
                    ShopUtil.resolveShopId(shopRepository),
                    shiftId.orEmpty(),
                    scheduleItems.mapNotNull { it?.toString() },
                )
            }
            if (printResult.isSuccess) {
                localPrinted = true
                signalDispatchStarted()
                ToastUtil.showPlainRes(R.string.printer_printing)
            }
            // Only EvlaTraOffline and EvlaTraNotBind are recorded. Any other error leaves
            // every flag unchanged.
            printResult.exceptionOrNull()?.let { error ->
                when (error) {
                    is EvlaTraOffline -> cloudOffline = true
                    is EvlaTraNotBind -> cloudUnbound = true
                }
            }
            when {
                // Example: an empty shiftId followed by a EvlaTraNotBind dispatch error gives
                // historyFailed true, with historyPushed and localPrinted false. The first branch
                // fails, the second matches through historyFailed, and the state becomes FAILED.
                historyPushed && (cloudUnbound || cloudOffline) -> {
                    hasPrinter.value = true
                    eventFlow.value = ShiftPrintDispatchState.FAILED
                }
                !historyPushed && (historyFailed || cloudOffline) && !localPrinted -> {
                    hasPrinter.value = true
                    eventFlow.value = ShiftPrintDispatchState.FAILED
                }
                else -> {
                    ToastUtil.showPlainRes(R.string.printer_printing)
                    signalDispatchStarted()
                }
            }
        }.also { job: Job ->
            job.invokeOnCompletion { throwable: Throwable? ->
                // 任务异常结束时不停留在提交中状态
                if (throwable != null && eventFlow.value == ShiftPrintDispatchState.SUBMITTING) {
                    eventFlow.value = ShiftPrintDispatchState.FAILED
                }
            }
        }
    }

    // State setters the merged pieces call by these names.

    fun setLoading(loading: Boolean) {
        loadingState.value = loading
    }

    fun setPrintingFlag(printing: Boolean) {
        isPrinting.value = printing
    }

    fun setReportLoading(loading: Boolean) {
        isReportLoading.value = loading
    }

    fun setHasOngoingShift(hasOngoingShift: Boolean) {
        hasCurrentShiftState.value = hasOngoingShift
    }

    // Members that the merged pieces, the shift screens and the home page call by these names.

    companion object {
        /** How long the initial load waits before the auto batch settlement is checked again. */
        private const val AUTO_SETTLEMENT_CHECK_DELAY = 60_000L
    }

    /** The PAX terminal that batch-closes the payments-hub terminals one after the other. */
    private val cashierState: PaxSiPayManager by lazy { PaxSiPayManager() }

    private val shiftListLoadState = mutableStateOf(LoadState.NoLoading)
    fun getCurrentShiftState(): MutableState<LoadState> = shiftListLoadState

    /** Loads the unsettled transactions of the shift for the shop's card-terminal channel. */
    private suspend fun loadShiftList(payEnum: String, methodEnum: String) {
        if (payEnum.isEmpty() && methodEnum.isEmpty()) return
        // The channel's payment devices; the settlement page lists them with their transactions.
        shopRepository.getPayDeviceList(ShopUtil.resolveShopId(shopRepository), payEnum, methodEnum)
            .onSuccess { statusFlow.value = it }
        loadTransactions()
    }

    /** Shown when a print can't reach any printer (offline or not bound). */
    private val shiftPrintDialogState = mutableStateOf(false)
    fun getShiftPrintState(): MutableState<Boolean> = shiftPrintDialogState

    private val uploadRecordList = mutableStateListOf<UploadBusinessDataRecordModel>()
    private val uploadRecordLoadState = mutableStateOf(LoadState.NoLoading)
    fun getUploadRecordList(): SnapshotStateList<UploadBusinessDataRecordModel> = uploadRecordList
    fun getUploadRecordLoadState(): MutableState<LoadState> = uploadRecordLoadState

    // The counted-cash verification of the end of shift.
    val showVerifyDialog = mutableStateOf(false)
    private val isRecheck = mutableStateOf(false)
    fun setShowVerifyDialog(value: Boolean) {
        showVerifyDialog.value = value
    }
    fun setRecheck(value: Boolean) {
        isRecheck.value = value
    }
    fun resetVerification() {
        verifyAmount.value = ""
        isFirstVerify.value = false
        setInVerifyStage(false)
        setVerifyPosting(false)
        setVerifyChecking(false)
        setVerifyCalibration(false)
    }
    fun startVerification() {
        // A recheck counts again after a mismatch; the first count starts a fresh verification.
        isFirstVerify.value = !isRecheck.value
        setInVerifyStage(true)
        setShowVerifyDialog(true)
    }

    /** The current shifts have been loaded at least once. */
    fun isShiftDataReady(): Boolean = isCurrentShiftLoaded.value

    suspend fun refreshShifts(isShowLoading: Boolean) {
        loadShiftInfo(isShowLoading)
        isCurrentShiftLoaded.value = true
    }

    /** Queries the current shifts (ShiftPageOpener runs it before it opens the shift page). */
    suspend fun queryCurrentShift(isShowLoading: Boolean) {
        refreshShiftsOnce(isShowLoading, null)
    }

    private val isBusyState = mutableStateOf(false)
    val isBusy: Boolean get() = isBusyState.value
    fun setBusy(value: Boolean) {
        isBusyState.value = value
    }

    val isSyncing: Boolean get() = syncingState.value
    fun getIsSyncing(): Boolean = syncingState.value

    /** The ongoing shifts of the shop. */
    fun getRefundedShifts(): List<ShiftInfoItemModel> = shiftInfoList

    /** Opens the start-shift dialog. */
    fun showCurrentShiftDialog() {
        showCreateShiftDialog.value = true
    }

    @JvmName("readSelectedShiftState")
    fun getSelectedShiftState(): MutableState<ShiftInfoItemModel?> = selectedShiftState

    /** The shift picked on the shift page: it becomes the selected shift and its end-shift dialog opens. */
    fun handleShiftSelection(ixriToViewModel: IxriToViewModel, shift: ShiftInfoItemModel) {
        selectedShiftState.value = shift
        loadIxriTo(ixriToViewModel, shift, true)
    }

    val isLoadingShiftDetail = mutableStateOf(false)
    fun setShiftDetailLoading(value: Boolean) {
        isLoadingShiftDetail.value = value
    }

    /** The report pages of the given shifts, keyed by page id. */
    private suspend fun fetchShiftDetailReports(shopId: String, shiftIds: List<String>): Result<Map<String, Any?>> {
        val pages = fetchReportPages(shopId) ?: return Result.failure(CommonApiException())
        return reportRepository.getShiftReportPages(shopId, pages, shiftIds)
            .map { list -> list.associateBy { it.page_id } }
    }

    val isEndOfDayStatusLoaded = mutableStateOf(false)
    private fun setEndOfDayStatusLoaded(value: Boolean) {
        isEndOfDayStatusLoaded.value = value
    }

    val isEndOfDayLoading = mutableStateOf(false)
    fun setEndOfDayLoading(value: Boolean) {
        isEndOfDayLoading.value = value
    }

    /** The end of day has finished: stop polling and load the shifts again. */
    private suspend fun resetAndRefresh() {
        setEndOfDayLoading(false)
        setPrintingFlag(false)
        cancelPendingJob()
        refreshShiftsOnce(false, null)
    }

    /** Report sections that can't be shown for the selection. */
    val disabledItems = mutableStateListOf<String>()
    fun setDisabledItems(items: List<String>) {
        disabledItems.clear()
        disabledItems.addAll(items)
    }

    /** The report pages of the selected shifts, in the order of the report sections. */
    val reportPages = mutableStateListOf<EndOfDayReportPageModel>()
    private fun applyReportPages(shiftIds: List<String>) {
        if (shiftIds.isEmpty()) return
        val pages = batchState.value
        reportPages.clear()
        reportPages.addAll(reportSections.mapNotNull { pages[it] } + pages.values.filter { it.page_id !in reportSections })
        setDisabledItems(reportSections.filter { it !in pages.keys })
    }

    /** The report pages the shop offers (their ids), or null when they can't be loaded. */
    private suspend fun fetchReportPages(shopId: String): List<EndOfDayReportPageModel>? {
        @Suppress("UNCHECKED_CAST")
        return loadShopReports(shopId) as List<EndOfDayReportPageModel>?
    }

    /** The operator may see every employee's ongoing shifts. */
    val ongoingShiftsState = mutableStateOf(false)

    /** Reads the print types of the shift report (the sections the operator chose). */
    private suspend fun prepareShiftPrint() {
        listScheduleItems = loadPrintShiftTypes(Utils.getApp())
    }

    private suspend fun loadFirstShift() {
        refreshShiftsOnce(true, null)
        selectedShiftState.value = currentShiftState.value ?: shiftInfoList.firstOrNull()
    }

    private suspend fun loadShiftSummary() {
        val ids = shiftInfoList.map { it.id }.filter { it.isNotBlank() }
        loadShiftDetailReports(ids, false)
        loadOrderInfoSummary(ids)
    }

    val isLoadingShifts = mutableStateOf(false)

    private val orderInfoCache = mutableMapOf<ShiftDetailReportCacheKey, Map<String, EndOfDayReportPageModel>>()

    var isInitLoading = false
        private set
    var isSettingsLoading = false
        private set
    var isUploadBusinessData = false
        private set

    // Column headers of the settlement tables: unsettled transactions, settle records, failed
    // captures and business-data uploads.
    val unsettledTransactionHeaders = mutableStateListOf<String>()
    val settleRecordHeaders = mutableStateListOf<String>()
    val failedCaptureHeaders = mutableStateListOf<String>()
    val uploadBusinessDataHeaders = mutableStateListOf<String>()

    /** Hands a print that waited for the settings to the printers, once. */
    private fun dispatchPendingPrints() {
        val action = pendingAction ?: return
        pendingAction = null
        action.invoke()
    }

    val ccCostEnabledState = mutableStateOf(false)
    val giftCardOpenState = mutableStateOf(false)

    /** Business data goes through the server API when no FTP host is set. */
    fun isUploadUseApi(): Boolean =
        shopOperateSetting?.upload_business_data_setting?.host.isNullOrEmpty()

    private suspend fun performRecordUpload(
        uploadUseApi: Boolean,
        showLoading: Boolean,
        recordId: String,
        url: String,
        isUploadCompleted: Boolean
    ) {
        if (uploadUseApi) {
            if (showLoading) ToastUtil.showLoading(R.string.end_upload)
            val result = changeScheduleRepository.businessDataUpload(
                mapOf(
                    "id" to recordId,
                    "shop_id" to ShopUtil.resolveShopId(shopRepository),
                    "file_url" to url
                )
            )
            if (showLoading) {
                if (result.isSuccess) ToastUtil.showPlainRes(R.string.end_upload_successful)
                else ToastUtil.showFailureIcon(R.string.end_not_uploaded)
            }
            if (isUploadCompleted || showLoading) loadUploadRecords(false, true)
        } else {
            uploadBusinessData(url, recordId, isUploadCompleted, showLoading)
        }
    }

    /** Reports the FTP upload's outcome for the record (resultTag is the record id). */
    private fun onBusinessDataUploaded(resultTag: String?, success: Boolean, resultFlag: Boolean, showProgress: Boolean) {
        if (resultTag.isNullOrEmpty()) return
        reportUploadStatus(resultTag, success, resultFlag, showProgress)
    }

    val isClockNotCloseVisible = mutableStateOf(false)
    fun setClockNotCloseDialogVisible(value: Boolean) {
        isClockNotCloseVisible.value = value
    }

    val shiftSettleState = mutableStateOf(false)
    val payingOrderCountState = mutableStateOf(0)
    val shiftDetailState = mutableStateOf(0)

    val calculatorReset = mutableStateOf(false)
    fun setCalculatorReset(value: Boolean) {
        calculatorReset.value = value
    }

    /** The stored timestamps (ms) under the key, oldest first. */
    private fun loadCachedShiftIds(cacheKey: String): List<Long> =
        CacheStore.getString(Utils.getApp(), cacheKey, "", false)
            .split(",")
            .mapNotNull { it.trim().toLongOrNull() }

    private fun getFrequencyRecords(cacheKey: String): List<Long> = loadCachedShiftIds(cacheKey)

    private suspend fun checkFrequencyLimit(ruleId: String, frequencyLimit: FrequencyLimit?): Boolean =
        isFrequencyLimitReached(ruleId, frequencyLimit)

    /** Counts a showing of the upgrade popup of the rule. */
    private fun toggleShiftRule(ruleId: String) {
        viewModelScope.launch { shouldShowVersionUpgrade(ruleId) }
    }

    /** Starts (or stops) the daily auto batch settlement at the set time ("HH:mm"). */
    private suspend fun enableAutoSettlementCoroutine(
        enable: Boolean,
        viewModel: ShiftViewModel,
        startTime: String,
        activity: Activity
    ) {
        val setting = AutoBatchSettlementSettingModel(enable, startTime, System.currentTimeMillis())
        viewModel.autoBatchSettlementState.value = setting
        viewModel.saveAutoBatchSettlementSetting(setting)
        pendingTask?.cancel()
        if (!enable) return
        val activityRef = WeakReference(activity)
        pendingTask = viewModelScope.launch {
            while (isActive) {
                val now = TimezoneDateManager.formatMillis(System.currentTimeMillis(), "HH:mm")
                val currentActivity = activityRef.get()
                if (now == startTime && autoBatchSettlementState.value.enable &&
                    currentActivity != null && !currentActivity.isDestroyed) {
                    loadTransactions()
                    terminalItems.filter { it.canBatch() }.forEach { model ->
                        autoBatchSettlement(currentActivity, model, true).join()
                    }
                    delay(AUTO_SETTLEMENT_CHECK_DELAY)
                }
                delay(AUTO_SETTLEMENT_CHECK_DELAY / 2)
            }
        }
    }

    /** Opens a shift with the counted opening cash, then reloads the current shifts. */
    private suspend fun startShiftCoroutine(
        startCashAmount: Long?,
        viewModel: ShiftViewModel,
        onStartShiftCompleted: NoArgAction
    ) {
        ToastUtil.showLoading()
        changeScheduleRepository.startChangeSchedule(
            ShopUtil.resolveShopId(shopRepository),
            startCashAmount ?: 0L,
            false,
            emptyMap()
        ).onSuccess {
            ToastUtil.cancel()
            viewModel.showCreateShiftDialog.value = false
            viewModel.loadShiftInfo(false)
            onStartShiftCompleted.invoke()
        }.onFailure {
            when (it) {
                is ChangeScheduleHadCurrentShiftException -> ToastUtil.showFailureIcon(R.string.shift_a_shift_already_started)
                is ChangeScheduleShiftFeatureIsCloseException -> ToastUtil.showFailureIcon(R.string.shift_a_shift_feature_not_activated)
                else -> ToastUtil.showFailureIcon(R.string.common_network_error_tips)
            }
        }
    }

    /** A terminal's batch could not start (reasonType: see getSettlementFailureMessage). */
    private fun sendTerminalItem(isAutoBatchSettlement: Boolean, reasonType: Int, model: ThirdPartyTerminalItemModel) {
        uploadSettlement(isAutoBatchSettlement, reasonType, model, null)
        // A batch started on the settlement page (the callers pass true for it) tells the page why
        // it failed.
        if (isAutoBatchSettlement) {
            roleState.value.second.value = reasonType
            roleState.value.first.value = true
        }
    }

    val settlementCompleted = mutableStateOf(false)
    fun setSettlementCompleted(value: Boolean) {
        settlementCompleted.value = value
    }

    private var settlementId: String? = null
    private fun saveSettlementId(id: String) {
        settlementId = id
        CacheStore.putString(Utils.getApp(), "end_of_day_settlement_id", id)
    }

    /** The end of day was created: its reports are built on the server, so poll its status. */
    private fun onSettlementCreated(id: String) {
        pollEndOfDayStatus(id, false)
    }

    fun setAutoBatchEnabled(value: Boolean) {
        _isAutoEnabled.value = value
    }

    /** The end of day ran automatically (auto batch): reload the current shifts. */
    private fun refreshCurrentShift() {
        cancelPendingJob()
        currentReportJob?.cancel()
        setPrintingFlag(false)
        setSettlementCompleted(true)
        viewModelScope.launch { refreshShiftsOnce(false, null) }
    }

    /** The end of day finished: the shift history shows the settled shifts. */
    private fun reloadShiftHistory() {
        cancelPendingJob()
        currentReportJob?.cancel()
        setPrintingFlag(false)
        setSettlementCompleted(true)
        historyLoadState.value = LoadState.Loading
        viewModelScope.launch { refreshShiftsOnce(false, null) }
    }

    private fun refreshShiftState() {
        currentReportJob?.cancel()
        viewModelScope.launch { refreshShiftsOnce(false, null) }
    }

    /** Settles the given terminals one after the other. */
    private fun settleAutoBatch(activity: Activity, terminals: List<ThirdPartyTerminalItemModel>, isAuto: Boolean): Job =
        viewModelScope.launch {
            terminals.forEach { batchClose(activity, cashierState, it, isAuto) }
        }

    /** After a manual batch: reload the transactions, then hand back to the screen. */
    private suspend fun postCheckedReportType(onCompletion: () -> Unit) {
        loadTransactions()
        updateTotalCheckedAmount()
        setLoading(false)
        onCompletion()
    }

    val showShiftDialog = mutableStateOf(false)
    val showSettlementResultDialog = mutableStateOf(false)

    /** Refreshes what the settlement depends on after a settle request. */
    private fun checkStatus() {
        refreshSettlement()
        loadSettlementCounts()
    }

    private suspend fun restartPollingCoroutine() {
        val bizId = CacheStore.getString(Utils.getApp(), "end_of_day_biz_id", "", false)
        if (bizId.isNotEmpty()) pollEndOfDayStatus(bizId, false)
    }

    /** 0: shifts and attendance are set, 1: start a shift, 2: clock in first, 3: clock in again. */
    val shiftMode = mutableStateOf(0)
    private fun setShiftMode(mode: Int) {
        shiftMode.value = mode
    }

    val selectedTotalAmount = mutableStateOf(0L)
    private fun setSelectedTotalAmount(total: Long) {
        selectedTotalAmount.value = total
    }

    /** A device can be settled when it has transactions. */
    private fun PayDeviceListItemModel.isSettleable(): Boolean = hasTransactions()

    private val currentAttendanceStatus: AttendanceStatusModel?
        get() = attendanceStatus ?: AttendanceStateStore.currentStatus.value
    private val currentAttendanceRole: AttendanceStatusRoleModel?
        get() = attendanceStatusRole ?: currentAttendanceStatus?.external?.selected_role

    val clockInSuccessState = mutableStateOf(false)

    private suspend fun refreshAttendanceStatus() {
        fetchAttendanceStatus()
        attendanceStatus?.let { AttendanceStateStore.currentStatus.value = it }
    }

    val isEndOfDayDialogVisible = mutableStateOf(false)
    fun setEndOfDayDialogVisible(value: Boolean) {
        isEndOfDayDialogVisible.value = value
    }
    val isPollingEndOfDay = mutableStateOf(false)
    fun setPollingEndOfDay(value: Boolean) {
        isPollingEndOfDay.value = value
    }
    val isEndOfDayProcessing = mutableStateOf(false)
    fun setEndOfDayProcessing(value: Boolean) {
        isEndOfDayProcessing.value = value
    }
    private fun saveEndOfDayBizId(bizId: String) {
        CacheStore.putString(Utils.getApp(), "end_of_day_biz_id", bizId)
    }

    /** Reloads the settlement screen's data. */
    fun refresh() {
        refreshSettlement()
        loadSettlementCounts()
    }

    val isPromptVisible = mutableStateOf(false)
    fun setPromptVisible(value: Boolean) {
        isPromptVisible.value = value
    }

    /** Runs the action that waited for the prompt. */
    private fun proceed() {
        val action = pendingAction ?: return
        pendingAction = null
        action.invoke()
    }

    val isTipsDialogVisible = mutableStateOf(false)
    fun setTipsDialogVisible(value: Boolean) {
        isTipsDialogVisible.value = value
    }
    val isGetOffDialogVisible = mutableStateOf(false)
    fun setGetOffDialogVisible(value: Boolean) {
        isGetOffDialogVisible.value = value
    }

    fun getListScheduleItems(): List<Any?> = listScheduleItems

    // The repositories and settings that the shift helpers (coroutines and actions of this
    // package) reach through the view model.
    fun getShopRepository(): ShopRepository = shopRepository
    fun getUserRepository(): UserRepository = userRepository
    fun getChangeScheduleRepository(): ChangeScheduleRepository = changeScheduleRepository
    val autoBatchSettlementSettingState: MutableState<AutoBatchSettlementSettingModel> get() = autoBatchSettlementState

    // The shift screens (ShiftDetailActivity, DailySettlementActivity, EndShiftActivity,
    // ShiftManagementActivity, ShiftHistoryFragment) read these.

    /** Set when an auto batch settlement failed; the shift detail page then shows its error. */
    private val autoBatchSettlementErrorState = mutableStateOf(false)
    fun autoBatchSettlementError(): MutableState<Boolean> = autoBatchSettlementErrorState

    /** The settlement (shift detail) page opens: table headers, counts and the unsettled transactions. */
    fun initShiftDetail() {
        initData()
        queryShiftDetail()
    }

    /** Loads the settlement page's end of day, its counts and the unsettled transactions again. */
    fun queryShiftDetail() {
        viewModelScope.launch {
            // The end of day of the pending shifts: its time range bounds the unsettled transactions.
            currentShopId = ShopUtil.resolveShopId(shopRepository)
            changeScheduleRepository.getGalneZaDetail(currentShopId)
                .onSuccess { _shiftState.value = it }
            loadSettlementCounts()
            loadTransactions()
        }
    }

    /** The overlay of the tips not yet entered is open on the settlement page. */
    private val compelSettleRunningState = mutableStateOf(false)
    val isCompelSettleRunning: Boolean get() = compelSettleRunningState.value
    fun setCompelSettleRunning(value: Boolean) {
        compelSettleRunningState.value = value
    }

    /** The end of day (GalneZa) of the pending shifts, which the settlement page shows. */
    fun getSettlementShiftInfoFlow(): MutableState<GalneZaModel?> = _shiftState

    /** Loading, then Completed once the shop's card-terminal channel is known. */
    val loadState: MutableState<LoadState> get() = shiftListLoadState

    /** The shop's card-terminal pay channel (Dejavoo, WyndMe, …), which picks the settlement view. */
    val payChannelList: MutableState<PayChannelListModel?> get() = defaultPayDeviceState

    private val selectedFlagState = mutableStateOf(false)
    fun isSelectedFlag(): Boolean = selectedFlagState.value
    var selectedFlag: Boolean
        get() = selectedFlagState.value
        @JvmName("assignSelectedFlag") set(value) {
            selectedFlagState.value = value
        }
    fun setSelectedFlag(value: Boolean) {
        selectedFlagState.value = value
    }

    /** The role the staff member clocks in with. */
    fun updateRole(role: AttendanceStatusRoleModel?) {
        setAttendanceStatusRole(role)
    }

    /** The end-shift report can be settled once its pages are loaded. */
    val settleEnabled: Boolean
        get() = !isReportLoading.value && batchState.value.isNotEmpty()

    /** The current shifts of the shop. */
    val shiftList: List<ShiftInfoItemModel> get() = shiftInfoList

    /** Reloads the report pages of the shift shown in the detail pane. */
    fun refreshShiftDetail(shiftId: String?, shiftInfo: ShiftInfoItemModel?) {
        val id = shiftId ?: shiftInfo?.id ?: return
        loadShiftDetailReports(listOf(id), true)
    }

    /** Set when the shift was ended with orders not yet recorded: the page then offers the settlement. */
    val settlementDone = mutableStateOf(false)
    fun setSettlementDone(value: Boolean) {
        settlementDone.value = value
    }

    // Shift history: a date range, its pages of shifts and the selected row.
    val shiftStartDate = mutableStateOf("")
    val shiftEndDate = mutableStateOf("")
    var shiftHistoryLoadState by mutableStateOf(LoadState.NoLoading)
        private set
    var shiftPagingFlow: Flow<PagingData<ShiftInfoItemModel>>? = null
        private set
    var pagingItems: LazyPagingItems<ShiftInfoItemModel>? = null
        private set
    fun setPagingItems(items: LazyPagingItems<ShiftInfoItemModel>?) {
        pagingItems = items
    }
    /** The index of the selected shift in the history list. */
    val pageSizeState = mutableStateOf(0)
    val isSubmitting: Boolean get() = submittingState.value
    /** Opens the print-type dialog of the shift report. */
    val shiftSubmitState = mutableStateOf(false)
    /** Shown when no printer is connected for a print. */
    val notLoadedState = mutableStateOf(false)
    /** The shift whose report the print-type dialog prints. */
    var shiftDate: String = ""
        private set
    fun setShiftDate(shiftId: String) {
        shiftDate = shiftId
    }
    fun setSelectedShift(shift: ShiftInfoItemModel?) {
        selectedShiftState.value = shift
    }

    // The settlement list (unsettled card transactions of the shift and the terminal to batch).
    val unSettledTransactions: SnapshotStateList<UnSettledTransactionModel> get() = unsettledTransactions
    val contentLoadState: MutableState<LoadState> get() = _isShowing
    /** The last unsettled-transaction answer, with its totals. */
    val payDeviceListFlow: MutableState<UnSettledTransactionListModel?> get() = _endOfDayState
    /** The unsettled transactions' table headers. */
    val tableHeaders: List<String> get() = unsettledTransactionHeaders
    fun queryUnSettledTransactionList() {
        viewModelScope.launch { loadTransactions() }
    }
    /** The PIN check before a batch close. */
    val showPinDialog = mutableStateOf(false)
    /** The name and serial number of the terminal chosen for the batch. */
    val batchSettlementState = mutableStateOf("")
    val paxNo = mutableStateOf<String?>(null)
    /** The help dialog of the shift report's tax row. */
    private val taxTipsDialogState = mutableStateOf(false)
    fun isLastPage(): Boolean = taxTipsDialogState.value
    fun setLastPage(value: Boolean) {
        taxTipsDialogState.value = value
    }

    /** The auto batch settlement setting dialog (the settlement list's Auto settlement opens it). */
    private val paxFlagVisibleState = mutableStateOf(false)
    fun isPayFlagVisible(): Boolean = paxFlagVisibleState.value
    fun setPaxFlagVisible(value: Boolean) {
        paxFlagVisibleState.value = value
    }

    /** Staff are still clocked in, so the end of day can't be made (settleShift shows it). */
    fun isPaxFlagVisible(): Boolean = isClockNotCloseVisible.value
    fun setPaxDeviceReady(value: Boolean) {
        setClockNotCloseDialogVisible(value)
    }

    /**
     * Settles the chosen terminal's transactions on the server without a terminal batch (the
     * hidden gesture of the settlement page, for a terminal that can't batch any more).
     */
    fun forceBatchClose(activity: Activity) {
        val deviceId = batchSettlementState.value
        if (deviceId.isEmpty() || activity.isFinishing) return
        viewModelScope.launch {
            ToastUtil.showLoading()
            changeScheduleRepository.updateTransactionSettle(ShopUtil.resolveShopId(shopRepository), deviceId, true)
                .onSuccess {
                    ToastUtil.showSuccess()
                    loadTransactions()
                }
                .onFailure { ToastUtil.showFailure() }
        }
    }

    /** The detail panel of the settlement page is open. */
    var isDetailOpen by mutableStateOf(false)

    /** The start-date and end-date pickers of the shift history filter. */
    var job: TitledDatePickerDialog? = null
    var detailJob: TitledDatePickerDialog? = null

    /** The confirm dialog of starting a shift with the entered opening cash. */
    private val openFlagState = mutableStateOf(false)
    fun isOpenFlag(): Boolean = openFlagState.value
    fun setOpenFlag(value: Boolean) {
        openFlagState.value = value
    }

    /** Starts a shift with the opening cash entered on the calculator. */
    fun startChangeSchedule() {
        val startCash = if (calculatorOutputState.value.calculatorValue.value.isNotEmpty()) {
            CalculatorInputController.computeValueId(calculatorOutputState.value)
        } else {
            0L
        }
        startShift(startCash) { resetCalculatorOutput() }
    }

    /** Loads the settled shifts of the date range (both dates set or both empty) page by page. */
    fun queryHistoryShift() {
        shiftHistoryLoadState = LoadState.Loading
        val params = mutableMapOf<String, Any>(
            "shop_id" to shopIdState.value.ifEmpty { currentShopId },
            "page_size" to 20,
        )
        if (shiftStartDate.value.isNotEmpty() && shiftEndDate.value.isNotEmpty()) {
            params["start_date"] = shiftStartDate.value
            params["end_date"] = shiftEndDate.value
        }
        pageSizeState.value = 0
        viewModelScope.launch {
            params["shop_id"] = ShopUtil.resolveShopId(shopRepository)
            shiftPagingFlow = changeScheduleRepository.queryShiftInfoPaging(params) { }
                .cachedIn(viewModelScope)
            shiftHistoryLoadState = LoadState.Completed
        }
    }

    /**
     * The shift's cash is kept by the cash drawer sync, not counted per shift: the shift pages then
     * leave out the expected cash, the over/short row and the cash drawer report.
     */
    fun canSyncShifts(): Boolean = cashBalanceSynced.value

    /**
     * The shift dialogs are shown on the shift page's own activity, which closes when the tips
     * dialog sends the user on to the in-store orders.
     */
    var isShiftLoading: Boolean = false

    /** The ongoing-shifts summary dialog is open (its rows show no detail links). */
    private val summaryDialogState = mutableStateOf(false)
    fun isQueued(): Boolean = summaryDialogState.value
    fun setQueued(value: Boolean) {
        summaryDialogState.value = value
    }

    /** The selected shift's dialog (its detail with the print / end-shift buttons) is open. */
    private val payFlagVisibleState = mutableStateOf(false)
    var payFlagVisible: Boolean
        get() = payFlagVisibleState.value
        set(value) {
            payFlagVisibleState.value = value
        }

    /** Ends the selected shift: its dialog closes and the end-shift dialog opens for it. */
    fun endCurrentShiftConfirm(ixriToViewModel: IxriToViewModel) {
        payFlagVisible = false
        selectedShiftState.value?.let { loadIxriTo(ixriToViewModel, it, true) }
    }

    /** The report sections the print-type dialog offers, in its order. */
    val hiddenTips: List<String> = listOf(
        "summary", "tips", "transactions", "cash_drawer", "payment", "credit_card_report", "refund",
        "sold_product", "refunded_product",
    )

    /**
     * Prints the report of the shift [shiftId] with the sections [types] chosen in the print-type
     * dialog: they are stored as the print shift types that printShift reads.
     */
    fun printShift(types: List<String>, shiftId: String) {
        PreferenceCache.putString(Utils.getApp(), "preference_key_new_print_shift_type", GsonUtils.toJson(types))
        printShift(shiftId, selectedShiftState.value?.takeIf { it.id == shiftId }, null, 0L)
    }

    /** Sets the current shift (null clears it, as when the start-and-clock-in dialog is dismissed). */
    fun updateCurShift(shift: ShiftInfoItemModel?) {
        currentShiftState.value = shift
    }

    /** The "end the shift?" confirmation is open. */
    private val endShiftConfirmState = mutableStateOf(false)
    var isSettled: Boolean
        get() = endShiftConfirmState.value
        set(value) {
            endShiftConfirmState.value = value
        }

    /** The dialog listing every order discount of the end of day is open. */
    val overlayFlag = mutableStateOf(false)

    /** A shift card of the settlement overview: a shift still open opens its end-shift dialog; an ended one has nothing to end. */
    fun startGetOffShift(ixriToViewModel: IxriToViewModel, shift: ShiftInfoItemModel, isEnded: Boolean) {
        if (!isEnded) {
            loadIxriTo(ixriToViewModel, shift, true)
        }
    }

    // The end of day (settlement) page: ShiftDetailPage, ShiftDetailTopLayerView and its DeJaVoo
    // form, and the business data upload panel read these.

    /** The "settle the end of day?" confirmation, which the page's End of day button opens. */
    private val settlementConfirmState = mutableStateOf(false)
    fun isPaxDeviceReady(): Boolean = settlementConfirmState.value
    fun setPaxAvailable(value: Boolean) {
        settlementConfirmState.value = value
    }
    var paxAvailable: Boolean
        get() = settlementConfirmState.value
        @JvmName("assignPaxAvailable") set(value) {
            settlementConfirmState.value = value
        }

    /** The note shown before auto batch settlement is switched on: its confirm saves the setting. */
    private val autoSettlementTipsState = mutableStateOf(false)
    fun isLoadingVisible(): Boolean = autoSettlementTipsState.value
    fun setLoadingVisible(value: Boolean) {
        autoSettlementTipsState.value = value
    }

    /** Keeps the setting chosen in the dialog until the note before switching it on is confirmed. */
    fun applyAutoBatchSettlement(setting: AutoBatchSettlementSettingModel) {
        autoBatchSettlementSetting = setting
    }

    /** Saves the auto batch settlement setting; the main screen then starts or stops the daily run. */
    fun saveAutoBatchSettlement(setting: AutoBatchSettlementSettingModel) {
        viewModelScope.launch {
            SaveAutoBatchSettlementSettingCoroutine(setting, this@ShiftViewModel)()
        }
    }

    /** A batch settlement of the page failed: first shows its dialog, second is the reason code. */
    val roleState = mutableStateOf(mutableStateOf(false) to mutableStateOf(0))

    /** A batch close of the page's terminals runs. */
    private val batchSettlementLoadingState = mutableStateOf(false)
    val isBatchSettlementLoading: Boolean get() = batchSettlementLoadingState.value
    fun setLoadingFlag(value: Boolean) {
        batchSettlementLoadingState.value = value
    }
    fun setUnSettledDialogShown(value: Boolean) {
        setLoadingFlag(value)
    }

    /** Batch-closes the terminals checked on the settlement page, one after the other. */
    fun batchCloseEnabled(activity: Activity) {
        viewModelScope.launch {
            setLoadingFlag(true)
            _terminalList.filter { it.isCheck.value }.forEach { terminal ->
                autoBatchSettlement(activity, terminal, true).join()
            }
            setLoadingFlag(false)
            loadTransactions()
        }
    }

    /** Loads the settlement page again (its list and counts). */
    fun reloadData() {
        refresh()
    }

    /** The shop uploads its business data: the page offers the upload records. */
    val isPaxBusy: Boolean get() = isUploadBusinessData

    /** A business data record is still to be uploaded (the red point of the upload button). */
    val isDetailVisible: Boolean get() = hasPendingUpload.value
    var detailVisible: Boolean
        get() = hasPendingUpload.value
        set(value) {
            setHasPendingUpload(value)
        }

    /** The business data upload records panel is open. */
    private val uploadRecordsPanelState = mutableStateOf(false)
    val autoSettlementEnabled: Boolean get() = uploadRecordsPanelState.value
    fun setHasAttendance(value: Boolean) {
        uploadRecordsPanelState.value = value
    }
    var hasAttendance: Boolean
        get() = uploadRecordsPanelState.value
        @JvmName("assignHasAttendance") set(value) {
            uploadRecordsPanelState.value = value
        }

    // The DeJaVoo settlement list: the devices chosen to settle, their total and its confirmation.

    /** The confirmation of settling the chosen devices is open. */
    val confirmState = mutableStateOf(false)

    /** The total of the transactions of the devices chosen to settle. */
    val amount: Long get() = selectedTotalAmount.value

    fun recalculateSelectedTotal() {
        setSelectedTotalAmount(payDeviceList.filter { it.isCheck.value }.sumOf { it.transactionAmount ?: 0L })
    }

    /** Settles the chosen devices' transactions on the server; [onStarted] closes the confirmation. */
    fun checkAmount(onStarted: () -> Unit) {
        if (amount <= 0L) return
        onStarted()
        loadSettleItems()
    }

    /** The shop's card-terminal pay channel as it changes (the DeJaVoo list shows its name and code). */
    val payChannelFlow: Flow<PayChannelListModel?> get() = snapshotFlow { payChannelList.value }
}
