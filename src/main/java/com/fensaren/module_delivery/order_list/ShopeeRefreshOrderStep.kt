/*
 * Refreshes the current ShopeeFood order detail and pushes it to the repository with force set.
 * The request runs through safeRequest. An error result is first handed to ViewModelErrorHandler.
 * Its payload is then pushed the same way as a success; when there is no payload, a model built by
 * reflection is pushed instead.
 */
package com.fensaren.module_delivery.order_list

import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_delivery.common.ext.ViewModelErrorHandler
import com.fensaren.module_delivery.common.model.OrderIdModel
import app.ext.safeRequest

class ShopeeRefreshOrderStep(private val viewModel: DeliveryOrderListViewModel) {
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke() {
        val onResult = ViewModelErrorHandler(viewModel, true)
        val resultModel = viewModel.safeRequest { ShopeeOrderRequest(viewModel).invoke() }
        val data: String = when (resultModel) {
            is ApiResult.Error -> {
                onResult(resultModel)
                if (resultModel.data == null) {
                    // No payload: build a fallback model from an empty or all-optional constructor
                    val constructor = String::class.constructors.find { con ->
                        con.parameters.all { it.isOptional }
                    } ?: throw RuntimeException("error model need all isOptional constructor or empty constructor")
                    // callBy with an empty map relies on every parameter having a default, which
                    // the constructor search above guarantees.
                    val errorModel: Any = constructor.callBy(mapOf())
                    // Only an IBaseModel instance gets the error code and message copied in.
                    if (errorModel is IBaseModel) {
                        errorModel.resultCode = resultModel.errorCode
                        errorModel.errorMsg = resultModel.errorMsg
                    }
                    errorModel as String
                } else {
                    resultModel.data as String
                }
            }
            else -> (resultModel as ApiResult.Success<String>).data
        }
        viewModel.shopeeFoodRepository.pushShopeeFoodOrderDetail(
            OrderIdModel(viewModel.platformOrderId, 0, force = true),
            data
        )
    }
}
