/*
 * Fetches shop, order and status data from the merchant API and forwards raw order payloads to the
 * delivery backend, wrapping each merchant call in veltaLiaApiErrorHandler. The list fetchers pass
 * their raw string result to pushVeltaLiaOrderList. The backend's reply can name orders whose
 * detail it wants, which are then fetched and pushed one by one through getOrderDetailAndPush. It
 * can also ask for another page, which is loaded through the onLoadMore callback. For the
 * prepare/ready and history lists that callback is the fetcher itself, so pages keep chaining
 * until the backend stops asking.
 */
package com.fensaren.module_delivery.grab_food.repository

import app.lifecycle.StateHolderBase
import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_delivery.common.model.VeltaLiaOrderListPushModel
import com.fensaren.module_delivery.common.model.OrderIdModel
import com.fensaren.module_delivery.grab_food.model.ShopInfoModel
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import com.fensaren.module_delivery.login.model.LoginModel
import com.fensaren.module_delivery.order_detail.model.CancelReasonModel
import com.fensaren.module_delivery.stores_status.model.ShopNormalToPauseModel
import com.fensaren.module_delivery.stores_status.model.ShopStatusModel
import com.fensaren.module_delivery.stores_status.model.TempPauseRequestModel
import app.delivery.api2.DeliveryApi
import app.delivery.api.MerchantApi
import com.fensaren.module_common.utils.ShopUtil
import http.ErrorFactory
import app.utils.DateTimeUtils
import region.CountryCodeProvider
import retrofit2.Response
import com.fensaren.module_delivery.grab_food.net.veltaLiaApiErrorHandler

/**
 * Holds the merchant API for the order source, the delivery API that receives pushed data, and the
 * shop repository used only to resolve the shop id sent with each push.
 */
class VeltaLiaRepository constructor(
    internal val veltaLiaApi: MerchantApi,
    internal val deliveryApi: DeliveryApi,
    private val shopRepository: ShopRepository
) : StateHolderBase() {


    suspend fun login(username: String, password: String): VeltaLiaBaseModel<LoginModel?> {
        val map = mapOf(
            "username" to username,
            "password" to password
        )
        val model: VeltaLiaBaseModel<LoginModel?> = veltaLiaApiErrorHandler {
            veltaLiaApi.login(map)
        }

        return model
    }

    suspend fun logout(): VeltaLiaBaseModel<LoginModel?> {
        return veltaLiaApiErrorHandler {
            veltaLiaApi.logout()
        }
    }

    suspend fun getShopInfo(): ShopInfoModel? {
        val model = veltaLiaApiErrorHandler {
            veltaLiaApi.getShopInfo()
        }

        return model.data
    }

    /**
     * Pushed as "booking" without a load-more callback, so the default no-op runs and only this
     * single fetch is ever sent even if the backend requests more.
     */
    suspend fun getUpcomingOrderList(): Boolean {
        val model = veltaLiaApiErrorHandler {
            veltaLiaApi.getScheduledOrders()
        }

        if (model.isDataSuccess) {
            // 推送订单数据
            val originData = model.data
            pushVeltaLiaOrderList(originData, "booking")
            return true
        }

        return false
    }

    suspend fun cancelUpcomingOrder(cancelCode: Int, cancelReason: String, orderId: String): VeltaLiaBaseModel<Response<Unit>> {
        val map = mapOf(
            "cancelCode" to cancelCode,
            "cancelReason" to cancelReason,
            "orderID" to orderId
        )

        val model = veltaLiaApiErrorHandler {
            veltaLiaApi.cancelOrder(orderId, map)
        }

        LogUtils.i("cancelUpcomingOrder: $model")

        return model
    }

    /**
     * Returns true once this page's push chain has finished, including any further pages the
     * backend requested; the result reflects only this page's fetch, not the chained ones.
     */
    suspend fun getPrepareAndReadyList(pageIndex: Int = 0, pageSize: Int = 20): Boolean {
        val model = veltaLiaApiErrorHandler {
            veltaLiaApi.getPrepareAndReadyList(pageIndex, pageSize)
        }

        if (model.isDataSuccess) {
            // 推送订单数据
            val originData = model.data
            pushVeltaLiaOrderList(originData, "normal", ::getPrepareAndReadyList, pageIndex)
            return true
        }

        return false
    }

    /**
     * Requests reports for yesterday's date as formatted in UTC. Later pages come through
     * onLoadMore without a page number, which is harmless because only "normal" pushes include
     * last_req_page_num.
     */
    suspend fun getHistoryOrderList(pageIndex: Int = 0, pageSize: Int = 20): Boolean {
        val model = veltaLiaApiErrorHandler {
            veltaLiaApi.getDailyReports(pageIndex, pageSize, DateTimeUtils.formatYesterdayUtc())
        }

        if (model.isDataSuccess) {
            // 推送订单数据
            val originData = model.data
            pushVeltaLiaOrderList(originData, "history", ::getHistoryOrderList)
            return true
        }

        return false
    }

    /**
     * The API marks orders in bulk, so the single id is wrapped in a one-element array; markStatus
     * 1 is what this method sends to move an order from prepare to ready.
     */
    suspend fun setOrderPrepareToReady(orderId: String): VeltaLiaBaseModel<Response<Unit>> {
        // 创建请求body
        val map = mapOf(
            "orderIDs" to arrayOf(orderId),
            "markStatus" to 1
        )

        val model = veltaLiaApiErrorHandler {
            veltaLiaApi.markOrders(map)
        }

        LogUtils.i("setOrderPrepareToReady", model)

        return model
    }

    /**
     * Yields null when the response carries no data, so callers must handle both null and an empty
     * list.
     */
    suspend fun getOrderCancelReasons(orderId: String): List<CancelReasonModel>? {
        val model = veltaLiaApiErrorHandler(true) {
            veltaLiaApi.getCancelReasons(CountryCodeProvider.getCountryCode(), orderId)
        }

        return model.data?.cancelReasons
    }

    suspend fun getShopOpenStatus(): VeltaLiaBaseModel<ShopStatusModel> {
        val model = veltaLiaApiErrorHandler {
            veltaLiaApi.getOpenStatus()
        }

        return model
    }

    /**
     * Requests a NORMAL to TEMPPAUSED transition, with the pause end time carried inside the
     * temporary pause request.
     */
    suspend fun setShopNormalToPause(tempPauseEnd: String): VeltaLiaBaseModel<ShopNormalToPauseModel> {
        val map = mapOf(
            "busyModeRequest" to Any(),
            "fromState" to "NORMAL",
            "tempPauseRequest" to TempPauseRequestModel(
                false,
                tempPauseEnd
            ),
            "toState" to "TEMPPAUSED"
        )

        val model = veltaLiaApiErrorHandler(true) {
            veltaLiaApi.updateShopStatus(map)
        }

        return model
    }

    /**
     * Only the success flag is returned; any payload in the response is ignored.
     */
    suspend fun setShopPauseToNormal(): Boolean {
        val map = mapOf(
            "isUnpause" to true
        )

        val model = veltaLiaApiErrorHandler(true) {
            veltaLiaApi.updatePauseStatus(map)
        }

        return model.isSuccess
    }

    /**
     * A failed detail fetch is skipped without pushing, and the push result is discarded. A
     * missing detail body is sent as "{}" so origin_data is never null, and version and force are
     * copied from the backend's request.
     */
    suspend fun getOrderDetailAndPush(orderIdModel: OrderIdModel) {
        val model = veltaLiaApiErrorHandler {
            veltaLiaApi.getOrderDetail(orderIdModel.orderId)
        }

        if (model.isDataSuccess) {
            val shopUtil = ShopUtil
            val shopId = shopUtil.getShopId(shopRepository)
            val orderInfo = mapOf<String, Any>(
                "shop_id" to shopId,
                "platform_order_id" to orderIdModel.orderId,
                "origin_data" to (model.data ?: "{}"),
                "version" to orderIdModel.version,
                "force" to orderIdModel.force
            )

            apiErrorHandler(false) {
                deliveryApi.pushVeltaLiaOrderDetail(orderInfo)
            }
        }
    }

    /**
     * lastReqPageNum is reported only for "normal" pushes.
     */
    suspend fun pushVeltaLiaOrderList(
        veltaLiaResult: String?,
        orderType: String,
        onLoadMore: suspend (pageNum: Int, pageSize: Int) -> Unit = {_, _ ->},
        lastReqPageNum: Int = 0,
    ) {
        val shopUtil = ShopUtil
        val shopId = shopUtil.getShopId(shopRepository)

        // A null list result is sent as "{}" so origin_data is always present. For example, a
        // normal push of page 2 sends shop_id, data_type "normal", origin_data and
        // last_req_page_num 2.
        val requestBody: MutableMap<String, Any> = mutableMapOf<String, Any>(
            "shop_id" to shopId,
            "data_type" to orderType,
            "origin_data" to (veltaLiaResult ?: "{}")
        ).apply {
            // only the normal list reports the page it was loaded from
            if (orderType == "normal") {
                this["last_req_page_num"] = lastReqPageNum
            }
        }

        val model = apiErrorHandler(false) {
            deliveryApi.pushVeltaLiaOrderList(requestBody)
        }

        // A failed push ends the chain here, so no details are fetched and no further page is
        // requested.
        if (!model.isSuccess()) {
            return
        }

        val data: VeltaLiaOrderListPushModel? = model.data
        val reqOrderIdList: List<OrderIdModel>? = data?.reqOrderIdList

        // Details are fetched and pushed one after another in list order, each suspending until
        // its push completes.
        if (!reqOrderIdList.isNullOrEmpty()) {
            for (item in reqOrderIdList) {
                getOrderDetailAndPush(item)
            }
        }

        if (data?.isReqMoreDataEnable() == true) {
            // The page number and size come from the backend, not from the previous request. For
            // example, getPrepareAndReadyList(0, 20) may receive reqPageNum 1 and reqPageSize 20,
            // which calls getPrepareAndReadyList(1, 20), and so on until isReqMoreDataEnable is
            // false.
            onLoadMore(data.reqPageNum!!, data.reqPageSize!!)
        }
    }
}
