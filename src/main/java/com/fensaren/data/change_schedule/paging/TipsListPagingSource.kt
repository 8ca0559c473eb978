package com.fensaren.data.change_schedule.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException
import shift.api.ShiftApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The tips of a shift (ShiftTipsModel items), page by page, for the request that
 * [setRequestModel] hands in (shop and shift id). Items are typed Any, as the tips list shows them.
 */
class TipsListPagingSource(
    private val changeScheduleApi: ShiftApi,
) : PagingSource<Int, Any>() {

    private var requestModel = DishesStatisticsRequestModel()

    /** Running item count across every load of this source, compared with the server total. */
    private var loadedCount = 0

    fun setRequestModel(requestModel: DishesStatisticsRequestModel) {
        this.requestModel = requestModel
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Any> {
        val curPage = params.key ?: 1
        val queryParams = mutableMapOf<String, Any?>(
            "shop_id" to requestModel.shopId,
            "shift_id" to requestModel.shiftId,
            "page_num" to curPage,
            "page_size" to PAGE_SIZE,
        )
        requestModel.status?.let { queryParams["status"] = it }

        val res = withContext(Dispatchers.IO) {
            try {
                changeScheduleApi.listShiftTips(queryParams)
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == 401) {
                    TokenManager.invalidateToken()
                }
                return@withContext ApiException.from(e).toResponse()
            }
        }

        if (res.code != 0) {
            return LoadResult.Error(Exception())
        }

        val items: List<Any> = res.data?.items.orEmpty()
        loadedCount += items.size
        return LoadResult.Page(
            data = items,
            prevKey = if (curPage == 1) null else curPage - 1,
            nextKey = if (items.isEmpty() || loadedCount >= (res.data?.total ?: 0)) null else curPage + 1
        )
    }

    override fun getRefreshKey(state: PagingState<Int, Any>): Int? {
        // A refresh always restarts from page 1.
        return null
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
