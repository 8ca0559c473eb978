/*
 * Drives the customer screens: it loads top-up settings, payment channels, tags and a paged
 * customer list from the repositories, and writes the results into Compose state objects that the
 * UI passes in. Choosing, deleting and card-reading customers are broadcast on
 * CrmEventFlowHolder.eventFlow. The channel name depends on the stored page state's selectedIndex:
 * 1 picks the plain name, and any other value picks the "_2" variant. The UI must first hand in
 * references through the setters and checkPermission. Until checkPermission stores a
 * CustomerState, getPageState is null and every channel choice falls to "_2". Writes such as
 * top-ups and address changes re-read the customer afterwards and pass the fresh model on.
 */
package com.fensaren.module_crm

import android.annotation.SuppressLint
import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.compose.LazyPagingItems
import app.calculator.keyboard.CalculatorInputController
import checkout.navigation.CheckoutRouter
import com.blankj.utilcode.util.Utils
import com.fensaren.data.crm.exception.RepeatEmailErrorException
import com.fensaren.data.crm.exception.RepeatMemberCardErrorException
import com.fensaren.data.crm.exception.RepeatPhoneErrorException
import com.fensaren.data.crm.exception.RepeatTagErrorException
import com.fensaren.data.crm.model.AddCustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.UpdateCustomerDeliveryAddress
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import app.format.AppConfig
import crm.CrmNavigator
import app.customer.state.CustomerEditorState
import app.customer.state.CustomerFormState
import app.customer.state.CustomerListState
import app.customer.state.CustomerState
import dialog2.TitledDatePickerDialog
import app.eventflow.CrmEventFlowHolder
import app.ext.emitAndAwait
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import login.LoginService
import app.pricing.PaymentChannels
import preference.PreferenceStore
import app.print3.PrinterHelper
import app.settings.ShopSettingsState
import user.UserRepository
import app.common.util.PriceFormatter
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.StringResourceUtils
import app.common.util.ToastUtil
import app.common.util.UserPermissionUtil
import java.util.regex.Pattern

/**
 * The class keeps an Activity and a dialog in fields, which is what this lint suppression covers.
 * Both stay referenced until their setters replace them.
 */
@SuppressLint("StaticFieldLeak")
class CRMViewModel constructor(
    private val shopRepository: ShopRepository,
    private val loginService: LoginService,
    private val userRepository: UserRepository,
    private val crmRepository: CRMRepository,
    private val printerRepository: PrinterRepository,
) : ViewModel() {

    // Customer paging related
    private var customerPagingFlow: Flow<PagingData<CustomerModel>>? = null
    /**
     * Supplied by the UI through setCustomerPagingItems. refreshCustomerList calls refresh on it,
     * so while it is null a refresh only updates queryParams.
     */
    private var customerPagingItems: LazyPagingItems<CustomerModel>? = null
    /**
     * This single map is filled by customerListQueryParams and handed to pagedCustomers in
     * getCustomerList. Later searches overwrite the same keys in the same map object rather than
     * building a new one.
     */
    private val queryParams = mutableMapOf<String, Any>()
    /**
     * Guards getCustomerList so the paging flow is built only while this is NoLoading. Nothing in
     * this class sets it back to NoLoading, so after Completed later getCustomerList calls do
     * nothing unless the UI resets it through getLoadState.
     */
    private var loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)

    // Page references
    private var activity: Activity? = null
    /**
     * Stored and returned by getBirthdayPicker only; no logic in this class uses it.
     */
    private var birthdayPicker: TitledDatePickerDialog? = null
    /**
     * Assigned only in checkPermission. Read by every method that picks between a plain and a "_2"
     * channel or scan type.
     */
    private var pageState: CustomerState? = null

    // Payment channels
    val payChannels = mutableStateListOf<PayChannelListModel>()

    // Whether recharge is enabled
    private val topUpAllowed = mutableStateOf(false)

    // Recharge settings
    fun getTopUpSetting() {
        // The company id is the current user's supplierId, or an empty string when no user is set.
        viewModelScope.launch {
            // Read recharge settings
            val companyId = getCurrentUser()?.supplierId
                            ?: ""
            val result = crmRepository.getTopUpSetting(companyId)
            // Only a successful result touches topUpAllowed. A failure keeps whatever value it
            // already had. A success with a null body or a null flag sets it to false.
            if (result.isSuccess) {
                topUpAllowed.value = result.getOrNull()?.allow_top_up_at_cashier
                                     ?: false
            }
        }
    }

    // Get current logged-in user
    private fun getCurrentUser(): User? {
        // Reads the current snapshot of a shared user flow, not a stored copy, so each call can
        // see a different user.
        return ShopSettingsState.userFlow.value
    }

    // Validate email address
    fun isValidEmail(email: String): Boolean {
        val regex =
            Regex("[a-zA-Z0-9\\+\\.\\_\\%\\-]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")
        return regex.matches(email)
    }

    // Publish the chosen customer
    fun onChooseCustomer(model: CustomerModel?) {
        viewModelScope.launch {
            // A null model ends the coroutine before anything is emitted. addCustomer relies on
            // this when the created model is null.
            model ?: return@launch
            // selectedIndex 1 sends to the plain channel. Any other index, or a null page state,
            // sends to the "_2" channel.
            val channelName = if (getPageState()?.selectedIndex == 1) {
                "crm_event_choose_customer"
            } else {
                "crm_event_choose_customer_2"
            }
            CrmEventFlowHolder.eventFlow.emitAndAwait(EventModel(channelName, model))
        }
    }

    // Notify that a customer was deleted
    fun onDeleteCustomer() {
        viewModelScope.launch {
            val channelName = if (getPageState()?.selectedIndex == 1) {
                "crm_event_delete_customer"
            } else {
                "crm_event_delete_customer_2"
            }
            CrmEventFlowHolder.eventFlow.emitAndAwait(
                EventModel(channelName)
            )
        }
    }

    // Read customer details
    fun readCustomerDetail(channelName: String, memberCard: String, onResult: ((Boolean) -> Unit)?) {
        viewModelScope.launch {
            ToastUtil.showLoading(R.string.card_Information_reading)
            // NFC events pass the card number on as is
            if (channelName.startsWith("crm_event_nfc_card_number")) {
                CrmEventFlowHolder.eventFlow.emitAndAwait(EventModel(channelName, memberCard))
                ToastUtil.cancel()
                onResult?.invoke(true)
                return@launch
            }
            // Use the passed memberCard to read customer details
            val shopId = ShopUtil.getShopId(shopRepository)
            val result = crmRepository.customerDetailFromMemberCard(memberCard, shopId)
            // The isSuccess and exceptionOrNull checks are mutually exclusive, so onResult is
            // invoked exactly once per call. A success whose customer has a null or empty user_id
            // counts as "not found" and reports false.
            if (result.isSuccess) {
                val customerModel = result.getOrNull()
                if (customerModel?.user_id?.isNotEmpty() == true) {
                    CrmEventFlowHolder.eventFlow.emitAndAwait(
                        EventModel(channelName, customerModel)
                    )
                    ToastUtil.showTextRes(R.string.card_reading_completed)
                    onResult?.invoke(true)
                } else {
                    ToastUtil.cancel()
                    onResult?.invoke(false)
                }
            }
            if (result.exceptionOrNull() != null) {
                ToastUtil.cancel()
                onResult?.invoke(false)
            }
        }
    }

    // Refresh customer list
    fun refreshCustomerList(searchKey: String = "") {
        // The parameters are rewritten before refresh so the reloaded pages use the new key. The
        // default "" clears a previous search.
        viewModelScope.launch {
            customerListQueryParams(searchKey)
            customerPagingItems?.refresh()
        }
    }

    // Recharge
    fun reloadCustomer(state: CustomerEditorState, onReload: () -> Unit) {
        // Runs a top-up from a predefined rule. If the payment channel or the rule is missing, the
        // loading toast is cancelled and nothing else happens, with no error shown.
        viewModelScope.launch {
            // Loading
            ToastUtil.showLoading()
            // Cancel recharge when current payment method is empty
            val paymentMethod = state.payChannels.value
                                ?: run { ToastUtil.cancel(); return@launch }
            // Cancel recharge when topup setting information is empty
            val topUpRule = state.topUpRule.value
                            ?: run { ToastUtil.cancel(); return@launch }
            // Topup
            crmRepository.run {
                // The payment channel prefers the channel's enum and falls back to its name only
                // when the enum is null or empty. For example, enum "" with name "Cash" sends
                // "Cash". A missing rule amount is sent as 0.
                val result = createTopUpOrder(
                    amount = topUpRule.amount ?: 0L,
                    companyId = topUpRule.company_id ?: "",
                    country = topUpRule.country ?: "",
                    currency = topUpRule.currency ?: "",
                    customerId = state.customer.value.user_id
                             ?: "",
                    paymentChannel = paymentMethod.enum.takeIf { it.isNullOrEmpty().not() }
                                    ?: paymentMethod.name.orEmpty(),
                    ruleId = topUpRule.id.orEmpty(),
                    shopId = ShopUtil.getShopId(shopRepository)
                )
                // Success
                if (result.isSuccess) {
                    // After a successful order the customer is fetched again and republished
                    // through onChooseCustomer, so listeners receive the updated customer. The
                    // success toast and onReload still run when this re-read fails.
                    val detailResult = customerDetail(userId = state.customer.value.user_id!!)
                    if (detailResult.isSuccess) {
                        // Publish the updated customer
                        onChooseCustomer(detailResult.getOrNull())
                    }
                    ToastUtil.showSuccess()
                    onReload.invoke()
                }
                // Failure
                if (result.exceptionOrNull() != null) {
                    // A closed shift gets its own message. Every other failure gets the generic
                    // failure icon.
                    if (result.exceptionOrNull() is ShiftIsNotOpenException) {
                        ToastUtil.showFailureIcon(R.string.please_start_shift)
                    } else {
                        ToastUtil.showFailureIcon()
                    }
                }
            }
        }
    }

    // Custom recharge
    fun customReloadCustomer(state: CustomerEditorState, onReload: () -> Unit) {
        // Works like reloadCustomer but without a rule. The amount comes from the calculator
        // output, company and country come from the current user, the currency is the formatter's
        // currency sign, and the rule id is sent empty.
        viewModelScope.launch {
            // Loading
            ToastUtil.showLoading()
            // Cancel recharge when current payment method is empty
            val paymentMethod = state.payChannels.value
                                ?: run { ToastUtil.cancel(); return@launch }
            // Custom top up amount
            val customTopUpAmount = state.calculatorOutput.value.getAmount()
            // Topup
            crmRepository.run {
                val result = createTopUpOrder(
                    amount = customTopUpAmount,
                    companyId = getCurrentUser()?.supplierId
                                ?: "",
                    country = getCurrentUser()?.country
                              ?: "",
                    currency = PriceFormatter.currencySign,
                    customerId = state.customer.value.user_id
                             ?: "",
                    paymentChannel = paymentMethod.enum.takeIf { it.isNullOrEmpty().not() }
                                    ?: paymentMethod.name.orEmpty(),
                    ruleId = "",
                    shopId = ShopUtil.getShopId(shopRepository)
                )
                // Success
                if (result.isSuccess) {
                    // Same follow-up as a rule top-up: re-read the customer, publish it if found,
                    // then report success and call onReload whatever the re-read returned.
                    val detailResult = customerDetail(userId = state.customer.value.user_id!!)
                    if (detailResult.isSuccess) {
                        // Publish the updated customer
                        onChooseCustomer(detailResult.getOrNull())
                    }
                    ToastUtil.showSuccess()
                    onReload.invoke()
                }
                // Failure
                if (result.exceptionOrNull() != null) {
                    if (result.exceptionOrNull() is ShiftIsNotOpenException) {
                        ToastUtil.showFailureIcon(R.string.please_start_shift)
                    } else {
                        ToastUtil.showFailureIcon()
                    }
                }
            }
        }
    }

    // Filter tag list
    fun filterTagList(state: CustomerFormState, searchKey: String) {
        // selectedTags holds the full tag list loaded by getTagList, and recentTags is what gets
        // displayed. An empty key restores the full list.
        if (searchKey.isEmpty()) {
            state.recentTags.clear()
            state.recentTags.addAll(state.selectedTags)
            return
        }
        // The match is a case-insensitive substring test, with null names treated as empty. For
        // example, the key "vip" keeps "VIP Gold" and "Big vip".
        val filterList = state.selectedTags.filter { model ->
            model.name.orEmpty().contains(searchKey, true)
        }
        state.recentTags.clear()
        state.recentTags.addAll(filterList)
    }

    // Save the birthday picker
    fun setBirthdayPicker(birthdayPicker: TitledDatePickerDialog?) {
        this.birthdayPicker = birthdayPicker
    }

    // Save owner activity
    fun setActivity(activity: Activity?) {
        // startScan uses this activity for printer-based scanning. While it is null, scanning
        // always falls back to the common scan page.
        this.activity = activity
    }

    // Save customer PagingFlow
    fun setCustomerPagingFlow(customerPagingFlow: Flow<PagingData<CustomerModel>>?) {
        this.customerPagingFlow = customerPagingFlow
    }

    // Save customer PagingItems
    fun setCustomerPagingItems(customerPagingItems: LazyPagingItems<CustomerModel>?) {
        this.customerPagingItems = customerPagingItems
    }

    // Start scanning
    fun startScan() {
        // If an activity is set, the shop's universal receipt printers are loaded and
        // PrinterHelper is asked to scan. A false result, or no activity at all, opens the common
        // scan page with the same scan type string.
        viewModelScope.launch {
            // Try scanning through the printer helper first
            val success = activity?.let {
                val shopId = ShopUtil.getShopId(shopRepository)
                val printerList = printerRepository.getUniversalReceiptPrinters(shopId)
                PrinterHelper.startScan(
                    activity = it,
                    printerList = printerList,
                    scanType = if (getPageState()?.selectedIndex == 1) {
                        "scan_type_crm"
                    } else {
                        "scan_type_crm_2"
                    }
                )
            } ?: false
            // Otherwise open the common scan page
            if (success.not()) {
                val authType = if (getPageState()?.selectedIndex == 1) {
                    "scan_type_crm"
                } else {
                    "scan_type_crm_2"
                }
                CheckoutRouter.openCommonScan(authType)
            }
        }
    }

    // Go to NFC reading page
    fun toNfcScanPage() {
        // The page type chosen here starts with the prefix that readCustomerDetail checks. Card
        // numbers that come back under it are therefore forwarded without a customer lookup.
        viewModelScope.launch {
            // Go to NFC reading page
            val isCustomerPage = getPageState()?.selectedIndex == 1
            val crmNfcPageType = if (isCustomerPage) {
                "crm_event_nfc_card_number"
            } else {
                "crm_event_nfc_card_number_2"
            }
            CrmNavigator.navigateToNfcScan(crmNfcPageType)
        }
    }

    // Update delivery address
    fun updateDeliveryAddress(
        userId: String,
        deliveryAddress: CustomerDeliveryAddress,
        onAddSuccess: (CustomerModel) -> Unit
    ) {
        viewModelScope.launch {
            ToastUtil.showLoading()

            // The single edited address is wrapped in a one-item list for the update request.
            val updateDeliveryAddress = UpdateCustomerDeliveryAddress(
                user_id = userId,
                delivery_address = listOf(deliveryAddress)
            )

            val updateResult = crmRepository.updateDeliveryAddress(updateDeliveryAddress)

            // Only after the update succeeds is the customer re-read. getOrThrow cannot throw here
            // because isSuccess was checked first. The callback receives the re-read customer, not
            // the edited address.
            updateResult.takeIf { it.isSuccess }
                ?.let {
                    val deliveryAddressRes = crmRepository.customerDetail(userId)

                    if (deliveryAddressRes.isSuccess) {
                        val customer = deliveryAddressRes.getOrThrow()

                        ToastUtil.cancel()
                        ToastUtil.showSuccess()
                        onAddSuccess.invoke(customer)
                    }

                    if (deliveryAddressRes.exceptionOrNull() != null) {
                        ToastUtil.showFailure()
                    }
                }

            // A failed update shows the failure toast and skips the re-read entirely.
            updateResult.exceptionOrNull()
                ?.takeIf { it != null }
                ?.let {
                    ToastUtil.showFailure()
                }
        }
    }

    // Add customer data
    fun addCustomer(
        state: CustomerFormState,
        isAddCustomer: Boolean,
        onSuccess: ((CustomerModel?) -> Unit)? = null
    ) {
        // Validation runs synchronously and returns early, before any coroutine starts. Only a
        // form that passes every check is sent to the repository.
        val customerModel = CustomerModel()
        // Name is required
        if (state.name.value.isEmpty()) {
            // A missing name writes its message into state.email and does not set a toast.
            state.email.value = StringResourceUtils.getString2(R.string.customer_input_name_tip)
            return
        }
        customerModel.name = state.name.value
        // Check phone number format
        if (state.phone.value.isNotEmpty()
            && isValidPhone(state.phone.value).not()) {
            ToastUtil.showPlainRes(R.string.customer_phone_error)
            return
        }
        // Phone
        customerModel.phone = state.phone.value.takeIf { it.isNotEmpty() }
        // Check email format
        if (state.address.value.isNotEmpty()
            && isValidEmail(state.address.value).not()) {
            ToastUtil.showPlainRes(R.string.customer_email_error)
            return
        }
        // Email
        customerModel.email = state.address.value.takeIf { it.isNotEmpty() }
        // Address
        if (state.addressArea.value.isNotEmpty()) {
            customerModel.address = listOf(state.addressArea.value)
        }
        // Tag ID list
        val selectedTags = state.tags
        // Each selected tag contributes its id, with a null id sent as "". tag_ids stays unset
        // when no tags are selected.
        if (selectedTags.isNotEmpty()) {
            val tagIdList = mutableListOf<String>()
            selectedTags.forEach { tagModel ->
                tagIdList.add(tagModel.id.orEmpty())
            }
            customerModel.tag_ids = tagIdList
        }
        // Remark
        customerModel.remark = state.source.value.takeIf { it.isNotEmpty() }
        // Member card number
        customerModel.member_card = state.idCard.value.takeIf { it.isNotEmpty() }
        // Birthday
        customerModel.birthday = state.birthday.value.takeIf { it != 0L }
        // Delivery address
        if (state.deliveryAddress.value.contact_name?.isNotEmpty() == true) {
            customerModel.delivery_address = (
                listOf(state.deliveryAddress.value)
            )
        }
        // Call add customer API
        viewModelScope.launch {
            // Company and shop ids are filled inside the coroutine, next to the create call,
            // rather than during validation.
            customerModel.company_id = (
                getCurrentUser()?.supplierId
                ?: ""
            )
            customerModel.shop_id = (
                ShopUtil.getShopId(shopRepository)
            )
            val result = crmRepository.createCustomer(customerModel)
            // A successful create clears isTermsAccepted. If a callback was given and the model is
            // non-null, the callback alone handles the result. Otherwise the list is refreshed
            // when isAddCustomer is false, or the new customer is published when it is true.
            if (result.isSuccess) {
                val resultModel = result.getOrNull()
                state.isTermsAccepted = false
                // Callback
                if (onSuccess != null && resultModel != null) {
                    onSuccess.invoke(resultModel)
                } else {
                    // Refresh the customer list
                    if (isAddCustomer == false) {
                        refreshCustomerList("")
                    } else {
                        // Choose the new customer
                        onChooseCustomer(resultModel)
                    }
                }
            }
            if (result.exceptionOrNull() != null) {
                // Duplicate errors are written into form fields for display: phone goes to
                // nickname, email to note and member card to title. Any other error shows the
                // failure icon.
                when(result.exceptionOrNull()) {
                    is RepeatPhoneErrorException -> {
                        state.nickname.value = StringResourceUtils.getString2(R.string.customer_repeat_phone)
                    }
                    is RepeatEmailErrorException -> {
                        state.note.value = StringResourceUtils.getString2(R.string.customer_repeat_email)
                    }
                    is RepeatMemberCardErrorException -> {
                        state.title.value = StringResourceUtils.getString2(R.string.card_card_number_duplicated)
                    }
                    else -> {
                        ToastUtil.showFailureIcon()
                    }
                }
            }
        }
    }

    // Add delivery address
    fun addDeliveryAddress(
        userId: String,
        deliveryAddress: CustomerDeliveryAddress,
        onAddSuccess: (CustomerModel) -> Unit
    ) {
        // Same flow as updateDeliveryAddress, but it builds an add request with camel-case fields.
        viewModelScope.launch {
            ToastUtil.showLoading()

            val addCustomerDeliveryAddress = AddCustomerDeliveryAddress(
                userId = userId,
                deliveryAddress = listOf(deliveryAddress)
            )

            val addResult = crmRepository.addDeliveryAddress(addCustomerDeliveryAddress)

            // On success the customer is re-read and handed to onAddSuccess. A failed re-read
            // shows the failure toast instead.
            addResult.takeIf { it.isSuccess }
                ?.let {
                    val deliveryAddressRes = crmRepository.customerDetail(userId)
                    if (deliveryAddressRes.isSuccess) {
                        val customer = deliveryAddressRes.getOrThrow()
                        ToastUtil.cancel()
                        ToastUtil.showSuccess()
                        onAddSuccess.invoke(customer)
                    }
                    if (deliveryAddressRes.exceptionOrNull() != null) {
                        ToastUtil.showFailure()
                    }
                }

            // A failed add shows the failure toast without re-reading the customer.
            addResult.exceptionOrNull()
                ?.takeIf { it != null }
                ?.let {
                    ToastUtil.showFailure()
                }
        }
    }

    // Add tag
    fun addTag(state: CustomerFormState) {
        // The new tag's name is taken from state.gender, and an empty name does nothing.
        viewModelScope.launch {
            // Nothing to add without a tag name
            if (state.gender.value.isEmpty()) {
                return@launch
            }
            // Country saved in preferences
            var language = PreferenceStore.get(Utils.getApp(), "user_country", "")
            // Fall back to the default region
            if (language.isEmpty()) {
                language = AppConfig.getRegionCode()
            }
            // Random color
            val colors = listOf("#FFFFFF", "#FFDE4E", "#8C9AFA", "#5CCF6E", "#FF8C8D")
            // Add tag
            crmRepository.run {
                // One of five colour strings is picked at random for each new tag. User and
                // company fields fall back to empty strings when no user is set.
                val addTagResult = createTag(
                    color = colors.random(),
                    companyId = getCurrentUser()?.supplierId ?: "",
                    country = language,
                    name = state.gender.value,
                    operateUserId = getCurrentUser()?.userId ?: "",
                    operateUserName = getCurrentUser()?.nickname ?: "",
                    shopId = ShopUtil.getShopId(shopRepository)
                )
                if (addTagResult.isSuccess) {
                    // The new name is passed by value, so getTagList can select the created tag
                    // even though the input is cleared right after.
                    getTagList(state, state.gender.value)
                    // Reset text
                    state.gender.value = ""
                }
                if (addTagResult.exceptionOrNull() != null) {
                    // A duplicate tag name gets its own message. Any other failure gets the
                    // generic icon.
                    when(addTagResult.exceptionOrNull()) {
                        is RepeatTagErrorException -> {
                            ToastUtil.showPlainRes(R.string.customer_repeat_tag)
                        }
                        else -> {
                            ToastUtil.showFailureIcon()
                        }
                    }
                }
            }
        }
    }

    // Clear the form's loading flag
    fun clearLoading(state: CustomerFormState) {
        state.isLoading = false
    }

    //checkPermission
    fun checkPermission(state: CustomerState) {
        // This is the only place pageState is set, so the UI must call it before the
        // channel-choosing methods can use selectedIndex.
        pageState = state
        viewModelScope.launch {
            // visibleState is the negation of the "add_customer_in_sale" permission check.
            state.visibleState.value = UserPermissionUtil
                .checkPermission("add_customer_in_sale").not()
        }
    }

    // Check if phone number is valid
    fun isValidPhone(num: String): Boolean {
        // Accepts one or more ASCII digits and nothing else, so spaces, "+" or "-" make it fail.
        val pattern: Pattern = Pattern.compile("[0-9]+")
        return pattern.matcher(num).matches()
    }

    // Customer list
    private suspend fun customerListQueryParams(searchKey: String) {
        // The same search key is written under both keyword keys, and shop_id is refreshed on
        // every call.
        val shopId = ShopUtil.getShopId(shopRepository)
        queryParams["shop_id"] = shopId
        queryParams["key_word"] = searchKey
        queryParams["key_word_v2"] = searchKey
    }

    // Delete delivery address
    fun deleteDeliveryAddress(
        userId: String,
        addressIds: List<String>,
        onDeleteSuccess: (CustomerModel) -> Unit,
    ) {
        viewModelScope.launch {
            ToastUtil.showLoading()

            // The address ids and user id go to a single delete call. Success re-reads the
            // customer for onDeleteSuccess, and a failure at either step shows the failure toast.
            val deleteResult = crmRepository.deleteDeliveryAddress(addressIds, userId)

            deleteResult.takeIf { it.isSuccess }
                ?.let {
                    val deliveryAddressRes = crmRepository.customerDetail(userId)
                    if (deliveryAddressRes.isSuccess) {
                        val customer = deliveryAddressRes.getOrThrow()
                        ToastUtil.cancel()
                        ToastUtil.showSuccess()
                        onDeleteSuccess.invoke(customer)
                    }
                    if (deliveryAddressRes.exceptionOrNull() != null) {
                        ToastUtil.showFailure()
                    }
                }

            deleteResult.exceptionOrNull()
                ?.takeIf { it != null }
                ?.let {
                    ToastUtil.showFailure()
                }
        }
    }

    // Read whether recharge is enabled
    fun getTopUpAllowed(): MutableState<Boolean> {
        // Returns the live state object, so the UI observes later updates from getTopUpSetting.
        return topUpAllowed
    }

    // Read the birthday picker
    fun getBirthdayPicker(): TitledDatePickerDialog? {
        return birthdayPicker
    }

    // Read owner activity
    fun getActivity(): Activity? {
        return activity
    }

    // Read page state
    fun getPageState(): CustomerState? {
        return pageState
    }

    // Get customer list
    fun getCustomerList(state: CustomerListState) {
        viewModelScope.launch {
            // The flow is built once. Any call made while the state is Loading or Completed is
            // skipped.
            if (loadState.value == LoadState.NoLoading) {
                loadState.value = LoadState.Loading

                val query = state.searchKeyword.value

                customerListQueryParams(query)

                // cachedIn ties the paging cache to viewModelScope, so the UI can collect the same
                // flow again without restarting the load.
                setCustomerPagingFlow(
                    crmRepository.pagedCustomers(queryParams).cachedIn(viewModelScope)
                )

                loadState.value = LoadState.Completed
            }
        }
    }

    // Read customer PagingFlow
    fun getCustomerPagingFlow(): Flow<PagingData<CustomerModel>>? {
        return customerPagingFlow
    }

    // Read customer PagingItems
    fun getCustomerPagingItems(): LazyPagingItems<CustomerModel>? {
        return customerPagingItems
    }

    /**
     * Returns the live state object, which is also the only way to reset the guard used by
     * getCustomerList.
     */
    fun getLoadState(): MutableState<LoadState> {
        return loadState
    }

    // Get payment method list
    fun getPaymentMethodList() {
        viewModelScope.launch {
            // Payment method list
            val paymentConfigModel = ShopUtil.loadPaymentConfiguration(shopRepository, true)
            // When no configuration is loaded, the method returns before the clear, so the
            // previous channel list stays.
            paymentConfigModel ?: return@launch
            // Re-read
            payChannels.clear()
            // Drop excluded channels
            val paymentChannels = paymentConfigModel.pay_channel_list.orEmpty()
            // This removes every channel whose enum makes isSupportedChannel return true, then
            // keeps only the channels whose is_open is set.
            val payChannelsFilter = paymentChannels.filterNot { model ->
                PaymentChannels.isSupportedChannel(model.enum)
            }
            // Keep only open channels
            payChannelsFilter.filter { model -> model.is_open }.let { filter ->
                payChannels.addAll(filter)
            }
        }
    }

    // Get tag list
    fun getTagList(state: CustomerFormState, selectTag: String = "") {
        // Nothing changes on failure. On success selectedTags is replaced with the full list, and
        // if the body is null it is left empty.
        viewModelScope.launch {
            // Read from API
            val shopId = ShopUtil.getShopId(shopRepository)
            val result = crmRepository.getTagList(shopId = shopId)
            // Success
            if (result.isSuccess) {
                val selectedTags = result.getOrNull()
                // Re-read
                state.selectedTags.clear()
                // Available tags
                if (selectedTags != null) {
                    // Tags whose name exactly equals selectTag (case-sensitive) are appended to
                    // state.tags. The list is not cleared first.
                    val tags = selectedTags.filter { model -> model.name == selectTag }
                    if (tags.isNotEmpty()) {
                        state.tags.addAll(tags)
                    }
                    state.selectedTags.addAll(selectedTags)
                }
                // Filter tag list
                filterTagList(state, state.gender.value)
            }
        }
    }

    /**
     * Looks a customer up by phone in the current shop. A hit goes to onResult, and a failure only
     * shows the failure icon.
     */
    fun searchCustomer(phone: String, onResult: (CustomerModel) -> Unit) {
        viewModelScope.launch {
            crmRepository.customerDetailFromPhone(phone, ShopUtil.getShopId(shopRepository))
                .onSuccess { onResult(it) }
                .onFailure { ToastUtil.showFailureIcon() }
        }
    }

    /**
     * Builds a smaller customer with only name, phone, email, company and shop, and runs no format
     * checks. Failures are passed to onError with a message id. For example,
     * RepeatEmailErrorException maps to customer_repeat_email, and anything unrecognised maps to
     * common_fail.
     */
    fun submitForm(form: app.formstate.ContactFormState, onSuccess: (CustomerModel) -> Unit, onError: (Throwable, Int) -> Unit) {
        viewModelScope.launch {
            val model = CustomerModel()
            model.name = form.name
            model.phone = form.phone.takeIf { it.isNotEmpty() }
            model.email = form.email.value.takeIf { it.isNotEmpty() }
            model.company_id = getCurrentUser()?.supplierId ?: ""
            model.shop_id = ShopUtil.getShopId(shopRepository)
            crmRepository.createCustomer(model)
                .onSuccess { onSuccess(it) }
                .onFailure {
                    onError(it, when (it) {
                        is RepeatPhoneErrorException -> R.string.customer_repeat_phone
                        is RepeatEmailErrorException -> R.string.customer_repeat_email
                        is RepeatMemberCardErrorException -> R.string.card_card_number_duplicated
                        else -> R.string.common_fail
                    })
                }
        }
    }
}
