/*
 * The shop's operating settings as the app keeps them (built by ShopUtil from the full setting's
 * operate_setting and cached as JSON): business and shift-feature status, feature switches, order
 * options, business-data upload, order status flow, inventory link and order types.
 */
package com.fensaren.data.shop.model

data class ShopOperateSettingModel(
    val business_status: String = "",
    val shift_feature_status: String = "",
    val feature_setting: FeatureSettingModel? = null,
    val order_setting: OrderSettingModel? = null,
    val upload_business_data_setting: UploadBusinessDataSettingModel? = null,
    val order_status_flow_setting: OrderStatusFlowSettingModel? = null,
    val inventory_link_status: String = "",
    val order_attribution_setting: OrderAttributionSettingModel? = null,
    val order_type_setting: OrderTypeSettingListModel? = null,
)
