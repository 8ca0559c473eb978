package com.fensaren.data.change_schedule.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The paging that the shift lists share: pages start at 1 with [PAGE_SIZE] items, and paging ends
 * on an empty page or once the server's total is loaded. Each list gives its page in [fetch].
 */
abstract class ShiftListPagingSource<T : Any> : PagingSource<Int, T>() {

    /** Running item count across every load of this source, compared with the server total. */
    private var loadedCount = 0

    /** This list's answer for page [page], its API call run through [call]. */
    protected abstract suspend fun fetch(page: Int): BaseModel<out BaseListModel<out T>>

    /** Runs [api] on the IO dispatcher; a failure comes back as an error answer (a 401 also drops the token). */
    protected suspend fun <R> call(api: suspend () -> BaseModel<R>): BaseModel<R> = withContext(Dispatchers.IO) {
        try {
            api()
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e is HttpException && e.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.from(e).toResponse()
        }
    }

    /** The statistics query of [request] for page [page]: shop, shift id, page and the status when set. */
    protected fun queryOf(request: DishesStatisticsRequestModel, page: Int): MutableMap<String, Any?> {
        val queryParams = mutableMapOf<String, Any?>(
            "shop_id" to request.shopId,
            "shift_id" to request.shiftId,
            "page_num" to page,
            "page_size" to PAGE_SIZE,
        )
        request.status?.let { queryParams["status"] = it }
        return queryParams
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        val curPage = params.key ?: 1
        val res = fetch(curPage)
        if (res.code != 0) {
            return LoadResult.Error(Exception())
        }

        val items: List<T> = res.data?.items.orEmpty()
        loadedCount += items.size
        return LoadResult.Page(
            data = items,
            prevKey = if (curPage == 1) null else curPage - 1,
            nextKey = if (items.isEmpty() || loadedCount >= (res.data?.total ?: 0)) null else curPage + 1
        )
    }

    override fun getRefreshKey(state: PagingState<Int, T>): Int? {
        // A refresh always restarts from page 1.
        return null
    }

    protected companion object {
        const val PAGE_SIZE = 20
    }
}
