/*
 * The outcome of a parse step: incomplete input, success or failure.
 */
package com.starmicronics.stario10.internal.commandparser

enum class ParseResult {
    Incomplete,
    Success,
    Failure
}
