/*
 * Holds the Compose-observable state of an order detail screen and runs its server actions.
 * setOrderDetail copies a loaded OrderDetailModel into flat state fields, and
 * placeOrderButtonUpdater derives the two button states from the same model through ShopUtil.
 * cancelProduct and updateDishPrice call OrderRepository inside viewModelScope; on success they
 * print, broadcast refresh events and show toasts. printEvents carries results to the print-status
 * observer that onCreate registers.
 */
package com.fensaren.module_order.orderDetail

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import event.AppEventHub
import autolock.AutoLockPreparer
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.ext.emitEvent
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import eventhub.EventModelHub
import util.isTrue
import app.formstate.ContactFormState
import app.formstate.SearchState
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import lockscreen.ScreenLocker
import user.UserRepository
import app.utils.ResourceHelper
import app.common.util.ToastUtil

@HiltViewModel
class OrderDetailViewModel @Inject constructor(
    @ApplicationContext context: Context,
    private val orderRepository: OrderRepository,
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
) : OrderBaseViewModel(context, orderRepository, shopRepository) {

    var orderTypeState = mutableStateOf("")
    var orderNoteState = mutableStateOf("")
    var originState = mutableStateOf("")
    val customerPhone = mutableStateOf("")
    var customerAddress = mutableStateOf("")
    var errorState = mutableStateOf(false)
    val loadingState = mutableStateOf(false)
    val loadingState2 = mutableStateOf(false)
    val remarkState = mutableStateOf("")
    val cartDishes = mutableStateListOf<CartDishModel?>()
    val orderStateValue = mutableStateOf("")
    val orderPrintCache = SearchState()
    val bottomBarState = ContactFormState()
    var checkoutCodeText = ""
    var tableState = mutableStateOf("")
    var cancelReasonState = mutableStateOf(false)
    val secondaryButtonState = mutableStateOf(false)
    var dishesTaxInclusive = mutableStateOf(false)

    /**
     * The replay of 1 keeps the latest event, so a collector that subscribes after the emit still
     * gets, for example, the clean-table success sent by cancelProduct.
     */
    var printEvents = MutableSharedFlow<EventModel>(1)
    val dishCountMap = mutableStateMapOf<String, Int>()

    /**
     * orderPrintCache is reset to page 1 before refreshAfterSave runs.
     */
    override fun loadOrderState() {
        viewModelScope.launch{
            orderPrintCache.setPage(1)
            refreshAfterSave()
        }
    }

    /**
     * 检查自动锁定屏幕，下单后回到首页
     */
    suspend fun checkAutoLockThenGoHome() {
        val companySetting = ShopUtil.loadCompanySetting(shopRepository)
        // The safe-call chain gives null when any level of the setting is absent, and only a value
        // that isTrue accepts lets the lock go ahead.
        val autoLockEnabled = companySetting?.operate_setting?.auto_lock_screen_setting?.after_order_dishes
        if (!autoLockEnabled.isTrue()) return
        // Everything after this waits 800 ms, and the order matters: the lock is prepared, then
        // the app navigates home, then the screen locks.
        delay(800)
        AutoLockPreparer.prepare()
        AppEventHub.navigate("home")
        ScreenLocker.lock()
    }

    fun placeOrderButtonUpdater(detail: OrderDetailModel) {
        viewModelScope.launch {
            // Both button states come from the order type and a summary; computeOrderSummary is
            // evaluated separately for each button.
            primaryButtonState.value = ShopUtil.getPrimaryButtonState(shopRepository, detail.orderType, computeOrderSummary(detail))
            secondaryButtonState.value = ShopUtil.getSecondaryButtonState(shopRepository, detail.orderType, computeOrderSummary(detail))
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // The owner is passed so that print-status observation follows this lifecycle.
        observePrintStatus(owner = owner)
    }

    fun printOrderDetail(
        it: OrderDetailModel
    ) {
        // Only the primary and secondary button states are refreshed here; nothing is sent to a
        // printer.
        viewModelScope.launch {
            placeOrderButtonUpdater(it)
        }
    }

    fun cancelProduct(
        orderId: String,
        reason: String?,
        pinCode: String,
        success: (() -> Unit)?,
        fail: (() -> Unit)?
    ) {
        viewModelScope.launch {
            // The loading indicator is hidden straight after the request returns, whatever the
            // result code.
            showLoading(StringUtils.getString(R.string.common_loading))
            val result = orderRepository.cancelProduct(getCompanyId(), ShopUtil.getShopId(shopRepository), orderId, reason, pinCode)
            hideLoading()
            // A code of 0 counts as success.
            if (result.code == 0){
                val orderPrintModel = OrderPrintModel()
                orderPrintModel.orderId = orderId
                // The cancel print is always typed "online"; its sub-type comes from cancelState's
                // order type, or is empty when that state is null.
                orderPrintModel.orderType = "online"
                orderPrintModel.subType = cancelState.value?.orderType.orEmpty()
                orderPrintModel.extendId = ""
                orderPrintModel.operatorId = userRepository.getOperatorId()
                orderPrintModel.orderSource = addCustomerState.value
                ShopUtil.printOrder(shopRepository, "cancel_product", orderPrintModel)
                // After printing, the table list is told to refresh for the current table, the
                // main order list is refreshed, and then the clean-table success is emitted on
                // printEvents.
                EventModelHub.eventFlow().emitEvent(EventModel("event_table_list_refresh", listOf(currentTableId())))
                AppEventHub.eventFlow.emit(EventModel("main_event_refresh_order"))
                printEvents.emitEvent(EventModel("event_clean_table_success", true))
                success?.invoke()
                success?.invoke()
            }else{
                // Code 29002 shows the permission message. Any other failure shows the server msg,
                // or the generic failure text if msg is null. fail runs for every non-zero code.
                if (result.code == 29002){
                    AppEventHub.showToast(StringUtils.getString(com.fensaren.module_data.R.string.prmission_insufficient_tips))
                }else{
                    if (result.msg != null){
                        AppEventHub.showToast(result.msg!!)
                    }else {
                        AppEventHub.showToast(ResourceHelper.getString(com.fensaren.module_order.R.string.common_fail))
                    }
                }
                fail?.invoke()
            }
        }
    }

    /**
     * Nulls become empty strings, and order_sub_type is trimmed. customerAddress receives the
     * pick-up code and checkoutCodeText the table id. For an order with no table, tableState and
     * checkoutCodeText become "" and cancelReasonState becomes false.
     */
    fun setOrderDetail(it: OrderDetailModel) {
        orderTypeState.value = it.orderType
        orderNoteState.value = it.order_sub_type?.trim() ?: ""
        originState.value = it.origin
        tableState.value = it.table?.table_num ?: ""
        customerAddress.value = it.pickUpCode ?: ""
        checkoutCodeText = it.table?.table_id ?: ""
        cancelReasonState.value = it.table != null
        setBarTabId(it.bar_tab_id)
        barTabState.value = it.bar_tab_info?.customer_name ?: ""
    }

    fun updateDishPrice(
        dishesItemId: String,
        dishOriginPrice: Long?,
        dishNewPrice: Double?
    ) {
        viewModelScope.launch {
            // The original price is sent as a Long and the new price as a Double, together with
            // the current dishPriceState value.
            val result = orderRepository.changeDishPrice(ShopUtil.getShopId(shopRepository), dishPriceState.value, dishesItemId, dishOriginPrice, dishNewPrice)
            result.onSuccess {
                refreshPriceSuccess()
                errorState.value = false
                ToastUtil.showPlainRes(R.string.order_price_changed_success)
            }
            // On failure only a toast is shown, and errorState keeps its previous value.
            result.onFailure {
                ToastUtil.showFailure()
            }
        }
    }
}
