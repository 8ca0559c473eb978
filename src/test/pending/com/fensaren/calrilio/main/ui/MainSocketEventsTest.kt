package com.fensaren.calrilio.main.ui

import app.events.AppWebSocketManager
import com.fensaren.calrilio.main.MainRecoveryState
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.module_login.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode

/**
 * The main screen's socket collectors: once the main state is READY, a "TableGroup:Update"
 * publication (AppWebSocketManager.tableGroup) makes the main screen fetch the table groups from
 * the server again.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainSocketEventsTest : StartTestBase() {

    private fun tableGroupCalls() = backend.received().count { it.path.contains("table/v1/group/list") }

    @Test
    fun tableGroupUpdateRefetchesTables() {
        seedDeliveryPlatforms()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.viewModel.userName.value = ACCOUNT
        login.viewModel.password.value = PASSWORD
        login.viewModel.performAccountLogin()
        val toMain = awaitStartedActivity("the main screen")
        assertEquals(MainActivity::class.java.name, toMain.component?.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        main.onWindowFocusChanged(true)

        // The collectors start once the state is READY; the update is sent only when they listen,
        // since the flow keeps nothing for a late collector.
        awaitOnMain("the main state READY") {
            main.mainViewModel.recoveryState.value.takeIf { it == MainRecoveryState.READY }
        }
        awaitOnMain("the table-group collectors") {
            AppWebSocketManager.tableGroup.subscriptionCount.value.takeIf { it >= 2 }
        }
        val before = tableGroupCalls()

        assertTrue(AppWebSocketManager.tableGroup.tryEmit("group-1"))

        awaitOnMain("a table-group request after the update") { tableGroupCalls().takeIf { it > before } }
    }
}
