/*
 * Wraps the delivery API for the delivery screens. Each suspend method builds request parameters
 * from its arguments, runs the call through apiErrorHandler, and returns the raw BaseModel, just
 * its data, or a Result. Several calls also read the current shop id from shopRepository through
 * ShopUtil at call time. The refund and status-update calls turn response codes into success or
 * specific exceptions, pausing one second on success. The list flow builds a Pager whose paging
 * source gets its own mutable copy of the query map.
 */
package com.fensaren.module_delivery.common.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import app.delivery.api2.DeliveryApi
import app.lifecycle.StateHolderBase
import com.fensaren.module_common.utils.ShopUtil
import app.format.AppConfig
import veltalia.VeltaLiaUserUtil
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.delivery.common.model.DeliveryPlatformStatusModel
import com.fensaren.data.delivery.common.model.RefundAllowChannelModel
import com.fensaren.data.delivery.common.model.RefundNotAllowChannelModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_data.R
import com.fensaren.module_delivery.order_detail.model.OrderIdListModel
import com.fensaren.module_delivery.order_list.model.DeliveryListItemModel
import com.fensaren.module_delivery.order_list.model.OrderQuantityModel
import com.fensaren.module_delivery.order_list.paging_source.DeliveryListPagingSource
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow

/**
 * Repository管理数据来源
 */
class DeliveryRepository (
    @PublishedApi internal val deliveryApi: DeliveryApi,
    internal val shopRepository: ShopRepository,
): StateHolderBase(){
    suspend fun uploadShopInfo(
        platform: Platform,
        merchantId: String,
        merchantName: String,
    ) : BaseModel<Any?> {
        // Both ids are looked up on every call, so they follow whichever shop is current at that
        // moment.
        val shopId: String = ShopUtil.getShopId(shopRepository)
        val supplierId: String = ShopUtil.getSupplierId(shopRepository)

        val params = mapOf(
            "platform" to platform.name,
            "shop_id" to shopId,
            "supplier_id" to supplierId,
            "third_party_platform_merchant_id" to merchantId,
            "third_party_platform_merchant_name" to merchantName,
        )
        // The whole BaseModel is returned rather than its data, so the caller can read the
        // response code and message itself.
        return apiErrorHandler(false) { deliveryApi.uploadThirdPartyShopInfo(params) }
    }

    /**
     * Only the payload is returned, so the caller gets null when the response carries no data.
     */
    suspend fun getRefundAllowChannelList(): RefundAllowChannelModel? =
        apiErrorHandler {
            deliveryApi.getRefundAllowedChannels(ShopUtil.getShopId(shopRepository))
        }.data



    suspend fun getCODRefundAllowChannelList(): RefundNotAllowChannelModel? =
        apiErrorHandler {
            deliveryApi.getRefundNotAllowedChannels(ShopUtil.getShopId(shopRepository))
        }.data



    suspend fun getDeliveryCountList(
        queryParams: Map<String, Any>
    ): OrderQuantityModel? =
        apiErrorHandler { deliveryApi.getUnclosedOrderCount(queryParams) }.data

    suspend fun getDeliveryOrderDetail(orderId: String): DeliveryOrderDetailModel? =
        apiErrorHandler { deliveryApi.getOrderDetail(orderId) }.data


    /**
     * The region code comes from AppConfig, and the full BaseModel is returned to the caller.
     */
    suspend fun getDeliveryPlatformStatus(): BaseModel<DeliveryPlatformStatusModel> =
        apiErrorHandler(false) {
            deliveryApi.getPlatformServiceStatus(AppConfig.getRegionCode())
        }

    fun getDeliveryListFlow(
        queryParams: Map<String, Any>,
        onRefresh : (OrderQuantityModel?) -> Unit
    ): Flow<PagingData<DeliveryListItemModel>> = Pager(
        config = PagingConfig(
            pageSize = queryParams["page_size"] as Int
        ),
        pagingSourceFactory = { DeliveryListPagingSource(deliveryApi,shopRepository,queryParams.toMutableMap(),onRefresh) }
    ).flow

    suspend fun getVeltaLiaOrderIdsForDetail(): OrderIdListModel? =
        apiErrorHandler { deliveryApi.queryVeltaLiaOrderIds(ShopUtil.getShopId(shopRepository), VeltaLiaUserUtil.readMerchantId()) }.data

    suspend fun deliveryOrderNextStep(
        orderId: String,
        shopId: String,
        status: String
    ): BaseModel<Any> {
        val params = mapOf(
            "shop_id" to shopId,
            "order_id" to orderId,
            "status" to status,
        )
        return apiErrorHandler { deliveryApi.submitNextStep(params) }
    }

    suspend fun deliveryOrderRefund(
        orderId: String,
        shopId: String
    ): Result<Boolean> {
        val params = mapOf(
            "shop_id" to shopId,
            "order_id" to orderId
        )
        // Code 0 becomes success after a one-second pause. Codes 21018 and 21019 each map to their
        // own exception type. Any other code becomes a plain CommonApiException without the server
        // message.
        return apiErrorHandler { deliveryApi.refundOrder(params) }.let {
            when(it.code) {
                0 -> {
                    delay(1000)
                    Result.success(true)
                }

                21018 -> {
                    Result.failure(OnlineOrderNotAllowRefundException())
                }

                21019 -> {
                    Result.failure(OnlineOrderRefundErrorException())
                }

                else -> {
                    Result.failure(CommonApiException())
                }
            }
        }
    }

    suspend fun deliveryUpdateStatus(
        orderId: String, status: String,
        otherParams: Map<String, Any>? = null,
    ): Result<Boolean> {
        // order_id is put in first and otherParams is merged over it, so a caller-supplied
        // "order_id" key replaces it. The status is passed as a separate argument, not in this
        // map.
        var params = mutableMapOf<String, Any>(
            "order_id" to orderId
        )
        otherParams?.let {
            params.putAll(it)
        }
        return apiErrorHandler { deliveryApi.updateOrderStatus(status, params) }.let {
            when(it.code) {
                0 -> {
                    delay(1000)
                    Result.success(true)
                }

                22006 -> {
                    // The server message travels inside the exception, falling back to an empty
                    // string when the message is null.
                    Result.failure(ThirdPartyOrderStatusException(it.msg ?: ""))
                }

                29002 -> {
                    // Code 29002 is shown as the localized insufficient-permission tip rather than
                    // the server text.
                    Result.failure(
                        CommonApiException(StringUtils.getString(R.string.prmission_insufficient_tips))
                    )
                }

                else -> {
                    Result.failure(CommonApiException())
                }
            }
        }
    }

    suspend fun cancelCalriLioDeliveryOrder(
        orderId: String,
        remark: String?,
        pinCode: String,
    ): BaseModel<Any?> {
        // "cancel" is sent both inside the parameters and as the action argument. The pin code is
        // always included.
        var params = mutableMapOf<String, Any>(
            "action" to "cancel",
            "order_id" to orderId,
            "granter_pin_code" to pinCode,
        )
        // The remark key is added only when a remark is given, so a null remark leaves it out of
        // the request entirely.
        remark?.let {
            params["remark"] = it
        }
        return apiErrorHandler {
            deliveryApi.updateOrderAction("cancel", params)
        }
    }

    suspend fun printOrder(
        shopId: String,
        orderId: String,
        paperType: List<String> = listOf(
            "order"
        )
    ): BaseModel<Any?> {
        val params = mapOf(
            "shop_id" to shopId,
            "order_id" to orderId,
            "paper_type_list" to paperType,
        )
        return apiErrorHandler { deliveryApi.printOrder(params) }
    }
}
