/*
 * Wraps an order dish with its sub-order, optional nested sub-items, cash and card
 * special-discount state, and a selection flag.
 */
package com.fensaren.module_checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.data.checkout.model.SpecialDiscountModel
import com.fensaren.data.order.model.detail_v2.DishesItem

data class UnpaidDishesModel(

    val dishesItem: DishesItem,
    val subOrderId: String,
    var uid: String? = null,
    var subItems: MutableList<UnpaidDishesModel>? = null,

    var specialDiscountDishQuantity: Int = 0,
    var specialDiscountDishShareQuantity: ShareQuantity? = null,
    var special_discount: MutableState<SpecialDiscountModel?> = mutableStateOf(null),
    //刷卡折扣优惠
    var specialDiscountCard: MutableState<SpecialDiscountModel?> = mutableStateOf(null),

    var ruleQuantity: Int = 0,
    var dualPriceEnable:Boolean = false,
    val isFeeV2: Boolean,
    var billId: String? = null,
    var isSelect: MutableState<Boolean> = mutableStateOf(false),
)
