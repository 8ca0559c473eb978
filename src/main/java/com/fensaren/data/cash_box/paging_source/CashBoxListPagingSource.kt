/*
 * Loads cash drawer operation records page by page for Paging 3. Each load writes the page number
 * and load size into the shared query map and calls the API on the IO dispatcher. Every successful
 * response body is handed to onRefresh, and paging stops once the running item count reaches the
 * reported total.
 */
package com.fensaren.data.cash_box.paging_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.cashdrawer.api.CashDrawerApi
import com.fensaren.data.cash_box.model.CashOperationModel
import com.fensaren.data.cash_box.model.CashRecordList
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class CashBoxListPagingSource(
    private val cashBoxApi: CashDrawerApi,
    private val queryParams: MutableMap<String, Any>,
    private val pageSize: Int,
    private val onRefresh: (CashOperationModel) -> Unit
) : PagingSource<Int, CashRecordList>() {

    /**
     * Running count of items across all loads of this source instance, compared with the response
     * total to end paging.
     */
    private var loadedCount = 0
    /**
     * With a null key, a refresh starts again from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, CashRecordList>): Int? {
        return null
    }

    override suspend fun load(
        params: LoadParams<Int>
    ): LoadResult<Int, CashRecordList> {
        val currentPage = params.key ?: 1
        queryParams["page_num"] = currentPage
        queryParams["page_size"] = params.loadSize
        val response: BaseModel<CashOperationModel> = withContext(Dispatchers.IO) {
            try {
                cashBoxApi.queryOperationRecords(queryParams)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                if (throwable is HttpException && throwable.code() == 401) {
                    //未登录
                    TokenManager.invalidateToken()
                }
                // A failure becomes a response object, so it reaches the code check below instead
                // of being thrown.
                ApiException.from(throwable).toResponse()
            }
        }
        return if (response.code == 0) {
            response.data?.let {
                onRefresh(it)
            }
            val items = response.data?.items
            val count = items?.size?:0
            loadedCount+=count
            // For example, with pageSize 20 and a first loadSize of 60 on page 1, the next key is
            // 60 / 20 + 1 = 4.
            LoadResult.Page(
                data = items ?: listOf(),
                // the load size may span several pages, so skip past all of them
                nextKey = if (loadedCount >= (response.data?.total
                        ?: 0)
                ) null else (params.loadSize / pageSize + currentPage),
                prevKey = if (currentPage == 1) null else currentPage - 1
            )
        } else {
            // Any non-zero code gives an error that carries no details from the response.
            LoadResult.Error(Exception())
        }
    }



}
