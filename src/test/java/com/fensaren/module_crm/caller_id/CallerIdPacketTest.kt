package com.fensaren.module_crm.caller_id

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.utils.UdpPacketListener
import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.export_db.AppDatabase
import com.fensaren.module_common.utils.CallerIDType
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_crm.CrmGraph
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel
import java.net.DatagramSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn
import stubs.backend.BackendStandIn.Reply
import stubs.callerid.CallerIdDeviceStandIn

/**
 * A call that the caller-ID box reports: its UDP record, heard on the port that caller ID is set
 * to, puts the caller's number on the pending callers with the customer the server holds for it;
 * a record too short to hold a number is dropped.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class CallerIdPacketTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn
    private var listener: UdpPacketListener? = null
    /** What the server holds: its customers by phone. */
    private val customers = mapOf(
        "0811222333" to mapOf("user_id" to "u-1", "name" to "Ana", "phone" to "0811222333"),
        "0822333444" to mapOf("user_id" to "u-2", "name" to "Ben", "phone" to "0822333444"),
    )

    @Before
    fun start() {
        Utils.init(app)
        // The call records are kept in the app's database, which stays open for the JVM: this
        // test's records start from an empty file.
        AppDatabase.clear(app)
        backend = BackendStandIn.shared()
        backend.reset()
        backend.openRoute("GET", "crm/v1/crm_user/user_info/{phone}") { call ->
            customers[call.pathParams["phone"]]?.let { Reply.ok(it) } ?: Reply.error(404, "no such customer")
        }
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-1")
    }

    @After
    fun stop() {
        listener?.stop()
        // Closed, so that the next test's records start from its own (empty) file.
        AppDatabase.clear(app)
    }

    @Test
    fun aCallOnTheLineShowsItsCustomer() {
        val vm = CrmGraph.viewModel(app, CallerIDViewModel::class.java)
        val port = DatagramSocket(0).use { it.localPort }
        // As the main screen sets caller ID up: each call heard is handed to the view model on the
        // main thread.
        val main = Handler(Looper.getMainLooper())
        listener = UdpPacketListener(app, port, CallerIDType.WhozzCalling) { event ->
            main.post { vm.onCallerIdReceived(event.phoneNumber) }
        }.also { it.start() }
        // The listener opens its socket on a thread of its own: the port is taken once it listens.
        CrmGraph.awaitOnMain("the listener") { runCatching { DatagramSocket(port).close() }.exceptionOrNull() }
        val box = CallerIdDeviceStandIn(port)

        box.ring(1, "0811222333", "ANA")
        val heard = CrmGraph.awaitOnMain("the first call") { vm.allCallerIds.firstOrNull()?.takeIf { it.name != null } }
        assertEquals("0811222333" to "Ana", heard.phone to heard.name)

        box.send("\$01 I S 0") // too short to hold a number
        box.ring(2, "0899000111", "UNKNOWN")
        CrmGraph.awaitOnMain("the second call") {
            vm.callerIdList.takeIf { list -> list.size == 2 && vm.allCallerIds.size == 2 }
        }
        assertEquals(setOf("0811222333", "0899000111"), vm.callerIdList.map { it.phone }.toSet())
        assertNull(vm.allCallerIds.first { it.phone == "0899000111" }.name)
    }
}
