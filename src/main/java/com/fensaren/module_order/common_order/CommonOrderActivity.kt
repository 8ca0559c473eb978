/*
 * Runs the order-taking screen and keeps it in sync with app, cart, websocket and order event
 * flows. onCreate only builds the UI and starts the four collectors when params is non-null;
 * otherwise the activity shows nothing. Each collector's job goes into activeJobs, and each pushes
 * results into the two view models, which the Compose page and PresentationView read. Hardware
 * scanner input reaches the view model by two routes: key events go through dispatchKeyEvent and
 * onKeyDown to ScanGunManager, and decoded barcodes come back through the listener that
 * registerScanGun sets again on every create, restart and resume.
 */
package com.fensaren.module_order.common_order

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import event.AppEventHub
import app.eventflow.CrmEventFlowHolder
import event.DialogModel
import event.LoadingState
import event.OrderEventHub
import com.fensaren.data.cds.CDSManager
import com.fensaren.data.crm.exception.RepeatPhoneErrorException
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.hardware.screen2.DisplaySetting
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.screen2.components.Screen2TinyButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialogForMainEvent
import com.fensaren.module_common.ui.view.showLoadingView
import com.fensaren.module_common.ui.view.showToast
import com.fensaren.module_common.utils.ScanGunManager
import com.fensaren.module_common.ws.WebSocketHub
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_order.R
import app.order.view2.Screen2Order
import com.fensaren.module_order.common.view.pizzaBuilderSpecPanelScreen2
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import com.fensaren.module_order.common_order.CustomerPanel
import app.commonorder.CommonOrderPage
import com.fensaren.module_common.ui.screen2.Screen2WelcomePage
import com.fensaren.module_common.ui.view.CommonLoadingViewForMainEvent
import com.fensaren.module_order.common_order.CustomerDisplayDialog
import com.fensaren.module_common.ui.view.CommonToastForMainEvent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import com.therouter.TheRouter
import debug.DebugFlags
import app.utils.ResourceHelper
import app.common.util.ToastUtil
import reporting.ErrorReporter

/**
 * Both view models are activity-scoped, so the main page, the presentation displays and the
 * collectors all read and write the same instances.
 */
class CommonOrderActivity(var params : EmptyPlaceOrderParamsModel? = null) : Hilt_CommonOrderActivity() {

    val commonOrderViewModel : CommonOrderViewModel by viewModels()

    val orderDetailViewModel: OrderDetailViewModel by viewModels()

    private val crmViewModel: CRMViewModel by viewModels()

    // Debug trace of each value collected from an event flow
    private fun logCollected(value: Any?) {
        // The trace is built only in debug builds, so release builds pay nothing per event; an
        // EventModel with a null event is logged as an empty name.
        if (DebugFlags.isEnabled()) {
            val event = if (value is EventModel) value.event ?: "" else value.toString()
            ErrorReporter.log("DEBUG.collected", "<-- collected $event in ${ErrorReporter.stackTrace()}", isDebug = true)
        }
    }

    private fun logCollectError(e: Exception, value: Any?) {
        // Collection stops are told apart from real failures: a CancellationException with no
        // cause, or whose cause is also a cancellation, is logged as "Cancellation", while one
        // that wraps another error is reported as "Exception".
        val cancelled = e is CancellationException && (e.cause == null || e.cause is CancellationException)
        val message = e.message
        ErrorReporter.log(
            if (cancelled) "Cancellation" else "Exception",
            mapOf(
                "func" to "collectWithLifecycle",
                "exception" to e.javaClass.simpleName,
                "msg" to (message ?: "null"),
                "data1" to (value?.javaClass?.simpleName ?: "null"),
                "data2" to (if (value is EventModel) value.event else value.toString()),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            isDebug = false,
            upload = true
        )
    }

    /**
     * Each collector wraps its handling in try/catch, so one bad event is logged and skipped while
     * the flow keeps being collected.
     */
    private fun collectEvents() {
        lifecycleScope.launch {
            AppEventHub.eventFlow.collect {
                logCollected(it)
                try {
                    when (it.event) {
                        "main_event_resume_data" -> {
                            // A negative firstResume is raised to 0 on the first resume event, and
                            // later resumes leave it alone; the order is refreshed every time
                            // either way.
                            if (commonOrderViewModel.preAuthAmount().value < 0) {
                                commonOrderViewModel.preAuthAmount().value = 0
                            }
                            commonOrderViewModel.getDishesInfoList()
                        }
                        else -> {}
                    }
                } catch (e: Exception) {
                    logCollectError(e, it)
                }
            }
        }.apply {
            activeJobs.add(this)
        }

        lifecycleScope.launch {
            WebSocketHub.flow().collect { event ->
                logCollected(event)
                try {
                    // While an update is running the need-update flags are left as they are.
                    // Otherwise any event sets needUpdate to whether it is exactly
                    // "dish_list_need_update" and clears pendingUpdate, so an unrelated event such
                    // as "dish_list_auto_update" resets needUpdate to false.
                    if (!commonOrderViewModel.isDishUpdating){
                        commonOrderViewModel.isProcessing = event == "dish_list_need_update"
                        commonOrderViewModel.isDishUpdating = false
                    }
                    if (event == "dish_list_auto_update") {
                        ToastUtil.showSuccess()
                        commonOrderViewModel.forceUpdateDishDataFromNet(false)
                    }

                } catch (e: Exception) {
                    logCollectError(e, event)
                }
            }
        }.apply {
            activeJobs.add(this)
        }

        lifecycleScope.launch {
            CrmEventFlowHolder.eventFlow.collect {event ->
                logCollected(event)
                try {
                    when(event.event) {
                        "crm_event_scan_customer_result" -> {
                            commonOrderViewModel.customerForm.customerSearch().setExpanded(false)
                            commonOrderViewModel.searchCustomer(event.data)
                        }
                        "crm_event_choose_customer" -> {
                            // The plain channel name (not the "_2" one) is this screen's. A data
                            // value that is not a CustomerModel throws on the cast and ends up in
                            // the catch below.
                            if (event.data != null) {
                                commonOrderViewModel.customerForm.customerSearch().setExpanded(false)
                                val customer = event.data as CustomerModel
                                commonOrderViewModel.setCustomer(customer)
                                // The customer is written to both view models before the order
                                // detail reloads, so the reload sees the new customer.
                                orderDetailViewModel.customerStateHolder.customerState.value = customer
                                orderDetailViewModel.loadOrder()
                            }
                        }
                        "crm_event_nfc_card_number" -> {
                            val data = event.data
                            // Card numbers that are not Strings are ignored without error.
                            if (data != null && data is String) {
                                commonOrderViewModel.customerForm.customerSearch().cardNumber.value = data
                            }
                        }
                        "crm_event_delete_customer" -> {
                            run {
                                commonOrderViewModel.customerForm.customerSearch().setExpanded(false)
                                // Deleting resets the customer to an empty CustomerModel rather
                                // than null, clears the selection, and reloads with true.
                                commonOrderViewModel.customerForm.customer().value = CustomerModel()
                                orderDetailViewModel.customerStateHolder.customerState.value = CustomerModel()
                                commonOrderViewModel.addressIndex.value = null
                                orderDetailViewModel.loadOrder()
                            }
                        }
                    }
                } catch(e: Exception) {
                    logCollectError(e, event)
                }
            }
        }.apply {
            activeJobs.add(this)
        }

        lifecycleScope.launch {
            OrderEventHub.flow().collect {
                logCollected(it)
                try {
                    // The list is cleared and then refilled, so it always mirrors CDSManager's
                    // current models and never piles up duplicates across events.
                    commonOrderViewModel.customerDisplays.clear()
                    commonOrderViewModel.customerDisplays.addAll(CDSManager.getCDSList())
                } catch (e: Exception) {
                    logCollectError(e, it)
                }
            }
        }.apply {
            activeJobs.add(this)
        }
    }

    /**
     * Draws one presentation for each available sub-order model on its own display id, with that
     * model's text size. Because subOrderList is what the OrderEventHub collector rewrites,
     * changes there recompose which displays are shown.
     */
    @Composable
    private fun PresentationView() {
        for (model in commonOrderViewModel.customerDisplays) {
            if (model.isAvaliable) {
                initPresentation(model.displayId, DisplaySetting(model.cartTextDisplaySize)) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        // Mode 0 shows the image gallery. Mode 1 shows the customer panel only
                        // when the model asks for display info and falls back to the gallery
                        // otherwise. Any other mode draws nothing here, though the panels below
                        // still draw.
                        when (commonOrderViewModel.displayMode()) {
                            0 -> Screen2WelcomePage(commonOrderViewModel.displayGreeting, model.images)
                            1 -> if (model.displayInfo) {
                                CustomerPanel(
                                    model.displayMemberInfo,
                                    model.leftImages,
                                    commonOrderViewModel.displayForm,
                                    { Screen2Order(commonOrderViewModel.checkoutState) },
                                    { code ->
                                        crmViewModel.searchCustomer(code) {
                                            // A scanned customer code logs the order in with that
                                            // customer's defaults and also marks the customer as
                                            // selected.
                                            orderDetailViewModel.customerStateHolder.customerState.value = it
                                            commonOrderViewModel.setCustomer(it)
                                        }
                                    },
                                    { formState, onFormError ->
                                        val phone = formState.phone
                                        // The phone is taken before submitting so the success path
                                        // and the duplicate-phone dialog can both look the
                                        // customer up by it.
                                        crmViewModel.submitForm(formState, { status ->
                                            crmViewModel.searchCustomer(phone) {
                                                orderDetailViewModel.customerStateHolder.customerState.value = it
                                                commonOrderViewModel.setCustomer(it)
                                            }
                                        }, { error, code ->
                                            if (error is RepeatPhoneErrorException) {
                                                // A phone that is already registered gets a choice:
                                                // the right button looks up and logs in the existing
                                                // customer, while the left button and onAuto hand
                                                // control back to the form through onFormError.
                                                LoadingState.showDialog(DialogModel(
                                                        subText = phone,
                                                        tip = ResourceHelper.getString(R.string.cds_already_register_tip),
                                                        arrangement = Screen2TinyButtonArrangement.Horizontal,
                                                        onRight = {
                                                            crmViewModel.searchCustomer(phone) {
                                                                orderDetailViewModel.customerStateHolder.customerState.value = it
                                                                commonOrderViewModel.setCustomer(it)
                                                            }
                                                            },
                                                        onLeft = { onFormError() },
                                                        onAuto = { onFormError() }
                                                    )
                                                )
                                            } else {
                                                // Any other failure shows the string resource that
                                                // code refers to.
                                                AppEventHub.showToast(ResourceHelper.getString(code))
                                            }
                                        })
                                    },
                                    commonOrderViewModel.mealNumber.value
                                )
                            } else {
                                Screen2WelcomePage(commonOrderViewModel.displayGreeting, model.images)
                            }
                        }
                        // The spec panel appears only while there is a current shop cart, and the
                        // loading, toast and dialog overlays are always stacked on top inside the same Box.
                        commonOrderViewModel.getCurrentCart()?.let {
                            pizzaBuilderSpecPanelScreen2(commonOrderViewModel, it)
                        }
                        CommonLoadingViewForMainEvent()
                        CommonToastForMainEvent()
                        CustomerDisplayDialog()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The route's "params" extra fills params through CommonOrderActivity__TheRouter__Autowired.
        TheRouter.inject(this)
        // The view model observes the lifecycle before any content or params are set up.
        lifecycle.addObserver(commonOrderViewModel)
        val p = params
        if (p != null) {
            setContent {
                CommonOrderPage(false, this)
                showLoadingView()
                showToast()
                NewCommonDialogForMainEvent()
                PresentationView()
            }
            commonOrderViewModel.initOrderParams(p)
            // The table is set from the same params, and a null orderType falls back to
            // "in-store".
            orderDetailViewModel.tableId = p.tableId ?: ""
            params?.customerModel?.let { orderDetailViewModel.customerStateHolder.customerState.value = it }
            commonOrderViewModel.orderInfo().setOrderType(p.orderType ?: "in-store")
            // The scanner listener and the event collectors are started only when params exist.
            registerScanGun()
            collectEvents()
        }
    }

    private fun registerScanGun() {
        // Decoded barcodes go to the same onScanCode used by the cart-event scan result.
        ScanGunManager.setListener { barcode, _ ->
            commonOrderViewModel.onScanCode(barcode)
        }
    }

    override fun onDestroy() {
        // The shared scanner state is reset before the activity goes away, so no listener is left
        // pointing at this activity.
        ScanGunManager.reset()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Every key except back is passed to the scanner decoder and then to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            ScanGunManager.onKeyEvent(event)
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        super.onRestart()
        // The listener is set again whenever the activity comes back, in case the scanner state
        // was reset or changed while it was away.
        registerScanGun()
    }

    override fun onResume() {
        super.onResume()
        registerScanGun()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Codes up to 6, which include KEYCODE_BACK, go to the system only for back; every other
        // key in that range is consumed. For higher codes, key-down events go to onKeyDown, except
        // DEL, which takes the normal dispatch path so text fields can delete.
        if (event.keyCode > 6) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (event.keyCode == KeyEvent.KEYCODE_DEL) {
                    return super.dispatchKeyEvent(event)
                }
                onKeyDown(event.keyCode, event)
            }
        } else {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                return super.dispatchKeyEvent(event)
            }
        }
        // Returning true consumes the event, so key-ups and the key-downs already routed to
        // onKeyDown never reach focused views through super.dispatchKeyEvent.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {
                // Only request code 1 is handled, and only when it came back with RESULT_OK and a
                // non-null Intent; everything else is ignored.
                if (resultCode == RESULT_OK && data !== null) {
                    commonOrderViewModel.handleScanResult(data)
                }
            }
            else -> { }
        }
    }
}
