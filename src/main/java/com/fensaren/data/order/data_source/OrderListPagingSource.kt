package com.fensaren.data.order.data_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * The paging that the order lists share. Pages start at 1; each load sends the caller's queryParams (null values
 * left out) with page_num and page_size to [fetch], and paging ends once the server's total is loaded.
 */
abstract class OrderListPagingSource<T : Any, D>(
    private val queryParams: Map<String, Any?>,
    private val pageSize: Int,
) : PagingSource<Int, T>() {

    private var loadedCount = 0

    /** This list's OrderApi call. */
    protected abstract suspend fun fetch(request: Map<String, Any>): BaseModel<D>

    /** The items and the server total of one answer's [data]. */
    protected abstract fun pageOf(data: D?): Pair<List<T>?, Int?>

    override fun getRefreshKey(state: PagingState<Int, T>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        val currentPage = params.key ?: 1
        val request = buildMap<String, Any> {
            queryParams.forEach { (key, value) -> if (value != null) put(key, value) }
            put("page_num", currentPage)
            put("page_size", params.loadSize)
        }
        val response = withContext(Dispatchers.IO) {
            try {
                fetch(request)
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
        val (pageItems, total) = pageOf(response.data)
        val items = pageItems.orEmpty()
        loadedCount += items.size
        return LoadResult.Page(
            data = items,
            prevKey = if (currentPage == 1) null else currentPage - 1,
            nextKey = if (items.isEmpty() || loadedCount >= (total ?: 0)) null
            else currentPage + params.loadSize / pageSize
        )
    }
}
