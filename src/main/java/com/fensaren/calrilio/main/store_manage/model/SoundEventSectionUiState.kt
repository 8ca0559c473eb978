/*
 * Groups a section's title and description resources with its channel states.
 */
package com.fensaren.calrilio.main.store_manage.model

data class SoundEventSectionUiState(
    val titleRes: Int,
    val descriptionRes: Int,
    val channels: List<SoundChannelUiState>,
)
