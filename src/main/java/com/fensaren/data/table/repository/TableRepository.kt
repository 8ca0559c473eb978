/*
 * Wraps the table HTTP API for a shop's table screens. Each suspend method builds a parameter map,
 * runs the call on Dispatchers.IO and turns the response into a Result. A call succeeds only when
 * the code is 0 and, for most calls, the data is present. Failures are mostly CommonApiException,
 * some carrying the server message, while a few specific codes map to dedicated exceptions.
 * getTableListPaging instead returns a Pager flow whose paging source is given the API, copies of
 * the filters and this repository itself. The repository also keeps a snapshot of a table list,
 * written only through cacheTables, and truncates canvas shape values to integers in place.
 */
package com.fensaren.data.table.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import api.TableApi
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.printer.exception.EvlaTraNotBind
import com.fensaren.data.printer.exception.EvlaTraOffline
import com.fensaren.data.table.data_source.TableGroupListPagingSource
import com.fensaren.data.table.exception.GeneratedCodeLimitException
import com.fensaren.data.table.model.ChangeTableResultModel
import com.fensaren.data.table.model.DishRefundResultModel
import com.fensaren.data.table.model.EmptyTableListModel
import com.fensaren.data.table.model.GenerateTableCodeModel
import com.fensaren.data.table.model.NonTableListItemModel
import com.fensaren.data.table.model.TableCodeModel
import com.fensaren.data.table.model.TableFilterGroupListItemModel
import com.fensaren.data.table.model.TableGroupStatusModel
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.data.table.model.TableListModel
import com.fensaren.data.table.model.TableStatusModel
import com.fensaren.module_data.R
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import app.format.LanguageUtils

/**
 * Apart from cachedTables it holds no state, and each suspend method switches to Dispatchers.IO
 * itself, so callers may invoke them from the main dispatcher.
 */
class TableRepository(private val tableApi: TableApi) {
    /**
     * The table API, for the request helpers that extend this repository.
     */
    fun getTableApi(): TableApi = tableApi

    /**
     * Gives static-style access to the same private tableApi that the instance getter returns.
     */
    companion object {
        /**
         * The table API of the given repository, for the request use cases.
         */
        fun getTableApi(repository: TableRepository): TableApi = repository.tableApi
    }

    /**
     * The tables last loaded by the table list pages of this repository.
     */
    var cachedTables: List<TableListItemModel> = emptyList()
        /**
         * Because the setter is private, code outside the class can replace the cache only through
         * cacheTables.
         */
        private set

    fun cacheTables(tables: List<TableListItemModel>) {
        // toList builds a new list, so later changes to the caller's list do not alter the
        // snapshot, though the item objects themselves are shared.
        cachedTables = tables.toList()
    }


    /**
     * 将桌台与非桌台画布形状配置的坐标和尺寸转换为整数
     */
    fun roundShapeConfigs(
        normalTableList: List<TableListItemModel>? = null,
        nonTableList: List<NonTableListItemModel>? = null
    ) {
        // Mutates the models in place and returns nothing; a null list is skipped entirely.
        normalTableList?.forEach {
            // Items whose canvas is null keep their original values.
            if (it.canvas == null) {
                return@forEach
            }
            // Only "rect" and "ellipse" shapes are rounded; any other shape_type passes through
            // unchanged.
            if (it.shape_type == "rect") {
                // Each value goes through Float and toInt, which truncates toward zero, so 12.7
                // becomes 12 and -3.9 becomes -3. A null value becomes 0, while a null rect_config
                // skips the assignment altogether.
                it.rect_config?.x = (it.rect_config?.x?.times(1f) ?: 0).toInt()
                it.rect_config?.y = (it.rect_config?.y?.times(1f) ?: 0).toInt()
                it.rect_config?.width = (it.rect_config?.width?.times(1f) ?: 0).toInt()
                it.rect_config?.height = (it.rect_config?.height?.times(1f) ?: 0).toInt()
            }else if (it.shape_type == "ellipse") {
                // The same truncation applies to the ellipse x, y and both radii, e.g. radius_x
                // 40.5 becomes 40.
                it.ellipse_config?.x = (it.ellipse_config?.x?.times(1f) ?: 0).toInt()
                it.ellipse_config?.y = (it.ellipse_config?.y?.times(1f) ?: 0).toInt()
                it.ellipse_config?.radius_x = (it.ellipse_config?.radius_x?.times(1f) ?: 0).toInt()
                it.ellipse_config?.radius_y = (it.ellipse_config?.radius_y?.times(1f) ?: 0).toInt()
            }
        }

        nonTableList?.forEach {
            if (it.canvas == null) {
                return@forEach
            }
            // For non-table items only the "rect" shape is converted; their ellipse settings are
            // left as they are.
            if (it.shape_type == "rect") {
                it.rect_config?.x = (it.rect_config?.x?.times(1f) ?: 0).toInt()
                it.rect_config?.y = (it.rect_config?.y?.times(1f) ?: 0).toInt()
                it.rect_config?.width = (it.rect_config?.width?.times(1f) ?: 0).toInt()
                it.rect_config?.height = (it.rect_config?.height?.times(1f) ?: 0).toInt()
            }
        }
    }

    /**
     * 查询全部空台餐桌列表
     */
    suspend fun queryAllEmptyTableList(shopId: String): Result<EmptyTableListModel> {
        val queryParams = mutableMapOf(
            "shop_id" to shopId
        )
        // The API call runs on the IO dispatcher, and the function resumes on the caller's
        // dispatcher with the response.
        val resp = withContext(Dispatchers.IO) {
            tableApi.queryAllEmptyTableList(queryParams)
        }
        val data = resp.data
        // Success needs both code 0 and non-null data; otherwise the failure carries the server
        // message.
        if (resp.code != 0 || data == null) {
            return Result.failure(CommonApiException(resp.msg))
        }
        return Result.success(data)
    }

    /**
     * 获取桌台列表
     */
    suspend fun getTableListNoPaging(
        shopId: String,
        status: String? = null,
        groupId: String? = null,
        keyword: String = "",
        tableids: List<String>? = null,
        needTableOrderAmount: Boolean = true,
        pageNum: Int = 1,
        pageSize: Int = 200
    ): Result<TableListModel> {
        // A single call fetches one page only, by default page 1 with a size of 200; no further
        // pages are requested here.
        val queryParams = mutableMapOf<String, Any>(
            "shop_id" to shopId,
            "need_table_order_amount" to needTableOrderAmount,
            "page_size" to pageSize,
            "page_num" to pageNum
        )
        // Filters are added only when set, so blank or empty values leave the key out rather than
        // sending an empty filter; the keyword is sent as table_num.
        if (keyword.isNotBlank()) {
            queryParams["table_num"] = keyword
        }

        // groupId and, below, status are each sent as one-element lists, e.g. status "free"
        // becomes ["free"].
        if (!groupId.isNullOrBlank()) {
            queryParams["group_ids"] = listOf(groupId)
        }
        if (!tableids.isNullOrEmpty()) {
            queryParams["table_ids"] = tableids
        }
        if (!status.isNullOrBlank()) {
            queryParams["status"] = listOf(status)
        }
        val resp = withContext(Dispatchers.IO) {
            tableApi.getTableListNoPaging(queryParams)
        }
        val data = resp.data
        if (resp.code != 0 || data == null) {
            return Result.failure(CommonApiException(resp.msg))
        }
        return Result.success(data)
    }

    /**
     * 获取桌台分组列表
     */
    suspend fun getTableGroupStatusList(shopId: String): Result<List<TableGroupStatusModel>> {
        val resp = withContext(Dispatchers.IO) {
            tableApi.getTableGroupStatusList(mapOf("shop_id" to shopId))
        }
        val data = resp.data
        if (resp.code != 0 || data == null) {
            // Unlike the list queries, failures of the group and layout lookups carry no server
            // message.
            return Result.failure(CommonApiException())
        }
        // Only the items list inside the response wrapper is returned.
        return Result.success(data.items)
    }

    /**
     * Tables are loaded lazily, 50 per page; nothing is fetched until the flow is collected.
     */
    fun getTableListPaging(
        queryParams: Map<String, Any>,
        groupList: List<TableFilterGroupListItemModel>,
        status: String? = null,
        checkoutMethod: String? = null,
        currentGroupId: String? = null
    ): Flow<PagingData<TableListItemModel>> {
        // The factory runs for every new PagingSource, e.g. after a refresh, and hands each one
        // fresh mutable copies of groupList and queryParams, so a source can change its own copies
        // without touching the caller's collections or the next source's.
        return Pager(
            PagingConfig(pageSize = 50),
            pagingSourceFactory = {
                TableGroupListPagingSource(
                    this@TableRepository.tableApi,
                    groupList.toMutableList(),
                    queryParams.toMutableMap(),
                    status,
                    checkoutMethod,
                    currentGroupId,
                    this@TableRepository
                )
            }
        ).flow
    }

    /**
     * 获取桌台筛选的分组列表
     */
    suspend fun getTableFilterGroupList(shopId: String): Result<List<TableFilterGroupListItemModel>> {
        val resp = withContext(Dispatchers.IO) {
            tableApi.getTableFilterGroupList(shopId)
        }
        val data = resp.data
        if (resp.code != 0 || data == null) {
            return Result.failure(CommonApiException())
        }
        return Result.success(data.items)
    }

    /**
     * 获取布局非桌主信息
     */
    suspend fun getLayoutNonTableItemList(shopId: String): Result<List<NonTableListItemModel>> {
        val queryParams = mapOf("shop_id" to shopId)
        val resp = withContext(Dispatchers.IO) {
            tableApi.getLayoutNonTableItemList(queryParams)
        }
        val data = resp.data
        if (resp.code != 0 || data == null) {
            return Result.failure(CommonApiException())
        }
        return Result.success(data.items)
    }

    /**
     * 生成餐桌码
     */
    suspend fun generateTableCode(
        shopId: String,
        codeType: String,
        generateNum: Int,
        tableId: String
    ): Result<GenerateTableCodeModel> {
        val queryParams =
            mutableMapOf("shop_id" to shopId, "code_type" to codeType, "generate_num" to generateNum,
                "table_id" to tableId)
        val resp = withContext(Dispatchers.IO) {
            tableApi.generateTableCode(queryParams)
        }

        val data = resp.data
        if (resp.code != 0 || data == null) {
            // Code 12303 is singled out as GeneratedCodeLimitException; any other nonzero code, or
            // code 0 with null data, yields CommonApiException with the server message.
            if (resp.code == 12303) {
                return Result.failure(GeneratedCodeLimitException())
            }
            return Result.failure(CommonApiException(resp.msg))
        }
        return Result.success(data)
    }

    /**
     * 云打印临时码
     */
    suspend fun evlaTraTemporaryCode(shopId: String, code: String): Result<Boolean> {
        // The request also carries the current app language from LanguageUtils.
        val queryParams = mapOf("shop_id" to shopId,
            "code" to code,
            "language" to LanguageUtils.getAppLanguage()
            )
        val resp = withContext(Dispatchers.IO) {
            tableApi.evlaTraTemporaryCode(queryParams)
        }
        // The result depends on the code alone, and response data is ignored. 0 is success, 15006
        // gives EvlaTraOffline, 27005 gives EvlaTraNotBind, and any other code gives a
        // message-less CommonApiException.
        return when (resp.code) {
            0 -> {
                Result.success(true)
            }
            15006 -> {
                Result.failure(EvlaTraOffline())
            }
            27005 -> {
                Result.failure(EvlaTraNotBind())
            }
            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * 查询临时码
     */
    suspend fun queryTableCode(tableId: String): Result<TableCodeModel> {
        val queryParams = mutableMapOf("table_id" to tableId)
        val resp = withContext(Dispatchers.IO) {
            tableApi.queryTableCode(queryParams)
        }
        val data = resp.data
        if (resp.code != 0 || data == null) {
            return Result.failure(CommonApiException(resp.msg))
        }
        return Result.success(data)
    }

    /**
     * 查询临时码打印内容
     */
    suspend fun queryTemporaryCodePrintContent(code: String,language: String,
                                               shop_id: String): Result<Map<String, Any>> {
        val queryParams = mutableMapOf("code" to code,"language" to language,"shop_id" to shop_id)
        val resp = withContext(Dispatchers.IO) {
            tableApi.queryTemporaryCodePrintContent(queryParams)
        }
        // The payload is cast unchecked; a payload that is not a map becomes null and counts as a
        // failure.
        val data = resp.data as? Map<String, Any>
        if (resp.code != 0 || data == null) {
            return Result.failure(CommonApiException())
        }
        // Only the entries of the "variable_table" sub-map are returned, copied into a new map; if
        // that key is missing or is not a map, the result is an empty map that still counts as
        // success.
        val printMap = mutableMapOf<String,Any>()
        val variableTableAny = data["variable_table"]
        if (variableTableAny is Map<*,*>) {
            printMap.putAll(variableTableAny as Map<String, Any>)
        }
        return Result.success(printMap)
    }

    /**
     * 清除临时码
     */
    suspend fun clearTemporaryCode(shopId: String, tableId: String): Result<Nothing?> {
        val queryParams = mapOf("shop_id" to shopId, "table_id" to tableId)
        val resp = withContext(Dispatchers.IO) {
            tableApi.clearTemporaryCode(queryParams)
        }
        // Only the code is checked; data is never read, and success carries null.
        if (resp.code != 0) {
            return Result.failure(CommonApiException(resp.msg))
        }
        return Result.success(null)
    }

    /**
     * 获取桌台各状态数量
     */
    suspend fun queryTableStatusCount(shopId: String): Result<List<TableStatusModel>> {
        val resp = withContext(Dispatchers.IO) {
            tableApi.queryTableStatusCount(mapOf("shop_id" to shopId))
        }
        // Success needs code 0 and non-null items; an empty items list still counts as success.
        return if (resp.code == 0 && resp.data?.items != null) {
            Result.success(resp.data?.items!!)
        } else {
            Result.failure(CommonApiException(resp.msg))
        }
    }

    /**
     * 关台
     */
    suspend fun closeTable(shopId: String, tableId: String): Result<Nothing?> {
        val queryParams = mapOf("shop_id" to shopId, "table_id" to tableId)
        val resp = withContext(Dispatchers.IO) {
            tableApi.closeTable(queryParams)
        }
        // Uses the same code-only check as clearTemporaryCode.
        if (resp.code != 0) {
            return Result.failure(CommonApiException(resp.msg))
        }
        return Result.success(null)
    }

    /**
     * 退菜
     */
    suspend fun returnDishes(
        shopId: String?, subOrderId: String, dishId: String, num: Int, otherReason: String, reason: String?, pinCode: String
    ): Result<DishRefundResultModel> {
        val resp = withContext(Dispatchers.IO) {
            tableApi.returnDishesRequest(
                shopId,
                subOrderId,
                dishId,
                num,
                otherReason,
                reason,
                pinCode
            )
        }
        // Code 0 returns the refund result, 29002 replaces the server message with the local
        // permission-insufficient string, and any other code keeps resp.msg. The nullable shopId
        // and reason are forwarded as given.
        when (resp.code) {
            0 -> return Result.success(resp.data!!)
            29002 -> return Result.failure(
                CommonApiException(StringUtils.getString(R.string.prmission_insufficient_tips))
            )
            else -> return Result.failure(CommonApiException(resp.msg))
        }
    }

    /**
     * 调台
     */
    suspend fun changeOrderTable(shopId: String?, orderId: String?, targetTableId: String?): Result<ChangeTableResultModel> {
        // Any of the three ids may be null and is then put into the map as a null value.
        val queryParams = mapOf("shop_id" to shopId, "order_id" to orderId, "target_table_id" to targetTableId)
        val resp = withContext(Dispatchers.IO) {
            tableApi.changeOrderTableRequest(queryParams)
        }
        val data = resp.data
        // Failure drops the server message, so callers get a plain CommonApiException.
        if (resp.code != 0 || data == null) {
            return Result.failure(CommonApiException())
        }
        return Result.success(data)
    }
}
