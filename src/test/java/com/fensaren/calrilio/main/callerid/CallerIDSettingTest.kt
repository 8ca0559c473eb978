package com.fensaren.calrilio.main.callerid

import androidx.lifecycle.ViewModelProvider
import app.navigation.ModuleNavigator
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.MainScreenTestBase
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel
import com.fensaren.export_db.AppDatabase
import event.AppEventHub
import java.io.File
import java.net.DatagramSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import stubs.callerid.CallerIdDeviceStandIn

/**
 * The caller-ID settings page (route /module_app/caller_id) on the main screen: once caller ID is
 * switched on with a port, the main screen listens on that port, and each call the caller-ID device
 * reports there joins the pending callers, with the shop's customer of that phone when there is one.
 * A record too short to read is ignored.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CallerIDSettingTest : MainScreenTestBase() {

    @After
    fun forgetTheCalls() {
        // The call records are kept in the app's database, which stays open for the JVM: later
        // tests start from an empty one.
        AppDatabase.clear(app)
    }

    /** Whether a UDP socket of this machine holds [port] (read from the kernel's table, without binding it). */
    private fun portTaken(port: Int): Boolean = listOf("/proc/net/udp", "/proc/net/udp6").any { table ->
        File(table).takeIf { it.exists() }?.readLines()?.drop(1)?.any { line ->
            line.trim().split(Regex("\\s+"))[1].substringAfterLast(':').toInt(16) == port
        } == true
    }

    @Test
    fun aCallHeardOnTheSavedPortJoinsThePendingCallers() {
        backend.crm.addCustomer(SHOP_ID, "5551234567", "Ann Lee")
        val main = openMainScreen()
        awaitReady(main)
        // The settings page's changes reach the main screen on the app's event hub.
        awaitStepping("the hub's collectors") { AppEventHub.eventFlow.subscriptionCount.value.takeIf { it > 0 } }

        val page = ModuleNavigator.getCallerIdFragment()
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val settings = ViewModelProvider(page)[CallerIDViewModel::class.java]
        val calls = main.callerIdViewModel
        // The switch first, as a person turns it on before typing the port: the main screen takes
        // the change (no port yet, so nothing listens).
        settings.setupCallerID(true)
        awaitStepping("caller ID on at the main screen") { true.takeIf { calls.callerIdEnabled.value } }
        val port = DatagramSocket(0).use { it.localPort }
        settings.callerIdPort.value = port.toString()
        settings.setupCallerIDPort(settings.callerIdPort.value)

        // The listener opens its socket on a thread of its own: it listens once the port is taken.
        awaitStepping("the listener on port $port") { true.takeIf { portTaken(port) } }
        val box = CallerIdDeviceStandIn(port)

        box.ring(1, "5551234567", "ANN LEE")
        val known = awaitStepping("the first call") { calls.callerIdList.firstOrNull { it.phone == "5551234567" } }
        assertEquals("Ann Lee", known.name)

        // A record too short to hold a number, then a call from a phone that no customer has.
        box.send("\$01 I S 0")
        box.ring(2, "5550001111", "UNKNOWN")
        val unknown = awaitStepping("the second call") { calls.callerIdList.firstOrNull { it.phone == "5550001111" } }
        assertNull(unknown.name)
        assertEquals(setOf("5551234567", "5550001111"), calls.callerIdList.map { it.phone }.toSet())
    }
}
