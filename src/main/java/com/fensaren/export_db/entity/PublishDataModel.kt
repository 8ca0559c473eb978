/*
 * One message published to the app's websocket channel: its type, the id of the thing it is about,
 * and for some types a JSON body (customData) whose kind customDataType tells.
 */
package com.fensaren.export_db.entity

data class PublishDataModel(
    val msgType: String = "",
    val bizId: String = "",
    val customDataType: Int? = null,
    val customData: String? = null,
)
