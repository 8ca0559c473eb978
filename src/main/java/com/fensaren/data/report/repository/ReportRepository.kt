package com.fensaren.data.report.repository

import android.content.Context
import com.fensaren.data.report.model.EndOfDayReportPageModel
import com.fensaren.data.report.model.EndOfDayStatusModel
import com.fensaren.data.report.model.ReportPrintDataV3Model
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import reportapi.ReportApi
import retrofit2.HttpException

/**
 * Wraps ReportApi. The request helpers in this package (ReportRepository*.kt) extend it through
 * reportApi(); the methods here run on Dispatchers.IO and return a Result: code 0 with data is
 * success, any other answer a CommonApiException, and a failed call its ApiException (a 401 also
 * invalidates the token, as in the helpers).
 */
class ReportRepository(
    private val context: Context,
    private val reportApi: ReportApi,
) {
    /**
     * The report API, for the request helpers that extend this repository.
     */
    fun reportApi(): ReportApi = reportApi

    /**
     * The end-of-day settlement state of the shop; with a bizId, that of the settlement it names.
     */
    suspend fun getEndOfDayStatus(shopId: String, bizId: String = ""): Result<EndOfDayStatusModel> {
        val reqMap = mutableMapOf<String, Any?>("shop_id" to shopId)
        if (bizId.isNotEmpty()) {
            reqMap["biz_id"] = bizId
        }
        return request { reportApi.getEndOfDayStatus(reqMap) }
    }

    /**
     * The report pages of the shop for the given report types (see ReportTypes.allTypes).
     */
    suspend fun fetchShopReports(shopId: String, reportTypes: List<String>): Result<List<EndOfDayReportPageModel>> {
        val reqMap = mapOf<String, Any?>(
            "shop_id" to shopId,
            "report_types" to reportTypes
        )
        return request { reportApi.getReportPages(reqMap) }
    }

    /**
     * The given pages filled with the records of the given shifts.
     */
    suspend fun getShiftReportPages(
        shopId: String,
        pages: List<EndOfDayReportPageModel>,
        shiftIds: List<String>
    ): Result<List<EndOfDayReportPageModel>> {
        val reqMap = mapOf<String, Any?>(
            "shop_id" to shopId,
            "page_id_list" to pages.map { it.page_id },
            "shift_id_list" to shiftIds
        )
        return request { reportApi.getShiftReportPages(reqMap) }
    }

    /**
     * The data of the requested report types for the shop between startTime and endTime, as the
     * V3 report print templates read it.
     */
    suspend fun getReportPrintData(
        shopId: String,
        startTime: Long,
        endTime: Long,
        reportTypes: List<String>
    ): Result<ReportPrintDataV3Model> {
        val reqMap = mapOf<String, Any?>(
            "shop_id" to shopId,
            "start_time" to startTime,
            "end_time" to endTime,
            "report_types" to reportTypes
        )
        return request { reportApi.getReportPrintData(reqMap) }
    }

    private suspend fun <T> request(call: suspend () -> BaseModel<T>): Result<T> {
        val baseModel = try {
            withContext(Dispatchers.IO) { call() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            return Result.failure(ApiException.from(e))
        }
        val data = baseModel.data
        if (baseModel.code == 0 && data != null) {
            return Result.success(data)
        }
        return Result.failure(CommonApiException(baseModel.msg))
    }
}
