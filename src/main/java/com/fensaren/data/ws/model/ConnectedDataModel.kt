/*
 * The data that the websocket server sends back when the app connects: the channel that the app
 * then subscribes to (AppWebSocketManager).
 */
package com.fensaren.data.ws.model

data class ConnectedDataModel(
    val channel: String = "",
)
