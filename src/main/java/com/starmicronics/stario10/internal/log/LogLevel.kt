/*
 * Log severity levels, of which Info is the only one defined.
 */
package com.starmicronics.stario10.internal.log

internal enum class LogLevel {
    Info
}
