/*
 * Pairs a shop id with the display setting that CDSManager applies.
 */
package com.fensaren.data.cds.model

data class CDSNetModel(
    var shop_id: String = "",
    var display_setting: CDSDisplaySettingModel = CDSDisplaySettingModel(),
)
