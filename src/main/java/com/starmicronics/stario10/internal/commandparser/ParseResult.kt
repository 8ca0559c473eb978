/*
 * The outcome of a parse step: incomplete input, success or failure.
 */
package com.starmicronics.stario10.internal.commandparser

internal enum class ParseResult {
    Incomplete,
    Success,
    Failure
}
