package com.fensaren.data.change_schedule.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeModel
import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeRequestModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException
import shift.api.ShiftApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The cash drawer's pay ins or pay outs, page by page, for the request that [setRequest] hands in;
 * each load writes its page into that request (page, page_size).
 */
class CashDrawerOperateRecodeListPagingSource(
    private val changeScheduleApi: ShiftApi,
) : PagingSource<Int, CashDrawerOperateRecodeModel>() {

    private var request = CashDrawerOperateRecodeRequestModel()

    /** Running item count across every load of this source, compared with the server total. */
    private var loadedCount = 0

    fun setRequest(request: CashDrawerOperateRecodeRequestModel) {
        this.request = request
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CashDrawerOperateRecodeModel> {
        val curPage = params.key ?: 1
        request.page = curPage
        request.page_size = PAGE_SIZE

        val res = withContext(Dispatchers.IO) {
            try {
                changeScheduleApi.queryCashDrawerOperateRecords(request)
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

        val items = res.data?.items.orEmpty()
        loadedCount += items.size
        return LoadResult.Page(
            data = items,
            prevKey = if (curPage == 1) null else curPage - 1,
            nextKey = if (items.isEmpty() || loadedCount >= (res.data?.total ?: 0)) null else curPage + 1
        )
    }

    override fun getRefreshKey(state: PagingState<Int, CashDrawerOperateRecodeModel>): Int? {
        // A refresh always restarts from page 1.
        return null
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
