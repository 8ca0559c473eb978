/*
 * Sources an external order can come from when deciding whether to print.
 */
package com.fensaren.export_db.entity

/**
 * 外部单打印渠道类型
 */
enum class OrderPrintChannel {
    THIS_DEVICE,
    OTHER_POS,
    KIOSK,
    QR,
    ONLINE_ORDERING,
    MINI_PROGRAM,
    THIRD_PARTY_DELIVERY,
}
