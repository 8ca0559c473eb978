/*
 * Keeps shop settings in process-wide mutable fields and queues automatic print jobs for orders.
 * autoPrintOrder first handles an optional label model, queuing a preparation job and printing its
 * label. It then resolves the order's receipt types for the given condition, drops excluded types
 * and sends one job per remaining type to WebSocketHub.retryPrintChannel. Each send outcome goes
 * to ErrorReporter. loadPinLoginSupport fills and reuses the pinLoginSupport cache.
 */
package com.fensaren.module_common.utils

import com.fensaren.data.change_schedule.model.AttendanceComprehensiveSettingModel
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.model.PreparationPrintModel
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.PinLoginSupportModel
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOrgSettingModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopSupplierManageModel
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.ws.WebSocketHub
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import app.printer.PrinterSettings
import app.printer.TicketIdGenerator
import report.ErrorReporter

object ShopUtil {
    /**
     * Shared caches; within this object only pinLoginSupport is written, by loadPinLoginSupport.
     */
    var shopModelItem: ShopModelItem? = null
    var shopSetting: ShopSettingModel? = null
    var paymentConfiguration: PaymentConfigurationModel? = null
    var supplierManage: ShopSupplierManageModel? = null
    var shiftSetting: ShiftSettingModel? = null
    var shopOrgSetting: ShopOrgSettingModel? = null
    var attendanceSetting: AttendanceComprehensiveSettingModel? = null
    var pinLoginSupport: PinLoginSupportModel? = null
    var onlineOrderStatusSetting: OnlineOrderStatusSettingModel? = null
    var smsSetting: SmsSettingModel? = null
    var shopFullSetting: ShopFullSettingModel? = null
    /**
     * Created with no replay or buffer, so emit suspends until every subscriber has received the
     * value, and a value emitted with no subscribers is lost.
     */
    val eventFlow = MutableSharedFlow<Any?>()
    /**
     * Returns the order's filtered receipt types, or an empty list when printing is disabled or
     * orderModel is null; types handled through labelPrintModel are never part of the result.
     */
    suspend fun autoPrintOrder(
        repository: ShopRepository,
        printCondition: String,
        orderModel: OrderPrintModel?,
        printDelay: Long = 0,
        receiptTypeByCondition: List<String>? = emptyList(),
        labelPrintModel: PreparationPrintModel? = null
    ): List<String> {

        if (!PrinterSettings.isPrinterEnabled()) return emptyList()

        // Runs whether or not orderModel is null, so a label-only call still prints.
        labelPrintModel?.let {
            val receiptTypes =
                getReceiptTypeByCondition( repository,labelPrintModel.orderSource, labelPrintModel.printCondition)
            // Only a "preparation" type queues a job here, and that string becomes its printType.
            receiptTypes.firstOrNull { it == "preparation" }?.let {
                // 自动打印出品单
                val customData = buildCustomData(
                    labelPrintModel.orderId,
                    labelPrintModel.orderType,
                    labelPrintModel.subType,
                    labelPrintModel.printCondition,
                    labelPrintModel.tableId,
                    labelPrintModel.operatorId
                )
                val printId = TicketIdGenerator.generateCode1111()
                val reTryJob = customData.copy(
                    subOrderId = labelPrintModel.subOrderId,
                    printId = printId,
                    printType = it
                )
                // trySend does not suspend; if the channel cannot accept the job it is dropped,
                // and only the report records false.
                val sent = WebSocketHub.retryPrintChannel.trySend(reTryJob).isSuccess

                ErrorReporter.report(
                    tag = "Print",
                    message = mapOf("func" to "orderAutoPrint_1", "msg" to "retryPrintChannel.trySend($sent)", "customData" to reTryJob)
                )
            }
            // A blank labelExtendId falls back to the sub-order id, e.g. "" with subOrderId "S1"
            // gives "S1".
            val labelId =
                if (labelPrintModel.labelExtendId.isBlank()) labelPrintModel.subOrderId else labelPrintModel.labelExtendId
            // 自动打标签
            printOrderLabel(
                repository = repository,
                printCondition =  labelPrintModel.printCondition,
                orderId =  labelPrintModel.orderId,
                orderType =  labelPrintModel.orderType,
                subType =  labelPrintModel.subType,
                tableId =  labelPrintModel.tableId,
                operatorId =  labelPrintModel.operatorId,
                labelExtendId =  labelId
            )
        }


        if (orderModel == null) return emptyList()
        val receiptTypes = getReceiptTypeByCondition(
            repository,
            orderModel.orderSource,
            printCondition
        )
        // A null or empty list leaves the types unchanged; otherwise every listed type is removed,
        // e.g. [order, preparation, checkout] minus [checkout] gives [order, preparation].
        val filteredTypes = receiptTypeByCondition?.let { whiteList ->
            if (whiteList.isNotEmpty()) {
                receiptTypes.filterNot {
                    whiteList.contains(it)
                }
            } else {
                receiptTypes
            }
        } ?: receiptTypes

        // 是否需要打印出品面板
        val printPreparation = filteredTypes.contains("preparation") && shouldPrintPreparation( repository,printCondition)

        // Reports and returns the empty list when no type remains.
        if (!printPreparation && filteredTypes.isEmpty()) {
            ErrorReporter.report(
                tag = "AutoPrintEmpty",
                message = mapOf("func" to "orderAutoPrint", "msg" to "getReceiptTypeByCondition is empty! nothing to Print", "printCondition" to printCondition)
            )
            return filteredTypes
        }

        val customData = buildCustomData(
            orderModel.orderId,
            orderModel.orderType,
            orderModel.subType,
            printCondition,
            orderModel.tableId,
            orderModel.operatorId
        )

        // The label is printed before any receipt job is queued.
        if (printPreparation) {
            val labelId =
                if (orderModel.labelExtendId.isBlank()) orderModel.subOrderId else orderModel.labelExtendId
            printOrderLabel(
                repository = repository,
                printCondition = printCondition,
                orderId = orderModel.orderId,
                orderType = orderModel.orderType,
                subType =  orderModel.subType,
                tableId = orderModel.tableId,
                operatorId = orderModel.operatorId,
                labelExtendId = labelId
            )
        }

        filteredTypes.forEachIndexed { index, receiptType ->
            val printId = TicketIdGenerator.generateCode1111()
            // Picks the id each job refers to: preparation uses subOrderId, order uses it except
            // under cancel_product, refund-style types and checkout use extendId, and anything
            // else gets an empty id.
            val scopedSubOrderId = when (receiptType) {
                "preparation" -> orderModel.subOrderId
                "order" -> if (printCondition == "cancel_product") "" else orderModel.subOrderId
                "food_back", "refund", "remove_dish_receipt", "unrelated_refund", "checkout" -> orderModel.extendId
                else -> ""
            }
            val reTryJob = customData.copy(
                subOrderId = scopedSubOrderId,
                printId = printId,
                printType = receiptType
            )
            val sent = WebSocketHub.retryPrintChannel.trySend(reTryJob).isSuccess

            ErrorReporter.report(
                tag = "Print",
                message = mapOf("func" to "orderAutoPrint", "msg" to "retryPrintChannel.trySend($sent)", "customData" to reTryJob)
            )
            // printDelay is in seconds and applies only between jobs, e.g. printDelay 2 with three
            // types gives two 2000 ms pauses and none after the last.
            if (printDelay > 0 && index < filteredTypes.size - 1) {
                delay((1000 * printDelay).toDuration(DurationUnit.MILLISECONDS))
            }
        }

        return filteredTypes
    }


    /**
     * With useCache set, a cached value returns without a fetch; both flags are also passed to the
     * repository.
     */
    suspend fun loadPinLoginSupport(shopId: String,repository: ShopRepository,useCache:Boolean=true,allowFallback: Boolean =true):PinLoginSupportModel? {
        if (useCache){
            pinLoginSupport?.let {
                return it
            }
        }

        var loadedFromApi = false
        val result = repository.fetchPinLoginSupport(shopId, useCache, allowFallback)
        result.onSuccess { isSupport ->
            pinLoginSupport = pinLoginSupport?.apply {
                is_support = isSupport
            }?: PinLoginSupportModel(isSupport)
            loadedFromApi = true
        }
        // A failure is only printed, never rethrown.
        result.exceptionOrNull()?.printStackTrace()
        // After a failed fetch with allowFallback, returns whatever is cached, which may be stale
        // or null; without allowFallback a failure yields null.
        if (loadedFromApi || allowFallback){
            return pinLoginSupport
        }
        return null
    }

}
