/*
 * Serves DeliverySession by reloading the stored session on every query and pushing it into
 * SessionManager before returning it. Logout runs the repository's preparation, then
 * LogoutHandler, and clears local caches unless the delivery session is kept.
 */
package delivery.session

import android.content.Context
import app.utils.SessionManager
import attendance.AttendanceStateStore
import delivery.DeliveryAction
import contract.DeliverySession
import com.fensaren.data.login.repository.LoginRepository
import app.print2.DataCacheUtil
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.project_common.net.TokenManager
import login.LogoutHandler
import session.SessionStore
import session.UserSession

class DeliverySessionManager(
    private val context: Context,
    private val repository: LoginRepository,
    private val deliveryService: DeliveryAction,
) : DeliverySession {
    override suspend fun submitLogin(account: String, password: String) =
        repository.login(account, password)

    /**
     * Each call reads storage anew, so a session written elsewhere shows up on the next call.
     */
    override suspend fun fetchDeliveryToken(): UserSession? {
        val loaded = SessionStore.create(context).loadSession()
        loaded?.let(SessionManager::applySession)
        return loaded
    }

    /**
     * Also applies the loaded session as a side effect.
     */
    override suspend fun hasDeliverySession(): Boolean = fetchDeliveryToken() != null

    override suspend fun loadSession(freshRead: Boolean): Any? {
        val session = fetchDeliveryToken()
        // No stored session: drop the cached token when requested
        if (session == null && freshRead) {
            TokenManager.invalidateToken()
        }
        return session?.user
    }

    override suspend fun logout(keepDeliverySession: Boolean, notifyServer: Boolean) {
        repository.prepareLogout()
        LogoutHandler.logoutUser(context, deliveryService, keepDeliverySession, notifyServer)
        // Cleanup runs only after LogoutHandler returns; keeping the session leaves the data
        // cache, shop settings and attendance state intact.
        if (!keepDeliverySession) {
            DataCacheUtil.clear()
            ShopUtil.clearSettings()
            AttendanceStateStore.reset()
        }
    }

}
