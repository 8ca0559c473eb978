package com.fensaren.module_common.ui.teleport

/**
 * Teleport组件的Key枚举
 * 用于标识不同业务场景的Teleport实例
 */
enum class TeleportKey {

    /**
     * 线上未付款详情Drawer场景
     */
    ONLINE_UNPAID_DETAIL_DRAWER,

    /**
     * 线上未付款详情Dialog场景
     */
    ONLINE_UNPAID_DETAIL_DIALOG,

    /**
     * 第三方未付款详情Drawer场景
     */
    THIRD_PARTY_UNPAID_DETAIL_DRAWER,

    /**
     * 第三方未付款详情Dialog场景
     */
    THIRD_PARTY_UNPAID_DETAIL_DIALOG,

    /**
     * 线下历史详情Drawer场景
     */
    IN_STORE_HISTORY_DETAIL_DRAWER,

    /**
     * 线下历史详情Dialog场景
     */
    IN_STORE_HISTORY_DETAIL_DIALOG,

    /**
     * 线上历史详情Drawer场景
     */
    ONLINE_HISTORY_DETAIL_DRAWER,

    /**
     * 线上历史详情Dialog场景
     */
    ONLINE_HISTORY_DETAIL_DIALOG,

    /**
     * 第三方历史详情Drawer场景
     */
    THIRD_PARTY_HISTORY_DETAIL_DRAWER,

    /**
     * 第三方历史详情Dialog场景
     */
    THIRD_PARTY_HISTORY_DETAIL_DIALOG,

    /**
     * 订单交易详情Drawer场景
     */
    ORDER_TRANSACTION__DETAIL_DRAWER,


}
