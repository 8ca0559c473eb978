/*
 * A single process-wide holder of the account menu's texts and visibility flags as
 * MutableStateFlows, so any code can set a value and collectors see the change. Every text starts
 * empty and every flag starts false.
 */
package app.navigation.account

import kotlinx.coroutines.flow.MutableStateFlow

object AccountMenuState {
    val titleText = MutableStateFlow("")
    val subtitleText = MutableStateFlow("")
    val contentText = MutableStateFlow("")

    val settlementVisible = MutableStateFlow(false)
    val endOfDayVisible = MutableStateFlow(false)
    val shiftVisible = MutableStateFlow(false)
    val attendanceVisible = MutableStateFlow(false)
    val menuVisible = MutableStateFlow(false)
    val dropdownVisible = MutableStateFlow(false)
    val loadingVisible = MutableStateFlow(false)
    val errorVisible = MutableStateFlow(false)
    val logoutVisible = MutableStateFlow(false)
    /** Whether the caller id (incoming call) reminder is on and has a port set. */
    val callerIdEnabled = MutableStateFlow(false)
    /**
     * This is a plain var rather than a flow, so changing it emits nothing to collectors.
     */
    var enabled = false
}
