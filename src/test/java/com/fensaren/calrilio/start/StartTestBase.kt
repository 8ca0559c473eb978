package com.fensaren.calrilio.start

import fenvetix.FenveTixState
import android.app.Application
import com.fensaren.project_common.net.NetworkManager
import com.fensaren.project_common.net.TokenManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.Utils
import com.fensaren.module_common.ws.WebSocketHub
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStandIn

/**
 * What the start tests share: the backend stand-in, started before the Application (NetworkManager
 * builds its Retrofit clients once, from the base URL it reads then) and emptied before each test;
 * waiting on the main looper for what the app's coroutines do; ARouter's one-time init undone
 * after each test, since every test starts the Application again.
 */
abstract class StartTestBase {
    companion object {
        lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = BackendStandIn.shared()
        }

        const val SHOP_ID = "shop-1"
        const val SHOP_NAME = "Corner Bistro"
        const val SUPPLIER_ID = "supplier-1"
        const val ACCOUNT = "owner@bistro.test"
        const val PASSWORD = "right-password"
        const val PIN = "2468"
    }

    protected val app: Application
        get() = ApplicationProvider.getApplicationContext()

    /**
     * Robolectric gives each test a new Application but keeps the classes' static state, and
     * blankj's Utils would go on handing out the first test's Application (whose storage holds
     * that test's token) to the app's caches; it is pointed at this test's, as its
     * UtilsFileProvider does when a process starts.
     */
    @Before
    fun pointUtilsAtThisApplication() {
        Utils.init(app)
    }

    /**
     * One shop with an account and a staff PIN. The shop's configuration that login loads (its
     * settings, time zone, lists) is answered empty by the stand-in unless a test puts it in
     * (putShopSetting, putSupplierSetting); the permissions the config load reads are the staff's.
     * The country's delivery platforms are put in, since the app takes an empty list as a failed
     * load.
     */
    @Before
    fun seedBackend() {
        backend.reset()
        // Robolectric keeps the app's objects between tests: a token an earlier test saw refused
        // would otherwise stay refused, as it never would in a new process.
        TokenManager.markTokenValid()
        // So would the card of a waiter's call an earlier test left open over every screen.
        FenveTixState.detailState.value = null
        backend.addShop(SHOP_ID, SHOP_NAME, SUPPLIER_ID, "US", true)
        seedDeliveryPlatforms()
        backend.addAccount(ACCOUNT, PASSWORD, SHOP_ID, "Owner", "login")
        backend.addStaffPin(SHOP_ID, PIN, "Waiter", "login")
    }

    protected fun seedDeliveryPlatforms() {
        backend.putDeliveryPlatforms("US", listOf(mapOf("enum" to "self_delivery", "name" to "Self Delivery")))
    }

    /**
     * The app's requests still under way when a test ends finish and are handled here: reaching the
     * next test's emptied backend, their old token would be refused and sign that test out.
     */
    @After
    fun letRequestsFinish() {
        val clients = listOf(NetworkManager.retrofitClient.dispatcher, NetworkManager.ghlPayClient.dispatcher)
        val end = System.currentTimeMillis() + 5_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (clients.any { it.runningCallsCount() + it.queuedCallsCount() > 0 } && System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun undoRouter() {
        ARouter.openDebug()
        ARouter.getInstance().destroy()
    }

    /** Runs the main looper until [probe] gives a value (the app's IO work goes on meanwhile). */
    protected fun <T : Any> awaitOnMain(what: String, timeoutMs: Long = 20_000, probe: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            probe()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** The next activity the app starts, by the intent it was started with. */
    protected fun awaitStartedActivity(what: String): Intent =
        awaitOnMain(what) { shadowOf(app).nextStartedActivity }

}

/**
 * Opens the app's real-time connection for [staff] with [token] as the main screen does
 * (MainViewModel.connectWebSocket, through WebSocketHub), and waits until the backend stand-in has
 * it listening to the shop's channel.
 */
fun connectRealtime(backend: BackendStandIn, staff: BackendStandIn.Staff, token: String) {
    WebSocketHub.close()
    WebSocketHub.connect(staff.userId, token)
    val end = System.currentTimeMillis() + 20_000
    while ("app_${staff.userId}" !in backend.realtime.listening(staff.shopId)) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for the real-time connection")
        Thread.sleep(20)
    }
}

/** The text of the latest toast: its own text, or that of the TextViews in its custom view. */
fun latestToastText(): String? {
    ShadowToast.getTextOfLatestToast()?.let { if (it.isNotEmpty()) return it }
    val view = ShadowToast.getLatestToast()?.view ?: return null
    return textsIn(view).joinToString(" ").ifEmpty { null }
}

private fun textsIn(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { textsIn(view.getChildAt(it)) }
    else -> emptyList()
}

/** The first web view in [view]'s tree, or null. */
fun webViewIn(view: View): WebView? = when (view) {
    is WebView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webViewIn(view.getChildAt(it)) }
    else -> null
}
