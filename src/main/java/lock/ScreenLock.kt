package lock

import androidx.compose.runtime.mutableStateOf

/**
 * Whether the POS screen is locked: while it is, the PIN lock screen covers the app until a staff
 * member unlocks it. The shop's auto-lock settings (after an order, a checkout or a cancelled
 * order) lock it through [lock]. Compose state, so the screens that read it recompose.
 */
object ScreenLock {

    val locked = mutableStateOf(false)

    fun lock() {
        locked.value = true
    }

    fun unlock() {
        locked.value = false
    }
}
