/*
 * One configured display as stored in the JSON file; CDSManager matches it by displayId when
 * updating and by all fields when removing.
 */
package com.fensaren.data.cds.model

data class CDSModel(
    var displayId: Int = 0,
    var deviceName: String = "",
    var connectMethod: String = "",
    var port: String = "",
    var displayInfo: Boolean = true,
    var displayMemberInfo: Boolean = true,
    var cartTextDisplaySize: String = "normal",
    var leftImages: MutableList<String> = mutableListOf(),
    var images: MutableList<String> = mutableListOf(),
    var isAvaliable: Boolean = true,
)
