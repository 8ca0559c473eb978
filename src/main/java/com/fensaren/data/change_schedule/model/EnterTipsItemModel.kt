package com.fensaren.data.change_schedule.model

import androidx.compose.runtime.MutableState

/**
 * One transaction of the enter-tips list as the shift's tips screen edits it: the transaction
 * ([item]), the tips [amount] entered (-1 for none yet) and its share of the bill ([percent]), the
 * text the row shows ([tips_show]), the [payment_method] of the tips, and whether the tips were
 * edited on this screen ([is_already_edited]), which marks the rows to save.
 */
data class EnterTipsItemModel(
    val item: UnEnterTipsItemModel,
    var amount: Long,
    var percent: Double,
    val checkout_record_id: String,
    val tips_show: MutableState<String>,
    var payment_method: String?,
    // The getter takes another JVM name so that is_already_edited() below can stand.
    @get:JvmName("getIsAlreadyEdited")
    var is_already_edited: Boolean = false,
) {
    fun is_already_edited(): Boolean = is_already_edited

    /** The server does not let these tips be changed any more ([UnEnterTipsItemModel.can_modify]). */
    fun isTipsNotAllowEdit(): Boolean = item.can_modify == false
}
