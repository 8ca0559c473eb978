/*
 * Shows the Compose home page and connects it to app-wide event flows and WebSocket streams. The
 * fragment gets five view models through viewModels and owns one MediaPlayer for the new-order
 * reminder sound. collectEvent starts three collectors on the view lifecycle each time it is
 * called. The remaining collectors run on the fragment lifecycle, and the eventsCollected flag
 * lets them start only once per fragment instance. Most collectors are top-level functions or
 * classes given the fragment, and the companion getters let them reach its view models and player.
 * onCreate registers lifecycle observers, initViews loads data and prepares the sound, and
 * onDestroy releases the player.
 */
package com.fensaren.module_home.new_ui

import app.analytics.PinLoginEventTracker
import android.media.MediaPlayer
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import fenvetix.FenveTixState
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_home.call_waiter.FenveTixViewModel
import com.fensaren.module_home.change_schedule.getoff.IxriToViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.module_login.LoginViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.eventflow.ToastState
import common.events.FlagEvents
import common.events.ModelEvents
import app.home.NewHomePage
import kotlinx.coroutines.launch
import app.refresh.RefreshEventFlowHolder
import app.schedule.EventFlowHolder
import app.flow.signal.EventFlows
import app.events.AppWebSocketManager

@AndroidEntryPoint
@Route(path = "/module_home/new_home_page")
class NewHomeFragment : Hilt_NewHomeFragment() {

    /**
     * These view models are scoped to this fragment instance by viewModels. The internal ones can
     * be read directly by the helper collectors in this module.
     */
    internal val newHomeViewModel by viewModels<NewHomeViewModel>()
    internal val shiftViewModel by viewModels<ShiftViewModel>()
    private val ixriToViewModel by viewModels<IxriToViewModel>()
    internal val fenveTixViewModel by viewModels<FenveTixViewModel>()
    internal val loginViewModel by viewModels<LoginViewModel>()


    /**
     * The player is created with the fragment and prepared in loadReminderSound. It is released in
     * onDestroy, after which it cannot be used again.
     */
    internal val mediaPlayer = MediaPlayer()



    @Composable
    override fun SetContent() {
        // The child fragment manager is passed so the page can host nested fragments owned by this
        // fragment rather than by the activity.
        val fragmentManager = childFragmentManager
        NewHomePage(this, fragmentManager)
    }

    // 是否已监听事件
    private var eventsCollected = false

    override fun collectEvent() {
        super.collectEvent()
        // These collectors use the view lifecycle and stop when the view is destroyed, so they start
        // again with each new view; viewLifecycleOwner throws if there is no view, so collectEvent
        // must only run while the view exists.
        viewLifecycleOwner.lifecycleScope.launch {
            EventFlows.loginEvents.collect { }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            EventFlows.logoutEvents.collect { }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            EventJumpLaunch(EventFlowHolder.eventFlow, this@NewHomeFragment).collectEvents(this)
        }
        // 只监听一次: the collectors below use the fragment's lifecycle and start once
        if (eventsCollected) {
            return
        }
        // The flag is set before launching, so a later collectEvent (for example, for a recreated
        // view) returns at the check above. The collectors below outlive the view, so launching
        // them again would handle each event twice.
        eventsCollected = true

        lifecycleScope.launch {
            // A staff member's quick PIN switch reloads the home for that member.
            collectQuickSwitchPinEvent(PinLoginEventTracker.events, this@NewHomeFragment)
        }

        // launchWhenCreated suspends this collector while the lifecycle is below CREATED.
        lifecycleScope.launchWhenCreated {

            ToastState.eventFlow.collect { event ->
                if (event.event == "main_event_change_home_current_page") {
                    // A page-change event whose data is a String, such as a page name, replaces
                    // pageName. Any other payload type is ignored.
                    val data = event.data
                    if (data is String) {
                        newHomeViewModel.pageName.value = data
                    }
                } else if (event.event == "main_event_auto_batch_settlement_error") {
                    // Only true is written here; nothing in this fragment clears the banner flag.
                    newHomeViewModel.settlementErrBanner.value = true
                }

            }
        }

        lifecycleScope.launch {
            FlagEvents.events().collect { }
        }

        lifecycleScope.launch {
            CheckoutSuccessLaunch(RefreshEventFlowHolder.refreshFlow, this@NewHomeFragment).collectEvents(this)
        }

        lifecycleScope.launch {
            CalriLioUpdateLaunch(AppWebSocketManager.newDeliveryOrder, this@NewHomeFragment).collectEvents(this)
        }

        // New dine-in, delivery and pick-up orders and order updates recount and refresh the
        // home's order list.
        lifecycleScope.launch {
            CalriLioRefreshLaunch(AppWebSocketManager.fallbackOrder, this@NewHomeFragment).collectEvents(this)
        }
        lifecycleScope.launch {
            collectThirdPartyDeliverySettingUpdates(AppWebSocketManager.thirdPartyDeliverySetting, this@NewHomeFragment)
        }
        lifecycleScope.launch {
            collectSelfDeliveryUpdates(AppWebSocketManager.selfDelivery, this@NewHomeFragment)
        }
        lifecycleScope.launch {
            collectSelfPickupUpdates(AppWebSocketManager.selfPickup, this@NewHomeFragment)
        }
        lifecycleScope.launch {
            collectDishesSettingUpdates(AppWebSocketManager.dishesSetting, this@NewHomeFragment)
        }

        lifecycleScope.launch {
            collectTextInput(AppWebSocketManager.fenveTixNotify, this@NewHomeFragment)
        }

        lifecycleScope.launch {
            collectTextRefresh(AppWebSocketManager.fenveTixHandle, this@NewHomeFragment)
        }

        lifecycleScope.launch {
            collectWaiterRecordUpdate(FenveTixState.eventFlow, this@NewHomeFragment)
        }

        lifecycleScope.launch {
            collectCustomData(AppWebSocketManager.subOrderData, this@NewHomeFragment)
        }

        // 监听 掌柜切换操作
        collectShopChangeEvent()

        collectCallerIdEvent()

        collectAttendanceEvent()

        collectShiftEvent()
        // 监听 更新门店管理
        collectStoreManageEvent()
    }

    private fun collectAttendanceEvent() {
        lifecycleScope.launch {
            // This is a separate collector on the same flow as the one in collectEvent, and it
            // reacts only to main_event_attendance.
            ToastState.eventFlow.collect { event ->
                if (event.event == "main_event_attendance") {
                    newHomeViewModel.openAttendancePage()
                }
            }
        }
    }




    private fun collectCallerIdEvent() {

        // Inside launch, this is the coroutine's scope. So this calls the CoroutineScope extension
        // of the same name, not this private method.
        lifecycleScope.launch {
            // The caller-ID settings page announces each change (main_event_caller_id).
            this.collectCallerIdEvent(ToastState.eventFlow, this@NewHomeFragment)
        }
    }



    private fun collectStoreManageEvent() {
        lifecycleScope.launchWhenCreated {

            // The store-management page's reloadData (shop, e-invoice, payment, shift or operate
            // settings changed) reloads the home with the server's settings.
            ModelEvents.events().collect(SettingsEventCollector(this@NewHomeFragment))
        }

    }

    private fun collectShopChangeEvent() {
        lifecycleScope.launch {
            // The collector gets both the coroutine scope and the fragment, so it can start
            // further work and reach the fragment's state.
            ToastState.eventFlow.collect(ShopChangeEventCollector(this, this@NewHomeFragment))
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 监听生命周期
        lifecycle.addObserver(loginViewModel)

        lifecycle.addObserver(newHomeViewModel)
    }


    private fun loadReminderSound() {
        // Without a context, loading is skipped and the player stays unprepared.
        val context = context ?: return
        try {
            val assetFileDescriptor = context.assets.openFd("new_order_reminder.mp3")
            // use closes the asset descriptor once setDataSource returns, and prepare runs
            // afterwards. Any exception from opening, setting or preparing is only printed, so the
            // player can be left without a prepared source.
            assetFileDescriptor.use {
                mediaPlayer.setDataSource(it.fileDescriptor, it.startOffset, it.length)
            }

            mediaPlayer.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    private fun collectShiftEvent() {
        lifecycleScope.launch {
            // The account menu's shift entry (main_event_shift) opens the shift page.
            com.fensaren.module_home.new_ui.collectShiftEvent(ToastState.eventFlow, this@NewHomeFragment)
        }
    }

    override fun onDestroy() {

        // The player is released before super.onDestroy so the native player is freed while the
        // fragment is being torn down.
        mediaPlayer.release()

        super.onDestroy()
    }

    companion object {
        /** The fragment's home view model, for the collectors beside it (CalriLioUpdateCollector). */
        fun getNewHomeViewModelOf(fragment: NewHomeFragment): NewHomeViewModel = fragment.newHomeViewModel

        /** The new-order reminder player of the fragment. */
        fun getMediaPlayerOf(fragment: NewHomeFragment): MediaPlayer = fragment.mediaPlayer

        /**
         * These accessors expose the shift and IxriTo view models to collectors outside the class,
         * since ixriToViewModel is private.
         */
        fun getShiftViewModelOf(fragment: NewHomeFragment): ShiftViewModel = fragment.shiftViewModel

        fun ixriToViewModelOf(fragment: NewHomeFragment): IxriToViewModel = fragment.ixriToViewModel
    }




    override fun onResume() {
        if (!isFirstResume) {
            lifecycleScope.launch {
            }
        }
        super.onResume()
    }


    override fun initViews() {
        super.initViews()

        // The callback resets shiftViewModel.pageSize to 0, and initQuickSwitchMode decides when
        // it runs.
        loginViewModel.initQuickSwitchMode {
            shiftViewModel.pageSize.value = 0
        }

        // 初始化 数据
        newHomeViewModel.initPage()


        loadReminderSound()


        // The unhandled amount is requested here at startup. The collectors on fenveTixNotify and
        // fenveTixHandle get their later updates from the WebSocket.
        fenveTixViewModel.getFenveTixUnHandledAmount()



        shiftViewModel.initData()
    }


}
