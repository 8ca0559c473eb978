/*
 * Hosts the bar-tab list page and, on every available customer-facing display, a presentation
 * whose content follows the bar-tab view model's current tab index. Phone numbers and contact
 * forms entered on that display go through CRMViewModel, and the customer it returns is handed to
 * the bar-tab view model through select. App-wide events collected on the lifecycle scope move the
 * displays to the bill-success tab with a countdown, or back to the gallery tab. onCreate sets
 * the content, loads data and starts collecting events (route /module_table/bar_tab_list_activity,
 * TableNavigator.navigateToBarTabList).
 */
package com.fensaren.module_table.bar_tab

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.data.crm.exception.RepeatPhoneErrorException
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.shop.model.OrderTypeSettingModel
import com.fensaren.hardware.screen2.DisplaySetting
import app.checkout.ui3.Screen2BillSuccessState
import app.checkout.ui3.Screen2BillSuccess
import com.fensaren.module_common.ui.screen2.Screen2WelcomePage
import com.fensaren.module_common.ui.screen2.components.Screen2TinyButtonArrangement
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_table.bar_tab.ui.page.BarTabListPage
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.base.BaseActivity
import event.AppEventHub
import event.DialogModel
import event.LoadingState
import dagger.hilt.android.AndroidEntryPoint
import debug.DebugFlags
import app.formstate.ContactFormState
import kotlinx.coroutines.launch
import reporting.ErrorReporter
import app.utils.ResourceHelper
import com.fensaren.module_order.common_order.CustomerDisplayDialog
import com.fensaren.module_order.common_order.CustomerPanel
import com.fensaren.module_table.R
import widget.CustomerName
import widget.PrintRow
import java.util.concurrent.CancellationException

@Route(path = "/module_table/bar_tab_list_activity")
@AndroidEntryPoint
class BarTabListActivity(var orderTypeSetting: OrderTypeSettingModel? = null) : Hilt_BarTabListActivity() {
    /**
     * The main page and every presentation read the same view model, so a tab change made by an
     * event updates all of them together.
     */
    val barTabViewModel by this.viewModels<BarTabListViewModel>()
    private val crmViewModel by this.viewModels<CRMViewModel>()
    private var resumedOnce = false

    @Composable
    private fun presentationView() {
        // One presentation opens for each display reporting itself available; unavailable displays
        // are skipped and get nothing.
        barTabViewModel.cdsModels().forEach { cds ->
            if (cds.isAvaliable) {
                this@BarTabListActivity.initPresentation(
                    cds.displayId, DisplaySetting(cds.cartTextDisplaySize)
                ) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                        // The customer display follows the current tab
                        when (barTabViewModel.tabState.value) {
                            // The gallery greets the customer signed in (the shop's welcome
                            // while none is).
                            0 -> Screen2WelcomePage(
                                barTabViewModel.customerNameState,
                                cds.images
                            )

                            // The hint is the same customer name that the gallery greets.
                            1 -> CustomerPanel(
                                displayMemberInfo = cds.displayMemberInfo,
                                leftImages = cds.leftImages,
                                state = barTabViewModel.memberState,
                                content = {
                                    CustomerName(barTabViewModel.memberState.customer.value?.name.orEmpty())
                                },
                                onLogin = { phone -> this@BarTabListActivity.searchCustomer(phone) },
                                onFormSubmit = { formState, onSubmitFail ->
                                    this@BarTabListActivity.submitForm(
                                        formState, onSubmitFail
                                    )
                                },
                                hint = barTabViewModel.customerNameState.getText()
                            )

                            2 -> PrintRow(barTabViewModel.totalState.value)
                            3 -> {
                                val messageState = barTabViewModel.billSuccessState
                                Screen2BillSuccess(state = messageState)
                                // Runs each time branch 3 is composed; the view model acts once
                                // per paid bill.
                                barTabViewModel.closeBillSuccess(messageState.billId.value) {

                                }
                            }

                            else -> {}
                        }
                        // The duplicate-phone question of the sign-up shows over the page.
                        CustomerDisplayDialog()
                    }
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // presentationView sits in the same composition as the page, so changes in view model
        // state that the presentations read recompose them as well.
        setContent {
            BarTabListPage(onBack = { finish() })
            presentationView()
        }
        barTabViewModel.initPage()
        // Collection starts after load, so events are only handled once data loading has been
        // requested.
        collectEvent()
    }

    private fun submitForm(formState: ContactFormState, onSubmitFail: () -> Unit) {
        // The form's phone is used for looking the customer up once signed up.
        val phone = formState.phone
        // On success the customer is looked up by the phone and selected; on failure the
        // exception and code go to handleSubmitError.
        crmViewModel.submitForm(formState, {
            saveCustomer(
                phone, it
            )
        }, { e, code ->
            handleSubmitError(phone, onSubmitFail, e, code)
        })
    }

    private fun saveCustomer(phone: String, customerModel: CustomerModel) {
        crmViewModel.searchCustomer(phone, {
            selectCustomer(it)
        })
    }

    private fun selectCustomer(customerModel: CustomerModel) {
        barTabViewModel.select(customerModel)
    }

    private fun handleSubmitError(
        phone: String,
        onSubmitFail: () -> Unit,
        e: Throwable,
        code: Int
    ) {
        // A duplicate phone opens a confirm dialog: confirm selects the customer already using
        // that phone, while cancel and retry both call onSubmitFail so the form can recover. Any
        // other error shows the message mapped from code.
        if (e is RepeatPhoneErrorException) {
            LoadingState.showDialog(
                DialogModel(
                    subText = phone,
                    tip = ResourceHelper.getString(R.string.cds_already_register_tip),
                    arrangement = Screen2TinyButtonArrangement.Horizontal,
                    onRight = { selectExisting(phone) },
                    onLeft = { onSubmitFail() },
                    onAuto = { onSubmitFail() }
                )
            )
        } else {
            AppEventHub.showToast(ResourceHelper.getString(code))
        }
    }

    private fun selectExisting(phone: String) {
        // Like saveCustomer and searchCustomer, this looks the customer up by the phone and
        // selects whatever customer the callback returns.
        crmViewModel.searchCustomer(phone, { existing ->
            selectCustomer(existing)
        })
    }

    private fun searchCustomer(phone: String) {
        crmViewModel.searchCustomer(phone, {
            selectCustomer(it)
        })
    }

    private fun collectEvent() {
        val flow = AppEventHub.eventFlow
        // lifecycleScope cancels this collection when the activity is destroyed.
        lifecycleScope.launch {
            flow.collect { event ->
                if (DebugFlags.isEnabled()) {
                    // Event names are only built for the debug log when DebugFlags is on.
                    val eventName = when (event) {
                        is EventModel -> event.event ?: ""
                        else -> event.toString()
                    }
                    ErrorReporter.log(
                        "DEBUG.collected",
                        "<-- collected $eventName in ${ErrorReporter.stackTrace()}",
                        isDebug = true
                    )
                }
                try {
                    // An event that is not an EventModel throws here. The catch below logs it and
                    // collection continues, because the try sits inside the collect lambda.
                    val model = event as EventModel
                    when {
                        model.event == "main_event_close_bill_success" -> {
                            // Closing the bill-success message returns every display to the
                            // gallery tab.
                            barTabViewModel.tabState.value = 0
                        }

                        model.event == "main_event_bill_success" -> {
                            val data = model.data
                            // Bill-success events with any other data type are ignored. A matching
                            // event copies its state into the view model, sets countdown to 10 and
                            // switches to tab 3.
                            if (data is Screen2BillSuccessState) {
                                data.copyFrom(barTabViewModel.billSuccessState)
                                barTabViewModel.billSuccessState.pageSize.value = 10
                                barTabViewModel.tabState.value = 3
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A cancellation with no cause, or whose cause is itself a cancellation, is
                    // logged under "Cancellation". Everything else, such as a ClassCastException,
                    // is logged under "Exception".
                    val isCancel =
                        e is CancellationException && (e.cause == null || e.cause is CancellationException)
                    ErrorReporter.log(
                        if (isCancel) "Cancellation" else "Exception", mapOf(
                            "func" to "collectWithLifecycle",
                            "exception" to e.javaClass.simpleName,
                            "msg" to (e.message ?: "null"),
                            "data1" to (event?.javaClass?.simpleName ?: "null"),
                            "data2" to (if (event is EventModel) event.event else event.toString()),
                            "stackTrace" to ErrorReporter.stackTrace()
                        ), isDebug = false, upload = true
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // As the bar-tab fragment does: every resume after the first reloads the list and the
        // setting (the first load is initPage's).
        if (resumedOnce) barTabViewModel.asyncRefreshBarTabList()
        resumedOnce = true
    }
}
