/*
 * Holds the state for a shift-change screen: Compose state holders for shift lists, printing,
 * clock-in, settlement dialogs and selections, which the UI reads and writes through small getters
 * and setters. Shift data comes in through loadShiftInfo. It asks the change-schedule repository
 * for the current shop's shifts, keeps them only when the shift feature is activated, fills
 * shiftInfoList and the summary, then picks the current shift and sets the ongoing-shift flag.
 * getCurrentShift later reads that choice. As a lifecycle observer it loads the default pay
 * channel when its owner is created, so it must be registered on a lifecycle for that step to run.
 */
package com.fensaren.module_home.change_schedule.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.exception.ChangeScheduleHadCurrentShiftException
import com.fensaren.data.change_schedule.exception.ChangeScheduleShiftFeatureIsCloseException
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.R
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.model.UpgradePopupModel
import util.isTrue
import app.common.util.UserPermissionUtil
import app.common.util.ToastUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale
import user.UserRepository
import attendance.AttendanceStateStore

/**
 * 换班视图模型
 */
class ShiftViewModel(
    private val operatorIdProvider: UserRepository,
    private val shopRepository: ShopRepository,
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val printerRepository: PrinterRepository,
    private val checkoutRepository: CheckoutRepository,
    private val barTabRepository: BarTabRepository
) : ViewModel(), DefaultLifecycleObserver {
    /**
     * Plain var fields like this one hold values that are not snapshot state, so changing them
     * does not make Compose recompose; only the mutableStateOf and mutableStateListOf holders
     * below do.
     */
    private var collectJob: Job? = null
    private var shopOperateSetting: ShopOperateSettingModel? = null
    private var autoBatchSettlementSetting: AutoBatchSettlementSettingModel? = null
    private var attendanceStatus: AttendanceStatusModel? = null
    private var attendanceStatusRole: AttendanceStatusRoleModel? = null
    private var isInitialized = false
    private var isRefreshing = false
    private var afterGetOffAction: (() -> Unit)? = null
    private var settleJob: Job? = null
    private var upgradePopup: UpgradePopupModel? = null
    private var pendingTask: Job? = null

    private var loadingState = mutableStateOf(false)
    private val hasData = mutableStateOf(false)
    private val shiftState = mutableStateOf(false)
    private val isPrinting = mutableStateOf(false)
    /**
     * Keys are compared by data-class equality, so the same shop with the same shift ids in the
     * same order finds the same entry, while the same ids in a different order make a separate
     * entry.
     */
    private val reportCache = mutableMapOf<ShiftDetailReportCacheKey, Any?>()
    private val endOfDayStatus = mutableStateOf(false)
    private val isAutoBatchRunning = mutableStateOf(false)
    private var isShowing = mutableStateOf(false)
    private val selectedShiftIds = mutableStateListOf<Long>()
    private var endOfDayState = mutableStateOf<List<ShiftInfoItemModel>>(emptyList())
    private val errorMessage = mutableStateOf(false)
    private val printerEntities = mutableStateListOf<PrinterEntity>()
    private val clockState = mutableStateOf(false)
    private val deviceSelectState = mutableStateOf(false)
    private val errorState = mutableStateOf(false)
    private val headerState = mutableStateOf(false)
    private val checkoutState = mutableStateOf<String?>(null)
    private val printerConnectedState = mutableStateOf(false)
    private val printerKeyword = mutableStateOf("")
    private val isSelectAll = mutableStateOf(false)
    private val isPrintLoading = mutableStateOf(false)
    private val terminalList = mutableStateOf(false)
    private val batchResult2 = mutableStateOf<Boolean?>(false)
    private val dialogState = mutableStateOf<String?>(null)
    private val autoBatchSettlementState = mutableStateOf(false)
    private val isCreditCardLoaded = mutableStateOf(false)
    private val isDeviceLoaded = mutableStateOf(false)
    private val isRefreshing2 = mutableStateOf(false)
    private val shiftInfoList = mutableStateListOf<ShiftInfoItemModel>()
    private val shiftSummaryState = mutableStateOf<Any?>(null)
    private var currentShiftState = mutableStateOf<ShiftInfoItemModel?>(null)
    private val afterGetOffState = mutableStateOf<ShiftInfoItemModel?>(null)
    private val autoSettleState = mutableStateOf<List<ShiftInfoItemModel>>(emptyList())
    private val reportFilter = mutableStateOf<Any?>(null)
    /**
     * A plain list rather than snapshot state, so adding or removing ids does not trigger
     * recomposition; getPendingShiftIds hands out this live list, not a copy.
     */
    private val pendingShiftIds = mutableListOf<Long>()
    private val collectResultState = mutableStateOf<Any?>(null)
    private var payDeviceState = mutableStateOf<Any?>(null)
    private val autoBatchSettingState = mutableStateOf(false)
    private val clockInResultState = mutableStateOf(false)
    private var clockInErrorState = mutableStateOf<Int?>(null)
    private val settlementDialogState = mutableStateOf(false)
    private val selectedTabIndex = mutableStateOf(0)
    private var cachedShiftId: String? = null
    private var clockInMessage: String? = null
    private val defaultPayDeviceState = mutableStateOf<Any?>(null)
    private var shiftFlow: Job? = null
    private var reportFlow: Job? = null
    private val selectedPrinterIds = mutableStateListOf<Any>()
    private val selectedTerminals = mutableStateListOf<Any>()
    private val lastOpenedShiftId = mutableStateOf(0L)
    private val isExitConfirmed = mutableStateOf(false)
    private val upgradeDialogState = mutableStateOf(false)

    /**
     * Cache key for reportCache, pairing a shop id with the ordered list of shift ids a report
     * covers.
     */
    data class ShiftDetailReportCacheKey(
        val shopId: String,
        val shiftIds: List<Long>
    )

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

    fun getPendingShiftIds(): List<Long> {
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

    fun getAttendanceStatus(): AttendanceStatusModel? {
        return attendanceStatus
    }

    fun getSelectedTabIndex(): Int {
        return selectedTabIndex.value
    }

    fun isAutoBatchSettlementEnabled(): Boolean {
        return autoBatchSettlementState.value
    }

    /**
     * Writes isInitialized and leaves loadingState untouched, so the loading indicator driven by
     * loadShiftInfo does not change.
     */
    fun setLoading2(loading: Boolean) {
        isInitialized = loading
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

    fun getHeaderState(): MutableState<Boolean> {
        return headerState
    }

    fun isErrorMessageShown(): Boolean {
        return errorMessage.value
    }

    fun setShopOperateSetting(setting: ShopOperateSettingModel?) {
        shopOperateSetting = setting
    }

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

    fun getAutoSettleState(): MutableState<List<ShiftInfoItemModel>> {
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
        val result = changeScheduleRepository.getShiftInfo(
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
            updateShiftList(if (isActivated) model?.items ?: emptyList() else emptyList())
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
                if (AttendanceStateStore.isAdmin()) {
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

    fun getAfterGetOffAction(): (() -> Unit)? {
        return afterGetOffAction
    }

    fun getPrinterEntities(): SnapshotStateList<PrinterEntity> {
        return printerEntities
    }
}
