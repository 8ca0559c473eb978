package com.fensaren.data.user.session

/**
 * How the session was opened: by a staff member's login, by the device's own login, or not known.
 */
enum class SessionKind {
    STAFF,
    DEVICE,
    UNKNOWN,
}
