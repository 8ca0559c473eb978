/*
 * Updates the tip on a checkout record, mapping the caller's payment identifier onto
 * payment_method and, for third-party accounts, sub_payment_method before posting; errors are
 * logged, an HTTP 401 invalidates the token, and the failure is returned as a BaseModel.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

internal suspend fun CheckoutRepository.orderTipsUpdate(
    amount: Long,
    checkoutRecordId: String,
    shopId: String,
    paymentMethod: String,
    transactionId: String?,
): BaseModel<Any> = kotlin.runCatching {
    val params = mutableMapOf<String, Any>(
        "amount" to amount,
        "checkout_record_id" to checkoutRecordId,
        "shop_id" to shopId,
    )
    
    // 根据支付方式标识符的类型决定 payment_method 和 sub_payment_method
    paymentMethod.let {
        // Any value other than the two exact literals counts as a third-party account, e.g.
        // "acct_1" gives payment_method third_party_payment plus sub_payment_method acct_1;
        // matching is case-sensitive, so "Cash" also lands here.
        when {
            it == "cash" -> {
                // 现金：payment_method = "cash"
                params["payment_method"] = "cash"
            }
            it == "non_cash" -> {
                // 非现金：payment_method = "non_cash"
                params["payment_method"] = "non_cash"
            }
            else -> {
                // 第三方支付：payment_method = "third_party_payment", sub_payment_method = 账户标识符
                params["payment_method"] = "third_party_payment"
                params["sub_payment_method"] = it
            }
        }
    }
    
    // 如果提供了交易ID，使用交易ID
    transactionId?.let {
        // A null or blank id such as "  " leaves transaction_id out of the map entirely.
        if (it.isNotBlank()) {
            params["transaction_id"] = it
        }
    }
    
    checkoutService.orderTipsUpdate(params)
}.onFailure {
    it.printStackTrace()
    if (it is HttpException && it.code() == 401) {
        TokenManager.invalidateToken()
    }
}.getOrElse { ApiException.from(it).toResponse() }
