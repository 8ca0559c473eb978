package com.fensaren.module_checkout.rennofen.scan

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.scan.GhlPayScanTracker
import com.blankj.utilcode.util.Utils
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.module_checkout.CheckoutGraph
import com.fensaren.module_common.model.EventModel
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Scan to pay, the scan page: a code typed by the scanner gun (there is no camera here) closes the
 * page and goes to the bill page as its scan-checkout event.
 */
@RunWith(CalriLioTestRunner::class)
@Config(application = Application::class, sdk = [35])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@OptIn(ExperimentalTestApi::class)
class ScanActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Test
    fun theCodeReadClosesThePageAndGoesToTheBill() {
        Utils.init(app)
        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            name = ScanActivity::class.java.name
            packageName = app.packageName
            theme = androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar
        })
        val received = Collections.synchronizedList(mutableListOf<EventModel>())
        val listener = CoroutineScope(Dispatchers.IO)
        listener.launch { GhlPayScanTracker.events.collect { received.add(it) } }
        try {
            val intent = Intent(app, ScanActivity::class.java)
                .putExtra("scan_type", "scan_type_pay")
                .putExtra("pre_checkout_record_id", "pre-1")
            lateinit var page: ScanActivity
            ActivityScenario.launch<ScanActivity>(intent).onActivity { page = it }
            CheckoutGraph.awaitOnMain("the scan page") {
                compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().takeIf { it.isNotEmpty() }
            }
            val field = compose.onNode(hasSetTextAction())
            field.performTextInput("PAYCODE-7")
            field.performKeyInput { pressKey(Key.Enter) }

            val events = CheckoutGraph.awaitOnMain("the code on the bill's events") { received.toList().takeIf { it.isNotEmpty() } }
            assertEquals(listOf(EventModel("event_rennofen_scan_checkout", "PAYCODE-7")), events)
            // Robolectric doesn't destroy a page that finishes itself: the page's finish() is what closes it.
            CheckoutGraph.awaitOnMain("the scan page closed") { page.isFinishing.takeIf { it } }
        } finally {
            listener.cancel()
        }
    }
}
