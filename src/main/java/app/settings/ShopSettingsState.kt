/*
 * Holds shop, shift and attendance settings as shared flows and derives feature flags from their
 * current values on each read; a flow still holding null makes its flags false.
 */
package app.settings

import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.shop.model.AttendanceSettingModel
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.isCompanyAccountAndShopOwner
import attendance.AttendanceStateStore
import kotlinx.coroutines.flow.MutableStateFlow
import ext.orFalse
object ShopSettingsState {
    val loadingFlow = MutableStateFlow(false)
    val refreshingFlow = MutableStateFlow(false)
    // The signed-in user, as each sign-in and session restore sets it (SessionManager.applySession).
    val userFlow = AttendanceStateStore.currentUser
    val shiftSettingFlow = MutableStateFlow<ShiftSettingModel?>(null)
    val attendanceSettingFlow = MutableStateFlow<AttendanceSettingModel?>(null)
    val shopOperateSettingFlow = MutableStateFlow<ShopOperateSettingModel?>(null)

    /**
     * Plain vars rather than flows, so collectors are not notified when these change.
     */
    var isOwnerMode = false
    var isReadOnly = false

    /**
     * True when the setting's enable flag is set, or when the attendance version is "v1" even if
     * enable is false or missing.
     */
    val isAttendanceEnabled
        get() = attendanceSettingFlow.value?.enable.orFalse() || isAttendanceV1

    val isRegularSettlementOpen
        get() = shiftSettingFlow.value?.regular_settlement_setting?.is_open.orFalse()

    val isHideSensitiveInfo
        get() = shiftSettingFlow.value?.is_hide_sensitive_info.orFalse()

    val isAllEmployeesUseSameShift
        get() = shiftSettingFlow.value?.is_all_employees_use_same_shift.orFalse()

    val isBillEnabled
        get() = shopOperateSettingFlow.value?.feature_setting?.bill.orFalse()

    /**
     * Matches only "US" and "us"; mixed case such as "Us" gives false.
     */
    val isUsCountry
        get() = userFlow.value?.country == "US" || userFlow.value?.country == "us"

    val isAttendanceV1
        get() = attendanceSettingFlow.value?.attendance_version == "v1"

    /**
     * A company-account shop owner passes for any userId; anyone else passes only when userId
     * equals the signed-in user's id.
     */
    fun isUserAuthorized(userId: String?): Boolean {
        val user = userFlow.value
        return user?.isCompanyAccountAndShopOwner().orFalse() || userFlow.value?.userId == userId
    }
}
