package gate

import attendance.AttendanceStateStore
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * What the home screen shows when it resumes: the entries it offers (attendance, gift card, bar
 * tab, cashier, PIN login), the signed-in user's name and role, and a one-shot lock that makes
 * the next resume skip its refresh.
 */
object ResumeGate {
    val pinLoginEnabledFlow = MutableStateFlow(false)
    val entryEnabledFlow = MutableStateFlow(false)
    val giftCardOpenFlow = MutableStateFlow(false)
    val barTabOpenFlow = MutableStateFlow(false)
    val monthlyCardActivatedFlow = MutableStateFlow(false)
    val showCashierFlow = MutableStateFlow(false)

    /** Whether staff must clock in (mirrors AttendanceStateStore.isEnabled). */
    val isEnabled = MutableStateFlow(false)

    /** The attendance store's state as last read by [refresh]. */
    val storeStateFlow = MutableStateFlow<AttendanceStateStore.State?>(null)

    val nicknameState = MutableStateFlow("")
    val roleNameState = MutableStateFlow("")
    val userIdState = MutableStateFlow<String?>("")

    @Volatile
    private var locked = false

    fun isLocked(): Boolean = locked

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    /** Reads the attendance store again, and the entry switch with it. */
    fun refresh() {
        storeStateFlow.value = AttendanceStateStore.currentState()
        entryEnabledFlow.value = AttendanceStateStore.isEntryEnabled()
    }
}
