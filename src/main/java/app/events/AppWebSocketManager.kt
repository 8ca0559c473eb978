/*
 * Holds one Centrifuge websocket client for the app, connects it with a user token, subscribes to
 * the channel named in the server's connect reply, and turns each JSON publication into emissions
 * on shared flows kept in the companion object. Control runs from connect to setListener, which
 * builds the client callbacks, then to createSocket, which builds the client with those callbacks,
 * and then to client.connect. The onConnected callback then calls subscribe, whose publication
 * callback feeds handleMessage. A disconnect starts a coroutine that tells the Listener every five
 * seconds that a reconnect is pending, until onConnected or close clears the running flag. A
 * parsed publication is also forwarded to EventHub after its type-specific flow.
 */
package app.events

import android.util.Log
import com.fensaren.module_common.utils.ShopUtil
import app.ext.emitAndAwait
import app.format.AppConfig
import app.log.MBLogUtils
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.ws.model.ConnectedDataModel
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.LogDate
import com.fensaren.export_db.entity.PublishDataModel
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import io.github.centrifugal.centrifuge.Client
import io.github.centrifugal.centrifuge.ClientState
import io.github.centrifugal.centrifuge.UnsubscribedEvent
import io.github.centrifugal.centrifuge.ConnectedEvent
import io.github.centrifugal.centrifuge.ConnectingEvent
import io.github.centrifugal.centrifuge.DisconnectedEvent
import io.github.centrifugal.centrifuge.ErrorEvent
import io.github.centrifugal.centrifuge.EventListener
import io.github.centrifugal.centrifuge.Options
import io.github.centrifugal.centrifuge.PublicationEvent
import io.github.centrifugal.centrifuge.SubscriptionErrorEvent
import io.github.centrifugal.centrifuge.SubscribedEvent
import io.github.centrifugal.centrifuge.Subscription
import io.github.centrifugal.centrifuge.SubscriptionEventListener

/**
 * getInstance hands out one shared object; its fields hold a single connection's client, callbacks
 * and subscription, and close resets them so a later connect builds a fresh client.
 */
class AppWebSocketManager {

    /**
     * Scope for the reconnect-notice loop. Only the job launched in it is cancelled, never the
     * scope itself, so the same scope serves every connection.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private var client: Client? = null
    /**
     * Callbacks handed to the Client constructor; setListener builds them, so they must exist
     * before createSocket runs.
     */
    private var clientListener: EventListener? = null
    private var listener: Listener? = null
    private var subscription: Subscription? = null
    /**
     * True from connect until the server's connect reply is parsed, the connection drops or an
     * error is reported; isConnecting exposes it.
     */
    private var connecting = false
    /**
     * The reconnect-notice loop started by onDisconnected. It is cancelled before a new loop
     * starts, so a second disconnect replaces the loop rather than adding one.
     */
    private var job: Job? = null
    /**
     * Volatile because the loop reads it on an IO thread while client callbacks and close write it
     * from other threads. It starts true; onDisconnected sets it true, while onConnected and close
     * set it false.
     */
    @Volatile
    private var running = true

    /**
     * Callbacks passed to connect. onConnected can fire twice per connection: once when the server
     * accepts the connection and again when the channel subscription completes. onMessage carries
     * the disconnect reason and whether the client is reconnecting by itself.
     */
    interface Listener {
        fun onMessage(text: String?,reconnect:Boolean)
        fun onConnected()
        fun onReconnecting()
        fun onDisconnected()
        fun onSubscribed()
        fun error(message: String?)
    }

    /**
     * The order matters: setListener must run before createSocket because the Client constructor
     * takes clientListener. If the two were swapped, the client would get null or the previous
     * connection's callbacks.
     */
    fun connect(userId:String,userToken:String, callback: Listener) {
        Log.i("DEBUG.webSocket", "userId: $userId")
        setListener(callback)
        createSocket(userId, userToken)
        connecting = true
        client?.connect()
    }

    /**
     * Does nothing when no client exists, so a second call leaves running, job and listener as
     * they are. Because listener and clientListener are cleared, the next connect must pass a
     * Listener again.
     */
    fun close() {
        Log.i("DEBUG.webSocket", "AppWebSocketManager close()")
        client?.let { client ->
            subscription?.let {
                client.removeSubscription(it)
                subscription = null
            }
            client.disconnect()
            setRunning(false)
            job?.cancel()
            this.client = null
            listener = null
            clientListener = null
        }
    }

    fun isRunning():Boolean{
        return running
    }

    fun isConnecting():Boolean{
        return connecting
    }

    /**
     * Setting false also lets the reconnect loop exit at its next check, even before its job is
     * cancelled.
     */
    fun setRunning(running:Boolean){
        this.running = running
    }

    /** Every parsed publication, as forwarded to [EventHub]. */
    val globalEvents: SharedFlow<EventModel> get() = EventHub.events

    fun subscribe(channel: String) {
        // Only the newest subscription is kept in the field. close passes it to removeSubscription during
        // teardown. The previous one leaves the client's registry too, or a new subscription to the
        // same channel (onConnected after a reconnect) would be refused as a duplicate.
        subscription?.let { client?.removeSubscription(it) }
        // Publication data goes to handleMessage on the client's callback thread. Subscription
        // success and loss are reported through the same Listener as the connection. When client
        // is null, subscription becomes null and the subscribe call below does nothing.
        subscription = client?.newSubscription(channel, object : SubscriptionEventListener() {
            override fun onPublication(sub: Subscription, publication: PublicationEvent?) {
                super.onPublication(sub, publication)
                handleMessage(publication?.data)
            }

            override fun onError(sub: Subscription, error: SubscriptionErrorEvent?) {
                super.onError(sub, error)
                // The message is null when the event or its error is missing.
                listener?.error(error?.error?.message)
            }

            override fun onSubscribed(sub: Subscription, event: SubscribedEvent?) {
                super.onSubscribed(sub, event)
                listener?.onConnected()
            }

            override fun onUnsubscribed(sub: Subscription, event: UnsubscribedEvent?) {
                super.onUnsubscribed(sub, event)
                listener?.onDisconnected()
            }
        })
        // A new subscription receives nothing until it is subscribed.
        subscription?.subscribe()
    }

    /**
     * Decodes the bytes as UTF-8, which is Kotlin's default for String(ByteArray), and parses a
     * PublishDataModel. When the bytes are null or the JSON fails to parse, the message is dropped
     * with only a stack trace, and nothing reaches EventHub.
     */
    private fun handleMessage(bytes: ByteArray?) {
        val json = bytes?.let { String(it) }
        val publishDataModel: PublishDataModel? = json?.let {
            try {
                GsonUtils.fromJson(it, PublishDataModel::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        if (publishDataModel != null) {
            // runBlocking holds the client's callback thread until the whole body below returns,
            // so all emissions for one publication finish before that thread handles the next one.
            runBlocking {
                // Most branches pass bizId. A type no branch lists produces no type-specific
                // emission and goes straight to the EventHub forward below.
                when (publishDataModel.msgType) {
                    "CalriLio:ShopVersion:Update" -> {
                        shopVersion.emitAndAwait(publishDataModel.bizId)
                    }

                    "CalriLio:PinSupport:Update" -> {
                        pinSupport.emitAndAwait(publishDataModel.bizId)
                    }

                    "CalriLio:OperationSetting:Update" -> {
                        operationSetting.emitAndAwait(publishDataModel.bizId)
                    }

                    "CalriLio:FenveTix:Handle" -> {
                        fenveTixHandle .emitAndAwait(publishDataModel.bizId)
                    }
                    "CalriLio:DishesSetting:Update" -> {
                        menuUpdate.emitAndAwait(publishDataModel.bizId)
                    }
                    "CalriLio:FenveTix:Notify" -> {
                        fenveTixNotify .emitAndAwait(publishDataModel.bizId)
                    }
                    "CalriLio:Order:Update" -> {
                        // One order update fans out to five flows in this order. Each flow
                        // receives the literal type string instead of bizId, and each is also fed
                        // a bizId by another branch.
                        dishesSetting.emitAndAwait("CalriLio:Order:Update")
                        fallbackOrder.emitAndAwait("CalriLio:Order:Update")
                        thirdPartyDeliverySetting.emitAndAwait("CalriLio:Order:Update")
                        selfDelivery.emitAndAwait("CalriLio:Order:Update")
                        selfPickup.emitAndAwait("CalriLio:Order:Update")
                    }
                    "CalriLio:NewOnlineOrder:Delivery",
                    "CalriLio:NewOnlineOrder:ThirdParty" -> {
                        thirdPartyDeliverySetting.emitAndAwait(publishDataModel.bizId)
                    }

                    "CalriLio:TableGroup:Update" -> {
                        tableGroup.emitAndAwait(publishDataModel.bizId)
                    }
                    "CalriLio:PaymentSetting:Update" -> {
                        paymentSetting.emitAndAwait(publishDataModel.bizId)
                    }
                    "CalriLio:NewOrder:SubOrder" -> {

                        // customDataType picks the payload shape. Only 100002 has its customData
                        // parsed; any other value falls back to a dishesSetting emission with
                        // bizId.
                        when (publishDataModel.customDataType) {
                            100002 -> {
                                try {
                                    val customData = GsonUtils.fromJson(publishDataModel.customData, CustomData::class.java)
                                    // order_id is overwritten with bizId, so any order id in the
                                    // payload is replaced. A parse failure is swallowed with no
                                    // log and no emission.
                                    customData.order_id = publishDataModel.bizId
                                    subOrderData.emitAndAwait(customData)
                                } catch (e: Exception) {
                                }
                            }

                            else -> {
                                dishesSetting.emitAndAwait(publishDataModel.bizId)
                            }
                        }

                    }
                    "CalriLio:ExtraOptionList:Update" -> {
                        extraOptionList.emitAndAwait(publishDataModel.bizId)
                    }
                    "CalriLio:NewOrder:DineIn" -> {
                        dishesSetting.emitAndAwait(publishDataModel.bizId)
                    }
                    "CalriLio:TopUpRule:Update" -> {
                        topUpRule.emitAndAwait(publishDataModel.bizId)
                    }
                    "CalriLio:UpdateDishes" -> {
                        // dishListUpdated is a StateFlow, so assigning a value equal to the
                        // current one notifies no collector. Two UpdateDishes messages in a row
                        // therefore reach collectors only once, unless ShopMenuUpdate wrote its
                        // different marker between them.
                        dishListUpdated.value = "dish_list_need_update"
                    }
                    "CalriLio:NewOnlineOrder:SelfPickup" -> {
                        selfPickup.emitAndAwait(publishDataModel.bizId)
                    }
                    "CalriLio:Printer:LocalPrint:Print" -> {
                        // Only customDataType 100012 is handled; any other value produces no
                        // printer emission. This branch uses the plain suspending emit, so when
                        // subscribers are present and the one-slot buffer is full, it waits for
                        // them.
                        when (publishDataModel.customDataType) {
                            100012 -> {
                                try {
                                    val customData = GsonUtils.fromJson(publishDataModel.customData, CustomData::class.java)
                                    printerPrint.emit(customData)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                    "CalriLio:Log:Upload" -> {
                        // Each message toggles logging. With logging on, logDates gets log_date,
                        // logging turns off and the event records logSwitch as false. With logging
                        // off, logDates is skipped, logging turns on and logSwitch is true.
                        // Missing shop info gives empty strings. Any exception, such as unparsable
                        // customData, is swallowed, and because parsing comes first the toggle is
                        // then skipped.
                        try {
                            val logDate = GsonUtils.fromJson(publishDataModel.customData, LogDate::class.java)
                            if (MBLogUtils.isEnabled()) {
                                MBLogUtils.logDates(logDate.log_date)
                            }
                            MBLogUtils.setEnabled(!MBLogUtils.isEnabled())
                            val params = mapOf(
                                "logSwitch" to MBLogUtils.isEnabled(),
                                "shopName" to (ShopUtil.getShopInfo()?.name ?: ""),
                                "shopStore" to (ShopUtil.getShopInfo()?.store_code ?: "")
                            )
                            MBLogUtils.writeEvent("log_upload", params = params)
                        } catch (e: Exception) {
                        }
                    }
                    "CalriLio:BarTab:Update" -> {
                        try {
                            // Only customDataType 100011 is forwarded. The payload is wrapped with
                            // the message type, so barTab subscribers get both.
                            if (publishDataModel.customDataType == 100011) {
                                val customData = GsonUtils.fromJson(publishDataModel.customData, CustomData::class.java)
                                val eventModel = EventModel("CalriLio:BarTab:Update", customData)
                                barTab.emitAndAwait(eventModel)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    "CalriLio:NewOnlineOrder:SelfDelivery" -> {
                        selfDelivery.emitAndAwait(publishDataModel.bizId)
                    }
                    "CalriLio:AutoPrintSetting:Update" -> {
                        newDeliveryOrder .emitAndAwait(publishDataModel.bizId)
                    }
                    "CalriLio:OnlineOrderStatusSetting:Update" -> {
                        onlineOrderStatusSetting.emitAndAwait(publishDataModel.bizId)
                    }
                    "CalriLio:Printer:LocalPrinter:Sync" -> {
                        // Subscribers receive the fixed message type string rather than an id.
                        localPrinterSync.emitAndAwait(publishDataModel.msgType)
                    }
                    "CalriLio:ShopMenuUpdate" -> {
                        dishListUpdated.value = "dish_list_auto_update"
                    }
                    "CalriLio:NewOrder:Delivery" -> {
                        fallbackOrder.emitAndAwait(publishDataModel.bizId)
                    }
                    "CalriLio:ThirdPartyDeliverySetting:Update" -> {
                        orderUpdate.emitAndAwait(publishDataModel.bizId)
                    }
                }

                // Runs for any parsed publication once its branch has returned, whatever its type.
                // EventHub subscribers therefore see both handled types and types no branch
                // matches, with the whole PublishDataModel as the payload.
                val event = EventModel(publishDataModel.msgType, publishDataModel)
                EventHub.events.emitAndAwait(event)
            }

        }
    }

    private fun createSocket(userId: String, userToken: String) {
        // Dev builds use an unencrypted ws endpoint; other builds use wss. The setting
        // "calrilio.backend.ws.url" (the backend stand-in's endpoint) takes the place of both.
        val wsApi = System.getProperty("calrilio.backend.ws.url")?.takeIf { it.isNotBlank() } ?: if (AppConfig.isDevBuild()){
            "ws://dev.api.pos-service.example/centrifugo/connection/websocket"
        } else {
            "wss://ws.pos-service.example/centrifugo/connection/websocket"
        }
        val clientOptions = Options()
        val headerMap = mapOf("Content-Type" to "text/plain")
        clientOptions.setHeaders(headerMap)

        val dataMap = mapOf(
            "token" to userToken,
            "device" to "app",
            "version" to "v2"
        )
        // The token, device and version are serialised as UTF-8 JSON bytes and sent as the
        // connect data. The client reads its options when it is made, so they are set first.
        val headersByteArray = GsonUtils.toJson(dataMap).toByteArray(Charsets.UTF_8)
        clientOptions.setData(headersByteArray)
        // The client name joins a fixed prefix and the user id; for example, userId 42 gives
        // app_42.
        clientOptions.setName("app_$userId")
        // The client is only created here. connect starts the connection afterwards.
        client = Client(wsApi, clientOptions, clientListener)
    }

    /**
     * Stores the caller's Listener and builds the Client callbacks. Every callback reads listener
     * at call time, so after close nulls it, late callbacks reach nobody.
     */
    private fun setListener(callback: Listener) {
        this.listener = callback
        clientListener = object : EventListener() {
            override fun onConnected(client: Client, message: ConnectedEvent?) {
                // The connect reply's data is parsed as JSON naming the channel. With no data,
                // nothing happens: connecting stays true and any reconnect loop keeps running. A
                // parse failure reports an error and likewise leaves the loop running.
                val text = message?.data?.let { String(it) }
                text?.run {
                    try {
                        val connectedDataModel = GsonUtils.fromJson(text, ConnectedDataModel::class.java)
                        listener?.onConnected()
                        subscribe(connectedDataModel.channel)
                        setRunning(false)
                        job?.cancel()
                        connecting = false
                    } catch (e: Exception) {
                        listener?.error(e.message)
                    }
                }
            }

            // A lost connection that the client re-establishes comes as onConnecting with a
            // non-zero code (code 0 is this app's own connect() call); it is handled as a
            // disconnect with the reconnect flag set.
            override fun onConnecting(client: Client, event: ConnectingEvent?) {
                if (event != null && event.code != 0) onDisconnected(client, DisconnectedEvent(event.code, event.reason))
            }

            // Also reached from onConnecting with a built event. Each call restarts the
            // five-second loop: a drop at t=0 gives onReconnecting at about 5 s, 10 s and 15 s,
            // until onConnected or close sets running to false. The check after the delay stops a
            // loop whose flag was cleared during the wait.
            override fun onDisconnected(client: Client, event: DisconnectedEvent?) {
                // The reconnect flag is set while the client is reconnecting by itself.
                listener?.onMessage(event?.reason, client.state == ClientState.CONNECTING)
                setRunning(true)
                connecting = false
                job?.cancel()
                job = scope.launch{
                    while (isRunning()) {
                        delay(5000L)
                        if (isRunning()) {
                            listener?.onReconnecting()
                        } else{
                            break
                        }
                    }
                }
            }

            // Clears connecting but leaves running and the loop untouched, so an error during a
            // reconnect does not stop the reconnect notices.
            override fun onError(client: Client, event: ErrorEvent?) {
                super.onError(client, event)
                connecting = false
                listener?.error(event?.error?.message)
            }
        }
    }

    /**
     * Flows shared by every instance and subscriber in the process; within this class, only
     * handleMessage emits into them. Flows built with only extraBufferCapacity = 1 keep the
     * default suspend policy: one value can wait unclaimed, and a further emit suspends until
     * subscribers catch up. With no subscribers and no replay, an emitted value is dropped.
     */
    companion object{

        /**
         * This flow has no buffer, so a plain emit completes only once every current subscriber
         * has received the value. One slow collector therefore holds up the emitter.
         */
        val barTab = MutableSharedFlow<EventModel>()

        val dishesSetting = MutableSharedFlow<String>(extraBufferCapacity = 1)

        val fallbackOrder = MutableSharedFlow<String>(extraBufferCapacity = 1)

        val thirdPartyDeliverySetting = MutableSharedFlow<String>(extraBufferCapacity = 1)

        val selfDelivery = MutableSharedFlow<String>(extraBufferCapacity = 1)

        val selfPickup = MutableSharedFlow<String>(extraBufferCapacity = 1)

        /**
         * JvmField exposes the flow to Java callers as a static field instead of through a getter.
         */
        @JvmField
        val orderCancel = MutableSharedFlow<String>(extraBufferCapacity = 1)

        /**
         * With DROP_OLDEST, emitting never suspends. If the single buffered value is still
         * unclaimed, the new one replaces it, so slow subscribers may see only the latest
         * notification.
         */
        val fenveTixNotify = MutableSharedFlow<String>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

        /**
         * Same overflow policy as fenveTixNotify.
         */
        val fenveTixHandle = MutableSharedFlow<String>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

        /**
         * The initial value differs from both markers that handleMessage writes, so the first
         * write of either marker reaches collectors. A new collector gets the current value
         * immediately.
         */
        val dishListUpdated = MutableStateFlow("dish_list_updated")

        @JvmField
        val localPrintData = MutableSharedFlow<CustomData>(extraBufferCapacity = 1)

        @JvmField
        val orderCustomData = MutableSharedFlow<CustomData>(extraBufferCapacity = 1)

        val printerPrint = MutableSharedFlow<CustomData>(extraBufferCapacity = 1)

        val localPrinterSync = MutableSharedFlow<String>(extraBufferCapacity = 1)

        val subOrderData = MutableSharedFlow<CustomData>(extraBufferCapacity = 1)

        @JvmField
        val posCustomData = MutableSharedFlow<CustomData>(extraBufferCapacity = 1)

        val shopVersion = MutableSharedFlow<String>(extraBufferCapacity = 1)

        val paymentSetting = MutableSharedFlow<String>(extraBufferCapacity = 1)

        val operationSetting = MutableSharedFlow<String>(extraBufferCapacity = 1)

        val topUpRule = MutableSharedFlow<String>(extraBufferCapacity = 1)

        val orderUpdate = MutableSharedFlow<String>(extraBufferCapacity = 1)

        val tableGroup = MutableSharedFlow<String>(extraBufferCapacity = 1)

        val extraOptionList = MutableSharedFlow<String>(extraBufferCapacity = 1)

        val pinSupport = MutableSharedFlow<String>(extraBufferCapacity = 1)

        val menuUpdate = MutableSharedFlow<String>(extraBufferCapacity = 1)

        val newDeliveryOrder = MutableSharedFlow<String>(extraBufferCapacity = 1)

        val onlineOrderStatusSetting = MutableSharedFlow<String>(extraBufferCapacity = 1)

        /** Printer-setting changes made on this device ("upload print setting"). */
        val printSettingEvents = MutableSharedFlow<String>(extraBufferCapacity = 1)

        /**
         * Created on the first getInstance call; close leaves it in place, so later connect calls
         * reuse the same object.
         */
        private var sInstance: AppWebSocketManager? = null

        /**
         * JvmName makes Java see this getter as instance(). Otherwise it would be getInstance(),
         * which would clash with the function below.
         */
        @get:JvmName("instance")
        val instance: AppWebSocketManager get() = getInstance()

        /**
         * Returns the existing object after the first call, which creates it.
         */
        fun getInstance(): AppWebSocketManager {
            if (sInstance == null) {
                this.sInstance = AppWebSocketManager()
            }
            return sInstance!!
        }
    }
}
