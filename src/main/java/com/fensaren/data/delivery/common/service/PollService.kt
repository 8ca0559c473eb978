/*
 * Runs order polling sessions in a service that is both bound and started, with the companion
 * object as the entry point for callers. While the service is unbound, a request for a shop and
 * platform travels as intent extras into onBind and onStartCommand. Once the connection reports
 * bound, later requests go straight to the service's OrderSessionBinder through the stored
 * connection. Pending ids in OrderState are replayed when the service is created, and
 * resumePending re-creates the service for them. stopPoll stops and unbinds the service, and
 * onDestroy releases all sessions and clears the bound flag.
 */
package com.fensaren.data.delivery.common.service

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.delivery.common.constant.Platform
import dagger.hilt.android.AndroidEntryPoint
import app.log.MBLogUtils
import app.session.OrderSessionBinder
import app.session.OrderState

@AndroidEntryPoint(Service::class)
class PollService : Hilt_PollService() {

    companion object Starter {

        /**
         * Process-wide flag, true from onServiceConnected until disconnection or onDestroy; it
         * decides between binding anew and calling the binder directly.
         */
        private var bound = false
        private fun isBound(): Boolean = bound
        private fun setBound(value: Boolean) {
            bound = value
        }
        private val connection = object : ServiceConnection {

            // Set only by onServiceConnected; calling startPoll before that throws, and sendPoll's
            // catch turns the exception into a logged event.
            lateinit var binder: OrderSessionBinder

            override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
                // The connection is marked bound before the null check, so a null binder still
                // counts as bound.
                setBound(true)
                if (service == null) return
                binder = service as OrderSessionBinder
                MBLogUtils.writeEvent(event = "PollService", params = mapOf("msg" to "onServiceConnected"))
            }

            override fun onServiceDisconnected(arg0: ComponentName?) {
                MBLogUtils.writeEvent(event = "PollService", params = mapOf("msg" to "onServiceDisconnected"))
                setBound(false)
            }

            fun startPoll(shopId: String, platform: String, isCancel: Boolean) {
                binder.startSession(shopId, platform, isCancel)
            }
        }

        fun startPoll(context: Context, shopId: String, platform: Platform) =
            sendPoll(context, shopId, platform.name, false)

        fun cancelPoll(context: Context, shopId: String, platform: Platform) {
            LogUtils.i("$platform: cancelPoll")
            sendPoll(context, shopId, platform.name, true)
        }

        fun sendPoll(context: Context, shopId: String, platform: String, isCancel: Boolean) {
            try {
                MBLogUtils.writeEvent(event = "PollService", params = mapOf("isBind" to isBound().toString()))
                // While unbound, every call binds and starts the service again with its own
                // extras, so requests made before the connection arrives each reach
                // onStartCommand.
                if (!isBound()) {
                    val intent = Intent(context, PollService::class.java).apply {
                        putExtra("platform", platform)
                        putExtra("isCancel", isCancel)
                        putExtra("shopId", shopId)
                    }
                    // Binding delivers the first request through onBind's extras. Starting the
                    // service keeps it running until stopPoll stops it, and hands onStartCommand
                    // each request, as a bind still pending calls no second onBind.
                    context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
                    context.startService(intent)
                } else {
                    connection.startPoll(shopId, platform, isCancel)
                }
            } catch (e: Exception) {
                MBLogUtils.writeEvent(event = "PollService", params = mapOf("msg" to e.message.toString()))
                e.printStackTrace()
            }
        }

        fun resumePending(context: Context) {
            // Does nothing when already bound or when OrderState holds no pending ids. The intent
            // carries no extras, so onBind and onStartCommand see an empty shop id and platform
            // with isCancel true.
            if (isBound() || OrderState.getPendingIds().isEmpty()) return
            try {
                val intent = Intent(context, PollService::class.java)
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
                context.startService(intent)
            } catch (e: Throwable) {
                // Failures while starting the service are ignored
            }
        }

        fun stopPoll(context: Context) {
            try {
                context.stopService(Intent(context, PollService::class.java))
                // unbindService throws IllegalArgumentException when the connection is not bound,
                // and the catch absorbs it.
                context.unbindService(connection)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private val binder = OrderSessionBinder()

    override fun onBind(intent: Intent?): IBinder? {
        val shopId = intent?.getStringExtra("shopId")
        val platform = intent?.getStringExtra("platform")
        // A missing isCancel extra reads as true, while a null intent gives null, which the ==
        // true check turns into false.
        val isCancel = intent?.getBooleanExtra("isCancel", true)
        // Stores the shop id as the current token, which a later onCreate replay passes as the
        // first argument.
        OrderState.setCurrentToken(shopId.orEmpty())
        binder.startSession(shopId.orEmpty(), platform.orEmpty(), isCancel == true)
        return binder
    }

    override fun onCreate() {
        if (OrderState.getPendingIds().isNotEmpty()) {
            // The ids are copied first, so the loop is unaffected by the clear below or by any
            // change startSession makes to the list.
            val pendingToCopy = mutableListOf<String>().apply {
                addAll(OrderState.getPendingIds())
            }
            pendingToCopy.forEach {
                // Each pending id goes in as the second argument after the current token, and
                // never as a cancel.
                binder.startSession(OrderState.getCurrentToken(), it, false)
            }
        }
        // Runs even when the list was already empty, leaving no pending id for a later onCreate.
        OrderState.getPendingIds().clear()
        super.onCreate()
    }

    override fun onDestroy() {
        binder.releaseSessions()
        // Clearing the flag makes the next sendPoll bind and start the service again instead of
        // using the old binder.
        setBound(false)
        MBLogUtils.writeEvent(event = "PollService", params = mapOf("msg" to "PollService onDestroy"))
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The first request, also seen by onBind, is applied twice, which changes nothing.
        intent?.let {
            binder.startSession(
                it.getStringExtra("shopId").orEmpty(), it.getStringExtra("platform").orEmpty(),
                it.getBooleanExtra("isCancel", true)
            )
        }
        return super.onStartCommand(intent, flags, startId)
    }
}
