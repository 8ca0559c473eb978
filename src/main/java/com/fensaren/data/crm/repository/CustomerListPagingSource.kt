package com.fensaren.data.crm.repository

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.crm.api.CrmApi
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Pages through the shop's customers. Pages start at 1; each load sends the caller's queryParams
 * with page_num and page_size, and paging ends at the first page shorter than pageSize.
 */
class CustomerListPagingSource(
    private val crmApi: CrmApi,
    private val queryParams: Map<String, Any>,
    private val pageSize: Int,
) : PagingSource<Int, CustomerModel>() {

    override fun getRefreshKey(state: PagingState<Int, CustomerModel>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CustomerModel> {
        val currentPage = params.key ?: 1
        val request = queryParams + mapOf("page_num" to currentPage, "page_size" to pageSize)
        val response = withContext(Dispatchers.IO) {
            try {
                crmApi.listCustomers(request)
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
        return LoadResult.Page(
            data = items,
            prevKey = if (currentPage == 1) null else currentPage - 1,
            nextKey = if (items.size < pageSize) null else currentPage + 1
        )
    }
}
