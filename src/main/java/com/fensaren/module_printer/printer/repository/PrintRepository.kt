/*
 * Sends print requests for a shop through PrinterApi: submitting a print order, listing offline
 * printers, querying a print receipt and updating printer settings. Each method first checks
 * device connectivity. When offline, it throws an HttpException built by ErrorFactory so that this
 * takes the same catch path as a failed call. Any Throwable is converted with ApiException.from,
 * passed to ApiExceptionHandler.handleApiError and turned back into a response with toResponse, so
 * the methods return a model rather than rethrowing. Only printOrder is public and switches to
 * Dispatchers.IO itself; the private helpers run in the caller's coroutine context.
 */
package com.fensaren.module_printer.printer.repository

import app.printer.api.PrinterApi
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_printer.printer.model.OfflinePrinterModel
import com.fensaren.module_printer.printer.model.PrintReceiptModel
import error.ApiExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.lifecycle.StateHolderBase
import http.ErrorFactory
import retrofit2.HttpException

class PrintRepository(private val printApi: PrinterApi) : StateHolderBase() {

    /**
     * Returns only the code field of the response, whether it came from the API or from the
     * converted exception, so the caller gets no body. paperTypeList defaults to a single
     * "customer" entry, and passing null or an empty list leaves paper_type_list out of the
     * request.
     */
    suspend fun printOrder(
        shopId: String,
        orderId: String? = null,
        subOrderId: String? = null,
        extendId: String? = null,
        orderLevel: String? = null,
        paperTypeList: List<String>? = listOf("customer")
    ): Int {
        val params = mutableMapOf<String, Any?>(
            "shop_id" to shopId,
        )

        // Null or blank optional values are omitted rather than sent as empty strings; for
        // example, orderId = " " adds no order_id key.
        orderId?.takeIf { it.isNotBlank() }?.let {
            params["order_id"] = it
        }
        subOrderId?.takeIf { it.isNotBlank() }?.let {
            params["sub_order_id"] = it
        }
        extendId?.takeIf { it.isNotBlank() }?.let {
            params["extend_id"] = it
        }
        orderLevel?.takeIf { it.isNotBlank() }?.let {
            params["order_level"] = it
        }
        paperTypeList?.takeIf { it.isNotEmpty() }?.let {
            params["paper_type_list"] = it
        }

        return withContext(Dispatchers.IO) {
            try {
                // When NetworkUtils.isConnected() is false, the API is never called. The thrown
                // HttpException takes the same catch path as a failed request.
                if (!NetworkUtils.isConnected()) {
                    val ioException = HttpException(ErrorFactory.create(-1, null))
                    throw ioException
                } else {
                    printApi.submitPrintOrder(params = params)
                }
            } catch (ex: Throwable) {
                ex.printStackTrace()
                val cat = ApiException.from(ex)
                // The toast flag is fixed to true here, while the private helpers let the caller
                // choose it through showToast.
                ApiExceptionHandler.handleApiError(cat, true)
                cat.toResponse()
            }
        }.code
    }

    /**
     * params is forwarded unchanged to queryOfflinePrinters; showToast only affects how a failure
     * is reported.
     */
    private suspend fun offlineCloudPrinterList(
        showToast: Boolean,
        params: MutableMap<String, Any?>
    ): BaseModel<BaseListModel<OfflinePrinterModel>> {
        return try {
            if (!NetworkUtils.isConnected()) {
                val ioException = HttpException(ErrorFactory.create(-1, null))
                throw ioException
            } else {
                printApi.queryOfflinePrinters(params)
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
            val cat = ApiException.from(ex)
            ApiExceptionHandler.handleApiError(cat, showToast)
            cat.toResponse()
        }
    }

    private suspend fun queryPrintReceiptWithErrorHandling(
        showToast: Boolean,
        params: MutableMap<String, Any?>
    ): BaseModel<PrintReceiptModel> {
        return try {
            if (!NetworkUtils.isConnected()) {
                val ioException = HttpException(ErrorFactory.create(-1, null))
                throw ioException
            } else {
                printApi.queryPrintReceipt(params)
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
            val cat = ApiException.from(ex)
            ApiExceptionHandler.handleApiError(cat, showToast)
            cat.toResponse()
        }

    }

    private suspend fun updatePrinterSettingWithErrorHandling(
        showToast: Boolean,
        params: MutableMap<String, Any?>
    ): BaseModel<Any> {
        return try {
            if (!NetworkUtils.isConnected()) {
                val ioException = HttpException(ErrorFactory.create(-1, null))
                throw ioException
            } else {
                printApi.updatePrintSetting(params)
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
            val cat = ApiException.from(ex)
            ApiExceptionHandler.handleApiError(cat, showToast)
            cat.toResponse()
        }
    }

}
