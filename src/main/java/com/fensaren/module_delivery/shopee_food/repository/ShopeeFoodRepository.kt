/*
 * Wraps the delivery platform's merchant API for the app, passing order, store, login and OTP
 * calls through to ShopeeApi and pushing order data to the app's own backend. Most methods build a
 * parameter map and return the API model unchanged. Calls that return a raw ResponseBody go
 * through parseBody, which turns the body into a UTF-8 string, and getPlatformInfo and requestHtml
 * then parse that string with Gson. The two backend sync calls that fetch order IDs and push order
 * details run on Dispatchers.IO and absorb every error through ApiException and
 * ApiExceptionHandler, so the caller never sees an exception.
 */
package com.fensaren.module_delivery.shopee_food.repository

import com.fensaren.module_common.utils.ShopUtil
import app.cookie.ShopeeUserUtil
import app.format.AppConfig
import app.lifecycle.StateHolderBase
import app.utils.DateTimeUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.common.model.OrderIdModel
import com.fensaren.module_delivery.order_detail.model.OrderIdListModel
import com.fensaren.module_delivery.shopee_food.login.model.LoginSuccessModel
import com.fensaren.module_delivery.shopee_food.login.model.LoginUserNonceModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeMerchantInfoModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeePhoneModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeShopModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeUserModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeValidateModel
import com.fensaren.module_delivery.shopee_food.login.model.TempUserModel
import com.fensaren.module_delivery.shopee_food.order.model.ShopeeFoodOrderListPushModel
import com.fensaren.module_delivery.shopee_food.platform.model.PlatformInfoModel
import error.ApiExceptionHandler
import okhttp3.ResponseBody
import retrofit2.HttpException
import shopee.api.ShopeeApi
import http.ErrorFactory
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no mutable state of its own; shopRepository is used only to resolve the shop ID for the
 * backend push calls.
 */
class ShopeeFoodRepository(
    private val shopeeFoodApi: ShopeeApi,
    private val shopRepository: ShopRepository,
) : StateHolderBase() {

    /**
     * The defaults ("0" and 0L) request the first page; callers pass the last order's id and
     * timestamp to page further.
     */
    suspend fun shopeeOrderList(
        last_id: String = "0",
        last_timestamp: Long = 0L,
        pageSize: Int = 20,
        filter_type: Int = 1
    ): String {
        // The region code maps to auto_confirm_mode, with "ID" giving 0 and "MY" or any other code
        // giving 1, so a region of "TH" gets 1.
        val autoConfirmMode = when (AppConfig.getRegionCode()) {
            "ID" -> 0
            "MY" -> 1
            else -> 1
        }
        val params = mutableMapOf(
            "last_id" to last_id,
            "last_timestamp" to last_timestamp,
            "filter_type" to filter_type,
            "page_size" to pageSize,
            "is_instant_prep" to true,
            "auto_confirm_mode" to autoConfirmMode
        )
        // A null body yields an empty string rather than null, so callers must treat "" as no
        // data.
        return shopeeFoodApi.fetchOrders(params)?.let { parseBody(it) }.orEmpty()
    }

    /**
     * Page size and filter are fixed here, and the time window runs from
     * DateTimeUtils.getYesterdayMillis() up to the moment of the call.
     */
    suspend fun shopeeHistoryList(
        last_id: String,
        last_timestamp: Long
    ): String {
        val params = mutableMapOf(
            "last_id" to last_id,
            "last_timestamp" to last_timestamp,
            "filter_type" to 2,
            "page_size" to 10,
            "place_start_time" to DateTimeUtils.getYesterdayMillis(),
            "place_end_time" to System.currentTimeMillis()
        )
        // As with the order list, a null body becomes "".
        return shopeeFoodApi.queryOrders(params)?.let { parseBody(it) }.orEmpty()
    }

    suspend fun markOrderReady(orderId: String): BaseModel<Any> {
        return shopeeFoodApi.markOrderReady(orderId, "")
    }

    // 商家主动取消
    suspend fun cancelOrder(orderId: String, cancelReason: Int, cancelMark: String): ShopeeBaseModel<Any> {
        // The cancel reason is sent as a number and the remark as free text, under the keys
        // cancel_reason and cancel_remark.
        val params = mutableMapOf("cancel_reason" to cancelReason, "cancel_remark" to cancelMark)
        return shopeeFoodApi.cancelOrder(orderId, params)
    }

    suspend fun confirmOrder(orderId: String): ShopeeBaseModel<Any> {
        return shopeeFoodApi.confirmOrder(orderId, mapOf())
    }

    // 获取订单详情
    suspend fun getOrderDetail(orderId: String): String {
        // Returns the raw detail JSON as a string, or "" when there is no body.
        return shopeeFoodApi.getOrderDetail(orderId)?.let { parseBody(it) }.orEmpty()
    }

    // 获取门店详情
    suspend fun getMerchantInfo(): ShopeeBaseModel<ShopeeMerchantInfoModel> {
        return shopeeFoodApi.getStoreDetail()
    }

    // 获取店铺信息
    suspend fun getPlatformInfo(): BaseModel<PlatformInfoModel> {
        // Parses the raw body into BaseModel<PlatformInfoModel> through a TypeToken so the generic
        // type survives; a null body falls back to BaseModel(-1).
        return shopeeFoodApi.getStore()?.let {
            val model: BaseModel<PlatformInfoModel> =
                GsonUtils.fromJson(parseBody(it), object : TypeToken<BaseModel<PlatformInfoModel>>() {}.type)
            model
        } ?: BaseModel(-1)
    }

    suspend fun markOrderReceived(orderId: String): ShopeeBaseModel<Any> {
        return shopeeFoodApi.markOrderReceived(orderId, mapOf())
    }

    // 关闭营业
    suspend fun pauseStore(startTime: Long, endTime: Long): BaseModel<Any> {
        val params = mapOf("pause_start_time" to startTime, "pause_end_time" to endTime)
        return shopeeFoodApi.pauseStore(params)
    }

    // 开始营业
    suspend fun openStore(): BaseModel<Any> {
        return shopeeFoodApi.openStore(mapOf("" to ""))
    }

    // 获取门店列表
    public suspend fun getShopList(
        lastStoreId: Long? = null,
        pageSize: Int = 200
    ): ShopeeBaseModel<ShopeeShopModel> {
        // Typed as Map<String, Any> so the optional Long key can be added later.
        val params = mutableMapOf<String, Any>(
            "page_size" to pageSize,
        )
        // On the first call lastStoreId is null and last_store_id is left out of the request
        // entirely.
        lastStoreId?.let {
            params["last_store_id"] = it
        }
        return shopeeFoodApi.getStoreList(params)
    }

    // 使用账密登录获取shopeeAPI提供的nonce
    suspend fun login(requestStr: String): ShopeeBaseModel<LoginUserNonceModel> {
        // The caller's JSON string is parsed into a JsonObject and sent as the request body as it
        // stands.
        val body = GsonUtils.fromJson(requestStr, JsonObject::class.java)
        return shopeeFoodApi.login(body)
    }

    suspend fun getOtpSettings(
        phone: String,
        av_token: String,
        operation: Int
    ): ShopeeBaseModel<ShopeePhoneModel> {
        val params = mapOf("phone" to phone, "password" to av_token, "operation" to operation)
        return shopeeFoodApi.getOtpSettings(params)
    }

    // 请求短信验证码(OTP)
    suspend fun sendOtp(
        channel: Int,
        phone: String,
        av_token: String
    ): ShopeeBaseModel<ShopeePhoneModel> {
        // The operation value is fixed here; only channel, phone and av_token vary per call.
        val params = mapOf(
            "operation" to 50001,
            "channel" to channel,
            "phone" to phone,
            "av_token" to av_token
        )
        return shopeeFoodApi.sendOtp(params)
    }

    // shopeeAPI返回提供的nonce 获取用户信息
    suspend fun loginOtp(otp_token: String): ShopeeBaseModel<LoginUserNonceModel> {
        val params = mapOf("otp_token" to otp_token)
        return shopeeFoodApi.loginOtp(params)
    }

    suspend fun authorize(spc_clientid: String, code: String): ResponseBody? {
        val packageName = AppUtils.getAppPackageName()
        // The partner host passed to authorize depends only on whether the app's package name
        // contains a fixed substring; any other package gets the second host.
        val url: String = if (packageName.contains("com.example.id")) {
            "https://partner.shopee.co.id"
        } else {
            "https://partner.shopee.com.my"
        }
        return shopeeFoodApi.authorize(spc_clientid, url, code)
    }

    suspend fun queryEncryptedPassword(
        account: String, password: String
    ): BaseModel<LoginSuccessModel> =
        shopeeFoodApi.queryEncryptedPassword(
            mapOf(
                "account" to account, "password" to password
            )
        )

    suspend fun requestHtml(): BaseModel<ShopeeUserModel>? {
        // Pulls the inline script assignment out of the HTML page: the text after the injectData
        // marker and before the next semicolon is taken as JSON.
        val result = shopeeFoodApi.getPartnerTemplate()?.let {
            parseBody(it)
                .substringAfter("window['injectData'] = ")
                .substringBefore(";")
        }
        // When the marker is missing, Kotlin's substringAfter returns the whole string. The parsed
        // TempUserModel's User is wrapped in a BaseModel with code 0.
        return BaseModel(0, data = GsonUtils.fromJson(result, TempUserModel::class.java).User)
    }

    // 登出
    suspend fun logout(): ShopeeBaseModel<Any?> {
        return shopeeFoodApi.logout()
    }

    suspend fun verifyOtp(
        validateCode: String
    ): ShopeeBaseModel<ShopeeValidateModel> {
        val params = mapOf("otp" to validateCode)
        return shopeeFoodApi.verifyOtp(params)
    }

    suspend fun pushShopeeFoodOrderDetail(orderIdModel: OrderIdModel, origin_data: String?) {
        // A null or empty origin_data is sent as "{}", and version and force come straight from
        // the OrderIdModel.
        val params = mapOf(
            "shop_id" to ShopUtil.getShopId(shopRepository),
            "platform_order_id" to orderIdModel.orderId,
            "origin_data" to if (origin_data.isNullOrEmpty()) "{}" else origin_data,
            "version" to orderIdModel.version,
            "force" to orderIdModel.force,
        )
        // The request runs on the IO dispatcher and its result is discarded, so the function
        // returns Unit whether the push succeeds or fails.
        withContext(Dispatchers.IO) {
            try { // 网络不可用时抛出异常
                // When NetworkUtils.isConnected() is false, a -1 HttpException is thrown so that offline
                // goes through the same catch and error handling as a server failure.
                if (!NetworkUtils.isConnected()) {
                    throw HttpException(ErrorFactory.create(-1, null))
                }
                shopeeFoodApi.pushOrderDetail(params)
            } catch (err: Throwable) {
                // Any throwable, including the synthetic offline one, is printed, converted to an
                // ApiException and passed to the handler with false. A fallback BaseModel is then
                // built and dropped.
                err.printStackTrace()
                // 处理服务异常
                val apiErr = ApiException.fromThrowable(err)
                ApiExceptionHandler.handleApiError(apiErr, false)
                apiErr.toResponse<BaseModel<*>>()
            }
        }
    }

    suspend fun getShopeeFoodOrderIdsForDetail(): OrderIdListModel? {
        // The try block yields either the API's response or apiErr.toResponse<OrderIdListModel>(),
        // and the caller receives .data of whichever one was produced.
        return withContext(Dispatchers.IO) {
            try { // 网络不可用时抛出异常
                if (!NetworkUtils.isConnected()) {
                    throw HttpException(ErrorFactory.create(-1, null))
                }
                // The backend is queried by the app's shop ID and the platform store ID, which is
                // converted to a string.
                shopeeFoodApi.queryOrderUpdateList(
                    ShopUtil.getShopId(shopRepository),
                    ShopeeUserUtil.getStoreId().toString()
                )
            } catch (err: Throwable) {
                err.printStackTrace()
                // 处理服务异常
                val apiErr = ApiException.fromThrowable(err)
                ApiExceptionHandler.handleApiError(apiErr, false)
                apiErr.toResponse<OrderIdListModel>()
            }
        }.data
    }

    suspend fun pushShopeeFoodOrderList(
        originalData: String?,
        orderType: String?
    ): BaseModel<ShopeeFoodOrderListPushModel> {
        // Unlike pushShopeeFoodOrderDetail, only a null originalData becomes "{}" here; an empty
        // string is sent as it is, and a null orderType is sent as "".
        val params = mutableMapOf<String, Any>(
            "shop_id" to ShopUtil.getShopId(shopRepository),
            "data_type" to orderType.orEmpty(),
            "origin_data" to (originalData ?: "{}"),
        )
        // Unlike the detail push, this call is not wrapped in a try, so its errors reach the
        // caller.
        return shopeeFoodApi.pushOrderList(params)
    }

    // 解析ResponseBody
    fun parseBody(response: ResponseBody): String {
        // 获取响应体的源
        val source = response.source()
        // 确保缓冲区充满数据
        source.request(Long.MAX_VALUE)
        // 获取缓冲区
        val buffer = source.buffer
        // 克隆缓冲区以避免影响原始数据
        val clonedBuffer = buffer.clone()
        // 读取克隆缓冲区中的数据为字符串
        return clonedBuffer.readString(StandardCharsets.UTF_8)
    }
}
