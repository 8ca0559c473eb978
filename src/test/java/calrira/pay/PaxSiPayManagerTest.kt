package calrira.pay

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fensaren.data.pay.pax_si.exception.Pax100023ErrorException
import com.fensaren.data.pay.pax_si.exception.PaxAuthorizationException
import com.fensaren.data.pay.pax_si.exception.PaxInitException
import com.fensaren.data.pay.pax_si.exception.PaxInsufficientFundUserDeclineException
import com.fensaren.data.pay.pax_si.exception.PaxTransactionReturnException
import com.pax.poscore.commsetting.AidlSetting
import com.pax.poslinksemiintegration.POSLinkSemi
import com.pax.poslinksemiintegration.TerminalDevice
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The card-terminal side of a payment and of its refund, through PaxSiPayManager on the terminal
 * the app runs on: the terminal's identity, a pre-authorisation from the card presented, its
 * capture, a refund (return) against it and the refund of more than was paid, a void, and the
 * refusals (declined card, a void of an unknown transaction, a terminal that doesn't answer).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class PaxSiPayManagerTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var device: TerminalDevice
    private val manager = PaxSiPayManager()

    @Before
    fun start() {
        Utils.init(app)
        device = POSLinkSemi.getInstance().connectDevice(AidlSetting.ADDRESS, "SN-0042", "A920")
        manager.setAidlSetting()
    }

    @After
    fun stop() {
        POSLinkSemi.getInstance().disconnectDevice(AidlSetting.ADDRESS)
    }

    @Test
    fun paymentCaptureAndPartialRefundGoThroughTheTerminal() = runBlocking {
        val init = manager.initRequest(app).getOrThrow()
        assertEquals("SN-0042", init.sn)
        assertEquals("A920", init.modelName)

        device.presentCard("4111111111111111", "CONTACTLESS", false)
        val auth = manager.authorization(app, "2500").getOrThrow()
        assertEquals("VISA", auth.cardType)
        assertEquals("1111", auth.cardNo)

        val capture = manager.postAuthorization(app, auth.globalUid, "2500", "300").getOrThrow()
        assertEquals(auth.hostReferenceNumber, capture.hostReferenceNumber)

        // 2500 + 300 tips were taken: 1000 back, then more than the 1800 left is refused.
        manager.transactionReturn(app, auth.hostReferenceNumber, "1000").getOrThrow()
        val tooMuch = manager.transactionReturn(app, auth.hostReferenceNumber, "1900")
        assertTrue(tooMuch.exceptionOrNull() is PaxTransactionReturnException)
        assertEquals(listOf("CAPTURED", "RETURNED"), device.ledger().map { it.status })
    }

    @Test
    fun declinedCardUnknownVoidAndSilentTerminalAreRefused() = runBlocking {
        device.presentCard("5500000000000004", "CHIP", true)
        assertTrue(manager.authorization(app, "900").exceptionOrNull() is PaxInsufficientFundUserDeclineException)
        // No card at the terminal: the request times out.
        assertTrue(manager.authorization(app, "900").exceptionOrNull() is PaxAuthorizationException)

        device.presentCard("5500000000000004", "CHIP", false)
        val auth = manager.authorization(app, "900").getOrThrow()
        manager.transactionVoid(app, auth.globalUid).getOrThrow()
        assertEquals("VOIDED", device.ledger().single().status)
        assertTrue(manager.transactionVoid(app, "G-unknown").exceptionOrNull() is Pax100023ErrorException)

        POSLinkSemi.getInstance().disconnectDevice(AidlSetting.ADDRESS)
        assertTrue(manager.initRequest(app).exceptionOrNull() is PaxInitException)
    }
}
