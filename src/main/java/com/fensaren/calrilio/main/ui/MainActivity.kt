/*
 * Runs the main point-of-sale screen and the customer-display content, and connects hardware,
 * socket and event-bus streams to the view models once the main state has recovered. onCreate
 * starts recovery and watches recoveryState. When the state becomes READY, initializeIfReady runs
 * a one-time startup guarded by initPending: it binds the printer status service, launches every
 * event collector into activeJobs, starts the view models and registers the USB receiver. Page
 * changes go through navigateTo, which keeps the key in pendingPage until the activity is resumed
 * and the fragment container exists; onPostResume retries it. onDestroy stops polling and caller
 * ID, unbinds the service and unregisters the receiver.
 */
package com.fensaren.calrilio.main.ui

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.analytics.PinLoginEventTracker
import app.events.AppWebSocketManager
import app.lifecycle.AppStateHolder
import app.state.events.EventHolder
import app.utils.UdpPacketListener
import app.validity.ValidityStatus
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.hardware.screen2.DisplaySetting
import app.checkout.ui3.Screen2BillSuccess
import com.blankj.utilcode.util.BarUtils
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.module_common.ui.screen2.Screen2Pager
import com.fensaren.module_common.ui.view.CommonLoadingViewForMainEvent
import com.fensaren.module_common.ui.view.CommonToastForMainEvent
import com.fensaren.module_common.ui.view.NewCommonDialogForMainEvent
import com.fensaren.module_common.utils.ShopUtil
import event.AppEventHub
import events.LoginEvents
import loginstate.DeliveryLoginEventSource
import com.fensaren.module_common.utils.CallerIDType
import com.fensaren.module_common.utils.ScanGunManager
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel
import com.fensaren.module_delivery.grab_food.background_poll.VeltaLiaBackgroundViewModel
import com.fensaren.module_delivery.shopee_food.poll.ShopeePollViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.calrilio.R
import com.fensaren.calrilio.main.MainRecoveryState
import com.fensaren.calrilio.main.MainViewModel
import com.fensaren.calrilio.main.diagnostics.RootFragmentDiagnostics
import com.fensaren.calrilio.main.electronic_scale.ElectronicScaleViewModel
import com.fensaren.calrilio.main.view_model.V2WorkBenchViewModel
import com.fensaren.calrilio.print.AutoPrintViewModel
import com.fensaren.calrilio.print.service.PrinterStatusService
import com.fensaren.project_common.net.TokenManager
import app.diagnostics.RuntimeRecoveryDiagnostics
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import language.LanguageEventBus
import app.printer.UsbPrinterHelper
import validity.ValidityState
import voice.VoiceEventBus

class MainActivity : Hilt_MainActivity {
    /**
     * Backing field for pageName. It is set only by the secondary constructor or the setter, and
     * is empty otherwise.
     */
    private var _pageName : String = ""
    var pageName: String
        get() = _pageName
        set(value) {
            _pageName = value
        }

    private var previousConfiguration: Configuration? = null

    val mainViewModel: MainViewModel by viewModels()
    val autoPrintViewModel: AutoPrintViewModel by viewModels()
    val v2WorkBenchViewModel: V2WorkBenchViewModel by viewModels()
    val veltaLiaBackgroundViewModel: VeltaLiaBackgroundViewModel by viewModels()
    val shopeePollViewModel: ShopeePollViewModel by viewModels()
    val callerIdViewModel: CallerIDViewModel by viewModels()
    val shiftViewModel: ShiftViewModel by viewModels()
    val electronicScaleViewModel: ElectronicScaleViewModel by viewModels()

    constructor()
     /**
      * Stores the given page name. The no-argument constructor leaves it empty.
      */
     public constructor(pageName: String) {
         _pageName = pageName
     }

    /**
     * The running UDP caller-ID listener, if one exists. setupCallerId replaces it and onDestroy
     * stops it.
     */
    private var callerIdController: UdpPacketListener? = null

    /**
     * Registered in onCreate and unregistered at the end of onDestroy, so fragment lifecycle
     * events are reported for the activity's whole life.
     */
    private val fragmentDiagnostics = RootFragmentDiagnostics(this)
    /**
     * Stays true until initializeIfReady has run once. This keeps collectEvent and the service
     * binding from running twice, which would add a second collector for every stream.
     */
    private var initPending = true
    /**
     * Created lazily so that supportFragmentManager is read only on first use. That first use is
     * screenRouter.init() in onCreate, after super.onCreate.
     */
    val screenRouter by lazy {
        FragmentPageSwitcher(supportFragmentManager)
    }
    /**
     * The last page requested through navigateTo that has not yet been shown. It is null once a
     * switch succeeds.
     */
    private var pendingPage: String? = null
    /**
     * Guards against registering or unregistering the USB receiver twice on the application
     * context.
     */
    private var usbReceiverRegistered = false

    @Composable
    private fun PresentationView() {
        println("PresentationView")
        // If no customer-display entries are loaded yet, a load is triggered from inside
        // composition. The loop below then uses whatever cdsItems holds at that point.
        if (mainViewModel.cdsList.isEmpty()) {
            mainViewModel.loadShopData()
        }

        // Only entries whose isAvaliable is true get a display. Each one is shown on its
        // own displayId using its cartTextDisplaySize setting.
        mainViewModel.cdsList.forEach { cds ->
            if (cds.isAvaliable) {
                initPresentation(cds.displayId, DisplaySetting(cds.cartTextDisplaySize)) {
                    SinglePresentationView(cds)
                }
            }
        }

    }

    @Composable
    public fun SinglePresentationView(cds: CDSModel) {
        println("cdsList: ${mainViewModel.cdsList.size}")
        // Looks up the entry for this display again in the current cdsItems. This way a reloaded
        // list is used instead of the captured cds. If no entry matches, it falls back to the
        // passed model.
        val cdsList = mainViewModel.cdsList.filter { cds.displayId == it.displayId }
        val cdsDetails = if (cdsList.isNotEmpty()) cdsList[0] else cds
        println("step: ${mainViewModel.screen2Step.value}")
        Box(modifier = Modifier.fillMaxSize()) {
            // Steps 0 and 1 both show the carousel and step 3 shows the bill-success page. Every
            // other step renders only the overlays below.
            when (mainViewModel.screen2Step.value) {
                0 -> Screen2Pager(
                    cdsDetails.images
                )

                1 -> Screen2Pager(
                    cdsDetails.images
                )

                3 -> {
                    Screen2BillSuccess(mainViewModel.menuState)

                    val billId = mainViewModel.menuState.billId.value
                    LaunchedEffect(billId) {
                        mainViewModel.loadOrderDetail(billId) {
                        }
                    }
                }

                else -> {}
            }
            // The overlays are declared after the step content inside the same Box, so they are
            // drawn on top of it.
            CommonToastForMainEvent()
            CommonLoadingViewForMainEvent()
            NewCommonDialogForMainEvent()
        }
    }

    // Passes key presses on to onKeyDown so the scan gun receives them; back and delete keep the default handling.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Key codes above 6 on key-down go to onKeyDown, except delete. Key-up events and other
        // actions for those codes return true and never reach views. For codes 6 and below, only
        // back (code 4) reaches super; the rest are consumed. Example: pressing A (code 29) sends
        // its down event to onKeyDown and ScanGunManager, while its up event is swallowed here.
        if (event.keyCode > 6) {
            if (event.action == KeyEvent.ACTION_DOWN)
                if (event.keyCode == KeyEvent.KEYCODE_DEL) {
                    return super.dispatchKeyEvent(event)
                } else {
                    onKeyDown(event.keyCode, event)
                }
        } else if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event)
        }
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Every key except back is forwarded to ScanGunManager. The default handling still runs
        // afterwards.
        if (keyCode != KeyEvent.KEYCODE_BACK)
            ScanGunManager.onKeyEvent(event)
        return super.onKeyDown(keyCode, event)
    }

    fun registerUsbReceiver() {
        if (usbReceiverRegistered) return
        val intentFilter = IntentFilter()
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        // From API 33, receivers registered at runtime must declare an export flag. The USB attach
        // and detach broadcasts come from the system, so the receiver is registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registered on the application context, not the activity. For that reason
            // unregisterUsbReceiver must use the same context.
            applicationContext.registerReceiver(usbBroadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED)
        } else {
            applicationContext.registerReceiver(usbBroadcastReceiver, intentFilter)
        }
        usbReceiverRegistered = true
        UsbPrinterHelper.ensureUsbPermission(this)
    }

    fun bindPrinterStatusService() {
        val intent = Intent(this, PrinterStatusService::class.java)
        // mainViewModel.pollServiceConnection is passed as the ServiceConnection. BIND_AUTO_CREATE starts
        // PrinterStatusService if it is not already running. The matching unbindService uses the
        // same object.
        bindService(intent, mainViewModel.pollServiceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun collectEvent() {
        // Each collector is launched with repeatOnLifecycle: it starts when the lifecycle reaches
        // the given state, is cancelled when the lifecycle drops below it, and starts again on
        // re-entry. Each job is kept in activeJobs, which finish() cancels.
        activeJobs.add(lifecycleScope.launch {
            // Page requests are collected from CREATED, so requests are still recorded while the
            // activity is stopped. navigateTo only switches pages once the activity is resumed.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                mainViewModel.pageState.collect { navigateTo(it) }
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                TokenStatusEventCollection(this, TokenManager.getTokenState(), this@MainActivity).run()
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                ToLoginEventCollection(LoginEvents.events()).collect(this)
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                ShopUtil.eventFlow.collect { autoPrintViewModel.loadShopSettings() }
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A language change recreates the activity. The recreate override below marks this
                // before the activity restarts.
                LanguageEventBus.events.collect { recreate() }
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                VoiceEventBus.events.collect { VoiceEventBus.handle(it) }
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The WebSocket streams below each feed the main view model's refresh for what
                // changed. Each stream has its own collector, so a slow stream does not hold back
                // the others.
                DishListUpdateCollection(AppWebSocketManager.dishListUpdated, this@MainActivity).collect(this)
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                AppWebSocketManager.shopVersion.collect { mainViewModel.refreshShopVersion(false) }
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                AppWebSocketManager.orderUpdate.collect { mainViewModel.refreshDeliverySettings(false) }
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                AppWebSocketManager.tableGroup.collect { mainViewModel.syncTables(false) }
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                AppWebSocketManager.localPrinterSync.collect { mainViewModel.startLocalPrinterStartupSync() }
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                AppWebSocketManager.menuUpdate.collect { mainViewModel.refreshDishSettings(false) }
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                AppWebSocketManager.operationSetting.collect(ShopSettingsRefreshCollector(this, this@MainActivity))
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectShopStatusRefreshes(AppWebSocketManager.onlineOrderStatusSetting, this@MainActivity)
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                AppWebSocketManager.tableGroup.collect { mainViewModel.refreshTables(false) }
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                AppWebSocketManager.paymentSetting.collect { mainViewModel.refreshShopCache(false) }
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                AppWebSocketManager.extraOptionList.collect { mainViewModel.refreshDishCache(false) }
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                AppWebSocketManager.topUpRule.collect { mainViewModel.refreshCrmCustomers(false) }
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectCloudPrinterRefreshes(AppWebSocketManager.printSettingEvents, this@MainActivity)
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectAppStates(AppStateHolder.appState.filterNotNull(), this@MainActivity)
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectQuickSwitchEvents(PinLoginEventTracker.events, this@MainActivity)
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                AppWebSocketManager.printSettingEvents.collect { mainViewModel.refreshPrinterSettings() }
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                AppWebSocketManager.pinSupport.collect { mainViewModel.refreshShopInfo(false) }
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectShopDataRefreshes(AppWebSocketManager.operationSetting, this@MainActivity)
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                MainEventSubscription(this@MainActivity).run()
            }
        })

        // Customer-display, delivery and scale collectors are launched last, inside the same
        // one-time call.
        refreshScreen2Event()
        deliveryPollTask()
        electronicScaleEvent()
    }

    /**
     * Auto-print setting changes go to auto-print, VeltaLia and ShopeeFood token states go to their
     * background view models, and delivery logins start or stop mainViewModel's polling.
     */
    fun deliveryPollTask() {
        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                AppWebSocketManager.newDeliveryOrder.collect { autoPrintViewModel.loadShopSettings() }
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectDeliveryTokenStates(ValidityState.validityState, this@MainActivity)
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                ValidityStatus.statusFlow.collect(DeliveryTokenStatusCollector(this, this@MainActivity))
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                EventHolder.events.collect(DeliveryPollStatusCollector(this))
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                DeliveryPollResultCollection(DeliveryLoginEventSource.loginState, this@MainActivity)(this)
            }
        })
    }

    /**
     * Scale readings are forwarded only while the activity is at least STARTED.
     */
    fun electronicScaleEvent() {
        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                ElectronicScaleEventCollection(AppEventHub.eventFlow, this@MainActivity)(this)
            }
        })
    }

    /**
     * 导航到指定页面
     * The page is kept as pending until it could actually be shown.
     */
    fun navigateTo(pageKey: String) {
        // The key is stored first, so a failed attempt leaves it pending for onPostResume. It is
        // cleared only when recovery is READY, the activity is RESUMED, the fl_frag container
        // exists and showPage returns true. Example: a page arriving while the activity is paused
        // stays in pendingPage and is shown on the next onPostResume.
        pendingPage = pageKey
        if (mainViewModel.recoveryState.value == MainRecoveryState.READY
            && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            && findViewById<View>(R.id.fl_frag) != null
            && screenRouter.showPage(pageKey, mainViewModel.webUrl)
        ) {
            pendingPage = null
        }
    }

    fun requestLocationPermission() {
        val permissions = mutableListOf<String>()

        val locationPermissions = listOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

        // Only the fine-location permission is checked. If it is missing, both fine and coarse are
        // requested together.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.addAll(locationPermissions)
        }

        if (permissions.isNotEmpty()) {
            // The result arrives with MY_PERMISSIONS_REQUEST_LOCATION (1) as its request code.
            ActivityCompat.requestPermissions(
                this,
                permissions.toTypedArray(),
                MY_PERMISSIONS_REQUEST_LOCATION
            )
        }
    }

    fun setupCallerId() {
        // The settings page saves the switch and the port through its own view model: they are
        // read again here (updateData, on the view model's main-thread scope), and the listener is
        // rebuilt after that read, from what was just saved: both run on the main thread in order.
        callerIdViewModel.updateData()
        lifecycleScope.launch {
            // Runs each time caller-ID settings change. The listener is rebuilt only when caller ID is
            // enabled and a port is set.
            callerIdViewModel.setOnSettingsChanged {
                if (callerIdViewModel.callerIdEnabled.value && callerIdViewModel.callerIdPort.value.isNotEmpty()) {
                    // The old listener is stopped before a new one starts, so two listeners never hold
                    // the same port.
                    callerIdController?.stop()
                    // The port text is converted with toInt, so a non-numeric value throws. Type 0
                    // selects WhozzCalling; any other value selects Shenjian.
                    callerIdController = UdpPacketListener(
                        this@MainActivity,
                        callerIdViewModel.callerIdPort.value.toInt(),
                        if (callerIdViewModel.callerIdType.value == 0) CallerIDType.WhozzCalling else CallerIDType.Shenjian
                    ) { event ->
                        runOnUiThread { callerIdViewModel.onCallerIdReceived(event.phoneNumber) }
                    }.also { it.start() }
                } else {
                    // When caller ID is disabled or the port is empty, the listener is stopped but the
                    // reference is kept.
                    callerIdController?.stop()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate, so fragments restored during super.onCreate are
        // reported too. The false flag limits reporting to direct children of
        // supportFragmentManager.
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentDiagnostics, false)
        super.onCreate(savedInstanceState)
        // A copy is stored because resources.configuration can change. onConfigurationChanged
        // needs a fixed snapshot to diff against.
        previousConfiguration = Configuration(resources.configuration)
        screenRouter.limitInactivePagesToCreated()
        setContent {
            MainScreen()
            PresentationView()
        }
        // mainViewModel observes the activity lifecycle from creation onward. autoPrintViewModel
        // is added only after recovery.
        lifecycle.addObserver(mainViewModel)

        // Recovery starts before the collector below is launched. The collector sees the current
        // state when it starts, so a READY state reached early is still handled.
        mainViewModel.restoreRuntime()

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                mainViewModel.recoveryState.collect { state ->
                    RuntimeRecoveryDiagnostics.recordActivityEvent(this@MainActivity, "main_recovery_state_changed", mapOf("state" to state.name))
                    // Every state change is reported. READY triggers the startup (initializeIfReady
                    // ignores repeat calls), NEEDS_LOGIN sends the user to login.
                    RecoveryStateSink(this@MainActivity).handleRecoveryState(state)
                }
            }
        }
    }

    /** Runs the one-time startup once the main state is ready. */
    fun initializeIfReady() {
        // Both guards are needed because this is called from both the recovery collector and
        // onWindowFocusChanged. Either caller may run first.
        if (!initPending) return
        if (mainViewModel.recoveryState.value != MainRecoveryState.READY) return

        // The flag is cleared before the startup steps, so a focus change during startup cannot
        // start them again.
        initPending = false
        mainViewModel.checkDeliveryPlatforms()
        lifecycle.addObserver(autoPrintViewModel)

        bindPrinterStatusService()
        collectEvent()
        autoPrintViewModel.loadShopSettings()
        v2WorkBenchViewModel.initData()
        callerIdViewModel.loadSettings()
        electronicScaleViewModel.loadAndConnect(this, false)
        shiftViewModel.initAutoBatchSettlement(this)
        registerUsbReceiver()
        requestLocationPermission()

    }

    fun refreshScreen2Event() {
        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Any customer-display settings event (a display added, changed or deleted) reloads
                // the display entries.
                collectRefreshScreen2Events(this, AppEventHub.eventFlow.filter { it.event?.startsWith("cds_event_") == true }, this@MainActivity)
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                ShopUtil.eventFlow.collect { mainViewModel.loadShopData() }
            }
        })

        activeJobs.add(lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                Screen2EventCollection(AppEventHub.eventFlow, this@MainActivity)(this)
            }
        })
    }

    override fun configureStatusBar() {
        super.configureStatusBar()
        BarUtils.setStatusBarColor(this, 0)
    }

    override fun onPostResume() {
        super.onPostResume()
        if (mainViewModel.recoveryState.value == MainRecoveryState.READY) {
            // Retries a page that could not be shown earlier. If none is pending, it re-applies
            // the current page. This runs only after recovery is READY.
            navigateTo(pendingPage ?: mainViewModel.pageState.value)
        }
    }

    override fun onResume() {
        super.onResume()
        callerIdViewModel.loadConfig()
    }

    fun unbindPrinterStatusService() {
        unbindService(mainViewModel.pollServiceConnection)
    }

    private val usbBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                    // USB handling runs in lifecycleScope, so it is cancelled if the activity is
                    // destroyed. The receiver itself stays registered on the application context
                    // until unregisterUsbReceiver runs.
                    lifecycleScope.launch {
                        UsbPrinterHelper.ensureUsbPermission(this@MainActivity)
                    }
                }
                UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    lifecycleScope.launch {
                        mainViewModel.syncPrinters()
                    }
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The diff is 0 when no earlier snapshot exists. The snapshot is replaced afterwards, so
        // the next change is compared with this configuration.
        RuntimeRecoveryDiagnostics.recordActivityEvent(this, "configuration_changed", mapOf(
            "configuration_diff" to (previousConfiguration?.diff(newConfig) ?: 0),
            "orientation" to newConfig.orientation,
            "ui_mode" to newConfig.uiMode,
            "font_scale" to newConfig.fontScale,
            "width_dp" to newConfig.screenWidthDp,
            "height_dp" to newConfig.screenHeightDp
        ))
        previousConfiguration = Configuration(newConfig)
        super.onConfigurationChanged(newConfig)
    }

    override fun finish() {
        RuntimeRecoveryDiagnostics.recordActivityEvent(this, "activity_finish_requested")
        super.finish()
    }

    override fun recreate() {
        RuntimeRecoveryDiagnostics.recordActivityEvent(this, "activity_recreate_requested")
        super.recreate()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus is also a trigger for startup, alongside the READY state from the recovery
        // collector.
        if (hasFocus) initializeIfReady()
    }

    override fun onDestroy() {
        // The steps share one try block, so the first exception skips every later step.
        // super.onDestroy still runs either way.
        try {
            veltaLiaBackgroundViewModel.cancelAllPollTasks()
            shopeePollViewModel.cancelAllPollTask()
            mainViewModel.stopPollingService(this, Platform.dralarel)
            callerIdController?.stop()
            unbindPrinterStatusService()
            unregisterUsbReceiver()
        } catch (e: Exception) {

        }
        super.onDestroy()
        // Fragment callbacks are removed after super.onDestroy, so fragment teardown during
        // destruction is still reported.
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentDiagnostics)
    }

    fun unregisterUsbReceiver() {
        // The flag is reset only after unregistering succeeds. If unregistering fails, the stack
        // trace is printed and the flag stays true.
        if (!usbReceiverRegistered) return
        try {
            // The receiver was registered on the application context
            applicationContext.unregisterReceiver(usbBroadcastReceiver)
            usbReceiverRegistered = false
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The intent action is reduced to VIEW, MAIN or OTHER. The intent flags are reported as a
        // raw integer.
        RuntimeRecoveryDiagnostics.recordActivityEvent(this, "activity_new_intent", mapOf(
            "intent_action" to when (intent.action) {
                Intent.ACTION_VIEW -> "VIEW"
                Intent.ACTION_MAIN -> "MAIN"
                else -> "OTHER"
            },
            "intent_flags" to intent.flags
        ))
    }

    companion object {
        private const val MY_PERMISSIONS_REQUEST_LOCATION = 1
    }
}
