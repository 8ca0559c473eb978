/*
 * Snapshot of one stored session: user info, session kind and revision counter.
 */
package session

import com.fensaren.data.user.model.UserInfo
import com.fensaren.data.user.session.SessionKind

data class UserSession(
    val info: UserInfo,
    val kind: SessionKind,
    val revision: Long
)
