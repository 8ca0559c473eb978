/*
 * One batch settlement of a payment terminal, as a row of auto_batch_settlement: when, for which
 * store and terminal (sn), whether it succeeded, the amount, why it ran and whether automatically.
 */
package com.fensaren.export_db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "auto_batch_settlement")
data class AutoBatchSettlementEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null,
    var company_id: String? = null,
    var date: String? = null,
    var status: Boolean = false,
    var amount: Long = 0L,
    var sn: String? = null,
    var reason_type: Int = 0,
    var is_auto: Boolean = false,
    var create_at: Long = 0L,
    var update_at: Long = 0L,
)
