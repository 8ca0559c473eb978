/*
 * Wraps the call-record API in coroutine-friendly methods that return Kotlin Result values. Each
 * suspend method builds a parameter map, runs the request on the IO dispatcher, and catches any
 * throwable from the call. A 401 clears the shared token held by TokenManager. Every error is then
 * turned into a response object by ApiException, so the code check that follows handles it the
 * same way as a server reply. A response code of 0 maps to success; any other code maps to a
 * CommonApiException failure. getPagingFlow instead hands its parameters to CallListPagingSource
 * through a Pager.
 */
package com.fensaren.data.call_waiter.repository

import fenvetix.api.FenveTixApi
import com.fensaren.project_common.net.TokenManager
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.fensaren.data.call_waiter.model.FenveTixDetailModel
import com.fensaren.data.call_waiter.model.FenveTixListItemModel
import com.fensaren.data.call_waiter.model.FenveTixListModel
import com.fensaren.data.call_waiter.paging_source.CallListPagingSource
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Holds no state besides the API instance, so one repository can serve concurrent callers.
 */
class FenveTixRepository(private val fenveTixApi: FenveTixApi) {

    suspend fun getFenveTixList(
        shopId: String,
        status: String,
        pageNum: Int = 1,
        pageSize: Int = 50
    ): Result<FenveTixListModel> {
        // Keys are the wire parameter names; with the defaults, getFenveTixList("s1", "pending")
        // requests page 1 with 50 records.
        val queryParams = mapOf(
            "shop_id" to shopId,
            "status" to status,
            "page_num" to pageNum,
            "page_size" to pageSize
        )
        // Both branches yield the same response type, so model is checked identically whether the
        // request succeeded or threw.
        val model = withContext(Dispatchers.IO) {
            try {
                fenveTixApi.listCallRecords(queryParams)
            } catch (t: Throwable) {
                t.printStackTrace()
                // An expired or rejected session invalidates the stored token
                if (t is HttpException && t.code() == 401) {
                    TokenManager.invalidateToken()
                }
                ApiException.from(t).toResponse()
            }
        }
        // Only code 0 succeeds; any other code yields a new CommonApiException, so the original
        // error detail does not reach the Result.
        return if (model.code == 0) {
            Result.success(model.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * The map must hold an Int under "page_size", as the cast requires; the same map is passed to
     * every paging source the Pager creates, for example on refresh.
     */
    fun getPagingFlow(queryParams: Map<String, Any>): Flow<PagingData<FenveTixListItemModel>> {
        val pageSize = queryParams["page_size"] as Int
        return Pager(
           config = PagingConfig(
               pageSize = pageSize,
           ),
           pagingSourceFactory = {
               CallListPagingSource(fenveTixApi, queryParams, pageSize)
           }
       ).flow
    }

    /**
     * With the default status, updateRecord(shop, id) marks the record "handled"; success carries
     * only true, not response data.
     */
    suspend fun updateRecord(
        shopId: String,
        recordId: String,
        status: String = "handled"
    ): Result<Boolean> {
        val queryParams = mapOf(
            "shop_id" to shopId,
            "record_id" to recordId,
            "status" to status
        )
        val model = withContext(Dispatchers.IO) {
            try {
                fenveTixApi.updateCallRecord(queryParams)
            } catch (t: Throwable) {
                t.printStackTrace()
                // A 401 clears the stored token, as in getFenveTixList.
                if (t is HttpException && t.code() == 401) {
                    TokenManager.invalidateToken()
                }
                ApiException.from(t).toResponse()
            }
        }
        return if (model.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Looks up a record by its id alone; no shop id is sent with this request.
     */
    suspend fun getFenveTixDetail(recordId: String): Result<FenveTixDetailModel> {
        val model = withContext(Dispatchers.IO) {
            try {
                fenveTixApi.getCallRecordDetail(recordId)
            } catch (t: Throwable) {
                t.printStackTrace()
                if (t is HttpException && t.code() == 401) {
                    TokenManager.invalidateToken()
                }
                ApiException.from(t).toResponse()
            }
        }
        return if (model.code == 0) {
            Result.success(model.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * All ids go in one request under "record_ids", so the Result reports on the batch as a whole,
     * not per record.
     */
    suspend fun batchHandle(shopId: String, recordList: List<String>): Result<Boolean> {
        val queryParams = mapOf(
            "shop_id" to shopId,
            "record_ids" to recordList
        )
        val model = withContext(Dispatchers.IO) {
            try {
                fenveTixApi.batchHandleCallRecords(queryParams)
            } catch (t: Throwable) {
                t.printStackTrace()
                if (t is HttpException && t.code() == 401) {
                    TokenManager.invalidateToken()
                }
                ApiException.from(t).toResponse()
            }
        }
        return if (model.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }
}
