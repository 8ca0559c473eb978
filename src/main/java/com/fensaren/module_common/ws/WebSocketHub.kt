package com.fensaren.module_common.ws

import app.events.AppWebSocketManager
import com.fensaren.export_db.entity.CustomData
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The app's one entry to the long-lived websocket: the connection is AppWebSocketManager's, and
 * this hub keeps the app-side parts around it.
 *
 * - [retryPrintChannel] queues the automatic print jobs (ShopUtil.autoPrintOrder and the label
 *   prints) for whoever prints them; it never blocks a sender.
 * - [events] carries the short sync signals ("save_print", "delete_print", "migrate_usb_sn",
 *   "dish_list_need_update", a shop id, ...) between the screens and the socket; [eventFlow],
 *   [flow] and [syncEvents] are the same flow under the names the screens use.
 * - [connect], [close], [isConnecting], [isConnected] and [disconnectAll] drive the connection.
 */
object WebSocketHub {

    val retryPrintChannel: Channel<CustomData> = Channel(Channel.UNLIMITED)

    val events: MutableSharedFlow<String> = MutableSharedFlow(extraBufferCapacity = 16)

    fun eventFlow(): MutableSharedFlow<String> = events

    fun flow(): MutableSharedFlow<String> = events

    fun syncEvents(): MutableSharedFlow<String> = events

    /** The hub itself, for the screens that reach it as `instance`, `get()` or `getInstance()`. */
    @get:JvmName("instance")
    val instance: WebSocketHub get() = this

    fun get(): WebSocketHub = this

    fun getInstance(): WebSocketHub = this

    @Volatile
    private var connected = false

    private val manager: AppWebSocketManager get() = AppWebSocketManager.getInstance()

    fun isConnecting(): Boolean = manager.isConnecting()

    fun isConnected(): Boolean = connected

    /**
     * Opens the socket for [userId] with [token]; [onStatus] hears "connected", "reconnecting",
     * "disconnected", "subscribed" or "error: <message>" as the connection changes, and every
     * message text arrives on [events].
     */
    fun connect(userId: String, token: String, onStatus: (String) -> Unit = {}) {
        manager.connect(userId, token, object : AppWebSocketManager.Listener {
            override fun onMessage(text: String?, reconnect: Boolean) {
                if (text != null) events.tryEmit(text)
            }

            override fun onConnected() {
                connected = true
                onStatus("connected")
            }

            override fun onReconnecting() {
                connected = false
                onStatus("reconnecting")
            }

            override fun onDisconnected() {
                connected = false
                onStatus("disconnected")
            }

            override fun onSubscribed() {
                onStatus("subscribed")
            }

            override fun error(message: String?) {
                connected = false
                onStatus("error: ${message.orEmpty()}")
            }
        })
    }

    fun close() {
        connected = false
        manager.close()
    }

    fun disconnectAll() = close()
}
