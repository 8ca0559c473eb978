/*
 * Loads pages of shift history from ShiftApi for Paging, writing page_num and page_size into the
 * caller's query map before each request. Failed calls and non-zero response codes end the load
 * with an error. Each successful page's data goes to onRefresh, and a running item count decides
 * when paging stops.
 */
package com.fensaren.data.change_schedule.paging_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException
import shift.api.ShiftApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HistoryShiftListPagingSource(
    private val changeScheduleApi: ShiftApi,
    private val queryParams: MutableMap<String, Any>,
    private val pageSize: Int,
    private val onRefresh: (BaseListModel<ShiftInfoItemModel>) -> Unit
): PagingSource<Int, ShiftInfoItemModel>() {
    /**
     * Items returned so far by this instance, compared against the server's total to end paging.
     */
    private var loadedCount = 0

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ShiftInfoItemModel> {
        val curPage = params.key ?: 1
        queryParams["page_num"] = curPage
        queryParams["page_size"] = params.loadSize

        val res = withContext(Dispatchers.IO) {
            try {
                changeScheduleApi.queryShiftHistory(queryParams)
            } catch (e: Throwable) {
                e.printStackTrace()
                // A 401 invalidates the stored token before the failure is turned into a response.
                if (e is HttpException && e.code() == 401) {
                    TokenManager.invalidateToken()
                }
                return@withContext ApiException.from(e).toResponse()
            }
        }

        if (res.code != 0) {
            return LoadResult.Error(Exception())
        }

        res.data?.let(onRefresh)

        loadedCount += (res.data?.items?.size ?: 0)
        // With loadSize 60 and pageSize 20, page 1 gives nextKey 4; a missing total counts as 0
        // and ends paging.
        return LoadResult.Page(
            data = res.data?.items.orEmpty(),
            prevKey = if (curPage == 1) null else curPage - 1,
            nextKey = if (loadedCount >= (res.data?.total ?: 0)) null else curPage + (params.loadSize / pageSize)
        )
    }

    /**
     * Returning null makes a refresh start again from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, ShiftInfoItemModel>): Int? {
        return null
    }
}
