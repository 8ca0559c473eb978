/*
 * Loads pages of stores for a Paging list from the ShopeeFood repository, keeping its own cursor
 * in previousKey and currentKey rather than reading the key Paging passes in. Each load calls
 * fetchOrderPage with the current cursor. On an ApiException it reports token problems and, for
 * HTTP errors, tries to reuse the JSON error body as the response. Any response whose error field
 * isn't 0, or no response at all, becomes a LoadResult.Error.
 */
package com.fensaren.module_delivery.shopee_food.repository

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.net.PlatformProvider
import com.fensaren.data.delivery.common.net.executeRequest
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeShopModel
import com.fensaren.module_delivery.shopee_food.login.model.Store
import com.fensaren.project_common.net.ApiError
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException

import shopeefood.ShopeeFoodOrderSource

import retrofit2.HttpException

import java.nio.charset.StandardCharsets

class StoreListPagingSource : PagingSource<Long, Store>(), PlatformProvider {
    /**
     * Must be assigned before the first load, or the lateinit access throws.
     */
    lateinit var repository: ShopeeFoodRepository

    private var previousKey: Long? = null
    /**
     * Cursor sent with the next request; null on the first load.
     */
    private var currentKey: Long? = null

    /**
     * Returning null means a refresh gets no key, but load uses currentKey either way.
     */
    override fun getRefreshKey(state: PagingState<Long, Store>): Long? {
        return null
    }

     override suspend fun load(params: LoadParams<Long>): LoadResult<Long, Store> {
        var result = executeRequest(this) {
            repository.fetchOrderPage(
                currentKey
            )
        }

        // Only ApiException failures are inspected; any other failure stays a failure and ends as
        // an Error below.
        result.exceptionOrNull()?.takeIf { it is ApiException }?.let {
            handleApiError(it as ApiException)
            val cause = it.cause
            
            if (cause is HttpException) {
                val body = cause.response()?.errorBody()
                // Read a copy of the buffered error body without consuming the original stream
                val json = if (body != null) {
                    val source = body.source()
                    // Buffers the whole body so the cloned buffer holds all of it.
                    source.request(Long.MAX_VALUE)
                    source.buffer.clone().readString(StandardCharsets.UTF_8)
                } else {
                    ""
                }
                if (json.isNotEmpty()) {
                    try {
                        // A parsed error body becomes a success so its own error code decides the
                        // outcome; a parse failure is printed and the original failure stays.
                        val error = GsonUtils.fromJson(json, ShopeeBaseModel::class.java) as ShopeeBaseModel<ShopeeShopModel>
                        result = Result.success(error)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // With no response, null != 0 holds, so this also yields an Error.
        return if (result.getOrNull()?.error != 0){
            LoadResult.Error(CommonApiException())
        }else {
            previousKey = currentKey
            // If the cursor was 5 and the first store has store_id 9, the page gets prevKey 5 and
            // nextKey 9; an empty list gives nextKey null, which ends paging.
            currentKey = result.getOrNull()?.data?.store_list?.firstOrNull()?.store_id
            LoadResult.Page(
                data = result.getOrNull()?.data?.store_list?:emptyList(),
                prevKey = previousKey,
                nextKey = currentKey
            )
        }
    }

    override fun getPlatform(): Platform {
        return TODO("Not yet implemented")
    }

    private fun handleApiError(error: ApiException) {
        if (error.type == ApiError.TokenInvalid) {
            ShopeeFoodOrderSource.onTokenInvalid()
        }
    }
}
