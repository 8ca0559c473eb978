/*
 * Wraps the delivery platform's merchant API for one restaurant account, turning each call's
 * nullable response into a Kotlin Result, or into a silent no-op for the sync methods. The login
 * flow runs sendValidateCode, then checkValidateCode, which stores the access and refresh tokens
 * in DralaRelUserManager; refreshToken later replaces only the access token. Order sync reads raw
 * JSON bodies from the platform, forwards them unparsed to the backend's push endpoints, and then
 * fetches the details of each order the backend asks for. Several calls read the restaurant id
 * from DralaRelUserManager, so a login or config load is expected to have stored it first.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.net.exception.AccountException
import com.fensaren.data.delivery.common.net.exception.DeliveryNoPermissionException
import com.fensaren.data.delivery.common.net.request
import com.fensaren.data.delivery.common.model.DeliveryPlatformStatusModel
import com.fensaren.data.delivery.go_food.model.DralaRelBaseModel
import com.fensaren.data.delivery.go_food.model.DralaRelCheckValidateModel
import com.fensaren.data.delivery.go_food.model.DralaRelValidateModel
import com.fensaren.data.delivery.go_food.model.MerchantConfigModel
import com.fensaren.data.delivery.go_food.model.OpenCloseModel
import com.fensaren.data.delivery.go_food.model.OpenStatusModel
import com.fensaren.data.delivery.go_food.model.OrderListPushModel
import com.fensaren.data.delivery.go_food.model.OrderType
import com.fensaren.data.delivery.go_food.model.PreparedModel
import com.fensaren.data.delivery.go_food.model.RejectModel
import com.fensaren.data.delivery.go_food.model.RejectRequestModel
import com.fensaren.data.delivery.go_food.model.UserConfigModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.CommonApiException
import app.dralarel.api.DralaRelApi
import app.dralarel.api.DralaRelUserManager
import app.dralarel.api.getRestaurantId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import repository.DeliveryRepository
import repository.safeRequest
import delivery.token2.DeliveryTokenStore
import java.nio.charset.StandardCharsets

class DralaRelRepository(internal val api: DralaRelApi) : DeliveryRepository {
    override fun getPlatform() = Platform.dralarel

    suspend fun acceptOrder(orderId: String): Result<RejectModel> {
        val result = request<RejectModel> { api.acceptMerchantOrder(orderId) }
        // A null response and a response whose success() is false are treated alike, both as a
        // plain CommonApiException.
        return if (result == null || !result.success()) Result.failure(CommonApiException()) else Result.success(result)
    }

    /**
     * Exchanges the OTP token returned by the send step, together with the code the user entered,
     * for access and refresh tokens; both are saved only on success, so a failed attempt leaves
     * any earlier tokens in place.
     */
    suspend fun checkValidateCode(otpToken: String, validateCode: String): Result<DralaRelCheckValidateModel<Any>> {
        val params = mapOf("client_secret" to "YOUR_CLIENT_SECRET", "grant_type" to "otp", "client_id" to "YOUR_CLIENT_ID", "data" to mapOf("otp_token" to otpToken, "otp" to validateCode))
        val result = request<DralaRelCheckValidateModel<Any>> { api.fetchAuthToken(params) }
        // toApiException accepts a null receiver, so a missing response falls through to
        // CommonApiException.
        return if (result == null || !result.success()) Result.failure(result.toApiException()) else {
            DralaRelUserManager.saveAccessToken(result.access_token)
            DralaRelUserManager.saveRefreshToken(result.refresh_token)
            Result.success(result)
        }
    }

    /**
     * A temporaryDur of zero or less and a null temporaryAt are left out of the request, so
     * calling with only isClose sends just force_close.
     */
    suspend fun closeOrOpenShop(isClose: Boolean, temporaryDur: Int = -1, temporaryAt: String? = null): Result<OpenCloseModel> {
        val param = mutableMapOf<String, Any>("force_close" to isClose)

        if (temporaryDur > 0) param["temporary_close_duration_in_minutes"] = temporaryDur
        if (temporaryAt != null) param["temporary_close_until_at"] = temporaryAt

        val result = request<OpenCloseModel> { closeOrOpenShop(this, param) }
        if (result != null && result.success()) {
            return Result.success(result)
        }
        // Any error whose message exactly matches the text below becomes
        // DeliveryNoPermissionException; all other failures, including a null response, stay
        // CommonApiException.
        var error: Throwable = CommonApiException()
        result?.errors?.forEach {
            if (it.message == "You are not authorised") {
                error = DeliveryNoPermissionException()
            }
        }
        return Result.failure(error)
    }

    suspend fun getDeliveryPlatformStatus(): Result<BaseModel<DeliveryPlatformStatusModel>> {
        val result = request<BaseModel<DeliveryPlatformStatusModel>> { getDeliveryPlatformStatus(this) }
                ?: return Result.failure(CommonApiException())
        // This endpoint signals success through code == 0 rather than success(), so any non-zero
        // code fails.
        return if (result.code != 0) Result.failure(CommonApiException())
        else Result.success(result)
    }

    suspend fun logout() {
        // Local tokens are invalidated before the server logout call, and the user data is cleared
        // only after that call returns.
        DeliveryTokenStore.invalidate(Platform.dralarel)
        safeRequest { api.logout() }
        DralaRelUserManager.clear()
    }

    suspend fun merchantConfig(): Result<MerchantConfigModel> {
        val result = request<MerchantConfigModel> { api.getMerchantConfig() }
        if (result == null || !result.success()) return Result.failure(CommonApiException())

        // A missing uuid is stored as an empty string. The platform status is set to true only
        // when the "Manual" acceptance option is selected; nothing here ever writes false.
        DralaRelUserManager.saveUuid(result.uuid ?: "")
        result.acceptance_mode?.options?.forEach {
            if ("Manual" == it.title && it.selected) {
                DralaRelUserManager.savePlatformStatus(true)
            }
        }
        return Result.success(result)
    }

    suspend fun openStatus(): Result<OpenStatusModel> {
        val result = request<OpenStatusModel> { api.getRestaurantOpenStatus(DralaRelUserManager.getRestaurantId()) }
        return if (result == null || !result.success()) Result.failure(CommonApiException()) else Result.success(result)
    }

    /**
     * Each listed order is fetched and pushed one after another, because withContext suspends
     * until that order's push finishes. A missing version becomes 0 and a missing id becomes an
     * empty string.
     */
    suspend fun querySyncOrderList(shopId: String) {
        val params = mapOf("shop_id" to shopId, "third_party_store_id" to DralaRelUserManager.getRestaurantId())
        val result = request<BaseModel<OrderListPushModel>> { api.queryUpdateList(params) }
        result?.data?.order_id_list?.forEach {
            withContext(Dispatchers.IO) { requestOrderDetailAndPush(shopId, it.version ?: 0, it.order_id ?: "") }
        }
    }

    suspend fun readyOrder(orderId: String, isDelivery: Boolean): Result<PreparedModel> {
        // The timestamp is the device's current time in epoch milliseconds.
        val params = mapOf("action_name" to "FOOD_PREPARED_FOR_PICKUP", "timestamp" to System.currentTimeMillis())
        val result = request<PreparedModel> { readyOrder(this, isDelivery, orderId, params) }
        return if (result == null || !result.success()) Result.failure(CommonApiException()) else Result.success(result)
    }

    suspend fun refreshToken() {
        // With no stored refresh token, nothing is sent. On failure the stored tokens are left
        // unchanged and no error is reported.
        if (DralaRelUserManager.getRefreshToken().isNullOrEmpty()) return
        val params = mapOf("client_secret" to "YOUR_CLIENT_SECRET", "grant_type" to "refresh_token", "client_id" to "YOUR_CLIENT_ID", "data" to mapOf("refresh_token" to DralaRelUserManager.getRefreshToken()))
        val result = request<DralaRelCheckValidateModel<Any>> { api.fetchAuthToken(params) }
        if (result != null && result.success()) {
            // Only the access token is replaced; the stored refresh token is kept.
            DralaRelUserManager.saveAccessToken(result.access_token)
        }
    }

    suspend fun rejectOrder(orderId: String, params: RejectRequestModel): Result<RejectModel> {
        val result = request<RejectModel> { api.cancelOrder(orderId, params) }
        return if (result == null || !result.success()) Result.failure(CommonApiException()) else Result.success(result)
    }

    /**
     * Without a url, builds the first-page query from the stored restaurant id, the order type's
     * value, limit and page. For example, the defaults give limit=10&page=1. A url is passed only
     * when following next_page.
     */
    suspend fun requestAndPushOrderList(shopId: String, url: String? = null, orderType: OrderType, limit: Int = 10, page: Int = 1) {
        var srcUrl = url
        if (srcUrl == null) {
            srcUrl = "mocha/v3/orders?restaurant_id=${DralaRelUserManager.getRestaurantId()}&status=${orderType.value}&limit=$limit&page=$page"
        }
        val gojekBody = request<ResponseBody> { api.getOrderList(srcUrl) }
        // Read a copy of the buffered body so the response itself stays unconsumed
        val body = if (gojekBody != null) {
            val source = gojekBody.source()
            // Buffers the whole body before cloning it; without this the clone could hold only
            // part of the JSON.
            source.request(Long.MAX_VALUE)
            source.buffer.clone().readString(StandardCharsets.UTF_8)
        } else {
            ""
        }
        // A missing or empty body ends the sync, so later pages are not fetched.
        if (body.isEmpty()) return

        // The raw JSON is forwarded unparsed, and the backend's reply lists which orders still
        // need their details pushed.
        val responseBody = request<BaseModel<OrderListPushModel>> { api.pushOrderList(shopId, orderType.value, body) }
        responseBody?.data?.req_order_list?.forEach {
            withContext(Dispatchers.IO) { requestOrderDetailAndPush(shopId, it.version ?: 0, it.order_id ?: "") }
        }
        // Driver arrival times are pushed only for ongoing orders, after all of their details.
        if (orderType == OrderType.ONGOING) {
            responseBody?.data?.req_order_list?.forEach {
                withContext(Dispatchers.IO) { requestDriverTimeAndPush(shopId, it.order_id ?: "") }
            }
        }
        val nextPage = responseBody?.data?.next_page
        if (!nextPage.isNullOrEmpty()) {
            // Recurses with the server-given url, so limit and page are not reused. Each further
            // page adds one level of recursion. For example, page 1 returning next_page leads to
            // one call with that url, and the chain stops at the first reply without it.
            requestAndPushOrderList(shopId, nextPage, orderType)
        }
    }

    suspend fun requestDriverTimeAndPush(shopId: String, orderId: String) {
        // Queries a single order number per call.
        val query = mapOf("orderNumbers" to orderId)
        val result = request<ResponseBody> { api.getDriverTime(query) }
        val body = if (result != null) {
            val source = result.source()
            source.request(Long.MAX_VALUE)
            source.buffer.clone().readString(StandardCharsets.UTF_8)
        } else {
            ""
        }
        // An empty or missing driver-time body skips the push entirely.
        if (body.isEmpty()) return

        val params = mapOf("shop_id" to shopId, "origin_data" to body)
        request<BaseModel<Any>> { api.updateDriverArrival(params) }
    }

    suspend fun requestOrderDetailAndPush(shopId: String, version: Int, orderId: String, force: Boolean = false) {
        // The details body is read with the same buffer-and-clone steps used for the order list.
        val result = request<ResponseBody> { api.getOrderDetails(orderId) }
        val body = if (result != null) {
            val source = result.source()
            source.request(Long.MAX_VALUE)
            source.buffer.clone().readString(StandardCharsets.UTF_8)
        } else {
            ""
        }
        if (body.isEmpty()) return

        // The version and force flag are passed through to the backend unchanged; force defaults
        // to false.
        val params = mapOf("shop_id" to shopId, "platform_order_id" to orderId, "origin_data" to body, "version" to version, "force" to force)
        request<BaseModel<Any>> { api.pushOrderDetail(params) }
    }

    /**
     * First login step: it asks the platform to send an OTP to the phone number, with the country
     * code fixed to +62.
     */
    suspend fun sendValidateCode(phoneNumber: String): Result<DralaRelBaseModel<DralaRelValidateModel>> {
        val params = mapOf("client_secret" to "YOUR_CLIENT_SECRET", "phone_number" to phoneNumber, "client_id" to "YOUR_CLIENT_ID", "country_code" to "+62")
        val result = request<DralaRelBaseModel<DralaRelValidateModel>> { api.requestLoginOtp(params) }
        return if (result == null || !result.success()) Result.failure(result.toApiException()) else Result.success(result)
    }

    suspend fun userConfig(): Result<UserConfigModel> {
        val result = request<UserConfigModel> { api.getUserConfig() }
        if (result == null || !result.success()) return Result.failure(CommonApiException())

        // The config is saved only after a successful response.
        DralaRelUserManager.saveUserConfig(result)
        return Result.success(result)
    }

    /**
     * A null model, or one with no error whose code contains "unauthorized", gives
     * CommonApiException. The first matching error returns AccountException straight away.
     */
    fun <T> DralaRelBaseModel<T>?.toApiException(): Exception {
        this?.errors?.forEach { error ->
            val code = error.code
            if (code != null && code.contains("unauthorized")) {
                return AccountException()
            }
        }
        return CommonApiException()
    }
}
