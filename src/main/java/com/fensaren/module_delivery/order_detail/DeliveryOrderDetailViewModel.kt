/*
 * Backs a delivery order detail screen: it loads one order, syncs the matching third-party
 * platform's copy of it, and exposes the result as Compose state. initPage records the id, loads
 * the shop name, starts the refund permission and refund channel fetches in their own coroutines,
 * and then loads the detail, so the detail can arrive before either channel list. Most actions
 * read orderDetailState, and each reports its outcome through toasts or visibility flags.
 * cancelReasons is filled by showCancelUpcomingDialog and then read by index in
 * cancelUpcomingOrder, so those two must run in that order; checkRefundAllowed relies on the
 * channel lists already being loaded.
 */
package com.fensaren.module_delivery.order_detail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.delivery.common.model.RefundAllowChannelModel
import com.fensaren.data.delivery.common.model.RefundNotAllowChannelModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.ext.requestShopee
import com.fensaren.module_delivery.common.model.OrderIdModel
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.common.repository.OnlineOrderNotAllowRefundException
import com.fensaren.module_delivery.common.repository.OnlineOrderRefundErrorException
import com.fensaren.module_delivery.common.repository.ThirdPartyOrderStatusException
import com.fensaren.module_delivery.grab_food.repository.VeltaLiaRepository
import com.fensaren.module_delivery.order_detail.model.CancelReasonModel
import com.fensaren.module_delivery.shopee_food.repository.ShopeeFoodRepository
import app.eventflow.ToastState
import app.events2.HistoryRefreshEvents
import ext.orFalse
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import veltalia.beforeOperationOrder
import veltalia.beforeUpdateOrder
import app.print3.PrinterHelper
import printing.PrintTagManager
import app.refresh.OrderListRefresher
import app.printer.tag2.ShortIdGenerator
import ui.AppLogger
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.StringResourceUtils
import app.common.util.ToastUtil
import app.common.util.UserPermissionUtil

/**
 * Holds the Compose state for one delivery order detail screen and runs its VeltaLia, ShopeeFood
 * and generic cancel, refund, urge and print actions.
 */
class DeliveryOrderDetailViewModel(
    private val orderRepository: OrderRepository,
    private val deliveryRepository: DeliveryRepository,
    private val veltaLiaRepository: VeltaLiaRepository,
    internal val shopeeFoodRepository: ShopeeFoodRepository,
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository,
    private val cloudPrinterRepository: CloudPrinterRepository,
) : ViewModel() {

    /**
     * Starts at -1, and a successful confirmRefund sets it to -2; no other code in this class
     * writes it.
     */
    var selectedTabIndex = mutableStateOf(-1)
        private set

    /**
     * Written by initPage; the detail load itself takes the id as a parameter instead of reading
     * this field.
     */
    private var orderId: String = ""

    val selectedTabName = mutableStateOf("Summary")

    var orderDetailState: MutableState<DeliveryOrderDetailModel?> = mutableStateOf(null)
        private set

    /**
     * Holds the running detail load so getDeliveryOrderDetail can cancel it before starting
     * another, which keeps an older response from overwriting a newer one.
     */
    private var refreshJob: Job? = null

    private val isCancelUpcomingDialogShown = mutableStateOf(false)

    private val isRefundDialogShown = mutableStateOf(false)

    /**
     * cancel delivery dialog
     */
    private val isCancelDialogShown = mutableStateOf(false)

    /**
     * Filled by showCancelUpcomingDialog and indexed by cancelUpcomingOrder; an index outside the
     * list makes the cancel return without any message.
     */
    var cancelReasons: List<CancelReasonModel> = emptyList()

    /**
     * Only replaced when the fetched phone is non-empty, so a failed fetch keeps the previous
     * value.
     */
    var servicePhone = ""

    /**
     * Becomes Completed once the detail load finishes, even when the repository returned no
     * detail.
     */
    val loadState = mutableStateOf<LoadState>(LoadState.Loading)

    /**
     * Set to true when printing fails in printOrder or printTag; nothing in this class sets it
     * back to false.
     */
    val printFallbackState = mutableStateOf(false)

    val isPrintEnabled = mutableStateOf(false)

    private val isSubmitting = mutableStateOf(false)

    var platform: String = ""

    var remarkState: MutableState<String> = mutableStateOf("")
        private set

    var shopStatus = mutableStateOf("")
        private set

    val eInvoiceSetting: MutableState<EInvoiceSettingModel?> = mutableStateOf(null)

    val isInvoiceToggleOn = mutableStateOf(false)

    var isEditable: MutableState<Boolean> = mutableStateOf(false)
        private set

    var cancelReason: String = ""

    /**
     * Switched to false when the refund permission check fails; no code here sets it back to true.
     */
    val isPageVisible = mutableStateOf(true)

    @Suppress("PropertyName")
    val refundAllowChannelState: MutableState<RefundAllowChannelModel?> =
        mutableStateOf(null)

    @Suppress("PropertyName")
    val refundNotAllowChannelState: MutableState<RefundNotAllowChannelModel?> =
        mutableStateOf(null)

    /**
     * This flag and refundNotAllowedVisible are only ever set to true here, by checkRefundAllowed
     * or by a refused refund.
     */
    var refundAllowedVisible = mutableStateOf(false)
        private set

    var refundNotAllowedVisible = mutableStateOf(false)
        private set

    /**
     * Set by initPageData from the caller, then overwritten by every detail load from the detail's
     * platform field.
     */
    val isCalrilio = mutableStateOf(false)

    /**
     * The cancel dialog opens only after a non-empty service phone has been stored; a null shop
     * info, a null merchant and an empty phone all show the network error instead.
     */
    fun fetchShopInfo() {
        viewModelScope.launch {
            val servicePhone = veltaLiaRepository.getShopInfo()?.merchant?.servicePhone
            if (servicePhone.isNullOrEmpty()) {
                ToastUtil.showNetworkError()
            } else {
                this@DeliveryOrderDetailViewModel.servicePhone = servicePhone
                isCancelDialogShown.value = true
            }
        }
    }

    fun isInvoicingEnabled(): Boolean {
        // Calrilio orders depend only on the shop's enable flag. Other platforms use the toggle,
        // which also needs the delivery-platform flag.
        return if (isCalrilio.value) {
            (eInvoiceSetting.value?.invoicing_configuration?.enable).orFalse()
        } else {
            // Worked example: with enable true and the delivery-platform flag false, a Calrilio
            // order returns true while any other platform returns false.
            isInvoiceToggleOn.value
        }
    }

    fun initPage(orderId: String, onSuccess: (() -> Unit)? = null) {
        this.orderId = orderId

        // The two fetch helpers launch child coroutines and return at once, so the detail request
        // is not held back by them; onSuccess runs when the detail load finishes.
        viewModelScope.launch {
            shopStatus.value = ShopUtil.getShopName(shopRepository)

            // check refund permission
            fetchRefundPermission()

            // check which channel refund is allowed
            fetchRefundChannels()

            getDeliveryOrderDetail(orderId, onSuccess)
        }
    }

    /**
     * Loads the e-invoice settings and derives the invoice toggle from them; a later detail load
     * can replace the isCalrilio value set here.
     */
    fun initPageData(isCalrilio: Boolean) {
        viewModelScope.launch {
            this@DeliveryOrderDetailViewModel.isCalrilio.value = isCalrilio
            shopStatus.value = ShopUtil.getShopName(shopRepository)

            eInvoiceSetting.value = ShopUtil.loadEInvoiceSetting(shopRepository)

            val eInvoicing = eInvoiceSetting.value?.invoicing_configuration
            val isEnabled = eInvoicing?.enable.orFalse()

            // The toggle is true only when both the enable flag and the delivery-platform flag are
            // true; a missing configuration makes it false.
            this@DeliveryOrderDetailViewModel.isInvoiceToggleOn.value =
                isEnabled && eInvoicing?.support_invoicing_for_delivery_platform_order.orFalse()
        }
    }

    fun isCancelUpcomingDialogShown() = isCancelUpcomingDialogShown.value

    fun isCancelDialogShown() = isCancelDialogShown.value

    fun isRefundDialogShown() = isRefundDialogShown.value

    /**
     * Prints locally first, then always calls the server print; the server call still goes out
     * with an empty order id when no detail is loaded.
     */
    fun printOrder() {
        viewModelScope.launch {
            // Set from inside the printer callbacks: the first when there are no printers, the
            // second when a connection or print fails.
            var isRetryFailed = false
            var isConnectFailed = false

            orderDetailState.value?.let { detail ->
                val receiptType = PrinterHelper.resolveDeliveryReceiptType(
                    "order",
                    detail.platform,
                    detail.deliveryMethod
                )
                val shopId = ShopUtil.getShopId(shopRepository)
                val sendList = printerRepository.getUniversalReceiptPrinters(shopId)

                // Each connected printer gets the order's receipt content from the server and prints
                // it; a failed print counts as a connection failure.
                PrinterHelper.printReceipts(
                    paper_type = receiptType,
                    printerList = sendList,
                    onPrinterEmpty = { isRetryFailed = true },
                    onConnectedFailed = { isConnectFailed = true },
                    onPrint = { _, _, printer, kitchenSetting ->
                        printerRepository.queryContentAndPrint(
                            shopId,
                            detail.orderId,
                            receiptType = receiptType,
                            printerEntity = printer,
                            count = 1,
                            kitchenSetting = kitchenSetting,
                            onFailure = { isConnectFailed = true },
                        )
                    }
                )
            }

            // the result code decides whether the print fallback is shown
            val res = deliveryRepository.printOrder(
                ShopUtil.getShopId(shopRepository),
                orderDetailState.value?.orderId ?: ""
            )
            // Traces: no printers and code 27005 or 15006 shows the fallback; no printers and code
            // 0 shows the success toast; printers present, a connection failure and code 0 shows
            // the success toast; printers present and code 15006 shows the fallback; printers
            // present, no failure and code 27005 shows the success toast.
            val code = res.code
            val is27005 = code == 27005
            val is15006 = code == 15006
            val is0 = code == 0

            if (isRetryFailed && (is27005 || is15006)) {
                printFallbackState.value = true
                return@launch
            }

            if (!isRetryFailed && (isConnectFailed || is15006) && !is0) {
                printFallbackState.value = true
                return@launch
            }

            ToastUtil.showSuccess(R.string.printer_printing)
        }
    }

    /**
     * Does nothing when no detail is loaded; a successful tag print has no visible effect here.
     */
    fun printTag() {
        orderDetailState.value?.let {
            viewModelScope.launch {
                val manager = PrintTagManager(
                    orderRepository = orderRepository,
                    shopRepository = shopRepository,
                    printerRepository = printerRepository,
                    cloudPrinterRepository = cloudPrinterRepository
                )
                manager.printDeliveryTag(
                    orderDetail = it,
                    onPrintFail = { printFallbackState.value = true },
                    onPrintSuccess = {}
                )
            }
        }
    }

    /**
     * The COD flag is read from orderDetailState rather than from the model argument, and a
     * missing payment platform is matched as an empty string.
     */
    fun checkRefundAllowed(model: DeliveryOrderDetailModel) {
        viewModelScope.launch {
            val isNoneOnlineOrder = orderDetailState.value?.is_cod.orFalse()
            val paymentPlatform = model.payment?.platform ?: ""
            // COD orders may refund unless their channel is in the not-allowed list; online orders
            // may refund only if their channel is in the allow list. With both lists still null, a
            // COD order counts as allowed and an online order as not allowed.
            val isMatch = if (isNoneOnlineOrder) {
                !(refundNotAllowChannelState.value?.channel_list?.contains(paymentPlatform).orFalse())
            } else {
                refundAllowChannelState.value?.channel_list?.contains(paymentPlatform).orFalse()
            }

            if (isMatch) {
                refundAllowedVisible.value = true
            } else {
                refundNotAllowedVisible.value = true
            }
        }
    }

    fun setCancelUpcomingDialogShown(show: Boolean) {
        isCancelUpcomingDialogShown.value = show
    }

    fun setCancelDialogShown(show: Boolean) {
        isCancelDialogShown.value = show
    }

    fun setRefundDialogShown(show: Boolean) {
        isRefundDialogShown.value = show
    }

    /**
     * Returns early when either platform guard returns true, and returns without a message when
     * there are no reasons; otherwise it stores the reasons and raises isRefundDialogShown.
     */
    fun showCancelUpcomingDialog() {
        viewModelScope.launch {
            if (beforeUpdateOrder("veltalia")) return@launch

            val platformMerchantId = orderDetailState.value?.platform_merchant_id ?: ""
            if (beforeOperationOrder(
                    Platform.veltalia.name,
                    platformMerchantId
                )
            ) return@launch

            val platformOrderId = orderDetailState.value?.platformOrderId
            if (platformOrderId.isNullOrBlank()) {
                ToastUtil.showFailureIcon(R.string.canceled_failed)
                return@launch
            }

            val reasons = veltaLiaRepository.getOrderCancelReasons(platformOrderId)
            if (reasons.isNullOrEmpty()) {
                return@launch
            }
            cancelReasons = reasons
            setRefundDialogShown(true)
        }
    }

    /**
     * Shows a loading input through ToastState, and that input is cleared after either outcome.
     * The list refresh is sent after the caller's onSuccess has run.
     */
    fun cancelUberOrder(
        orderId: String,
        cancelReason: String,
        cancelCode: Int,
        onSuccess: () -> Unit
    ) {
        viewModelScope.launch {
            ToastState.setInput(StringResourceUtils.getString2(R.string.common_loading))
            val params = mapOf(
                "remark" to cancelReason,
                "cancel_code" to cancelCode
            )
            val result = deliveryRepository.deliveryUpdateStatus(orderId, "cancel", params)
            result.onSuccess {
                ToastState.clearInput()
                ToastState.showToast(StringResourceUtils.getString2(R.string.canceled_successfully))
                onSuccess()
                OrderListRefresher.sendRefresh(true)
            }
            result.onFailure {
                when (it) {
                    is ThirdPartyOrderStatusException -> {
                        // A status error that carries a non-blank message shows that message; any
                        // other failure shows the generic cancel-failed text.
                        if (!it.msg.isNullOrBlank()) {
                            ToastState.showToast(it.msg)
                        } else {
                            ToastState.showToast(StringResourceUtils.getString2(R.string.canceled_failed))
                        }
                    }

                    else -> {
                        ToastState.showToast(StringResourceUtils.getString2(R.string.canceled_failed))
                    }
                }
            }
            ToastState.clearInput()
        }
    }

    /**
     * A successful urge reruns all of initPage, so the shop name, permission check, channel lists
     * and detail are all fetched again.
     */
    fun urge() {
        viewModelScope.launch {
            val result = orderRepository.orderUrgeOnline(
                ShopUtil.getShopId(shopRepository),
                orderDetailState.value?.orderId ?: ""
            )
            result.onSuccess {
                initPage(orderDetailState.value?.orderId ?: "")
                ToastUtil.showSuccess(R.string.common_success)
            }
            result.onFailure {
                ToastUtil.showFailureIcon(R.string.common_fail)
            }
        }
    }

    /**
     * Picks the reason by index from cancelReasons; a null code is sent as 0 and a null reason as
     * an empty string.
     */
    fun cancelUpcomingOrder(index: Int) {
        viewModelScope.launch {
            if (beforeUpdateOrder("veltalia")) return@launch

            val platformOrderId = orderDetailState.value?.platformOrderId
            if (platformOrderId.isNullOrBlank()) {
                ToastUtil.showFailureIcon(R.string.canceled_failed)
                return@launch
            }

            val cancelReason = cancelReasons.getOrNull(index) ?: return@launch

            val result = veltaLiaRepository.cancelUpcomingOrder(
                cancelReason.cancelCode ?: 0,
                cancelReason.cancelReason ?: "",
                platformOrderId
            )
            // On success it closes the dialog and pushes the platform's refreshed detail; on
            // failure the dialog stays open.
            if (result.isSuccess) {
                ToastUtil.showSuccess(R.string.canceled_successfully)
                setRefundDialogShown(false)
                veltaLiaRepository.getOrderDetailAndPush(
                    OrderIdModel(platformOrderId, 0, true)
                )
            } else {
                ToastUtil.showFailureIcon(R.string.canceled_failed)
            }
        }
    }

    /**
     * On success it refreshes the order list, reloads the detail, sets the tab index to -2 and
     * emits the history refresh event.
     */
    fun confirmRefund(model: DeliveryOrderDetailModel) {
        viewModelScope.launch {
            ToastUtil.showLoading()
            val result = deliveryRepository.deliveryOrderRefund(
                model.orderId,
                ShopUtil.getShopId(shopRepository)
            )
            result.onSuccess {
                OrderListRefresher.sendRefresh(true)
                getDeliveryOrderDetail(orderDetailState.value?.orderId ?: "")
                selectedTabIndex.value = -2
                HistoryRefreshEvents.emitRefreshOnlineHistoryListDetail()
                ToastUtil.showSuccess(R.string.common_success)
            }
            result.onFailure {
                // A refund the platform does not allow raises the not-allowed flag; every other
                // error shows the same failure toast.
                when (it) {
                    is OnlineOrderNotAllowRefundException -> {
                        refundNotAllowedVisible.value = true
                    }

                    is OnlineOrderRefundErrorException -> {
                        ToastUtil.showFailureIcon(R.string.common_fail)
                    }

                    else -> {
                        ToastUtil.showFailureIcon(R.string.common_fail)
                    }
                }
            }
        }
    }

    /**
     * Cancels any running load before starting a new one, so only the latest call can write the
     * state and call onSuccess.
     */
    fun getDeliveryOrderDetail(orderId: String, onSuccess: (() -> Unit)? = null) {
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            orderDetailState.value = deliveryRepository.getDeliveryOrderDetail(orderId)

            isCalrilio.value = orderDetailState.value?.platform == "calrilio"

            // A null detail skips the platform sync entirely; the load is still marked Completed.
            orderDetailState.value?.let { detail ->
                if (detail.platform == "veltalia") {
                    // The sync runs only when the guard returns false; when it returns true the
                    // local detail is kept as loaded.
                    if (!beforeUpdateOrder(
                            "veltalia",
                            true
                        )
                    ) {
                        veltaLiaRepository.getOrderDetailAndPush(
                            OrderIdModel(
                                detail.platformOrderId,
                                0,
                                true
                            )
                        )
                    }
                } else if (detail.platform == "shopeefood") {
                    if (!beforeUpdateOrder(
                            "shopeefood",
                            true
                        )
                    ) {
                        // The Shopee sync pushes the platform's detail. An empty response skips the
                        // sync and shows no error.
                        val response = requestShopee<String>(true) {
                            shopeeFoodRepository.getOrderDetail(detail.platformOrderId)
                        }
                        if (response.isNotEmpty()) {
                            shopeeFoodRepository.pushShopeeFoodOrderDetail(
                                OrderIdModel(
                                    detail.platformOrderId,
                                    0,
                                    true
                                ), response
                            )
                        }
                    }
                }
            }

            loadState.value = LoadState.Completed
            onSuccess?.invoke()
        }
    }

    /**
     * Both lists are requested one after the other in a single coroutine, and the allow-list state
     * object is logged afterwards.
     */
    private fun fetchRefundChannels() {
        viewModelScope.launch {
            // The detail may not be loaded yet, so both lists are fetched.
            refundAllowChannelState.value = deliveryRepository.getRefundAllowChannelList()
            refundNotAllowChannelState.value =
                deliveryRepository.getCODRefundAllowChannelList()
            AppLogger.log(refundAllowChannelState)
        }
    }

    /**
     * Only hides the page; a granted permission leaves isPageVisible unchanged.
     */
    private fun fetchRefundPermission() {
        viewModelScope.launch {
            if (!UserPermissionUtil.checkPermission("refund")) {
                isPageVisible.value = false
            }
        }
    }
}
