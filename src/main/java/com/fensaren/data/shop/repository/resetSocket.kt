package com.fensaren.data.shop.repository

import com.fensaren.module_common.ws.WebSocketHub

/**
 * Closes the websocket of the previous session once a new user is saved at login; the main screen
 * opens it again with the new user's token.
 */
fun ShopRepository.resetSocket() {
    WebSocketHub.close()
}
