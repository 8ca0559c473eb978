/*
 * Loads pages of online payment records for the Paging library, numbering pages from 1 and writing
 * page_num and page_size into the query map before each request. Request failures are caught on
 * the IO dispatcher; a 401 invalidates the shared token, and the failure becomes a response whose
 * code is checked like a success.
 */
package com.fensaren.data.online_pay.data_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.online_pay.model.OnlinePayRecordModel
import com.fensaren.project_common.net.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException
import app.payment.api.PaymentApi

class PayRecordListPagingSource(
    private val onlinePayApi: PaymentApi,
    private val queryParams: MutableMap<String, Any>,
    private val pageSize: Int,
) : PagingSource<Int, OnlinePayRecordModel>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, OnlinePayRecordModel> {
        // A null key means the first load, so paging starts at page 1.
        val result = params.key ?: 1
        // The map is changed in place, so it keeps the last requested page number and size after
        // the call.
        queryParams["page_num"] = result
        queryParams["page_size"] = pageSize
        val models = withContext(Dispatchers.IO) {
            try {
                onlinePayApi.queryOnlinePayRecords(queryParams)
            } catch (e: Throwable) {
                e.printStackTrace()
                // Unauthorized responses are reported to the auth manager
                if (e is HttpException && e.code() == 401) {
                    TokenManager.invalidateToken()
                }
                ApiException.fromThrowable(e).toResponse()
            }
        }
        // Any nonzero code, including one built from a caught exception, becomes an error result.
        return if (models.code == 0) {
            // nextKey advances one page, since each load fetches a single server page of pageSize.
            // An empty page ends paging.
            LoadResult.Page(
                data = models.data?.items ?: listOf(),
                prevKey = if (result == 1) null else result - 1,
                nextKey = if (models.data?.items.isNullOrEmpty()) null else (result + 1)
            )
        } else {
            LoadResult.Error(Exception())
        }
    }

    override fun getRefreshKey(state: PagingState<Int, OnlinePayRecordModel>): Int? {
        // Returning null makes a refresh load with a null key, so it restarts from page 1.
        return null
    }

    companion object
}
