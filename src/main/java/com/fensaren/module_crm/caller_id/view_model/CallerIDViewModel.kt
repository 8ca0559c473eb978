/*
 * A Compose-facing view model for caller ID. It keeps the on/off switch and the port string in
 * PreferenceStore, keeps per-company call records through CallerIDRepository, and looks up a
 * caller's customer record and orders through CRMRepository. Each settings change ends by emitting
 * "main_event_caller_id" on ToastState.eventFlow, and each record change ends by refreshing
 * callerIdList, allCallerIds, hasCallerIds and the count in UiStateHolder.intState. Each of these
 * refreshes starts its own viewModelScope coroutine, so the refreshes started by one method are
 * not ordered against each other. Call records are keyed by the user's supplierId, or by the shop
 * id when there is none.
 */
package com.fensaren.module_crm.caller_id.view_model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.user.auth.UserRepository
import app.callerid.CallerIDRepository
import app.eventflow.ToastState
import app.customer.state.CustomerFormState
import app.order.navigation.OrderListNavigator
import app.order.navigation.OrderNavigator
import preference.PreferenceStore
import app.uistate.UiStateHolder
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil

import com.blankj.utilcode.util.Utils
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.CustomerOrderModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.export_db.entity.CallerIDEntity
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_crm.R

import kotlinx.coroutines.launch

class CallerIDViewModel(
    private val shopRepository: ShopRepository,
    private val loginService: UserRepository,
    private val crmRepository: CRMRepository,
    private val callerIDRepository: CallerIDRepository
) : ViewModel() {
    /**
     * Mirrors the saved preference. It is written only by readSettings and by setupCallerID, which
     * sets it at once, before the preference write finishes.
     */
    var callerIdEnabled = mutableStateOf(false)
        private set
    var callerIdPort = mutableStateOf("")
        private set
    val showCallerIdDialog = mutableStateOf(false)
    /**
     * Starts true and is changed only by updateShowCallerIDDialog, which sets it to whether
     * callerIdList is non-empty.
     */
    var hasCallerIds by mutableStateOf(true)
    var customerDialogVisible by mutableStateOf(false)
    var customerDetail = mutableStateOf<CustomerModel?>(null)
        private set
    /**
     * Holds what fetchCallerIds returned for the company id, while allCallerIds below holds what
     * getCallerIds returned for the same id.
     */
    val callerIdList = mutableStateListOf<CallerIDEntity>()
    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    val allCallerIds = mutableStateListOf<CallerIDEntity>()
    var customerLoading by mutableStateOf(false)
    var customerModel = mutableStateOf<CustomerModel?>(null)
        private set
    val customerLoadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    val customerOrders = mutableStateListOf<CustomerOrderModel>()
    /**
     * Index into customerOrders. It is set even when the chosen order has no order_id and so does
     * not navigate.
     */
    val selectedOrderIndex = mutableStateOf<Int?>(null)
    var callerIdSearch = CustomerFormState()
        private set
    var phoneSearchState = CustomerFormState()
        private set
    /**
     * The last number passed to showCustomerForm.
     */
    var phone = ""
    /**
     * Both offsets start at 0f, and no method here writes them.
     */
    var offsetX = 0f
        private set
    var offsetY = 0f
        private set

    /**
     * Each of the three calls launches its own coroutine and returns at once, so none of them
     * waits for the one before it.
     */
    fun initData() {
        viewModelScope.launch {
            updateData()
            updateShowCallerIDDialog()
            startListenCallerID()
        }
    }

    fun selectCustomerOrder(index: Int) {
        viewModelScope.launch {
            selectedOrderIndex.value = index
            // The index must lie within the current customerOrders; any other value throws inside
            // the coroutine.
            val order = customerOrders[index]
            val orderId = order.order_id
            if (orderId != null) {
                OrderListNavigator.navigateToOrderDetail(
                    orderId = orderId,
                    model = customerModel.value,
                )
            }
        }
    }

    fun selectOrderTypeDelivery(customer: CustomerModel) {
        viewModelScope.launch {
            // The delivery and takeaway paths differ only in the orderType string. Both clear
            // UiStateHolder.boolState, close the customer dialog and reset customerLoading before
            // navigating.
            UiStateHolder.boolState.value = false
            customerDialogVisible = false
            customerLoading = false
            OrderNavigator.navigateToCommonOrder(
                EmptyPlaceOrderParamsModel(
                    orderType = "merchant-delivered",
                    customerModel = customer
                )
            )
        }
    }

    fun selectOrderTypeTakeaway(customer: CustomerModel) {
        viewModelScope.launch {
            UiStateHolder.boolState.value = false
            customerDialogVisible = false
            customerLoading = false
            OrderNavigator.navigateToCommonOrder(
                EmptyPlaceOrderParamsModel(
                    orderType = "take-away",
                    customerModel = customer
                )
            )
        }
    }

    // Prefills the phone form with the caller's number and shows it
    fun showCustomerForm(phone: String) {
        this.phone = phone
        // The form is filled with the number before it is made visible.
        phoneSearchState.update(phone = phone)
        phoneSearchState.setVisible(true)
    }

    fun setupCallerID(enable: Boolean) {
        callerIdEnabled.value = enable
        viewModelScope.launch {
            PreferenceStore.put(Utils.getApp(), "preference_key_caller_id", enable)
            startListenCallerID()
        }
    }

    /**
     * An empty port is still saved and still re-sends the listen event; only the toast differs.
     * callerIdPort is not refreshed here.
     */
    fun setupCallerIDPort(port: String) {
        viewModelScope.launch {
            PreferenceStore.put(Utils.getApp(), "preference_key_caller_id_port_string", port)
            if (port.isNotEmpty()) {
                ToastUtil.showFailure()
            } else {
                ToastUtil.showFailure(R.string.callerid_setting_setup_tips)
            }
            startListenCallerID()
        }
    }

    fun setCustomerDetail(customer: CustomerModel) {
        // This is a separate holder from customerModel, which only showCustomerDetail fills.
        customerDetail.value = customer
        customerDialogVisible = true
    }

    fun showCustomerDetail(phone: String) {
        viewModelScope.launch {
            // Clears the previous customer so that a finished lookup with a null model means the
            // lookup failed.
            customerModel.value = null
            // Neither result branch below resets this flag. Only the two order-type selections set
            // it back to false.
            customerLoading = true
            customerLoadState.value = LoadState.Loading
            val result = crmRepository.customerDetailFromPhone(phone, ShopUtil.getShopId(shopRepository))
            result.onSuccess { model ->
                // A caller that has been looked up no longer stays in the pending caller list
                deleteCallerId(phone)
                customerModel.value = model
                customerLoadState.value = LoadState.Completed
                // Orders are cleared only on success. After a failed lookup, customerOrders keeps
                // whatever the previous lookup left.
                customerOrders.clear()
                val userId = model.user_id
                // Without a user_id, or when the order fetch fails or returns null, the order list
                // stays empty.
                if (userId != null) {
                    val orders =
                        crmRepository.getCrmUserOrder(userId, ShopUtil.getShopId(shopRepository))
                    orders.onSuccess {
                        if (it != null) {
                            customerOrders.addAll(it)
                        }
                    }
                }
            }
            result.onFailure {
                // A failure also ends as Completed. The only sign of failure is customerModel
                // staying null.
                customerLoadState.value = LoadState.Completed
            }
        }
    }

    private fun startListenCallerID() {
        viewModelScope.launch {
            // The emit suspends until the flow accepts the event, which is why it runs inside a
            // launched coroutine.
            ToastState.eventFlow.emit(
                EventModel(
                    event = "main_event_caller_id"
                )
            )
        }
    }

    fun updateData() {
        viewModelScope.launch {
            readSettings()
        }
    }

    private fun readSettings() {
        // When nothing is saved yet, the defaults are false for the switch and an empty port
        // string.
        callerIdEnabled.value = PreferenceStore.get(
            context = Utils.getApp(),
            "preference_key_caller_id",
            false
        )
        callerIdPort.value = PreferenceStore.get(
            context = Utils.getApp(),
            "preference_key_caller_id_port_string",
            ""
        )
    }

    /**
     * The caller-ID device's packet format for MainActivity's listener: 0 for WhozzCalling text
     * packets, any other value for Shenjian binary packets. The settings page offers no choice, so
     * it stays 0.
     */
    val callerIdType = mutableStateOf(0)

    /** MainActivity's caller-ID listener, rebuilt from callerIdEnabled and callerIdPort. */
    private var onSettingsChanged: (() -> Unit)? = null

    /**
     * Keeps MainActivity's listener and runs it at once with the current settings; MainActivity
     * sets it again on each "main_event_caller_id" that startListenCallerID emits.
     */
    fun setOnSettingsChanged(listener: () -> Unit) {
        // The listener is stored and also invoked right away, on the caller's thread, before this
        // method returns.
        onSettingsChanged = listener
        listener()
    }

    /**
     * MainActivity at start-up: reads the saved settings, then has the listener set up from them
     * (the settings are read before the event goes out, unlike initData).
     */
    fun loadSettings() {
        viewModelScope.launch {
            readSettings()
            startListenCallerID()
        }
    }

    /** MainActivity when the shop's settings are reloaded: the same as loadSettings. */
    fun loadConfig() {
        loadSettings()
    }

    /**
     * A call that the caller-ID device reported (MainActivity's UDP listener): the number is kept
     * in the call records with its customer, if one has it, and joins the pending callers. A packet
     * without a number is ignored.
     */
    fun onCallerIdReceived(phoneNumber: String?) {
        // Surrounding whitespace is dropped, so " 5551234 " is stored as "5551234". Null or blank
        // input stops here.
        val phone = phoneNumber?.trim().orEmpty()
        if (phone.isEmpty()) return
        addCallerId(phone)
    }

    private fun updateShowCallerIDDialog() {
        viewModelScope.launch {
            // Both branches clear the list, so callerIdList always ends up equal to the fetched
            // result, including when it is empty.
            val tempList = callerIDRepository.fetchCallerIds(getCompanyId())
            if (tempList.isNotEmpty()) {
                callerIdList.clear()
                callerIdList.addAll(tempList)
            } else {
                callerIdList.clear()
            }
            hasCallerIds = !callerIdList.isEmpty()
            // The unhandled count is refreshed after the list, in yet another coroutine.
            getUnHandledCallerIDCount()
        }
    }

    fun addCallerId(phone: String) {
        viewModelScope.launch {
            // A record is added whether or not the lookup succeeds, and both timestamps get the
            // same current time with is_show_dialog true. On success it also carries user_id, name
            // and avatar, with "" in place of a null id or avatar.
            val result = crmRepository.customerDetailFromPhone(phone, ShopUtil.getShopId(shopRepository))
            result.onSuccess {
                callerIDRepository.addCallerId(
                    CallerIDEntity(
                        getCompanyId(),
                        phone,
                        it.user_id ?: "",
                        it.name,
                        it.avatar ?: "",
                        true,
                        System.currentTimeMillis(),
                        System.currentTimeMillis()
                    )
                )
                // Both lists are re-read after the insert so that the pending list and the full
                // record list reflect the new call.
                updateShowCallerIDDialog()
                getAllCallerIDEntityList()
            }
            result.onFailure {
                callerIDRepository.addCallerId(
                    CallerIDEntity(
                        getCompanyId(),
                        phone,
                        is_show_dialog = true,
                        create_at = System.currentTimeMillis(),
                        update_at = System.currentTimeMillis()
                    )
                )
                updateShowCallerIDDialog()
                getAllCallerIDEntityList()
            }
        }
    }

    fun deleteCallerId(phone: String) {
        viewModelScope.launch {
            // The record is matched by company id and phone number.
            callerIDRepository.deleteCallerId(getCompanyId(), phone)
            updateShowCallerIDDialog()
            getAllCallerIDEntityList()
        }
    }

    fun getAllCallerIDEntityList() {
        viewModelScope.launch {
            // Both branches clear the list, so allCallerIds always equals the fetched result.
            val tempList = callerIDRepository.getCallerIds(getCompanyId())
            if (tempList.isNotEmpty()) {
                allCallerIds.clear()
                allCallerIds.addAll(tempList)
            } else {
                allCallerIds.clear()
            }
            // Set to Completed after every refresh. Nothing in this class sets it to Loading.
            loadState.value = LoadState.Completed
        }
    }

    private suspend fun getCompanyId(): String {
        // When there is no user info or supplierId, for example when getUserInfo returns null, the
        // shop id is used instead.
        return loginService.getUserInfo()?.user?.supplierId ?: ShopUtil.getShopId(shopRepository)
    }

    fun handleLaterCallerId(callerID: CallerIDEntity) {
        viewModelScope.launch {
            // The flag is set on the passed object itself before it is saved. Only callerIdList
            // and the count are refreshed afterwards, not allCallerIds.
            callerID.is_show_dialog = false
            callerIDRepository.updateCallerId(callerID)
            updateShowCallerIDDialog()
        }
    }

    private fun getUnHandledCallerIDCount() {
        viewModelScope.launch {
            // Publishes the repository's count for the current company to UiStateHolder.intState.
            UiStateHolder.intState.value = callerIDRepository.countCallerIds(getCompanyId())
        }
    }
}
