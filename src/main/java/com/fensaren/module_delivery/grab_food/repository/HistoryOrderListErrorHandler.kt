/*
 * Requests daily reports from the VeltaLia API for one page, with the page index and size captured
 * at construction so the object can be invoked with no arguments. A success is wrapped with code
 * 200. A failure, offline included, is converted, reported and returned in the same way as in the
 * cancel-reasons handler.
 */
package com.fensaren.module_delivery.grab_food.repository

import app.veltalia.net.VeltaLiaErrorHandler
import app.utils.DateTimeUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import retrofit2.HttpException
import http.ErrorFactory

internal class HistoryOrderListErrorHandler(
    private val showToast: Boolean,
    private val repository: VeltaLiaRepository,
    private val pageIndex: Int,
    private val pageSize: Int
) : suspend () -> VeltaLiaBaseModel<String> {
    override suspend fun invoke(): VeltaLiaBaseModel<String> {
        try {
            // Offline state is reported as an HTTP failure
            if (!NetworkUtils.isConnected())
                throw HttpException(
                    ErrorFactory.create(-1, null)
                )
            // The date argument is formatted afresh on each invocation, not when the handler is
            // created.
            return VeltaLiaBaseModel(200, data = repository.veltaLiaApi.getDailyReports(pageIndex, pageSize, DateTimeUtils.formatYesterdayUtc()))
        } catch (e: Throwable) {
            e.printStackTrace()
            val exception = VeltaLiaApiException.fromThrowable(e)
            VeltaLiaErrorHandler.handleError(exception, showToast)
            return exception.toResponse()
        }
    }
}
