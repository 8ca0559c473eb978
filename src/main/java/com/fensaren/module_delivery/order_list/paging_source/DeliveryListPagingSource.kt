/*
 * Loads pages of delivery orders for Jetpack Paging, using the anchor id returned by the server as
 * the page key. Each load writes the anchor and the shop id into the shared query map, then calls
 * the API on the IO dispatcher. Failures other than cancellation are converted into an error
 * response, so the response code alone decides between a page and LoadResult.Error. A successful
 * response also reports its order counts through onRefresh.
 */
package com.fensaren.module_delivery.order_list.paging_source

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.fensaren.module_common.utils.ShopUtil
import app.delivery.api2.DeliveryApi

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_delivery.order_list.model.DeliveryListItemModel
import com.fensaren.module_delivery.order_list.model.OrderQuantityModel

import error.ApiExceptionHandler

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.HttpException

import http.ErrorFactory

class DeliveryListPagingSource(
    private val deliveryApi: DeliveryApi,
    private val shopRepository: ShopRepository,
    private val queryParams: MutableMap<String, Any>,
    private val onRefresh: (orderQuantityModel: OrderQuantityModel?) -> Unit
) : PagingSource<String, DeliveryListItemModel>() {

    /**
     * Returning null means a refresh loads with a null key, which becomes an empty anchor.
     */
    override fun getRefreshKey(state: PagingState<String, DeliveryListItemModel>): String? = null

    override suspend fun load(params: LoadParams<String>): LoadResult<String, DeliveryListItemModel> {
        val firstId: String = params.key ?: ""
        // The caller's map is changed in place and keeps the last anchor and shop id.
        queryParams["anchor_id"] = firstId

        queryParams["shop_id"] = ShopUtil.getShopId(shopRepository)
        val result = withContext(Dispatchers.IO) {
            return@withContext try {
                // Being offline is raised as an HTTP failure so that it takes the same error path
                // below.
                if (!NetworkUtils.isConnected()) throw HttpException(
                    ErrorFactory.create(
                        -1,
                        null
                    )
                )
                deliveryApi.getUnclosedOrders(queryParams)
            } catch (cancellation: CancellationException) {
                // Rethrown so that coroutine cancellation does not become an error response.
                throw cancellation
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                val apiException = ApiException.from(throwable)
                ApiExceptionHandler.handleApiError(apiException, true)
                return@withContext apiException.toResponse()
            }
        }

        return if (result.code == 0) {
            result.data?.let { onRefresh.invoke(it.orderQuantityList) }
            //是否已经加载完最后一页
            val anchorId = if (!result.data?.anchorId.isNullOrBlank()) {
                result.data?.anchorId
            } else {
                null
            }
            // A page loaded with an empty key has no previous key.
            LoadResult.Page(result.data?.items ?: listOf(), prevKey = firstId.takeIf {
                it.isNotEmpty()
            }, nextKey = anchorId)
        } else {
            LoadResult.Error(Exception())
        }
    }
}
