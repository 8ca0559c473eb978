/*
 * Hosts the checkout bill screen in Compose and mirrors its content onto secondary displays. On a
 * fresh start it loads the bill and resets the calculator and numeric input state; every creation
 * hooks up the scan gun. A shared integer key, bumped on landscape changes and after returning from the stopped
 * state, rebuilds the whole composition. Key events are routed so that the scan gun sees most
 * key-downs, while back and payment state decide whether the screen may close.
 */
package com.fensaren.module_checkout

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.hardware.screen2.DisplaySetting
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_checkout.view_model.CheckoutPageType
import com.fensaren.module_checkout.view_model.NumericInputViewModel
import com.fensaren.module_common.utils.ScanGunManager
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.project_common.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.eventflow.CrmEventFlowHolder
import app.scan.GhlPayScanTracker
import bill.ui2.BillPage
import eventbus.TertiaryEventSource
import theme.AppTheme

@AndroidEntryPoint
class BillActivity() : Hilt_BillActivity() {
    /**
     * The four view models come from the activity's ViewModelStore, so they outlive recreation and
     * keep their state across configuration changes.
     */
    val billViewModel: BillViewModel by viewModels()
    val calculatorViewModel: CalculatorViewModel by viewModels()
    val numericInputViewModel: NumericInputViewModel by viewModels()
    val crmViewModel: CRMViewModel by viewModels()

    var seatOrder = false
    var orderId = ""
    /** The bar tab's name when the bill is a bar tab's (route extra "barTabName"). */
    var barTabName = ""
    var customer: CustomerModel? = null

    /**
     * Set in onStop and cleared in onResume, so the orientation lock and rebuild run only on a
     * return from the background, not on the first resume.
     */
    var wasStopped = false

    // Compose key counter — incremented to force a fresh composition
    val recomposeTrigger = mutableIntStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The route's extras (orderId, isSeatOrder, barTabName, customerModel) fill the fields
        // through BillActivity$$ARouter$$Autowired.
        ARouter.getInstance().inject(this)

        // The bill view model receives this activity's lifecycle callbacks.
        lifecycle.addObserver(billViewModel)

        // Simple setContent with key() wrapper
        setContent {
            // Changing the key drops all remembered state under it and composes the bill page in
            // its theme and the customer displays' presentation from scratch.
            key(recomposeTrigger.intValue) {
                AppTheme { BillPage() }
                PresentationView()
            }
        }

        // The values in seatOrder, orderId and customer at this point decide which bill is loaded
        // and which customer is preselected.
        if (savedInstanceState == null) {
            // Only initialize on fresh creation, NOT on configuration changes.
            customer?.let { billViewModel.setCustomer(it) }
            // A bar tab's bill is titled with the tab's name.
            billViewModel.titleState.value = barTabName
            if (seatOrder) {
                billViewModel.loadBill(orderId, CheckoutPageType.SEAT_ORDER)
            } else {
                billViewModel.loadBill(orderId)
            }

            calculatorViewModel.addNumberRow()
            numericInputViewModel.reset()
        }

        // Both run on every creation: the scan gun's listener must reach this instance's bill
        // view model, and lifecycleScope coroutines are cancelled with the old instance and must
        // be started again.
        registerScanGun()
        collectEvent()
    }

    private fun collectEvent() {
        // The scan and online-pay events (GhlPayScanTracker) and the checkout events reach the bill
        // through collectWithLifecycle; the sound switch's flow carries no bill event.
        val primaryEvents = GhlPayScanTracker.events
        lifecycleScope.launch { primaryEvents.collectWithLifecycle(this, this@BillActivity) }
        val tertiaryEvents = TertiaryEventSource.eventFlow()
        lifecycleScope.launch { tertiaryEvents.collectWithLifecycle(this, this@BillActivity) }
        // The customer chosen from the bill's customer list (CRMViewModel.onChooseCustomer) is the bill's customer.
        lifecycleScope.launch {
            CrmEventFlowHolder.eventFlow.collect { event ->
                if (event.event == "crm_event_choose_customer") (event.data as? CustomerModel)?.let { billViewModel.setCustomer(it) }
            }
        }
    }

    fun registerScanGun() {
        ScanGunManager.setListener(object : ScanGunManager.ScanListener {
            override fun onScanCompleted(scanned: String, type: ScanGunManager.ScanType) {
                billViewModel.onScanCode(scanned)
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        @Suppress("SourceLockedOrientationActivity")
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        // Update Compose content directly
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // A change to portrait only re-requests landscape and does not trigger a rebuild.
            recomposeTrigger.intValue++
        }
    }

    override fun onStop() {
        wasStopped = true
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        if (!wasStopped) return
        wasStopped = false
        lockLandscapeAndRecompose()
    }

    fun lockLandscapeAndRecompose() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        recomposeTrigger.intValue++
        lifecycleScope.launch {
            // The lock and rebuild run a second time after 300 ms. The isDestroyed check keeps
            // this delayed pass from touching a finished activity.
            delay(300)
            if (!isDestroyed) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                recomposeTrigger.intValue++
            }
        }
    }

    override fun onDestroy() {
        // Clears the scan gun state when the activity goes away.
        ScanGunManager.reset()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key starts the view model's asynchronous back handling and still falls
            // through to the default result. All other keys feed the scan gun.
            lifecycleScope.launch { billViewModel.handleBackKey() }
        } else {
            ScanGunManager.onKeyEvent(event)
        }
        return super.onKeyDown(keyCode, event)
    }

    // Key-down events go to onKeyDown so the scan gun receives them; back and delete keep the default handling
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Codes at or below 6, except back, are consumed here. Above 6, key-up events are consumed
        // too, and key-downs other than delete go only to onKeyDown. Views never see these events.
        if (event.keyCode <= 6) {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event)
        } else {
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (event.keyCode == KeyEvent.KEYCODE_DEL) {
                    return super.dispatchKeyEvent(event)
                }
                onKeyDown(event.keyCode, event)
            }
        }
        return true
    }

    override fun onBackPressed() {
        // A payment in progress blocks leaving the screen. Otherwise an open overlay is closed
        // first, and only then does back close the activity.
        if (billViewModel.isPaymentInProgress()) {
            ToastUtils.showShort(R.string.ecr_payment_in_progress_cannot_exit)
        } else if (billViewModel.isOverlayVisible()) {
            billViewModel.setOverlayVisible(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 with an OK result and non-null data reaches the view model.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            billViewModel.handleActivityResult(this, data)
        }
    }

    @Composable
    fun PresentationView() {
        val presentationViews = billViewModel.cdsModels()

        // Each available model is drawn on its own display, with a text size setting taken from
        // that model.
        presentationViews.forEach { cdsModel ->
            if (cdsModel.isAvaliable) {
                initPresentation(
                    displayId = cdsModel.displayId,
                    displaySetting = DisplaySetting(cdsModel.cartTextDisplaySize),
                    screen2View = PresentationContent(cdsModel, this@BillActivity)
                )
            }
        }
    }
}
