/*
 * Records a tip against a bill transaction by building a three-key map and posting it to the
 * checkout service; failures are logged, an HTTP 401 invalidates the token, and the error comes
 * back as a BaseModel.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

/* 通过交易号录入小费 */
internal suspend fun CheckoutRepository.orderTipsEnterWithTransaction(
    amount: Long,
    transactionId: String,
    shopId: String,
): BaseModel<Any> = kotlin.runCatching {
    // All three keys are always sent; neither id is checked for blankness here.
    val params = mutableMapOf<String, Any>(
        "amount" to amount,
        "bill_transaction_id" to transactionId,
        "shop_id" to shopId,
    )
    checkoutService.orderTipsEnterWithTransaction(params)
}.onFailure {
    it.printStackTrace()
    if (it is HttpException && it.code() == 401) {
        TokenManager.invalidateToken()
    }
}.getOrElse { ApiException.from(it).toResponse() }
