package com.fensaren.data.call_waiter.paging_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.call_waiter.model.FenveTixListItemModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import fenvetix.api.FenveTixApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Pages through the call-waiter records. Pages start at 1; each load sends the caller's
 * queryParams with page_num and page_size, and paging ends once the server's total is loaded or a
 * page comes back short.
 */
class CallListPagingSource(
    private val fenveTixApi: FenveTixApi,
    private val queryParams: Map<String, Any>,
    private val pageSize: Int,
) : PagingSource<Int, FenveTixListItemModel>() {

    override fun getRefreshKey(state: PagingState<Int, FenveTixListItemModel>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, FenveTixListItemModel> {
        val currentPage = params.key ?: 1
        val request = queryParams + mapOf("page_num" to currentPage, "page_size" to pageSize)
        val response = withContext(Dispatchers.IO) {
            try {
                fenveTixApi.listCallRecords(request)
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == 401) {
                    TokenManager.invalidateToken()
                }
                ApiException.from(e).toResponse()
            }
        }
        if (response.code != 0) {
            return LoadResult.Error(Exception(response.msg))
        }
        val items = response.data?.items.orEmpty()
        val total = response.data?.total ?: 0
        return LoadResult.Page(
            data = items,
            prevKey = if (currentPage == 1) null else currentPage - 1,
            nextKey = if (items.size < pageSize || currentPage * pageSize >= total) null else currentPage + 1
        )
    }
}
