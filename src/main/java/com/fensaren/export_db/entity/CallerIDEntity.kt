/*
 * A caller recognised by caller id: the CRM customer behind a phone number, and whether the caller
 * dialog shows for it. One row of caller_id per company and phone.
 */
package com.fensaren.export_db.entity

import androidx.room.Entity

@Entity(tableName = "caller_id", primaryKeys = ["company_id", "phone"])
data class CallerIDEntity(
    var company_id: String = "",
    var phone: String = "",
    var user_id: String? = null,
    var name: String? = null,
    var avatar: String? = null,
    var is_show_dialog: Boolean = true,
    var create_at: Long = 0L,
    var update_at: Long = 0L,
)
