/*
 * Names the separate sound channels for new orders, added items, KDS readiness and waiter calls,
 * split by where each event comes from.
 */
package com.fensaren.module_common.utils

enum class SoundChannelId {
    // POS内部成员下单
    NEW_ORDER_IN_STORE_POS,

    // 团客自助下单
    NEW_ORDER_GUEST_IN_STORE,

    // 线上新单的声音
    NEW_ORDER_ONLINE,

    // 调单时，POS内部声音
    ADD_ITEMS_IN_STORE_POS,

    // 调单时，团客自助声音
    ADD_ITEMS_GUEST_IN_STORE,

    // KDS
    ORDER_READY_KDS,

    // 团客自助召唤服务员
    CALL_WAITER_GUEST_IN_STORE

}
