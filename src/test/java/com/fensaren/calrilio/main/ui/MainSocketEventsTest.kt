package com.fensaren.calrilio.main.ui

import app.events.AppWebSocketManager
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.MainScreenTestBase
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The main screen's socket collectors: once the main state is READY, a "TableGroup:Update"
 * publication (AppWebSocketManager.tableGroup) makes the main screen fetch the table groups from
 * the server again.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainSocketEventsTest : MainScreenTestBase() {

    private fun tableGroupCalls() = backend.received().count { it.path.contains("table/v1/group/list") }

    @Test
    fun tableGroupUpdateRefetchesTables() {
        val main = openMainScreen()
        main.onWindowFocusChanged(true)

        // The collectors start once the state is READY; the update is sent only when they listen,
        // since the flow keeps nothing for a late collector.
        awaitReady(main)
        awaitStepping("the table-group collectors") {
            AppWebSocketManager.tableGroup.subscriptionCount.value.takeIf { it >= 2 }
        }
        val before = tableGroupCalls()

        assertTrue(AppWebSocketManager.tableGroup.tryEmit("group-1"))

        awaitStepping("a table-group request after the update") { tableGroupCalls().takeIf { it > before } }
    }
}
