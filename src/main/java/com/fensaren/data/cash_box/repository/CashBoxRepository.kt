/*
 * Wraps the cash drawer API in suspend calls that run on the IO dispatcher and turn thrown network
 * errors into a response object, so callers get a Result or a BaseModel rather than an exception.
 * Each request method takes the same path: it runs the API call inside runCatching, prints the
 * stack trace on failure, drops the stored token when the server answered HTTP 401, and converts
 * the throwable through ApiException into a response. In the Result-returning calls, code 0 then
 * means success. Record lists are paged through a Pager whose sources all share the caller's query
 * map.
 */
package com.fensaren.data.cash_box.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.blankj.utilcode.util.Utils
import preference.PreferenceStore
import app.cashdrawer.api.CashDrawerApi
import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.cash_box.model.CashOperationModel
import com.fensaren.data.cash_box.model.CashRecordList
import com.fensaren.data.cash_box.model.ClerkListModel
import com.fensaren.data.cash_box.model.PayInOutOptionList
import com.fensaren.data.cash_box.model.PayInOutOptionModel
import com.fensaren.data.cash_box.paging_source.CashBoxListPagingSource
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class CashBoxRepository(private val cashBoxApi: CashDrawerApi) {

    suspend fun getCashDrawerOperationSetting(shopId: String): Result<PayInOutOptionModel> {
        val response = withContext(Dispatchers.IO) {
            runCatching { cashBoxApi.getOperationSetting(shopId) }
                .getOrElse {
                    it.printStackTrace()
                    // The 401 check runs before the conversion, so an expired session still clears
                    // the token even though the caller only sees a generic failure.
                    if (it is HttpException && it.code() == 401) {
                        TokenManager.invalidateToken()
                    }
                    ApiException.from(it).toResponse()
                }
        }
        // Any non-zero code collapses to a bare CommonApiException, including one built from a
        // caught exception, so the server's message is not passed on.
        return when (response.code) {
            0 -> Result.success(response.data!!)
            else -> Result.failure(CommonApiException())
        }
    }

    fun getCashRecordPages(
        queryParams: MutableMap<String, Any>,
        onRefresh: (CashOperationModel) -> Unit
    ): Flow<PagingData<CashRecordList>> {
        // queryParams must hold "page_size" as an Int; a missing key or another type throws here,
        // before paging starts. The same size goes to both the PagingConfig and the source.
        val pageSize = queryParams["page_size"] as Int
        return Pager(
            config = PagingConfig(
                pageSize = pageSize,
            ),
            pagingSourceFactory = {
                CashBoxListPagingSource(
                    cashBoxApi = cashBoxApi,
                    queryParams = queryParams,
                    pageSize = pageSize,
                    onRefresh = onRefresh
                )
            },

            ).flow
    }

    suspend fun getClerkList(shopId: String): Result<ClerkListModel> {
        val response = withContext(Dispatchers.IO) {
            runCatching { cashBoxApi.queryClerks(shopId) }
                .getOrElse {
                    it.printStackTrace()
                    if (it is HttpException && it.code() == 401) {
                        TokenManager.invalidateToken()
                    }
                    ApiException.from(it).toResponse()
                }
        }
        return when (response.code) {
            0 -> Result.success(response.data!!)
            else -> Result.failure(CommonApiException())
        }
    }

    suspend fun openCashBox(shopId: String): Result<Boolean> {
        val paramsMap = mapOf(
            "shop_id" to shopId,
        )
        val response = withContext(Dispatchers.IO) {
            // Only shop_id is sent; on code 0 the result is true and the response data is not
            // read.
            runCatching { cashBoxApi.openCloudPrinterBox(paramsMap) }
                .getOrElse {
                    it.printStackTrace()
                    if (it is HttpException && it.code() == 401) {
                        TokenManager.invalidateToken()
                    }
                    ApiException.from(it).toResponse()
                }
        }
        return when (response.code) {
            0 -> Result.success(true)
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * Puts the cash box back in the state of a new device once the local data was wiped (the web
     * page's "reset local data"): the drawer-opened mark that CashBoxViewModel.openCashBox keeps is
     * forgotten, so the next open is a first open again. The mark is kept per device, not per shop.
     */
    suspend fun resetCashBox(shopId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        // The reset is local only: no API call is made, and success is returned once the key is
        // removed.
        PreferenceStore.remove(Utils.getApp(), "preference_key_first_open_cash_box")
        Result.success(true)
    }

    /**
     * 操作钱箱请求
     * param shopId  门店id
     * param amount 操作金额
     * param noteType 备注
     * param operationType 请求接口参数类型
     */
    suspend fun operationCashBox(
        shopId: String,
        amount: Long,
        noteType: String,
        operationType: String,
    ): Result<Boolean> {
        // amount is sent as the Long given, with no scaling here, so 1500 goes out as 1500; notes
        // carries the noteType argument.
        val paramsMap = mapOf(
            "shop_id" to shopId,
            "amount" to amount,
            "operation_type" to operationType,
            "notes" to noteType
        )
        val response = withContext(Dispatchers.IO) {
            runCatching { cashBoxApi.operateCashDrawer(paramsMap) }
                .getOrElse {
                    it.printStackTrace()
                    if (it is HttpException && it.code() == 401) {
                        TokenManager.invalidateToken()
                    }
                    ApiException.from(it).toResponse()
                }
        }
        return when (response.code) {
            0 -> Result.success(true)
            // 28008 is the only server code mapped to its own error, so callers can tell a closed
            // shift apart from other failures.
            28008 -> Result.failure(ShiftIsNotOpenException())
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * 更新钱箱收付款设置
     * param shopId  门店id
     */
    suspend fun updateCashDrawerOperationSetting(
        shopId: String,
        payInOptionList: List<PayInOutOptionList>? = null,
        payOutOptionList: List<PayInOutOptionList>? = null
    ): BaseModel<Any> {
        // fields names the option lists the request carries. Pay-in only gives
        // ["pay_in_option_list"], pay-out only gives ["pay_out_option_list"], and both give the
        // two names in that order. With neither list, fields is omitted.
        val paramsMap = mutableMapOf<String, Any>()
        paramsMap["shop_id"] = shopId
        if (payInOptionList != null) {
            paramsMap["pay_in_option_list"] = payInOptionList
            paramsMap["fields"] = listOf("pay_in_option_list")
        }
        if (payOutOptionList != null) {
            paramsMap["pay_out_option_list"] = payOutOptionList
            // The safe cast picks up the list set by the pay-in branch, or an empty list when that
            // branch did not run, and appends the pay-out name.
            paramsMap["fields"] = (paramsMap["fields"] as? List<*>).orEmpty() + "pay_out_option_list"
        }
        val response = withContext(Dispatchers.IO) {
            runCatching { cashBoxApi.updateOperationSetting(paramsMap) }
                .getOrElse {
                    it.printStackTrace()
                    if (it is HttpException && it.code() == 401) {
                        TokenManager.invalidateToken()
                    }
                    ApiException.from(it).toResponse()
                }
        }
        // Unlike the other calls, the raw response is returned, so the caller must check its code
        // itself; a caught exception still arrives as a response rather than a throw.
        return response
    }
}
