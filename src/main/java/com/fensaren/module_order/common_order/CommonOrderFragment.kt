/*
 * Hosts a Compose order page and feeds it input. Customer searches come from the scan gun, from an
 * activity result and from CRM events, and all of them go to the view model. Dish data is reloaded
 * when the app returns to the foreground, when a token becomes valid and on certain menu messages
 * from the web socket. collectEvent registers the scan-gun listener and starts four collectors.
 * The foreground and web-socket collectors stop with the view's lifecycle, while the token and CRM
 * collectors live as long as the fragment. initViews prepares the page state before the first
 * content is shown.
 */
package com.fensaren.module_order.common_order

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.fensaren.module_common.utils.ScanGunManager
import app.common.util.ToastUtil
import app.commonorder.CommonOrderPage
import app.eventflow.CrmEventFlowHolder
import app.eventflow.ToastState
import app.events.AppWebSocketManager
import com.fensaren.project_common.net.TokenManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
@Route(path = "/module_order/common_order__fragment")
class CommonOrderFragment : Hilt_CommonOrderFragment() {

    /**
     * The view model is scoped to this fragment, so it outlives view recreation and is shared by
     * every collector below.
     */
    private val viewModel by viewModels<CommonOrderViewModel>()

    private fun registerEventListener() {
        // The scanned text is used directly as the customer search key, and the listener's second
        // argument is ignored.
        ScanGunManager.setListener { scanned, _ ->
            viewModel.searchCustomer(scanned)
        }
    }

    @Composable
    override fun SetContent() {
        CommonOrderPage(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 with RESULT_OK is handled; a cancelled result or a null Intent
        // changes nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            data?.let {
                viewModel.handleScanResult(it)
            }
        }
    }

    override fun collectEvent() {
        super.collectEvent()
        registerEventListener()

        //app 回到前台
        viewLifecycleOwner.lifecycleScope.launch {
            ToastState.eventFlow
                .collect(){ event ->
                    when (event.event) {
                        "main_event_resume_data" -> {
                            // A negative pre-auth amount, for example -5, is clamped to 0 before
                            // the dish list is reloaded; zero or positive values stay as they are.
                            if (viewModel.barTabPreAuthAmount.value < 0) {
                                viewModel.barTabPreAuthAmount.value = 0
                            }
                            viewModel.getDishesInfoList()
                        }
                    }
                }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            AppWebSocketManager.menuUpdate.collect { value ->
                if (!viewModel.isDishUpdating) {
                    viewModel.isProcessing = value == "dish_list_need_update"
                    viewModel.isDishUpdating = false
                }
                // An auto-update message always forces a network refresh, even during an update,
                // and the loading indicator is shown first.
                if (value == "dish_list_auto_update") {
                    ToastUtil.showLoading()
                    viewModel.forceUpdateDishDataFromNet(false)
                }
            }
        }
        lifecycleScope.launch {
            // Each time the token state reports "token_valid", dish data is fetched again from the
            // network.
            TokenManager.getTokenState().collect { state ->
                when (state.event) {
                    "token_valid" -> {
                        viewModel.forceUpdateDishDataFromNet(false)
                    }
                }
            }
        }
        lifecycleScope.launch {
            CrmEventFlowHolder.eventFlow.collect { dishEvent ->
                 when (dishEvent.event) {
                    "crm_event_scan_customer_result_2"-> {
                        viewModel.customerForm.customerSearch().setExpanded(false)
                        viewModel.searchCustomer(dishEvent.data)
                    }
                    "crm_event_nfc_card_number_2" -> {
                        val uuid = dishEvent.data
                        // Only String payloads reach the card field.
                        if (uuid != null && uuid is String) {
                            viewModel.customerForm.customerSearch().cardNumber.value = uuid
                        }
                    }
                    "crm_event_login_customer" -> {
                        val data = dishEvent.data
                        if (data is CustomerModel) {
                            viewModel.setCustomer(data)
                        }
                    }
                    "crm_event_delete_customer_2" -> {
                        viewModel.customerForm.customerSearch().setExpanded(false)
                        // Deleting a customer also sets the diner count back to 1.
                        viewModel.customerForm.customer().value = CustomerModel()
                        viewModel.peopleCount().value = 1
                    }
                    "crm_event_choose_customer_2" -> {
                        // A null payload is ignored without collapsing the search. A payload that
                        // is not a CustomerModel collapses the search but keeps the current
                        // customer.
                        if (dishEvent.data != null) {
                            viewModel.customerForm.customerSearch().setExpanded(false)
                            val data = dishEvent.data
                            if (data is CustomerModel) {
                                viewModel.setCustomer(data)
                            }
                        }
                    }
                    else -> {
                        // Any event not matched above collapses the search and replaces the
                        // customer with an empty CustomerModel.
                        viewModel.customerForm.customerSearch().setExpanded(false)
                        viewModel.customerForm.customer().value = CustomerModel()
                    }
                }
            }
        }
    }

    override fun initViews() {
        super.initViews()
        viewModel.initPage()
        // The order parameters start from a new empty model rather than from an existing order.
        viewModel.initOrderParams(EmptyPlaceOrderParamsModel())
        viewModel.customerStateHolder.selectedIndex = 2
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

}
