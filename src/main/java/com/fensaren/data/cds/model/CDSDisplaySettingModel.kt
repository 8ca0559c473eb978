/*
 * Display options that CDSManager.updateCDSDisplaySetting copies onto every stored display entry.
 */
package com.fensaren.data.cds.model

data class CDSDisplaySettingModel(
    var carousels: List<String> = emptyList(),
    var half_screen_pictures: List<String> = emptyList(),
    var is_display_info: Boolean = true,
    var is_display_member_info: Boolean = true,
    var text_size: String = "",
)
