/*
 * The print event that a print job came from, as the server's push message or the app itself
 * describes it. Stored embedded in the print_work_list table, one column per constructor
 * property but the @Ignore ones. The properties in the body come with the message but are not
 * stored.
 */
package com.fensaren.export_db.entity

import androidx.room.Ignore

data class CustomData @JvmOverloads constructor(
    var bar_tab_id: String? = null,
    var event: String? = null,
    var order_id: String? = null,
    var service_type: String? = null,
    var order_type: String? = null,
    var sub_type: String? = null,
    var order_id_type: String? = null,
    var biz_type: String? = null,
    var print_condition: String? = null,
    var checkout_id: String? = null,
    var table_id: String? = null,
    var new_order_table_id: String? = null,
    var food_back_id: String? = null,
    var extend_id: String? = null,
    var parent_order_id: String? = null,
    var trigger_source: String? = null,
    var operator_id: String? = null,
    var device_type: String? = null,
    var bizId: String? = null,
    var taskId: String? = null,
    var receiptType: String? = null,
    var is_label_print: Boolean? = null,
    var retry_count: Int? = null,
    var addPrintWorkTimestamp: Long = 0,
    var tableNumber: String? = null,
    var mealNumber: String? = null,
    var isInternalMessage: Boolean? = null,
    // The fields below travel with the print job (the retry print channel, the print message)
    // and are not stored in print_work_list.
    @field:Ignore var platform: String? = null,
    @field:Ignore var subOrderId: String? = null,
    @field:Ignore var printId: String? = null,
    @field:Ignore var printType: String? = null,
    @field:Ignore var printScene: String? = null,
    @field:Ignore var printerSn: String? = null,
    @field:Ignore var ticketId: String? = null,
    @field:Ignore var isAutoPrint: Boolean? = null,
    @field:Ignore var deviceId: String? = null,
    @field:Ignore var deviceType: String? = null,
    @field:Ignore var isTest: Boolean? = null,
) {
    @Ignore
    var order_source: String? = null

    @Ignore
    var operate_source: String? = null

    @Ignore
    var triggerDeviceId: String? = null

    /** The platform a third-party order is synced to (e.g. "deliverect"), as delivery orders carry it. */
    @Ignore
    var syncPlatform: String? = null

}
