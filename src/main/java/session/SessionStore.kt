/*
 * Keeps one user session in a preferences DataStore: the UserInfo as JSON, separate id, token,
 * country and kind entries, and a revision counter. Each writer runs one edit transaction that
 * increments the revision, then clears the listed CacheStore keys when a Context was given.
 * Readers rebuild a UserSession through readSession. A caller can keep a returned UserSession and
 * later ask isSessionCurrent whether storage still matches it.
 */
package session

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.fensaren.data.user.model.UserInfo
import com.fensaren.data.user.session.SessionKind
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.dataStore
import com.google.gson.Gson
import kotlinx.coroutines.flow.first

class SessionStore(
    private val store: DataStore<Preferences>,
    private val context: Context?
) {
    /**
     * Returns null when nothing is stored, and throws when stored data is partial or inconsistent.
     */
    suspend fun loadSession(): UserSession? = readSession(store.data.first())

    // Every write bumps the revision, so a snapshot is current only if the revision still matches.
    suspend fun isSessionCurrent(session: UserSession): Boolean {
        val current = store.data.first()
        return (current[REVISION_KEY] ?: 0L) == session.revision &&
            current[USER_ID_KEY] == session.info.user.userId &&
            current[USER_TOKEN_KEY] == session.info.token
    }

    suspend fun saveSession(info: UserInfo, kind: SessionKind): UserSession {
        validateSession(info)
        val json = GSON.toJson(info)
        val saved = store.edit { preferences ->
            preferences[USER_KEY] = json
            // validateSession has already shown that the id and token are non-null and non-blank.
            preferences[USER_ID_KEY] = info.user.userId!!
            preferences[USER_TOKEN_KEY] = info.token!!
            preferences[USER_COUNTRY_KEY] = info.user.country.orEmpty()
            preferences[SESSION_KIND_KEY] = kind.name
            // A missing revision counts as 0, so the first save stores 1.
            preferences[REVISION_KEY] = (preferences[REVISION_KEY] ?: 0L) + 1L
        }
        context?.let { CacheStore.clear(it, sessionRelatedKeys(), true) }
        // Decodes the snapshot that edit returned, so the result carries exactly this write's
        // revision.
        return requireNotNull(readSession(saved))
    }

    suspend fun updateUser(info: UserInfo, ignoreShop: Boolean): UserSession {
        validateSession(info)
        // The stale checks and the write share one transaction, so a concurrent clear or account
        // switch makes this update fail instead of being overwritten.
        val saved = store.edit { preferences ->
            val current = readSession(preferences)
                ?: throw IllegalArgumentException("Session ended")
            require(current.info.token == info.token) { "Stale user update" }
            require(current.info.user.userId == info.user.userId) { "Stale user update" }
            require(ignoreShop || current.info.user.shopId == info.user.shopId) {
                "Stale shop update"
            }
            // The id, token and kind entries are left as they are, since the checks above proved
            // the id and token unchanged.
            preferences[USER_KEY] = GSON.toJson(info)
            preferences[USER_COUNTRY_KEY] = info.user.country.orEmpty()
            preferences[REVISION_KEY] = (preferences[REVISION_KEY] ?: 0L) + 1L
        }
        context?.let { CacheStore.clear(it, sessionRelatedKeys(), true) }
        return requireNotNull(readSession(saved))
    }

    suspend fun clearSession() {
        store.edit { preferences ->
            preferences.remove(USER_KEY)
            preferences.remove(USER_ID_KEY)
            preferences.remove(USER_TOKEN_KEY)
            preferences.remove(USER_COUNTRY_KEY)
            preferences.remove(SESSION_KIND_KEY)
            // The revision is incremented instead of removed, so a snapshot taken before clearing
            // cannot match a later save that restarts the count.
            preferences[REVISION_KEY] = (preferences[REVISION_KEY] ?: 0L) + 1L
        }
        context?.let { CacheStore.clear(it, sessionRelatedKeys(), false) }
    }

    // Returns null only when nothing about a session is stored.
    private fun readSession(preferences: Preferences): UserSession? {
        val payload = preferences[USER_KEY]
        val id = preferences[USER_ID_KEY]
        val token = preferences[USER_TOKEN_KEY]
        // Any one entry being present counts as a session, so partial data throws below instead of
        // reading as logged out.
        if (payload == null && id.isNullOrBlank() && token.isNullOrBlank()) return null
        require(payload != null) { "Incomplete session" }
        val info = requireNotNull(GSON.fromJson(payload, UserInfo::class.java))
        validateSession(info)
        require(id == info.user.userId && token == info.token) {
            "Inconsistent session"
        }
        // A missing or unrecognised kind name becomes SessionKind.UNKNOWN instead of failing.
        val kind = preferences[SESSION_KIND_KEY]
            ?.let { raw -> SessionKind.entries.firstOrNull { it.name == raw } }
            ?: SessionKind.UNKNOWN
        val revision = preferences[REVISION_KEY] ?: 0L
        return UserSession(info, kind, revision)
    }

    private fun validateSession(info: UserInfo) {
        // Each failure throws IllegalArgumentException.
        val user = requireNotNull(info.user) { "Invalid session user" }
        val token = requireNotNull(info.token)
        require(token.isNotBlank() && requireNotNull(user.userId).isNotBlank()) {
            "Invalid session"
        }
    }

    companion object {
        private val GSON = Gson()

        private val USER_KEY = stringPreferencesKey("user")
        private val USER_ID_KEY = stringPreferencesKey("user_id")
        private val USER_TOKEN_KEY = stringPreferencesKey("user_token")
        private val USER_COUNTRY_KEY = stringPreferencesKey("user_country")
        private val SESSION_KIND_KEY = stringPreferencesKey("session_auth_kind")
        private val REVISION_KEY = longPreferencesKey("session_revision")

        fun create(context: Context): SessionStore =
            SessionStore(context.dataStore(), context)

        private fun sessionRelatedKeys() = listOf(
            "user",
            "user_id",
            "user_token",
            "user_country"
        )
    }
}
