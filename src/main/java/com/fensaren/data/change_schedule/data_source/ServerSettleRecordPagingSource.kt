package com.fensaren.data.change_schedule.data_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.change_schedule.model.ServerSettleRecordModel
import com.fensaren.data.change_schedule.model.TransactionItem
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import shift.api.ShiftApi

class ServerSettleRecordPagingSource(
    private val changeScheduleApi: ShiftApi,
    private val queryParams: MutableMap<String, Any>,
    private val pageSize: Int,
) : PagingSource<Int, TransactionItem>() {

    /**
     * Null means a refresh always reloads from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, TransactionItem>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TransactionItem> {
        val currentPage = params.key ?: 1
        // Pages are 1-based; page_num and page_size overwrite the caller's map entries on each
        // load.
        queryParams["page_num"] = currentPage
        queryParams["page_size"] = params.loadSize
        val response: BaseModel<ServerSettleRecordModel> = withContext(Dispatchers.IO) {
            try {
                changeScheduleApi.listThirdPartySettleRecords(queryParams)
            } catch (e: Throwable) {
                e.printStackTrace()
                // A 401 also invalidates the token; every failure becomes a response, so the code
                // check below decides the result.
                if (e is HttpException && e.code() == 401) {
                    TokenManager.invalidateToken()
                }
                ApiException.from(e).toResponse()
            }
        }
        return if (response.code == 0) {
            // With pageSize 10 and loadSize 30, page 2 yields next key 5; an empty or null item
            // list stops further loads.
            val data = response.data?.items ?: emptyList()
            // A load may cover several pages, so the next key skips ahead by loadSize / pageSize
            val nextPageNumber =
                if (response.data?.items.isNullOrEmpty()) null else params.loadSize / pageSize + currentPage
            val prevPageNumber = if (currentPage == 1) null else currentPage - 1
            LoadResult.Page(data, prevPageNumber, nextPageNumber)
        } else {
            LoadResult.Error(Exception())
        }
    }

    companion object
}
