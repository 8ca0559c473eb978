/*
 * Backs an order detail screen, building on state inherited from OrderBaseViewModel. initData
 * clears that state, fills it from the navigation arguments and the logged-in user, then loads the
 * order and related data, all inside one coroutine so the steps run in the order written.
 * printKitchenReceipt submits a kitchen print with up to three attempts and, on success, may also
 * print a preparation ticket. hasFeesOrTaxes reads the loaded orderDetail. The lateinit
 * MutableState fields throw if read before they are assigned, so they must be set before printing
 * or the fee check uses them.
 */
package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.model.PreparationPrintModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.ext.isFeeV2
import com.fensaren.data.order.model.detail_v2.ext.isGiftCardOrder
import com.fensaren.data.user.model.getRoleName
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import reporting.ErrorReporter
import app.common.util.ToastUtil

class OrderDetailViewModel : OrderBaseViewModel() {

    // --- State ---

    /** 当前订单详情 */
    lateinit var orderDetail: MutableState<OrderDetailModel?>

    /** 订单栏当前子类型，打印时作为 subType 提交 */
    lateinit var orderBarTab: MutableState<String>

    lateinit var expandedState: MutableState<Boolean>

    /** 初始化时传入的列表，每次初始化都会先清空 */
    val selectedIdList: MutableList<String> = mutableListOf()

    var targetPosition: Int? = null

    var onFinishAction: (() -> Unit)? = null

    // --- Init ---

    /**
     * 初始化订单详情页数据，并依次加载页面各部分内容
     */
    fun initData(
        id: String,
        status: String,
        tableId: String,
        tableNum: String,
        pickUpCode: String,
        isEditable: Boolean,
        type: String,
        origin: String,
        idList: ArrayList<String>?,
        orderNote: String?,
        guestName: String?,
        customer: CustomerModel?
    ) {
        viewModelScope.launch {
            // Runs before any assignment below, so its reset cannot overwrite the values written
            // for this order.
            resetState()
            val shopName = shopRepository.getShopName()
            // A null shop name leaves shopNameState unchanged rather than blanking it.
            if (shopName != null) {
                shopNameState.value = shopName
            }
            orderId.value = id
            // An empty type or origin keeps the current state value instead of storing an empty
            // string.
            if (type.isNotEmpty()) {
                orderTypeState.value = type
            }
            if (origin.isNotEmpty()) {
                orderOriginState.value = origin
            }
            setupTabs()

            // 获取当前登录用户，作为操作人信息
            currentUser = userInfoLoader.loadUserInfo()?.user
            // With no loaded user, the operator name becomes empty, and getRoleName receives the
            // nullable currentUser as is.
            operatorNameState.value = currentUser?.nickname.orEmpty()
            operatorRoleState.value = currentUser.getRoleName()

            orderStatusState.value = status
            // Clearing first keeps ids from an earlier initData call from piling up; a null idList
            // leaves the list empty.
            selectedIdList.clear()
            if (idList != null) {
                selectedIdList.addAll(idList)
            }
            tableNumState.value = tableNum
            pickUpCodeState.value = pickUpCode
            updateTableId(tableId)
            editableState.value = isEditable
            // A null note or guest name is stored as an empty string.
            updateOrderNote(orderNote ?: "")
            guestNameState.value = guestName ?: ""

            // These loads start only after every state value above is set; the customer is bound
            // last, and only when one was passed.
            fetchOrderDetail()
            notifyOrderChanged()
            fetchOrderLogs()
            fetchPaymentMethods()
            fetchPrinterConfig()
            observeOrderUpdates()
            if (customer != null) {
                bindCustomer(customer, true)
            }
        }
    }

    // --- Printing ---

    /**
     * 发送后厨小票打印（含重试机制）
     *
     * 流程：
     * 1. 构建 OrderPrintModel 数据对象
     * 2. 未开启打印检查或为礼品卡订单时直接返回
     * 3. 调用 printOrder() 提交打印请求，失败最多重试 3 次，每次间隔 500ms
     * 4. 成功后根据 printTypes 触发备餐单打印并上报埋点
     * 5. 全部失败则上报埋点并提示用户
     */
    fun printKitchenReceipt() {
        // 线上订单（origin 为 applet 或 online_ordering）使用"接单"打印策略，其余为"新单自动确认"
        val isDelivery = orderDetail.value?.origin in listOf("applet", "online_ordering")
        // For example, origin "applet" gives "online" with "accept_online_order", while a null or
        // any other origin gives "in_store" with "new_order_auto_confirm".
        val orderSource = if (isDelivery) "online" else "in_store"
        val printCondition = if (isDelivery) {
            "accept_online_order"
        } else {
            "new_order_auto_confirm"
        }

        // 构建打印参数
        val orderPrintModel = OrderPrintModel().apply {
            // Each field falls back to an empty string when the detail or its nested objects are
            // not loaded.
            this.orderId = orderDetail.value?.orderId.orEmpty()
            this.orderType = orderSource
            this.subType = orderBarTab.value
            this.tableId = orderDetail.value?.table?.table_id.orEmpty()
            this.subOrderId = ""
            this.labelExtendId = ""
            this.operatorId = orderDetail.value?.user?.user_id.orEmpty()
            this.orderSource = orderDetail.value?.origin.orEmpty()
        }

        viewModelScope.launch {
            // --- 未开启检查或为礼品卡订单时不打印 ---
            if (!shouldCheckGiftCardFirst() || orderDetail.value?.isGiftCardOrder() == true) {
                return@launch
            }

            // --- 重试机制：最多 3 次，间隔 500ms ---
            var retryCount = 0
            val maxRetries = 3
            var printResult: Result<Any?>? = null

            // Attempt one has no delay, and each later attempt waits 500 ms. If all three fail,
            // the attempts run at roughly 0, 500 and 1000 ms and retryCount ends at 3. A success
            // on the second attempt breaks with retryCount 1, which is the value logged.
            do {
                if (retryCount > 0) {
                    delay(500)
                }
                // The request uses orderId.value and the coarse "online"/"in_store" source, not
                // the fields of orderPrintModel.
                printResult = orderRepository.printOrder(
                    ShopUtil.getShopId(shopRepository),
                    orderId.value,
                    orderSource
                )
                if (printResult.isSuccess) {
                    break
                }
                retryCount++
            } while (retryCount < maxRetries)

            // The do-while always assigns printResult at least once, so only isSuccess decides the
            // branch.
            if (printResult != null && printResult.isSuccess) {
                // --- 打印成功 ---
                setPrintPending(false)

                // 检查是否需要根据打印策略额外触发备餐单打印
                val printTypes = ShopUtil.getReceiptsToPrint(shopRepository, orderPrintModel.orderSource, printCondition)
                if (printTypes.contains("preparation")) {
                    // The preparation model copies every field from orderPrintModel and adds
                    // printCondition.
                    val beiFanModel = PreparationPrintModel(
                        orderPrintModel.orderId,
                        orderPrintModel.orderType,
                        orderPrintModel.subType,
                        orderPrintModel.tableId,
                        orderPrintModel.subOrderId,
                        labelExtendId = orderPrintModel.labelExtendId,
                        operatorId = orderPrintModel.operatorId,
                        orderSource = orderPrintModel.orderSource,
                        printCondition = printCondition
                    )
                    ShopUtil.autoPrintOrder(shopRepository, printCondition, null, labelPrintModel = beiFanModel)
                }

                // Runs only after a successful print, once any preparation print has been
                // submitted.
                notifyOrderChanged()

                // 上报打印成功埋点
                ErrorReporter.report(
                    event = "Print",
                    data = mapOf(
                        "func" to "sendKitchenReceiptPrint",
                        "msg" to "sendKitchenReceiptPrint success",
                        "orderId" to orderId.value,
                        "orderType" to orderSource,
                        "retryCount" to retryCount
                    ),
                    upload = true
                )
            } else {
                // --- 打印最终失败 ---
                val errorMsg = printResult?.exceptionOrNull()?.message ?: "Unknown error"
                val analyticsExtra = mutableMapOf<String, Any?>(
                    "func" to "sendKitchenReceiptPrint",
                    "msg" to "sendKitchenReceiptPrint failed after ${maxRetries} retries",
                    "exception" to errorMsg,
                    "orderId" to orderId.value
                )
                // These entries are added only on failure, so the exception event carries more
                // context than the success event.
                analyticsExtra["shopId"] = ShopUtil.getShopId(shopRepository)
                analyticsExtra["orderType"] = orderSource
                analyticsExtra["printCondition"] = printCondition

                ErrorReporter.report(
                    event = "Exception",
                    data = analyticsExtra,
                    upload = true
                )

                // Shown only after all attempts fail, following the exception event.
                ToastUtil.showPlainRes(R.string.order_kitchen_receipt_print_failed)
            }
        }
    }

    // --- Fees & Taxes ---

    /**
     * 判断当前订单是否包含手续费或税费
     *
     * 依次检查：
     * 1. fare.additional_costs 中的杂费项
     * 2. payment.offline_payment.unpaid_service_fee.tax（线下未收手续费中的税）
     * 3. fare.service_fee > 0（订单级手续费）
     * 4. fare.package_fee > 0（包装费）
     * 5. fare.taxes / fare.dishes_taxes（税明细）
     */
    fun hasFeesOrTaxes(): Boolean {
        // A null detail makes every check below false, so the result is false.
        val state = orderDetail.value
        // 税明细（fee_v2 / fee_v1 分别存放在不同字段）
        val taxesList = if (state?.isFeeV2() == true) {
            state.fare?.taxes
        } else {
            state?.fare?.dishes_taxes
        }
        // 1. 杂费明细（additional_costs）
        val fareAdditionalCosts = state?.fare?.additional_costs
        // Any non-empty additional_costs list counts, whatever its amounts.
        val hasAndCosts = state != null
                && state.fare != null
                && !fareAdditionalCosts.isNullOrEmpty()
        if (hasAndCosts) return true

        // 2. 未付手续费中的税（offline_payment）
        val offlineTax = state?.payment?.offline_payment?.unpaid_service_fee?.tax
        // Any non-null tax object counts, even one whose amount may be zero.
        if (offlineTax != null) return true

        // 3. 订单级服务费 / 4. package fee
        val serviceFeeAmount = state?.fare?.service_fee?.amount ?: 0L
        // A missing service fee amount is treated as 0L, and only a strictly positive amount
        // counts; the package fee follows the same rule.
        if (serviceFeeAmount > 0) return true
        val packageFeeValue = state?.fare?.package_fee ?: 0L
        if (packageFeeValue > 0) return true

        // 5. 税明细（最后兜底）
        return !taxesList.isNullOrEmpty()
    }
}
