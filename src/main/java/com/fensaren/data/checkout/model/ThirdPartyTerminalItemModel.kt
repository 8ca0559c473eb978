/*
 * A third-party payment terminal of the shop (for batch settlement): its id, name and address;
 * isCheck and payModel hold the screen's selection and the matching device transaction.
 */
package com.fensaren.data.checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.change_schedule.model.DeviceTransaction

data class ThirdPartyTerminalItemModel(
    var terminal_id: String? = null,
    var terminal_name: String? = null,
    var ip: String? = null,
    var port: String? = null,
    var is_support_batch: Boolean? = null,
) {
    @Transient
    var isCheck: MutableState<Boolean> = mutableStateOf(false)

    @Transient
    var payModel: DeviceTransaction? = null

    /** The last batch settlement's outcome on this terminal (null: none yet) and its error message. */
    @Transient
    var batchResult: MutableState<Boolean?> = mutableStateOf(null)

    @Transient
    var errorResult: MutableState<String?> = mutableStateOf(null)
}

/**
 * Whether the terminal can run a batch settlement: it supports it and has an address.
 */
fun ThirdPartyTerminalItemModel.canBatch(): Boolean = is_support_batch != false && !ip.isNullOrEmpty()
