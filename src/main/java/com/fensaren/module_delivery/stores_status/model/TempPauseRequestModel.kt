/*
 * Describes a temporary pause request, where isUnpause is false unless set and tempPauseEnd must
 * always be given.
 */
package com.fensaren.module_delivery.stores_status.model

data class TempPauseRequestModel(
    val isUnpause: Boolean = false,
    val tempPauseEnd: String
)
