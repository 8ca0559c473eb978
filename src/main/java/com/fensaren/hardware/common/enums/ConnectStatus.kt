/*
 * The four connection states: connected, closed, failed and default.
 */
package com.fensaren.hardware.common.enums

enum class ConnectStatus{
    CONNECTED,
    CLOSED,
    FAILED,
    DEFAULT
}
