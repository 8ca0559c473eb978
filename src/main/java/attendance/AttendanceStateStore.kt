package attendance

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.AttendanceComprehensiveSettingModel
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.change_schedule.model.isOnBreak
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.UserInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The shop's attendance and shift state as the screens read it: the signed-in user and the shop
 * settings that ShopUtil publishes once they are loaded. Every flow starts empty (null or false).
 */
object AttendanceStateStore {
    /** The signed-in user, and the whole login answer it came in (SessionManager sets both). */
    val currentUser = MutableStateFlow<User?>(null)
    val infoState = MutableStateFlow<UserInfo?>(null)

    /** The signed-in user's attendance status (clocked in, on a break, ...), once fetched. */
    val currentStatus = MutableStateFlow<AttendanceStatusModel?>(null)

    /** Whether the login screen shows the PIN login (LoginViewModel keeps it equal to its own flag). */
    val showPinLogin = MutableStateFlow(false)

    fun setShowPinLogin(show: Boolean) {
        showPinLogin.value = show
    }

    /** Whether the running session is a device (PIN) one; read for a saved session of unknown kind. */
    val sessionFlagState = MutableStateFlow(false)

    val shiftSettingFlow = MutableStateFlow<ShiftSettingModel?>(null)
    val attendanceSettingFlow = MutableStateFlow<AttendanceComprehensiveSettingModel?>(null)
    val operateSettingFlow = MutableStateFlow<ShopOperateSettingModel?>(null)

    /** True when the shop's shift feature is "activated". */
    val shiftFeatureActivatedFlow = MutableStateFlow(false)
    val pinLoginEnabledFlow = MutableStateFlow(false)

    /** Whether the shop uses PIN login (the same flag under the name some callers use). */
    val pinEnabled: StateFlow<Boolean> get() = pinLoginEnabledFlow

    fun pinLoginEnable(): StateFlow<Boolean> = pinLoginEnabledFlow

    /** The signed-in staff member's attendance status, as last loaded. */
    fun attendanceState(): StateFlow<AttendanceStatusModel?> = currentStatus

    /** The signed-in staff member is on a break, so the PIN is asked for again. */
    fun hasPendingBreak(): Boolean = currentStatus.value?.isOnBreak() == true

    /** A staff member is signed in on this device. */
    fun isLoggedIn(): Boolean = currentUser.value != null

    /** While set, the shift screen keeps its current mode (start shift / clock in / end) as it is. */
    val shiftModeLocked = MutableStateFlow(false)
    fun isShiftModeLocked(): Boolean = shiftModeLocked.value

    /** While set, the version-upgrade popup is not shown (e.g. during a PIN login). */
    val popupSuppressed = MutableStateFlow(false)
    fun isPopupSuppressed(): Boolean = popupSuppressed.value

    /** Whether staff must clock in before using the POS (the login screen's attendance switch). */
    val isEnabled = MutableStateFlow(false)

    val checkoutTwilioSmsEnabled = MutableStateFlow(false)
    val refundTwilioSmsEnabled = MutableStateFlow(false)

    fun setCheckoutTwilioSmsEnabled(enabled: Boolean) {
        checkoutTwilioSmsEnabled.value = enabled
    }

    fun setRefundTwilioSmsEnabled(enabled: Boolean) {
        refundTwilioSmsEnabled.value = enabled
    }

    /** The attendance entry shows when the shop's attendance setting is enabled. */
    fun isEntryEnabled(): Boolean = attendanceSettingFlow.value?.attendanceSetting?.enable == true

    /** Credit card tips are paid out of the cash drawer at the end of a shift (shift setting). */
    fun isCreditCardTipsEnabled(): Boolean = shiftSettingFlow.value?.is_cc_tips_from_cash_drawer == true

    /** All employees work one shared shift (shift setting), so the credit card tips are paid out per operator. */
    fun isSharedShift(): Boolean = shiftSettingFlow.value?.is_all_employees_use_same_shift == true

    /**
     * The device has no network, so the end-of-shift count ends the shift at once instead of
     * looking up the credit card tips already paid out.
     */
    fun isOfflineMode(): Boolean = !NetworkUtils.isConnected()

    /** One reading of the store's settings and switches. */
    data class State(
        val shiftSetting: ShiftSettingModel?,
        val attendanceSetting: AttendanceComprehensiveSettingModel?,
        val operateSetting: ShopOperateSettingModel?,
        val shiftFeatureActivated: Boolean,
        val pinLoginEnabled: Boolean,
        val checkoutTwilioSmsEnabled: Boolean,
        val refundTwilioSmsEnabled: Boolean,
        val entryEnabled: Boolean
    )

    fun currentState(): State = State(
        shiftSetting = shiftSettingFlow.value,
        attendanceSetting = attendanceSettingFlow.value,
        operateSetting = operateSettingFlow.value,
        shiftFeatureActivated = shiftFeatureActivatedFlow.value,
        pinLoginEnabled = pinLoginEnabledFlow.value,
        checkoutTwilioSmsEnabled = checkoutTwilioSmsEnabled.value,
        refundTwilioSmsEnabled = refundTwilioSmsEnabled.value,
        entryEnabled = isEntryEnabled()
    )
}
