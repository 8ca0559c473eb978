/*
 * Loads the unit conversion list for a company and shop, preferring a JSON copy of that company and
 * shop's list kept in CacheStore and otherwise calling InventoryApi on the IO dispatcher. Every
 * outcome of the call (a nonzero business code, a failed precondition or a thrown exception) is
 * reported to ErrorReporter with a phase number and folded into a response-like object, so one
 * code check decides the result. A zero code caches the data, with its company and shop, before
 * returning it. Otherwise that cached copy is returned when fallbackToLocal allows, else a
 * CommonApiException failure. A 401 response can invalidate the shared TokenManager token.
 */
package com.fensaren.data.inventory.repository

import android.content.Context
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.fensaren.data.inventory.model.InventoryListModel
import com.fensaren.data.inventory.model.ShopInfoListModel
import com.fensaren.data.inventory.model.WarehouseListModel
import com.fensaren.data.inventory.paging_source.InventoryPagingSource
import com.fensaren.module_common.request.base.BaseModel
import kotlinx.coroutines.flow.Flow
import inventory.api.InventoryApi
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.reflect.TypeToken
import com.fensaren.data.inventory.model.UnitConversionModel
import com.fensaren.project_common.cache.CacheKeys
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.ErrorCodeSets
import com.fensaren.project_common.net.RequestXidException
import com.fensaren.project_common.net.TokenManager
import http.ErrorFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import retrofit2.HttpException
import reporting.ErrorReporter

class InventoryRepository (
    private val context: Context,
    val inventoryApi: InventoryApi
){
    /**
     * Key shared by the reader and writer of the cached JSON; saveModel reports write failures
     * only when this key appears in CacheKeys.keys.
     */
    private val cacheKey = "unit_conversion"

    /** The company and shop ("companyId/shopId") whose list is cached under cacheKey. */
    private val ownerKey = "unit_conversion_owner"

    suspend fun getUnitConversionList(
        companyId: String = "",
        shopId: String = "",
        useCache: Boolean = true,
        fallbackToLocal: Boolean = true
    ): Result<BaseListModel<UnitConversionModel>> {
        // With useCache, a cached list returns at once and no request is made, so callers wanting
        // fresh data must pass false.
        val owner = "$companyId/$shopId"
        if (useCache) {
            getUnitConversionListFromLocal(owner)?.let {
                return Result.success(it)
            }
        }

        val query = mapOf(
            "company_id" to companyId,
            "shop_id" to shopId
        )
        // Captured before switching dispatchers so that reports carry the caller's stack rather
        // than the IO thread's.
        val stackTrace = ErrorReporter.stackTrace()
        return withContext(Dispatchers.IO) {
            runCatching {
                if (NetworkUtils.isConnected()) {
                    val response = inventoryApi.fetchUnitConversions(query)
                    // A nonzero business code is reported as phase 2, but the response still flows
                    // on; isError is false when the code is in ErrorCodeSets.codes().
                    if (response.code != 0) {
                        ErrorReporter.report(
                            event = "apiError",
                            data = mapOf(
                                "phase" to 2,
                                "code" to response.code,
                                "msg" to response.msg,
                                "reason" to response.reason,
                                "data" to response.data,
                                "xid" to response.xid,
                                "stackTrace" to stackTrace,
                            ),
                            upload = response.code !in ErrorCodeSets.codes()
                        )
                    }
                    response
                } else {
                    // When NetworkUtils.isConnected() returns false, a phase 0 report is sent and the
                    // request is skipped by throwing, so the getOrElse branch below handles it.
                    ErrorReporter.report(
                        event = "apiError",
                        data = mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace,
                        ),
                        upload = true
                    )
                    throw HttpException(
                        ErrorFactory.create(
                            -1,
                            "".toResponseBody(null)
                        )
                    )
                }
            }.getOrElse { throwable ->
                val xRequestId = throwable as? RequestXidException
                // RequestXidException wraps the real cause, and unwrapping it lets ApiException
                // and the HttpException checks see the underlying error; its xid and message are
                // taken from the wrapper directly.
                val e = xRequestId?.cause ?: throwable
                val (xid: String?, httpMsg: String?) = (if (e is HttpException) {
                    // On a 401 with a recently refreshed token, the 401 is reported and ignored if
                    // it arrives during a refresh or if its request carried a different bearer
                    // token than the current one. Only a 401 for the current token, or any 401
                    // outside that window, invalidates the token.
                    if ((e.code()) == 401) {
                        val tokenManager = TokenManager
                        if (tokenManager.isRecentlyRefreshed()) {
                            if (tokenManager.isRefreshing()) {
                                ErrorReporter.report(
                                    "Exception",
                                    mapOf(
                                        "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrace
                                    )
                                )
                            } else {
                                // Shadows e with the token the failed request sent, minus the
                                // Bearer prefix, so it can be compared with the current token.
                                val e = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                                if (e != tokenManager.getToken()) {
                                    ErrorReporter.report(
                                        "Exception",
                                        mapOf(
                                            "msg" to "宽限期内收到旧请求的401，已忽略",
                                            "stackTrack" to stackTrace
                                        )
                                    )
                                } else {
                                    tokenManager.invalidateToken()
                                }
                            }
                        } else {
                            tokenManager.invalidateToken()
                        }
                    }
                    val headerXid = e.response()?.headers()?.get("x-tid")
                    val httpMsg = try {
                        e.response()?.run {
                            errorBody()?.source()?.use {
                                val buffer = Buffer()
                                val contentLength = errorBody()?.contentLength() ?: 0L
                                // Reads at most 8192 bytes of the error body. An unknown length of
                                // -1 reads up to 8192, a length of 300 reads 300, and 20000 is
                                // capped at 8192. Any read failure yields a null message.
                                it.read(buffer, minOf(8192L, if (contentLength >= 0) contentLength else 8192L))
                                buffer.readUtf8()
                            }
                        }
                    } catch (ex: Exception) {
                        null
                    }
                    xRequestId?.let { Pair(it.requestXid, it.httpMsg) } ?: Pair(headerXid, httpMsg)
                } else {
                    xRequestId?.let { Pair(it.requestXid, it.httpMsg) } ?: Pair(null, null)
                })
                // Converts the exception into the same response shape as a success, so the code
                // check below treats network and server failures alike.
                val apiException = ApiException.from(e)
                val response = apiException.toResponse<BaseListModel<UnitConversionModel>>()
                ErrorReporter.report(
                    event = "apiError",
                    data = mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to (xRequestId?.httpCode ?: (e as? HttpException)?.code() ?: ""),
                        "code" to response.code,
                        "msg" to response.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiException.type.name,
                        "cause" to e.cause?.javaClass?.simpleName.toString(),
                        "xid" to xid,
                        "stackTrace" to stackTrace,
                    ),
                    upload = true
                )
                response
            }
        }.let {
            // Only code 0 with data counts as success; the data is cached first so that a later
            // failure or a useCache call can reuse it.
            if (it.code == 0 && it.data != null) {
                val model = it.data
                if (model != null) {
                    saveModel(model, owner)
                }
                Result.success(model!!)
            } else if (!fallbackToLocal) {
                Result.failure(CommonApiException())
            } else {
                // Request failed: fall back to the locally cached list
                getUnitConversionListFromLocal(owner)?.let { local -> Result.success(local) }
                    ?: Result.failure(CommonApiException())
            }
        }
    }

    /**
     * An empty stored string, or a list cached for another owner than the one given, yields null;
     * otherwise the JSON is parsed with a TypeToken so the generic element type survives.
     */
    suspend fun getUnitConversionListFromLocal(owner: String? = null): BaseListModel<UnitConversionModel>? {
        val content = CacheStore.getString(context, cacheKey, "")
        if (content.isNotEmpty() && (owner == null || CacheStore.getString(context, ownerKey, "") == owner)) {
            return GsonUtils.fromJson(content, object :
                TypeToken<BaseListModel<UnitConversionModel>>() {}.type
            )
        }
        return null
    }

    private suspend fun saveModel(model: BaseListModel<UnitConversionModel>, owner: String) {
        // Write failures are swallowed, so a caching problem never turns a successful fetch into a
        // failure.
        try {
            val content = GsonUtils.toJson(model)
            CacheStore.putString(context, cacheKey, content)
            CacheStore.putString(context, ownerKey, owner)
        } catch (e: Exception) {
            if (cacheKey in CacheKeys.keys) {
                ErrorReporter.report("Exception", mapOf(
                    "func" to "saveModel",
                    "key" to cacheKey,
                    "errName" to e.javaClass.simpleName,
                    "errMsg" to e.message,
                    "stackTrace" to ErrorReporter.stackTrace()
                ))
            }
        }
    }

    /** The company's warehouses, for the stock list's warehouse filter. */
    suspend fun getWarehouseList(companyId: String): Result<BaseListModel<WarehouseListModel>?> =
        requestList { inventoryApi.fetchWarehouseList(mapOf("company_id" to companyId)) }

    /** The shops a supplier serves, by shop name and id (empty for all), for the shop filter. */
    suspend fun getShopInfoList(
        shopName: String,
        shopId: String,
        supplierId: String
    ): Result<BaseListModel<ShopInfoListModel>?> = requestList {
        inventoryApi.fetchSupplierShopInfo(
            mapOf("shop_name" to shopName, "shop_id" to shopId, "supplier_id" to supplierId)
        )
    }

    /**
     * The stock list, page by page. queryParams must hold "page_size" as an Int (20 otherwise) and
     * is read again at each load, so rewriting it in place and refreshing the items applies new
     * filters. action receives the server's total after each page.
     */
    fun getInventoryPages(
        queryParams: Map<String, Any>,
        action: (Int) -> Unit
    ): Flow<PagingData<InventoryListModel>> {
        val pageSize = queryParams["page_size"] as? Int ?: 20
        return Pager(
            config = PagingConfig(pageSize = pageSize),
            pagingSourceFactory = {
                InventoryPagingSource(inventoryApi, queryParams, pageSize, action)
            }
        ).flow
    }

    /**
     * One list call on the IO dispatcher: code 0 gives its data, any other code or a thrown error
     * a CommonApiException; a 401 invalidates the token.
     */
    private suspend fun <T> requestList(call: suspend () -> BaseModel<T>): Result<T?> {
        val model = withContext(Dispatchers.IO) {
            try {
                call()
            } catch (t: Throwable) {
                t.printStackTrace()
                if (t is HttpException && t.code() == 401) {
                    TokenManager.invalidateToken()
                }
                ApiException.from(t).toResponse<T>()
            }
        }
        return if (model.code == 0) Result.success(model.data) else Result.failure(CommonApiException())
    }
}
