/*
 * Reacts to each recovery state emitted to it. READY initializes the activity and then opens the
 * current page, NEEDS_LOGIN sends the user to login and finishes the activity, and any other state
 * does nothing.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.calrilio.main.MainRecoveryState
import kotlinx.coroutines.flow.FlowCollector
import app.nav.login.LoginNavigator

class RecoveryStateSink(
    private val activity: MainActivity
) : FlowCollector<MainRecoveryState> {

    override suspend fun emit(value: MainRecoveryState) {
        handleRecoveryState(value)
    }

    suspend fun handleRecoveryState(
        recoveryState: MainRecoveryState
    ) {
        if (recoveryState == MainRecoveryState.READY) {
            activity.initializeIfReady()
            // The page is read from pageState's current value at the moment READY arrives.
            activity.navigateTo(activity.mainViewModel.pageState.value)
        } else if (recoveryState == MainRecoveryState.NEEDS_LOGIN) {
            LoginNavigator.showLoginPage()
            activity.finish()
        }
    }
}
