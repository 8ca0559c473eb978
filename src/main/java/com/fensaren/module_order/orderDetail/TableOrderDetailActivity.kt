/*
 * Shows the detail of one order, held in OrderDetailViewModel, and mirrors it on customer-facing
 * secondary displays. onCreate fills the route fields through ARouter, hands them to initData,
 * sets the Compose content, registers the scan-gun listener and starts the event collectors. Those
 * collectors run in lifecycleScope and react to refresh, view-model, websocket, CRM and order-hub
 * events. They reload the order, change customer state, refresh the display list or close the
 * screen. The scan-gun listener is set in onCreate and onResume and emptied in onPause, while
 * dispatchKeyEvent and onKeyDown feed key presses to ScanGunManager.
 */
package com.fensaren.module_order.orderDetail

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.fensaren.data.cds.CDSManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_order.R
import app.eventflow.CrmEventFlowHolder
import event.OrderEventHub
import kotlinx.coroutines.launch
import ui.common.CommonLoadingView
import orderdetail.OrderDetailPage
import app.order.view2.Screen2Order
import app.refresh.RefreshEventFlowHolder
import com.fensaren.module_common.ui.screen2.Screen2WelcomePage
import com.fensaren.module_order.common_order.CustomerPanel
import com.fensaren.module_crm.CRMViewModel
import com.alibaba.android.arouter.launcher.ARouter
import event.AppEventHub
import app.utils.ResourceHelper
import theme.AppColors
import com.fensaren.module_common.utils.ScanGunManager
import app.common.util.ToastUtil
import app.events.AppWebSocketManager

@Route(path = "/module_order/order_detail")
class TableOrderDetailActivity(
    @Autowired(name = "tableNum")
    @JvmField
    var tableNum: String = "",

    @Autowired(name = "tableId")
    @JvmField
    var tableId: String = "",

    @Autowired(name = "status")
    @JvmField
    var status: String = "",

    @Autowired(name = "orderId")
    @JvmField
    var orderId: String = "",

    @Autowired(name = "pickUpCode")
    @JvmField
    var pickUpCode: String = "",

    @Autowired(name = "isTableOrder")
    @JvmField
    var isTableOrder: Boolean = false,

    @Autowired(name = "barTabId")
    @JvmField
    var barTabId: String = "",

    @Autowired(name = "orderType")
    @JvmField
    var orderType: String = "",

    @Autowired(name = "newOrderList")
    @JvmField
    var newOrderList: ArrayList<String>? = arrayListOf(),

    @Autowired(name = "barTabName")
    @JvmField
    var barTabName: String = ""
) : Hilt_TableOrderDetailActivity() {

    /**
     * False until the first onResume, which only sets it. Every later resume, such as returning
     * from another screen, reloads the order.
     */
    private var resumed: Boolean = false

    private val viewModel: OrderDetailViewModel by viewModels<OrderDetailViewModel>()

    private val crmViewModel: CRMViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The route's extras fill the fields through TableOrderDetailActivity$$ARouter$$Autowired.
        ARouter.getInstance().inject(this)
        // Runs before setContent, so the first composition already sees the page state.
        // The bar tab id is not passed: loading the order takes it from the order's detail.
        viewModel.initData(orderId, status, tableId, tableNum, pickUpCode, isTableOrder, orderType, "", newOrderList, null, barTabName, null)

        setContent {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppColors.pageBackground())
            ) {
                // Shows the loading view until orderDetail holds a value, then the detail page.
                viewModel.orderDetail.value?.let {
                    OrderDetailPage(viewModel)
                } ?: run {
                    CommonLoadingView()
                }
            }

            // Sits outside the Box, so the secondary displays are composed whether or not
            // orderDetail has loaded.
            PresentationView()
        }

        subscribeScanCallback()
        // The collectors start from onCreate, so they are launched once per activity instance and
        // not again on each resume.
        collectEvent()
    }

    @Composable
    private fun PresentationView() {
        // One secondary screen per available cds model. Mode 0 shows the welcome page. Mode 1
        // shows order content only when displayInfo is set, and the welcome page otherwise.
        viewModel.cdsModels.forEach { cdsModel ->
            if (cdsModel.isAvaliable) {
                initPresentation(cdsModel.displayId) {
                    Box(modifier = Modifier.fillMaxSize()) {
                        // A displayMode other than 0 or 1 leaves the secondary Box empty.
                        when (viewModel.displayMode()) {
                            0 -> {
                                Screen2WelcomePage(viewModel.displayGreeting, cdsModel.images)
                            }

                            1 -> {
                                if (cdsModel.displayInfo) {
                                    // The phone search and the form submit both end in
                                    // onCustomerLogin with false. A failed submit first calls
                                    // onFormError, then shows the string for the returned code as
                                    // a toast.
                                    CustomerPanel(
                                        cdsModel.displayMemberInfo,
                                        cdsModel.leftImages,
                                        viewModel.displayForm,
                                        { Screen2Order(viewModel.checkoutState) },
                                        { phone -> crmViewModel.searchCustomer(phone) { viewModel.onCustomerLogin(it, false) } },
                                        { form, onFormError ->
                                            crmViewModel.submitForm(form, { viewModel.onCustomerLogin(it, false) }) { _, code ->
                                                onFormError()
                                                AppEventHub.showToast(ResourceHelper.getString(code))
                                            }
                                        },
                                        viewModel.tableNo.value
                                    )
                                } else {
                                    Screen2WelcomePage(viewModel.displayGreeting, cdsModel.images)
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    private fun collectEvent() {
        lifecycleScope.launch {
            // collect suspends its coroutine, so each flow gets its own launch, and a second
            // collect in the same block would start only after the first flow completed. All of
            // them stop when the activity's lifecycle is destroyed.
            RefreshEventFlowHolder.refreshFlow.collect {
                // Null emissions and events not named below are ignored.
                it?.let {
                    when (it.event) {
                        "event_current_order_tableNum_refresh" -> {
                            (it.data as? String)?.let { num ->
                                viewModel.tableNo.value = num
                                // A payload that is not a String skips both the table number
                                // update and the reload.
                                viewModel.loadOrder()
                            }
                        }

                        "event_current_order_checkout_success" -> {
                            finish()
                        }
                    }
                }
            }
        }

        lifecycleScope.launch {
            viewModel.eventFlow.collect {
                it?.let {
                    when (it.event) {
                        "event_clean_table_success" -> {
                            // The success toast needs non-null data, but the screen closes either
                            // way. A failed clean only shows a toast and keeps the screen open.
                            it.data?.let {
                                ToastUtil.showPlainRes(R.string.common_success)
                            }
                            finish()
                        }

                        "event_clean_table_failed" -> {
                            ToastUtil.showPlainRes(R.string.common_fail)
                        }
                    }
                }


            }
        }

        // Starts its own coroutine, so it does not block the collectors launched below.
        refreshScreen2Event()

        lifecycleScope.launch {
            AppWebSocketManager.dishesSetting.collect {
                // Every emission reloads the order, whatever its value.
                viewModel.loadOrder()
            }
        }

        lifecycleScope.launch {
            AppWebSocketManager.subOrderData.collect {
                // An update without order_id still reloads, just without adding an id to
                // selectedIdList.
                it.order_id?.let { id -> viewModel.selectedIdList.add(id) }
                viewModel.loadOrder()
            }
        }

        //  菜單更新
        lifecycleScope.launch {
            AppWebSocketManager.dishListUpdated.collect {
                // Example: while isDishUpdating is false, "dish_list_need_update" sets
                // isProcessing to true and any other value sets it to false. While isDishUpdating
                // is true, isProcessing is left alone.
                if (!viewModel.isDishUpdating) {
                    viewModel.isProcessing = it == "dish_list_need_update"
                    viewModel.isDishUpdating = false
                }

                // This check does not depend on isDishUpdating. An auto update always shows the
                // toast and refetches dishes.
                if (it == "dish_list_auto_update") {
                    ToastUtil.showSuccess()
                    viewModel.forceUpdateDishDataFromNet(false)
                }
            }
        }

        // crm 事件监听
        lifecycleScope.launch {
            CrmEventFlowHolder.eventFlow.collect { eventModel ->
                when (eventModel.event) {
                    "crm_event_nfc_card_number" -> {
                        // Non-String payloads are dropped, so only card number text fills the
                        // search field.
                        if (eventModel.data != null && (eventModel.data) is String) {
                            viewModel.customerStore.customerSearch().cardNumber.value = eventModel.data
                        }
                    }

                    "crm_event_choose_customer" -> {
                        if (eventModel.data != null) {
                            viewModel.customerStore.customerSearch().setExpanded(false)
                            // Throws ClassCastException if the payload is not a CustomerModel. The
                            // customer is set before loadCustomerAndAddress runs.
                            viewModel.customerStore.customer().value = eventModel.data as CustomerModel
                            viewModel.loadCustomerAndAddress()
                        }
                    }

                    "crm_event_scan_customer_result" -> {
                        viewModel.customerStore.customerSearch().setExpanded(true)
                        // The search panel is expanded before the value is handled, and the data
                        // is passed on even when it is null.
                        viewModel.handleCrmScanValue(eventModel.data)
                    }

                    else -> {
                        //没有选中会员
                        viewModel.customerStore.customerSearch().setExpanded(false)
                        // Any event not listed above unbinds the customer from the order and clears
                        // it to an empty model.
                        viewModel.loadCustomerAndAddress(clean = true)
                        viewModel.customerStore.customer().value = CustomerModel()
                    }
                }
            }
        }

    }

    /**
     * Forwards scanner content to handleCrmScanValue. It is set from onCreate and onResume, and
     * onPause installs an empty listener, so scans are handled only while this screen is resumed.
     */
    private fun subscribeScanCallback() {
        ScanGunManager.setListener { content, _ ->
            viewModel.handleCrmScanValue(content)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 1 with RESULT_OK reaches the common-scan result handler. A null data intent is
        // ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            data?.let { viewModel.handleScanResult(it) }
        }
    }

    override fun onPause() {
        super.onPause()
        // Scans arriving while paused reach this empty listener and are dropped.
        ScanGunManager.setListener { _, _ -> }
    }

    override fun onResume() {
        super.onResume()
        subscribeScanCallback()
        if (resumed) {
            viewModel.loadOrder()
        } else {
            resumed = true
        }
    }

    /**
     * Routes hardware keys so a scanner's keystrokes do not reach focused views. Example: a letter
     * key, whose code is above KEYCODE_ENDCALL, goes straight to onKeyDown and then to
     * ScanGunManager on ACTION_DOWN, and the method returns true. Its ACTION_UP is consumed
     * without handling. DEL down and BACK take the normal dispatch, and other codes up to
     * KEYCODE_ENDCALL are swallowed.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        event?.let {
            if (it.keyCode > KeyEvent.KEYCODE_ENDCALL) {
                if (it.action == KeyEvent.ACTION_DOWN) {
                    if (it.keyCode == KeyEvent.KEYCODE_DEL) {
                        return super.dispatchKeyEvent(event)
                    }
                    onKeyDown(it.keyCode, it)
                }
            } else if (it.keyCode == KeyEvent.KEYCODE_BACK) {
                return super.dispatchKeyEvent(event)
            }
            return true
        }
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (android.view.KeyEvent.KEYCODE_BACK == keyCode) {
        } else {
            // Every key except BACK is also passed to the scanner decoder.
            ScanGunManager.onKeyEvent(event)
        }
        // super.onKeyDown runs for every key, BACK included.
        return super.onKeyDown(keyCode, event)
    }

    private fun refreshScreen2Event() {
        lifecycleScope.launch {
            // Any emission triggers the refresh, and the payload is not read.
            OrderEventHub.flow().collect {
                // Each event replaces the whole list with CDSManager's current models, so stale
                // entries are dropped.
                viewModel.cdsModels.clear()
                viewModel.cdsModels.addAll(CDSManager.getCDSList())
            }
        }
    }
}
