/*
 * Groups order setup data: the order type, table, party size, bar tab details, customer,
 * pre-authorization records, a gift-card flag and the order type setting.
 */
package com.fensaren.data.table.model

import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.order.model.detail_v2.PreAuthListItemModel
import com.fensaren.data.shop.model.OrderTypeSettingModel
import java.io.Serializable

/**
 * Every field defaults to null or false, and the var fields can be changed after construction.
 * Java serialization of an instance also needs any CustomerModel, PreAuthListItemModel and
 * OrderTypeSettingModel values it holds to be Serializable.
 */
data class EmptyPlaceOrderParamsModel(
    val orderType: String? = null,
    val tableNum: String? = null,
    val tableId: String? = null,
    var selroRexNumber: Int? = null,// 就餐人数
    var barTabId: String? = null,// 吧台开台ID
    var barTabName: String? = null,//吧台名称
    var barTabPreAuthAmount: Long? = null,//吧台预授权金额
    var barTabStatus: String? = null,// 吧台状态
    var customerModel: CustomerModel? = null,
    // 预授权记录列表
    val pre_auth_list: List<PreAuthListItemModel>? = null,
    val isGiftCard: Boolean = false,//是否是礼品卡点单
    // 订单类型配置
    val orderTypeSetting: OrderTypeSettingModel? = null
) : Serializable
