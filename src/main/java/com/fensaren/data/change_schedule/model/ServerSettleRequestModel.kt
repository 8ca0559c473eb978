/*
 * Mutable settlement request parameters; defaults allow building one empty, with paging starting
 * at page 1, size 20.
 */
package com.fensaren.data.change_schedule.model

data class ServerSettleRequestModel(
    var shopId: String = "",  // 店铺ID
    var platform: String = "",  // 平台类型
    var deviceId: String? = null,  // 设备ID
    var pageNum: Int = 1,  // 页码
    var pageSize: Int = 20  // 每页大小
)
