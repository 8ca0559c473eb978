/*
 * Delegates one settlement request to the view model's change schedule repository and returns its
 * Result as is.
 */
package com.fensaren.module_webview.view_model

class PintSettlementResultCoroutine(
    private val model: CommonWebViewViewModel,
    private val id: String,
    private val slaveDeviceId: String,
    private val isV3: Boolean,
) {
    suspend operator fun invoke(): Result<Boolean> {
        return model.changeScheduleRepository.evlaTraGalneZa(id, slaveDeviceId, isV3)
    }
}
