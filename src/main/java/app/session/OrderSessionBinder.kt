package app.session

import orders.OrderSession
import android.os.Binder
import com.fensaren.data.delivery.common.constant.Platform
import dralarel.DralaRelSession

class OrderSessionBinder : Binder() {

    /**
     * Keyed by platform name, so each platform holds at most one session whatever its shopId.
     */
    private val sessions: MutableMap<String, OrderSession> = mutableMapOf()

    // With needRelease the platform's session is canceled and dropped; otherwise it is returned,
    // created anew when missing or canceled.
    private fun getOrCreateSession(
        shopId: String,
        platform: String?,
        needRelease: Boolean
    ): OrderSession? {
        if (platform.isNullOrEmpty()) return null
        var session: OrderSession? = sessions[platform]
        if (needRelease) {
            session?.cancel()
            sessions.remove(platform)
        } else {
            if (session == null || session.isCanceled()) {
                // Only the dralarel platform gets a session; any other name yields null and nothing
                // is stored.
                session = if (platform == Platform.dralarel.name) {
                    DralaRelSession(shopId)
                } else {
                    null
                }
            }
            session?.let {
                sessions[platform] = it
            }
        }
        return session
    }

    fun startSession(shopId: String, platform: String, needRelease: Boolean) {
        getOrCreateSession(shopId, platform, needRelease)?.let {
            // A release request only cancels and drops the session and never starts one.
            if (!needRelease) {
                it.setShopId(shopId)
                it.start()
            }
        }
    }

    fun releaseSessions() {
        // The pending ids are rebuilt to list exactly the sessions canceled here.
        OrderState.getPendingIds().clear()
        sessions.forEach { (_, session) ->
            session.cancel()
            OrderState.getPendingIds().add(session.getId())
        }
        sessions.clear()
    }
}
