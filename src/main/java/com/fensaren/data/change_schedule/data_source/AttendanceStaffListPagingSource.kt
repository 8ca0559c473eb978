/*
 * Loads attendance staff for the Paging library, keyed by page number from 1. Each load writes
 * paging values into the shared query map, calls the shift API on the IO dispatcher, reports the
 * first page's item count to a callback, and turns a zero response code into a page.
 */
package com.fensaren.data.change_schedule.data_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.change_schedule.model.AttendanceStaffModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import shift.api.ShiftApi

class AttendanceStaffListPagingSource(
    private val changeScheduleApi: ShiftApi,
    private val queryParams: MutableMap<String, Any>,
    private val pageSize: Int,
    private val onFirstResult: ((Int) -> Unit)
) : PagingSource<Int, AttendanceStaffModel>() {

    /**
     * With no refresh key, a refresh arrives with a null key and load restarts at page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, AttendanceStaffModel>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, AttendanceStaffModel> {
        val currentPage = params.key ?: 1
        queryParams["page_num"] = currentPage
        queryParams["page_size"] = params.loadSize
        val response: BaseModel<BaseListModel<AttendanceStaffModel>> = withContext(Dispatchers.IO) {
            try {
                changeScheduleApi.listAttendanceStaff(queryParams)
            } catch (e: Throwable) {
                e.printStackTrace()
                // A 401 clears the stored token; any failure is then turned into a response
                // object, so the code check below decides the result.
                if (e is HttpException && e.code() == 401) {
                    TokenManager.invalidateToken()
                }
                ApiException.from(e).toResponse()
            }
        }

        if (currentPage == 1) {
            // Runs on every page-1 load whatever the response code, reporting 0 when data or items
            // are null.
            onFirstResult(response.data?.items?.size ?: 0)
        }

        return if (response.code == 0) {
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
