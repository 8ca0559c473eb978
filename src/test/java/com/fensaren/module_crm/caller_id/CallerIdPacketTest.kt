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
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.ConcurrentLinkedQueue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import preference.PreferenceStore
import stubs.backend.BackendStandIn
import stubs.callerid.CallerIdDeviceStandIn

/**
 * A call that the caller-ID box reports: its UDP record, heard on the port that caller ID is set
 * to, puts the caller's number on the pending callers with the customer the server holds for it;
 * a record too short to hold a number is dropped. A Shenjian box's binary record passes on its
 * number only for a call event.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class CallerIdPacketTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn
    private var listener: UdpPacketListener? = null

    @Before
    fun start() {
        Utils.init(app)
        // The call records are kept in the app's database, which stays open for the JVM: this
        // test's records start from an empty file.
        AppDatabase.clear(app)
        backend = BackendStandIn.shared()
        backend.reset()
        // What the server holds: the shop and its customers; the lookups go with a staff's token.
        backend.addShop("shop-1", "Shop", "supplier-1", "ID", true)
        PreferenceStore.put(app, "user_token", backend.signIn(backend.addStaffPin("shop-1", "1357", "Waiter", "login")))
        backend.crm.addCustomer("shop-1", "0811222333", "Ana")
        backend.crm.addCustomer("shop-1", "0822333444", "Ben")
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
        // The listener opens its socket on a thread of its own (a probe binding the port could take it first).
        val socket = UdpPacketListener::class.java.getDeclaredField("socket").apply { isAccessible = true }
        CrmGraph.awaitOnMain("the listener") { socket.get(listener) }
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

    @Test
    fun aShenjianCallRecordPassesOnItsNumber() {
        val heard = ConcurrentLinkedQueue<String>()
        val port = DatagramSocket(0).use { it.localPort }
        listener = UdpPacketListener(app, port, CallerIDType.Shenjian) { heard.add(it.phoneNumber) }.also { it.start() }
        // Magic bytes 55 66 77 88, the event type, the number's length, the number.
        fun record(event: Int, number: String) =
            byteArrayOf(0x55, 0x66, 0x77, 0x88.toByte(), event.toByte(), number.length.toByte()) + number.toByteArray()
        // Sent until heard: the listener opens its port on a thread of its own (a probe binding the
        // port could take it first).
        CrmGraph.awaitOnMain("the call") {
            DatagramSocket().use { socket ->
                for (data in listOf(record(0x02, "0800000000"), record(0x01, "0811222333")))
                    socket.send(DatagramPacket(data, data.size, InetAddress.getLoopbackAddress(), port))
            }
            heard.peek()
        }
        assertEquals(setOf("0811222333"), heard.toSet())
    }
}
