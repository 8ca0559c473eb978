/*
 * Wraps the online-payment calls on PaymentApi: creating a payment, paging payment records,
 * listing payment channels, querying a direct-pay result, pre-checkout, and printing a pre-paid
 * checkout. The single-request methods run the API call on Dispatchers.IO. If the call throws,
 * they log it, clear the token on HTTP 401 and turn the error into a response object, so one code
 * check handles both server and network failures. The response code then picks the Result:
 * specific codes in preCheckout and printPrePaid map to typed exceptions, and other failures
 * become CommonApiException. Record paging is delegated to PayRecordListPagingSource through a
 * Pager.
 */
package com.fensaren.data.online_pay.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import app.payment.api.PaymentApi
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.exception.CheckoutSplitResponseDishesErrorException
import com.fensaren.data.online_pay.data_source.PayRecordListPagingSource
import com.fensaren.data.online_pay.model.CreateOnlinePayModel
import com.fensaren.data.online_pay.model.OnlinePayRecordModel
import com.fensaren.data.online_pay.model.PaymentChannelModel
import com.fensaren.data.online_pay.model.PaymentDirectResultModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.order.exception.CloudPrinterEmptyException
import com.fensaren.data.order.exception.CloudPrinterOfflineException
import com.fensaren.data.order.exception.OrderStatusAbnormalException
import com.fensaren.data.order.exception.PaymentFailedException
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.module_data.R
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import com.fensaren.project_common.net.TokenManager

/**
 * The API is exposed as internal so that the handler classes in this package can call endpoints on
 * it directly.
 */
class OnlinePayRepository(
    internal val onlinePayApi: PaymentApi
) {

    /**
     * Create Online Pay Order
     */
    suspend fun createOnlinePay(
        orderId: String,
        platformMethodId: String,
        subject: String,
        deviceId: String = DeviceUtils.getUniqueDeviceId(),
        cancelUrl: String = "",
        extendParams: String = "",
        portal: String = "app",
        successUrl: String = "",
        authorizationCode: String = "",
        preCheckoutId: String = "",
    ): Result<CreateOnlinePayModel> {

        // Every key is sent even when its value is empty; for example, a call without
        // preCheckoutId still sends "pre_checkout_id" as an empty string.
        val params = mapOf(
            "authorization_code" to authorizationCode,
            "cancel_url" to cancelUrl,
            "device_id" to deviceId,
            "extend_params" to extendParams,
            "order_id" to orderId,
            "platform_method_id" to platformMethodId,
            "portal" to portal,
            "subject" to subject,
            "success_url" to successUrl,
            "pre_checkout_id" to preCheckoutId
        )

        // The request runs on the IO dispatcher, so callers may invoke this from the main thread;
        // the result is handed back on the caller's context.
        val response = withContext(Dispatchers.IO) {
            try {
                onlinePayApi.createOnlinePay(params)
            } catch (throwable: Throwable) {
                // Failures are only logged here; the converted response below carries the error
                // onward.
                throwable.printStackTrace()
                if (throwable is HttpException) {
                    if (throwable.code() == 401) {
                        // An HTTP 401 clears the stored token before the error is converted, so
                        // later requests see no valid token.
                        TokenManager.invalidateToken()
                    }
                }
                // The thrown error becomes a response of the same type, so the code check below
                // treats a network failure like a server error code.
                ApiException.fromThrowable(throwable).toResponse()
            }

        }
        // Success needs both code 0 and non-null data. Code 0 with null data, like any non-zero
        // code, ends as a plain CommonApiException without the server's reason.
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Each time the paging data is invalidated, the factory builds a fresh
     * PayRecordListPagingSource over the same query map. The page size of 20 is given to both the
     * config and the source.
     */
    suspend fun getOnlinePayRecords(queryParams: MutableMap<String, Any>): Flow<PagingData<OnlinePayRecordModel>> {
        return Pager(
            config = PagingConfig(pageSize = 20),
            pagingSourceFactory = {
                PayRecordListPagingSource(onlinePayApi, queryParams, 20)
            }
        ).flow
    }

    /**
     * Fetches the list of payment channels for a shop, channel type and language. It uses the same
     * error handling and the same code-0-plus-data success rule as createOnlinePay.
     */
    suspend fun getPaymentChannel(
        shopId: String,
        channelType: String,
        language: String
    ): Result<BaseListModel<PaymentChannelModel>> {
        val response = withContext(Dispatchers.IO) {
            try {
                onlinePayApi.getPaymentChannels(shopId, channelType, language)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                if (throwable is HttpException) {
                    if (throwable.code() == 401) {
                        TokenManager.invalidateToken()
                    }
                }
                ApiException.fromThrowable(throwable).toResponse()
            }

        }
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * The id parameter is sent under the "order_id" key, next to the shop and pre-checkout ids.
     */
    suspend fun getPaymentDirectResult(
        id: String,
        shopId: String,
        preCheckoutId: String,
    ): Result<PaymentDirectResultModel> {

        val params = mapOf(
            "order_id" to id,
            "shop_id" to shopId,
            "pre_checkout_id" to preCheckoutId,
        )

        val response = withContext(Dispatchers.IO) {
            try {
                onlinePayApi.queryDirectPayResult(params)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                if (throwable is HttpException) {
                    if (throwable.code() == 401) {
                        TokenManager.invalidateToken()
                    }
                }
                ApiException.fromThrowable(throwable).toResponse()
            }
        }
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Unlike the other methods, this one turns several server codes into distinct exception types,
     * so callers can react to each case instead of a generic failure.
     */
    suspend fun preCheckout(params: Map<String, Any>): Result<PreCheckoutModel> {
        val response = withContext(Dispatchers.IO) {
            try {
                onlinePayApi.preCheckout(params)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                if (throwable is HttpException) {
                    if (throwable.code() == 401) {
                        TokenManager.invalidateToken()
                    }
                }
                ApiException.fromThrowable(throwable).toResponse()
            }
        }
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else if (response.code == 12009) {
            Result.failure(OrderStatusAbnormalException())
        } else if (response.code == 12018) {
            // On this code the response body may still carry data; its errorDishesItems are handed
            // to the exception, or null when no data came back.
            val errorDishesItems = (response.data)?.errorDishesItems
            Result.failure(CheckoutSplitResponseDishesErrorException(errorDishesItems))
        } else if (response.code == 21011 || response.code == 21012) {
            // Only for these two codes is the server's reason text passed through as the failure
            // message.
            Result.failure(PaymentFailedException(response.reason))
        } else if (response.code == 1014) {
            // a transaction is still in progress
            Result.failure(PaymentFailedException(StringUtils.getString(R.string.ongoing_transaction_tips)))
        } else if (response.code == 28008) {
            Result.failure(ShiftIsNotOpenException())
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * The return type is nullable because code 0 counts as success even when no data came back,
     * unlike the other methods here.
     */
    suspend fun printPrePaid(params: Map<String, Any>): Result<PreCheckoutModel?> {
        val response = withContext(Dispatchers.IO) {
            try {
                onlinePayApi.printPreCheckout(params)

            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                if (throwable is HttpException) {
                    if (throwable.code() == 401) {
                        TokenManager.invalidateToken()
                    }
                }
                ApiException.fromThrowable(throwable).toResponse()
            }
        }
        // Only printer-related codes and code 28008 get typed exceptions; every other non-zero
        // code becomes CommonApiException.
        return when (response.code) {
            0 -> {
                Result.success(response.data)
            }

            15006 -> {
                Result.failure(CloudPrinterOfflineException())
            }

            27005 -> {
                Result.failure(CloudPrinterEmptyException())
            }

            28008 -> {
                Result.failure(ShiftIsNotOpenException())
            }

            else -> {
                Result.failure(CommonApiException())
            }
        }
    }
}
