/*
 * Wraps a token state string. It has no equals override, so every new instance counts as a new
 * StateFlow value even when the string repeats.
 */
package com.fensaren.project_common.net

class TokenEvent(val event: String)
