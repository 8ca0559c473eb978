/*
 * Drives the staff attendance screens: it loads the server time and a paged staff list, loads one
 * staff member's attendance status, collects a four-digit PIN and sends a clock-in or clock-out
 * punch. Screen state lives in Compose state holders that the UI reads, and repository calls run
 * in viewModelScope coroutines. Two ticker jobs keep serverTime advancing from the last server
 * timestamp and count shiftDuration seconds, and each restart cancels the previous job. The status
 * page needs initAttendanceStatusPage first, because getAttendanceStatus and clockInOrOut read
 * userId and attendanceStatusState. The list pager is given the map built in initPagingData, so
 * later query changes refill that same map instead of replacing it.
 */
package com.fensaren.module_home.attendance

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.compose.LazyPagingItems

import app.analytics.PinLoginEventTracker
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.StringResourceUtils
import app.common.util.ToastUtil
import app.flow.signal.EventFlows
import app.format.TimezoneDateManager
import app.settings.ShopSettingsState

import com.fensaren.data.change_schedule.exception.ChangeScheduleClockConflictTimeException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockDuplicateException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockNoRoleException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockPINNotSetException
import com.fensaren.data.change_schedule.model.AttendanceStaffModel
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel
import com.fensaren.data.change_schedule.model.AttendanceTimeModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.order.exception.AssignToEmployeePermissionException
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class AttendanceViewModel(
    private val shopRepository: ShopRepository,
    private val changeScheduleRepository: ChangeScheduleRepository
) : ViewModel() {
    /**
     * Set to Completed once the server-time request finishes and the pager is built, whether or
     * not the time request succeeded.
     */
    val initLoadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    /**
     * Holds the last server time response, or null after a failed request; only this class writes
     * it.
     */
    var attendanceTimeState = mutableStateOf<AttendanceTimeModel?>(null)
        private set
    /**
     * Latest status of the staff member on the status page; clockInOrOut reads its ids and
     * allow_punch_in, and clockInOrOutDone reads attendance_status.
     */
    val attendanceStatusState = mutableStateOf<AttendanceStatusModel?>(null)
    /**
     * Becomes Completed or Error after each status request; nothing here sets it back to a loading
     * value.
     */
    val statusLoadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    /**
     * Staff id sent with each status request; it stays empty until initAttendanceStatusPage sets
     * it.
     */
    var userId = ""
        private set
    /**
     * Each ticker restart cancels the job stored here first, so at most one clock loop and one
     * duration loop run at once.
     */
    private var currentTimeJob: Job? = null
    private var shiftDurationJob: Job? = null

    fun initAttendanceStaffListPage() {
        viewModelScope.launch {
            val result = changeScheduleRepository.getAttendanceServerTime()
            if (result.isSuccess) {
                val serverTime = result.getOrThrow()
                attendanceTimeState.value = serverTime
                // Starts the clock ticker from the server's timestamp, so serverTime follows
                // server time rather than device time.
                updateAttendanceCurrentTime(serverTime.current_time)
            }
            result.exceptionOrNull()?.let {
                attendanceTimeState.value = null
            }
            // The pager is built even when the time request failed, so the list still loads.
            initPagingData()
            initLoadState.value = LoadState.Completed
        }
    }

    fun initAttendanceStatusPage(userId: String) {
        // Stored before the request starts, because getAttendanceStatus reads userId when it runs.
        this.userId = userId
        viewModelScope.launch {
            getAttendanceStatus()
        }
    }

    /**
     * True while a punch request is in flight; it is cleared on both success and failure.
     */
    val clockLoading = mutableStateOf(false)
    val attendanceMessage = mutableStateOf("")

    // Pin dialog
    val pinCompleted = mutableStateOf(false)
    /**
     * Holds at most four digits, added by onPinDigitEntered and removed from the end by
     * clearPinDigits.
     */
    val pinDigits = mutableStateListOf<String>()
    /**
     * Shown for a punch failure that is not one of the exception types answered with a toast.
     */
    val clockErrorVisible = mutableStateOf(false)
    /**
     * Shown after a successful punch, once clockUserName and clockMessage have been filled.
     */
    val clockSuccessVisible = mutableStateOf(false)
    /**
     * Nickname of the punched staff member, else the account, else empty.
     */
    var clockUserName = ""
    // "Clocked in at 9:00:00"
    var clockMessage = ""

    fun onPinDigitEntered(code: String) {
        // Digits past the fourth are dropped.
        if (pinDigits.size < 4) {
            pinDigits.add(code)
        }
        if (pinDigits.size == 4) {
            pinCompleted.value = false
            // The punch time is the ticking server-based clock, not device time; digits
            // "1","2","3","4" are sent as "1234".
            clockInOrOut(pinDigits.joinToString(""), serverTime.value)
        }
    }

    fun clearPinDigits() {
        // Works like a backspace and does nothing when no digit is held.
        if (pinDigits.isNotEmpty()) {
            pinDigits.removeLast()
        }
    }

    /**
     * Builds the punch from the signed-in shop, the status page's staff and the chosen role, sends
     * it as clock-in or clock-out, then reloads the status whatever the outcome.
     */
    fun clockInOrOut(pinCode: String, punchTime: Long) {
        viewModelScope.launch {
            clockLoading.value = true
            val data = mutableMapOf<String, Any?>()
            val userModel = ShopSettingsState.userFlow.value
            // Missing user data is sent as empty strings, so the keys are always present.
            data["shop_id"] = userModel?.shopId ?: ""
            data["supplier_id"] = userModel?.supplierId ?: ""
            data["pin_code"] = pinCode
            data["punch_time"] = punchTime
            val external = mutableMapOf<String, Any?>()
            // Without a loaded status, punch_staff_id and the user fields are left out of the
            // request.
            attendanceStatusState.value?.let {
                data["punch_staff_id"] = it.user_id ?: ""
                external["user_id"] = it.external?.user_id ?: ""
                external["user_name"] = it.external?.user_name ?: ""
            }
            // When no role is set, no role fields are sent.
            role?.let {
                external["role_id"] = it.id
                external["role_name"] = it.name
            }
            data["external"] = external
            // A null status or a null allow_punch_in counts as false, so the request goes out as a
            // clock-out.
            val isClockIn = attendanceStatusState.value?.allow_punch_in == true
            val result = changeScheduleRepository.attendancePunchInOrOut(isClockIn, data)
            if (result.isSuccess) {
                // The response shadows the request map; its punch_time is what the success message
                // shows.
                val data = result.getOrThrow()
                // The status reload runs in its own coroutine, so the success dialog does not wait
                // for it.
                viewModelScope.launch {
                    getAttendanceStatus()
                }
                clockLoading.value = false
                clockUserName = attendanceStatusState.value?.nickname
                    ?: attendanceStatusState.value?.account ?: ""
                val hour12 = TimezoneDateManager.isUse12HourClock()
                // The pattern follows the device's clock style: hh with a marker for 12-hour, HH
                // for 24-hour.
                val formatString = if (hour12) "hh:mm:ss a" else "HH:mm:ss"
                val timeString = TimezoneDateManager.formatMillis(data.punch_time, formatString)
                clockMessage = if (isClockIn) {
                    StringResourceUtils.getFormattedString(R.string.attendance_clock_in_at, timeString)
                } else {
                    StringResourceUtils.getFormattedString(R.string.attendance_clock_out_at, timeString)
                }
                clockSuccessVisible.value = true
            }
            result.exceptionOrNull()?.let {
                // Known business errors each map to a toast; any other failure opens the error
                // dialog.
                when (it) {
                    is AssignToEmployeePermissionException -> {
                        // A permission failure is reported to the user as an invalid PIN.
                        ToastUtil.showTextRes(R.string.pin_code_invalid)
                    }
                    is ChangeScheduleClockNoRoleException -> {
                        ToastUtil.showTextRes(R.string.attendance_clock_no_role)
                    }
                    is ChangeScheduleClockConflictTimeException -> {
                        ToastUtil.showTextRes(R.string.attendance_clock_conflicts_time)
                    }
                    is ChangeScheduleClockDuplicateException -> {
                        ToastUtil.showTextRes(R.string.attendance_clock_duplicate_clock)
                    }
                    is ChangeScheduleClockPINNotSetException -> {
                        ToastUtil.showTextRes(R.string.attendance_clock_pin_not_set)
                    }
                    else -> {
                        clockErrorVisible.value = true
                    }
                }
                // The status is reloaded after a failure too, so allow_punch_in again matches the
                // server.
                viewModelScope.launch {
                    getAttendanceStatus()
                }
                clockLoading.value = false
            }
        }
    }

    fun clockInOrOutDone() {
        viewModelScope.launch {
            // Login tracking fires only when the staff member is now off_work; the PIN event is
            // emitted in every case.
            if (attendanceStatusState.value?.attendance_status == "off_work") {
                PinLoginEventTracker.trackLoginShown()
            }
            EventFlows.pinEvents.emit(true)
        }
    }

    /**
     * Built by initPagingData and handed to the repository; later changes clear and refill this
     * map rather than reassigning it.
     */
    private lateinit var listQueryParams: MutableMap<String, Any>
    var pagingData: Flow<PagingData<AttendanceStaffModel>>? = null
        private set
    /**
     * Assigned from outside; refreshAttendanceList does nothing while it is null.
     */
    var pagingItems: LazyPagingItems<AttendanceStaffModel>? = null
    fun initPagingData() {
        // An empty keyword adds no keyword key, so the first load is unfiltered.
        listQueryParams = buildListQueryParams("")
        pagingData = changeScheduleRepository
            .queryAttendanceStaffPaging(listQueryParams) {
                // When the callback's value is positive, the duration ticker restarts from zero.
                if (it > 0) {
                    updateAttendanceShiftDuration()
                }
            }
            .cachedIn(viewModelScope)
    }

    fun refreshAttendanceList() {
        viewModelScope.launch {
            pagingItems?.refresh()
        }
    }

    /**
     * Rebuilds the list's query (shop, supplier, no keyword) in the map the pager reads, so the
     * next refresh loads the list of the shop now signed in, from its first page.
     */
    fun resetPagingData() {
        // Does nothing until initPagingData or refreshQueryParams has created the map.
        if (::listQueryParams.isInitialized) {
            listQueryParams.clear()
            listQueryParams.putAll(buildListQueryParams(null))
        }
    }

    fun refreshQueryParams(keyword: String? = null) {
        viewModelScope.launch {
            val newListQueryParams = buildListQueryParams(keyword)
            // If the map was never created, a fresh one is assigned and then refilled with the
            // same values.
            if (!::listQueryParams.isInitialized) {
                listQueryParams = buildListQueryParams(keyword)
            }
            // Clearing and refilling keeps the same map object, so anything already holding it
            // sees the new query.
            listQueryParams.clear()
            listQueryParams.putAll(newListQueryParams)
        }
    }

    fun buildListQueryParams(
        keyword: String?,
        pageNum: Int = 1,
        pageSize: Int = 20,
    ): MutableMap<String, Any> {
        val data = mutableMapOf<String, Any>()
        val userModel = ShopSettingsState.userFlow.value
        data["shop_id"] = userModel?.shopId ?: ""
        data["supplier_id"] = userModel?.supplierId ?: ""
        data["page_num"] = pageNum
        data["page_size"] = pageSize
        // Null, empty or blank keywords are left out; "  " gives only the shop, supplier, page_num
        // and page_size keys.
        if (keyword?.isNotBlank() == true) {
            data["keyword"] = keyword
        }
        return data
    }

    /**
     * Each call launches its own request, and every request that succeeds overwrites the shared
     * state when it finishes.
     */
    fun getAttendanceStatus() {
        viewModelScope.launch {
            // Shop and supplier here come from ShopUtil, while punches and list queries read them
            // from ShopSettingsState.
            val shopId = ShopUtil.getShopId(shopRepository)
            val supplierId = ShopUtil.getSupplierId(shopRepository)
            val result = changeScheduleRepository.getAttendanceStatus(shopId, supplierId, userId)
            if (result.isSuccess) {
                val data = result.getOrThrow()
                statusLoadState.value = LoadState.Completed
                attendanceStatusState.value = data
                // Signals other listeners after each successful status load.
                EventFlows.signalEvents.emit(true)
                // Each status load resets the clock to the server's current_time.
                updateAttendanceCurrentTime(data.current_time)
                // Only at_work runs the duration ticker, counting from this load; any other status
                // stops it and shows zero.
                if (data.attendance_status == "at_work") {
                    updateAttendanceShiftDuration()
                } else {
                    shiftDurationJob?.cancel()
                    shiftDuration.value = 0L
                }
            }
            result.exceptionOrNull()?.let {
                statusLoadState.value = LoadState.Error
            }
        }
    }

    /**
     * Role for the next punch; it is set from outside and read only by clockInOrOut.
     */
    var role: AttendanceStatusRoleModel? = null

    /**
     * Keeps serverTime at the server timestamp plus the local time elapsed since this call: with a
     * base of 10_000, 1_250 ms later serverTime is 11_250 and the next tick waits 750 ms.
     */
    private fun updateAttendanceCurrentTime(serverCurrentTime: Long?) {
        val currentTimeValue = System.currentTimeMillis()
        currentTimeJob?.cancel()
        currentTimeJob = viewModelScope.launch {
            // Base time is taken once; the elapsed local time is added on each tick
            val baseTime = serverCurrentTime ?: System.currentTimeMillis()
            while (true) {
                val now = System.currentTimeMillis()
                val diff = now - currentTimeValue
                serverTime.value = baseTime + diff
                delay(1000 - (diff % 1000))
            }
        }
    }

    private fun updateAttendanceShiftDuration() {
        // Counts seconds from this call, not from the start of the shift, so each restart begins
        // again at zero.
        val shiftDurationValue = System.currentTimeMillis() / 1000
        shiftDurationJob?.cancel()
        shiftDurationJob = viewModelScope.launch {
            while (true) {
                val now = System.currentTimeMillis() / 1000
                val diff = (now - shiftDurationValue).toLong()
                shiftDuration.value = diff
                val mod: Long = (diff % 1000)
                delay(1000 - mod)
            }
        }
    }

    /**
     * Starts at device time when the view model is created, until the clock ticker replaces it.
     */
    val serverTime = mutableStateOf(System.currentTimeMillis())
    val shiftDuration = mutableStateOf(0L)

    /**
     * Adds duration to the seconds counted so far, so 3_600 with a shiftDuration of 15 gives
     * 3_615; zero or negative input returns 0.
     */
    fun getCurrentTimeWithShift(duration: Long): Long {
        if (duration > 0) {
            return shiftDuration.value + duration
        }
        return 0L
    }
}
