package com.fensaren.data.order.data_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.evlatra.OrderApi
import com.fensaren.data.order.model.NewOnlineOrderItemModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Pages through the online (delivery) orders. Pages start at 1; each load sends the caller's queryParams (null values left
 * out) with page_num and page_size, and paging ends once the server's total is loaded.
 */
class OnlineOrderListPagingSource(
    private val orderApi: OrderApi,
    private val queryParams: Map<String, Any?>,
    private val pageSize: Int,
) : PagingSource<Int, NewOnlineOrderItemModel>() {

    private var loadedCount = 0

    override fun getRefreshKey(state: PagingState<Int, NewOnlineOrderItemModel>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, NewOnlineOrderItemModel> {
        val currentPage = params.key ?: 1
        val request = buildMap<String, Any> {
            queryParams.forEach { (key, value) -> if (value != null) put(key, value) }
            put("page_num", currentPage)
            put("page_size", params.loadSize)
        }
        val response = withContext(Dispatchers.IO) {
            try {
                orderApi.getDeliveryOrderHistory(request)
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == 401) {
                    TokenManager.invalidateToken()
                }
                ApiException.from(e).toResponse()
            }
        }
        if (response.code != 0) {
            return LoadResult.Error(Exception())
        }
        val items = response.data?.items.orEmpty()
        loadedCount += items.size
        return LoadResult.Page(
            data = items,
            prevKey = if (currentPage == 1) null else currentPage - 1,
            nextKey = if (items.isEmpty() || loadedCount >= (response.data?.total ?: 0)) null
            else currentPage + params.loadSize / pageSize
        )
    }
}
