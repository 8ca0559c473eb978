/*
 * Holds one additional cost in a form Compose can observe. The name, amount, selection and tax
 * parameters are state holders, while the calculation method, tax and original unpaid cost are
 * fixed references set at construction.
 */
package com.fensaren.module_checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.checkout.model.TaxParamsModel
import com.fensaren.data.order.model.detail_v2.AdditionalCost
import com.fensaren.data.order.model.detail_v2.CalculateMethod
import com.fensaren.data.order.model.detail_v2.TaxModel

/**
 * isSelect defaults to true, so a cost built without it counts as selected.
 */
data class AdditionalCostModel(
    val name: MutableState<String> = mutableStateOf(""),
    val amount: MutableState<Long> = mutableStateOf(0L),
    val isSelect: MutableState<Boolean> = mutableStateOf(true),
    val calMethod: CalculateMethod? = null,
    val tax: TaxModel? = null,
    val taxParams: MutableState<TaxParamsModel?> = mutableStateOf(null),

    // 歷史消費未支付部分
    val originalUnpaidAdditionalCostModel: AdditionalCost? = null,
)
