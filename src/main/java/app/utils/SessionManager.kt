/*
 * Copies a signed-in user session into the app's shared state holders: attendance state, resume
 * gate fields, the user store, country code, token status and error-report tags. clearSession
 * resets the same holders to null or empty strings, and it also clears the token-invalidated mark.
 */
package app.utils

import attendance.AttendanceStateStore
import com.fensaren.data.user.model.getRoleName
import com.fensaren.data.user.session.SessionKind
import com.fensaren.project_common.net.TokenManager
import region.CountryCodeProvider
import gate.ResumeGate
import session.UserSession
import reporting.ErrorReporter

object SessionManager {
    fun applySession(session: UserSession) {
        val info = session.info
        AttendanceStateStore.infoState.value = info
        AttendanceStateStore.currentUser.value = info.user
        ResumeGate.nicknameState.value = info.user.nickname.orEmpty()
        ResumeGate.roleNameState.value = info.user.getRoleName()
        ResumeGate.userIdState.value = info.user.userId
        UserSessionStore.setUser(info)
        // A null or blank country, such as "  ", falls back to "US".
        val code = info.user.country?.takeIf { it.isNotBlank() } ?: "US"
        CountryCodeProvider.setCountryCode(code)
        // The token is marked invalidated for DEVICE sessions. It is also marked for UNKNOWN
        // sessions when the attendance session flag is true. Every other case clears the mark.
        if (session.kind == SessionKind.DEVICE || (session.kind == SessionKind.UNKNOWN && AttendanceStateStore.sessionFlagState.value)) {
            TokenManager.markTokenInvalidated()
        } else {
            TokenManager.clearTokenInvalidated()
        }
        ErrorReporter.setUserId(info.user.userId);
        ErrorReporter.setNickname(info.user.nickname);

        ErrorReporter.setShopId(info.user.shopId);
        ErrorReporter.setShopName(info.user.shopName);
    }

    fun clearSession() {
        AttendanceStateStore.infoState.value = null
        AttendanceStateStore.currentUser.value = null
        ResumeGate.nicknameState.value = ""
        ResumeGate.roleNameState.value = ""
        ResumeGate.userIdState.value = ""
        UserSessionStore.clearUser()
        TokenManager.clearTokenInvalidated()
        ErrorReporter.setUserId(null)
        ErrorReporter.setNickname(null)
        ErrorReporter.setShopId(null)
        ErrorReporter.setShopName(null)
    }
}
