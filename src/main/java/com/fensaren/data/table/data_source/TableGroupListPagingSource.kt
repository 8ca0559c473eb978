/*
 * Loads every table in a single PagingSource page. load calls TableApi.getTableList page by page
 * until it gets an empty page, a short page or an error response. Each page is filtered by
 * excluded table and checkout method, the collected rows are cached in TableRepository, and they
 * are then reordered group by group. Both keys of the result are null, so Paging never asks for
 * another page.
 */
package com.fensaren.data.table.data_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import api.TableApi
import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.table.model.TableFilterGroupListItemModel
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.data.table.model.TableListModel
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.project_common.net.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * 桌号分组列表数据源，一次加载全部分页
 */
class TableGroupListPagingSource(
    private val tableApi: TableApi,
    private val groupList: MutableList<TableFilterGroupListItemModel>,
    private val queryParams: MutableMap<String, Any>,
    private val filterTableId: String? = null,
    private val checkoutMethod: String? = null,
    private var currentGroupId: String? = null,
    private val tableRepository: TableRepository? = null
) : PagingSource<Int, TableListItemModel>() {

    companion object


    /**
     * Emits each group's tables, sorted by table_num, in groupList order, so rows whose group_id
     * matches no group are dropped; an empty groupList returns the data unsorted.
     */
    private fun filterByGroup(data: List<TableListItemModel>?): List<TableListItemModel> {
        val result = mutableListOf<TableListItemModel>()
        if (groupList.isEmpty()) {
            if (data != null) {
                result.addAll(data)
            }
        } else {
            val emptyGroups = mutableListOf<TableFilterGroupListItemModel>()
            groupList.forEach {
                var filterList: MutableList<TableListItemModel>? = data?.filter { model ->
                    model.group_id == it.group_id
                }?.toMutableList()
                // When both this entry and currentGroupId are "ALL", the entry takes every row, so
                // a table can appear under ALL and again under its own group.
                if (it.group_id == "ALL" && currentGroupId == "ALL") {
                    filterList = data?.toMutableList()
                }
                if (!filterList.isNullOrEmpty()) {
                    // Copies the first non-null canvas among the group's tables onto the caller's
                    // groupList entry.
                    val canvas = filterList.find { model -> model.canvas != null }?.canvas
                    it.canvas = canvas
                    filterList.sortWith(tableNumComparator)
                    result.addAll(filterList)
                } else {
                    emptyGroups.add(it)
                }
            }
        }
        return result
    }


    /**
     * Shorter table numbers sort first, and equal lengths fall back to string comparison: "9"
     * precedes "10" by length, and "11" precedes "12" lexically.
     */
    private val tableNumComparator = Comparator<TableListItemModel> { model1, model2 ->
        if (model1.table_num != model2.table_num) {
            if (model1.table_num.length != model2.table_num.length) {
                return@Comparator model1.table_num.length - model2.table_num.length
            } else {
                return@Comparator model1.table_num.compareTo(model2.table_num)
            }
        }
        return@Comparator 0
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TableListItemModel> {
        val isSearch = queryParams["is_search"] as? Boolean
        val tableNum = queryParams["table_num"] as? String
        // 如果是搜索状态但搜索词为空，直接返回空结果
        if (isSearch == true && (tableNum == null || tableNum.trim().isEmpty())) {
            return LoadResult.Page(
                data = emptyList(),
                prevKey = null,
                nextKey = null
            )
        }
        
        val rawTableList = mutableListOf<TableListItemModel>()
        // 获取当前页码，默认为1
        var page = params.key ?: 1

        // 设置API查询参数
        queryParams["page_num"] = page
        // These keys are written into the caller's queryParams map and remain there after load,
        // including the last page_num reached.
        queryParams["page_size"] = params.loadSize
        queryParams["is_group_sort"] = true
        
        // 记录API请求失败的标志
        var hasApiError = false

        while (true) {
            // 调用API获取桌号列表
            val response = withContext(Dispatchers.IO) {
                try {
                    tableApi.getTableList(queryParams)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    if (e is HttpException && e.code() == 401) {
                        TokenManager.invalidateToken()
                    }
                    // Exceptions become a TableListModel response, so they reach the same
                    // response.code check below instead of escaping the loop.
                    ApiException.fromThrowable(e).toResponse<TableListModel>()
                }
            }

            if (response.code != 0) {
                hasApiError = true
                break
            }
            if (response.data?.items.isNullOrEmpty()) {
                break
            }
            // 过滤掉指定的桌号和不符合结账方式的桌号
            response.data?.items
                ?.filter { it.table_id != filterTableId }
                ?.let { subList ->
                    if(!checkoutMethod.isNullOrBlank()){
                        // When checkoutMethod is set, rows with a blank checkout_method are kept
                        // along with exact matches.
                        rawTableList.addAll(subList.filter { it.checkout_method.isNullOrBlank() || it.checkout_method == checkoutMethod})
                    }else{
                        rawTableList.addAll(subList)
                    }
                }

            val subList = response.data?.items ?: emptyList<TableListItemModel>().toMutableList()
            // Uses the unfiltered item count, so filtered rows don't end paging early; with
            // loadSize 60 a 40-item page stops, while with loadSize 200 a full 100-item page
            // fetches the next.
            if (subList.size < minOf(params.loadSize, 100)) {
                // 说明没有更多数据了
                break
            }
            page++
            queryParams["page_num"] = page
        }

        // 缓存桌号数据
        tableRepository?.cacheTables(rawTableList)

        // 返回分页结果
        if (!hasApiError) {
            return LoadResult.Page(
                data = filterByGroup(rawTableList),
                prevKey = null,      // 不支持往前加载
                nextKey = null   // 已一次加载全部数据，不再加载
            )
        } else {
            // A failed request shows none of the rows gathered from earlier pages, though they
            // were cached above.
            return LoadResult.Error<Int, TableListItemModel>(Exception())
        }
    }

    override fun getRefreshKey(state: PagingState<Int, TableListItemModel>): Int? {
        // A null key makes a refresh restart from page 1, matching the single-page load.
        return null
    }
}
