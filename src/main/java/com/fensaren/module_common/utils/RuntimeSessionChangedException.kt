/*
 * Internal exception with a fixed message reporting that the session changed during recovery.
 */
package com.fensaren.module_common.utils

internal class RuntimeSessionChangedException : Exception("Session changed during recovery")
