/*
 * Hosts the home Compose screen and wires many app-wide event streams into its view models.
 * collectEvent starts one lifecycle-bound collector per flow. Most collectors pass each event
 * unchanged to homeViewModel.handleEvent, while the delivery login and order-state flows instead
 * trigger account or order reloads. refreshData reloads shop, shift, call-waiter and delivery
 * state and starts a loop that reloads orders on every resume. onResume checks the break state and
 * a one-shot ResumeGate, then emits a resume event onto AppEventHub, which the collectors from
 * collectEvent carry back to homeViewModel.
 */
package com.fensaren.module_home.new_ui

import android.os.Bundle
import app.home.NewHomePage
import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import event.AppEventHub
import attendance.AttendanceStateStore
import com.fensaren.data.change_schedule.model.isOnBreak
import com.fensaren.module_common.extension.collectWithLifecycle
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ws.WebSocketHub
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel
import com.fensaren.module_home.call_waiter.FenveTixViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.module_login.LoginViewModel
import commonevent.CollectEventSource
import dagger.hilt.android.AndroidEntryPoint
import deliveryevent.GrabFoodEventSource
import deliveryevent.PlatformEventSource
import deliveryevent.ShopeeFoodEventSource
import loginstate.DeliveryLoginEventSource
import dralarel.DralaRelEventSource
import veltalia.VeltaLiaOrderSource
import kotlinx.coroutines.launch
import notification.NotificationSource
import resumeevent.ResumeEventBus
import gate.ResumeGate
import secondaryevent.SecondaryEventSource
import shopeefood.ShopeeFoodOrderSource
import app.utils.NotificationSoundPlayer
import eventbus.TertiaryEventSource

/**
 * Hilt supplies the view models below. Each viewModels() delegate is scoped to this fragment, so
 * the instances outlive view recreation but not the fragment.
 */
@AndroidEntryPoint
class HomeFragment : Hilt_HomeFragment() {
    val homeViewModel: HomeViewModel by viewModels()
    private val shiftViewModel: ShiftViewModel by viewModels()
    private val fenveTixViewModel: FenveTixViewModel by viewModels()
    private val loginViewModel by viewModels<LoginViewModel>()
    val deliveryOrderListViewModel by viewModels<DeliveryOrderListViewModel>()
    val deliveryAccountViewModel by viewModels<DeliveryAccountViewModel>()

    @Composable
    override fun SetContent() {
        NewHomePage(this, childFragmentManager)
    }

    /**
     * Every collector here is bound to viewLifecycleOwner, which exists only while the fragment
     * has a view, so this must run after the view is created. super.collectEvent runs first, so
     * the base-class collectors start before these.
     */
    override fun collectEvent() {
        super.collectEvent()
        CollectEventSource.eventFlow.collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
        // repeatOnLifecycle runs onStarted each time the view reaches STARTED: once on first show,
        // and again whenever the view comes back from STOPPED. It cancels the block when the view
        // drops below STARTED.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                homeViewModel.onStarted()
            }
        }
        SecondaryEventSource.eventFlow.collectWithLifecycle(viewLifecycleOwner) { }
        TertiaryEventSource.eventFlow().collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
        val webSocket = WebSocketHub
        webSocket.orderFlow.collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
        webSocket.tableFlow.collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
        webSocket.kitchenFlow.collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
        webSocket.printFlow.collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
        webSocket.paymentFlow.collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
        webSocket.stockFlow.collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
        webSocket.reportFlow.collectWithLifecycle(viewLifecycleOwner) { }
        webSocket.notifyFlow.collectWithLifecycle(viewLifecycleOwner) { }
        webSocket.bannerFlow.collectWithLifecycle(viewLifecycleOwner) { }
        webSocket.dialogFlow.collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
        webSocket.toastFlow.collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
        ResumeEventBus.eventFlow.collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
        webSocket.syncFlow.collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
        val notificationSource = NotificationSource
        notificationSource.notificationFlow.collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
        notificationSource.notificationReadFlow.collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
        AppEventHub.eventFlow.collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
        // Each helper below adds its own collectors, so calling one twice attaches a second
        // collector to the same flow. shopChangeEvent, callerIDEvent, attendanceEvent and
        // shiftEvent each attach one to AppEventHub.eventFlow, so one AppEventHub event reaches
        // handleEvent once per collector.
        shopChangeEvent()
        callerIDEvent()
        attendanceEvent()
        shiftEvent()
        collectPlatformEvent()
        collectVeltaLiaEvent()
        collectShopeeFoodEvent()
        collectDralaRelEvent()
        collectDeliveryLogin()
    }

    fun attendanceEvent() {
        AppEventHub.eventFlow.collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
    }

    fun callerIDEvent() {
        AppEventHub.eventFlow.collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
    }

    /**
     * Any emission of loginState refreshes the delivery accounts; the emitted value itself is
     * ignored.
     */
    fun collectDeliveryLogin() {
        DeliveryLoginEventSource.loginState.collectWithLifecycle(viewLifecycleOwner) {
            deliveryAccountViewModel.refresh()
        }
    }

    fun collectDralaRelEvent() {
        DralaRelEventSource.eventFlow.collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
    }

    /**
     * Grab events go to homeViewModel, while any new orderState value, whatever it is, reloads the
     * delivery order list.
     */
    fun collectVeltaLiaEvent() {
        GrabFoodEventSource.eventFlow.collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
        VeltaLiaOrderSource.orderState.collectWithLifecycle(viewLifecycleOwner) {
            deliveryOrderListViewModel.loadOrders()
        }
    }

    fun collectPlatformEvent() {
        PlatformEventSource.eventFlow.collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
    }

    /**
     * Follows the same split as the Grab collectors: events go to homeViewModel, and order-state
     * changes reload the order list.
     */
    fun collectShopeeFoodEvent() {
        ShopeeFoodEventSource.eventFlow.collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
        ShopeeFoodOrderSource.orderState.collectWithLifecycle(viewLifecycleOwner) {
            deliveryOrderListViewModel.loadOrders()
        }
    }

    fun shiftEvent() {
        AppEventHub.eventFlow.collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
    }

    fun shopChangeEvent() {
        AppEventHub.eventFlow.collectWithLifecycle(viewLifecycleOwner) { event ->
            homeViewModel.handleEvent(event)
        }
    }

    /**
     * Each call launches another RESUMED loop in the view scope, so repeated calls stack order
     * loaders until the view is destroyed. The PIN login flag is set before any reload starts.
     */
    override fun refreshData() {
        super.refreshData()
        if (AttendanceStateStore.hasPendingBreak()) {
            loginViewModel.setPinLoginVisible(true)
        }
        loginViewModel.loadShopInfo()
        homeViewModel.initialize()
        NotificationSoundPlayer.playDefaultSound()
        fenveTixViewModel.reset()
        shiftViewModel.loadGiftCardAndShopState()

        deliveryAccountViewModel.refresh()
        // Runs while the fragment itself is resumed, not only its view
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                deliveryOrderListViewModel.loadOrders()
            }
        }
        // Runs at once, apart from the loop above. If the fragment is already resumed,
        // repeatOnLifecycle also starts immediately, so that call gets both this reload and the
        // loop's first loadOrders.
        deliveryOrderListViewModel.reload(forceToken = false, forceLoad = true)
    }

    /**
     * Registering here makes both view models follow the fragment lifecycle rather than the
     * view's. addObserver accepts only LifecycleObserver instances, so both classes must implement
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(loginViewModel)
        lifecycle.addObserver(homeViewModel)
    }

    /**
     * Releases the sound player before super.onDestroy, while the fragment is still intact.
     * refreshData plays through this player, so it must not run after this point.
     */
    override fun onDestroy() {
        NotificationSoundPlayer.release()
        super.onDestroy()
    }

    /**
     * The break check runs on every resume, even when resume is suppressed or gated, and it only
     * ever turns the PIN login on, never off.
     */
    override fun onResume() {
        // Ask for the PIN again while on a break
        val currentState = AttendanceStateStore.attendanceState().value
        // A null state counts as not on break, so the PIN login is not forced until the store
        // holds a value.
        if (currentState != null && isOnBreak(currentState)) {
            loginViewModel.setPinLoginVisible(true)
        }
        if (!isResumeSuppressed()) {
            // A locked gate skips this single resume refresh and is released
            if (ResumeGate.isLocked()) {
                ResumeGate.setLocked(false)
                super.onResume()
                return
            }

            // The emitted event goes back through the AppEventHub collectors from collectEvent to
            // homeViewModel.handleEvent. emit is suspending, so the delivery refresh and the order
            // load start only after it returns.
            viewLifecycleOwner.lifecycleScope.launch {
                AppEventHub.eventFlow.emit(EventModel("main_event_resume_data"))

                deliveryAccountViewModel.refresh()
                deliveryOrderListViewModel.loadOrders()
            }
        }
        // launch returns at once, so super.onResume does not wait for the refresh coroutine.
        super.onResume()
    }

}
