/*
 * Holds one sound channel's editable screen state; `enabled` and `selectedSoundIndex` are
 * `MutableState`, so Compose recomposes when they change.
 */
package com.fensaren.calrilio.main.store_manage.model

import androidx.compose.runtime.MutableState
import com.fensaren.module_common.utils.SoundChannelId

data class SoundChannelUiState(
    val id: SoundChannelId,
    val titleRes: Int,
    val subtitleRes: Int,
    val enabled: MutableState<Boolean>,
    val selectedSoundIndex: MutableState<Int>,
)
