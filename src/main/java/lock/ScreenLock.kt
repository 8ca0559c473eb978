package lock

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Whether the POS screen is locked: while it is, the PIN login covers the app until a staff
 * member unlocks it. The shop's auto-lock settings (after an order, a checkout or a cancelled
 * order) lock it through [lock].
 */
object ScreenLock {

    private val locked = MutableStateFlow(false)

    fun lock() {
        locked.value = true
    }
}
