@file:JvmName("EmptyPlaceOrderParamsModelKt")

package com.fensaren.data.table.model

import com.fensaren.data.shop.model.OrderTypeSettingModel

/**
 * 显示名：is_base=true 的基础订单类型返回空串，
 * 否则返回配置的子类型名字
 */
fun OrderTypeSettingModel.resolveShowName(): String = if (is_base == true) "" else (name ?: "")


/** 子类型：取订单类型配置的显示名，无配置时为空串 */
fun EmptyPlaceOrderParamsModel.resolveSubType(): String =
    orderTypeSetting?.resolveShowName().orEmpty()

/** 展示用子类型（与 resolveSubType 同源） */
fun EmptyPlaceOrderParamsModel.resolveSubTypeShow(): String =
    orderTypeSetting?.resolveShowName().orEmpty()
