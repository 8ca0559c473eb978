package com.fensaren.data.inventory.paging_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.inventory.model.InventoryListModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import inventory.api.InventoryApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Pages through the stock list. Pages start at 1; each load sends the caller's queryParams as they
 * stand at that moment (the stock list rewrites the same map in place before a refresh) with
 * page_num and page_size, and paging ends once the server's total is loaded or a page comes back
 * short. onTotal receives the server's total after each loaded page.
 */
class InventoryPagingSource(
    private val inventoryApi: InventoryApi,
    private val queryParams: Map<String, Any>,
    private val pageSize: Int,
    private val onTotal: (Int) -> Unit,
) : PagingSource<Int, InventoryListModel>() {

    override fun getRefreshKey(state: PagingState<Int, InventoryListModel>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, InventoryListModel> {
        val currentPage = params.key ?: 1
        val request = queryParams + mapOf("page_num" to currentPage, "page_size" to pageSize)
        val response = withContext(Dispatchers.IO) {
            try {
                inventoryApi.fetchInventoryList(request)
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
        onTotal(total)
        return LoadResult.Page(
            data = items,
            prevKey = if (currentPage == 1) null else currentPage - 1,
            nextKey = if (items.size < pageSize || currentPage * pageSize >= total) null else currentPage + 1
        )
    }
}
